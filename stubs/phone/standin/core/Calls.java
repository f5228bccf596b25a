/*
 * Stand-in for the other phone in a call, played by the core stand-in as a loopback peer on this
 * machine (see ShadowCall, ShadowSrpConnection). What the app sends reaches the peer; what the
 * peer does reaches the app through the callbacks the core uses (IApplication.createCallActivity,
 * ICallActivityAction, INotifyManager, IDatabaseWorker).
 *
 * Script lines: call <number> (the number calls in; unanswered, it gives up after 50 s: a missed
 * call); an app calling out is rung back and accepted by the peer a moment later.
 */
package standin.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import de.cytelin.secom.wrapper.basic.ECodec;
import de.cytelin.secom.wrapper.cp2psl.ICallActivityAction;
import de.cytelin.secom.wrapper.cp2psl.IUser;

public final class Calls {

    /** The peer rings back, then accepts (ms after the invite); a caller gives up after 50 s. */
    static final long RING = 1000, ACCEPT = 3000, GIVE_UP = 50000;
    /** The peer's TURN relay and its public address: loopback only. */
    static final String PEER_BODY = "127.0.0.1#3478#127.0.0.1#" + (ShadowSrpConnection.PORT + 1) + "#1,2,3";

    private static final List<String> signals = new ArrayList<>();
    static final AtomicInteger framesSent = new AtomicInteger(), framesReceived = new AtomicInteger();
    /** The user in the present call, and whether the peer's call is still ringing. */
    private static volatile IUser peer;
    private static volatile boolean ringing;

    private Calls() {}

    /** Handles one script line; false when the step is not a call step. */
    public static boolean deliver(String step, String arg) {
        switch (step) {
            case "call": callIn(arg.trim()); return true;
            default: return false;
        }
    }

    /** The number calls this phone: the core hands the invite to the app unless a call runs. */
    public static void callIn(String number) {
        Accounts.addServerUser(number);
        IUser user = Core.db.getUserByNumber(Accounts.normalize(number), true);
        if (Core.app.isCallActivityActiv()) {
            signal("busy");
            return;
        }
        peer = user;
        ringing = true;
        signal("invite " + number);
        Core.app.createCallActivity(user, true, PEER_BODY);
        Core.later(GIVE_UP, () -> {
            if (!ringing || peer != user) return;
            ringing = false;
            signal("gave up");
            missed(user);
        });
    }

    /** Unanswered: the call screen ends, the call log gets a lost call and the app its notice. */
    private static void missed(IUser user) {
        ICallActivityAction call = Core.app.getCallActivity();
        if (call != null) call.ending();
        Core.db.addMessageCallForUser(Core.now(), Core.now(), user, 20, true, "CALL_MISSED");
        Core.notifyManager.refreshActivitiesOrNotifyCall(20, user);
    }

    /** The app calls out: the peer's phone rings back, then the peer accepts. */
    static void invited(long userId, String body) {
        IUser user = Core.db.getUserByID((int) userId);
        peer = user;
        signal("invite " + body);
        Core.later(RING, () -> {
            ICallActivityAction call = Core.app.getCallActivity();
            if (call != null && peer == user) call.setCallerAddress(PEER_BODY);
        });
        Core.later(ACCEPT, () -> {
            ICallActivityAction call = Core.app.getCallActivity();
            if (call != null && peer == user) call.starting();
        });
    }

    /** The app rings for an incoming call: the core answers with the caller's ring message. */
    static void rung(long userId, ICallActivityAction action) {
        signal("ring");
        new Thread(() -> { // the caller's answer comes back over the network
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            action.setRingMessage(("ring:" + userId).getBytes());
        }, "core-ring").start();
    }

    static boolean isPeer(long userId) {
        IUser p = peer;
        return p != null && p.getId() == userId;
    }

    /** A signal from the app reaches the peer; accept, reject, hang and missed end its ringing. */
    static synchronized void signal(String what) {
        signals.add(what);
        Core.log("call: " + what);
        if (!what.startsWith("invite") && !what.equals("ring")) ringing = false;
        if (what.equals("reject") || what.equals("hang") || what.equals("missed")) peer = null;
    }

    /** The call signals the peer got, in order (invite, ring, accept, reject, hang, missed, ...). */
    public static synchronized List<String> signals() {
        return new ArrayList<>(signals);
    }

    /** Audio frames the app sent into the loopback, and frames it took out of it. */
    public static int framesSent() {
        return framesSent.get();
    }

    public static int framesReceived() {
        return framesReceived.get();
    }

    /** The invite's body as the peer receives it: TURN host#port#public ip#port#codecs. */
    static String body(String turnHost, String turnPort, String ip, String port, ECodec[] codecs) {
        StringBuilder list = new StringBuilder();
        for (ECodec c : codecs) list.append(list.length() == 0 ? "" : ",").append(c.getListEntry());
        return turnHost + "#" + turnPort + "#" + ip + "#" + port + "#" + list;
    }
}
