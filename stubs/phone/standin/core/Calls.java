/*
 * Stand-in for the other phone in a call, played by the core stand-in as a loopback peer on this
 * machine (see ShadowCall, ShadowSrpConnection, ShadowAndroidMucCallActivity). What the app sends
 * reaches the peer; what the peer does reaches the app through the callbacks the core uses
 * (IApplication.createCallActivity, ICallActivityAction, INotifyManager, IDatabaseWorker).
 *
 * Script lines: call <number> (the number calls in; unanswered, it gives up after 50 s: a missed
 * call); an app calling out is rung back and accepted by the peer a moment later; groupcall <title>
 * <number> (the member starts a push-to-talk call in the group, speaks a moment, and the other
 * members join when the call reaches them).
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
            case "groupcall": {
                String[] a = arg.trim().split("\\s+");
                groupCallIn(a[0], a[1]);
                return true;
            }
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

    // A group call (push-to-talk): the members by user id (0 is this phone) with their state.

    /** Member state: accepted, hung up; who speaks (-1 nobody). */
    private static final java.util.Map<Integer, boolean[]> members = new java.util.LinkedHashMap<>();
    private static volatile int speaking = -1;
    private static volatile de.cytelin.secom.wrapper.cp2psl.IGroup callGroup;
    private static long callStart;

    static boolean groupCallRunning() {
        return callGroup != null;
    }

    private static de.cytelin.secom.wrapper.cp2psl.IMucCallActivity call() {
        return Core.app.getMucCallActivity();
    }

    /** The group with this title, as the core finds it among its groups. */
    private static de.cytelin.secom.wrapper.cp2psl.IGroup group(String title) {
        for (int id = 1; id < 1000; id++) {
            de.cytelin.secom.wrapper.cp2psl.IMultiChat m = Core.db.getMuc(id);
            if (m instanceof de.cytelin.secom.wrapper.cp2psl.IGroup && title.equals(m.getName())) {
                return (de.cytelin.secom.wrapper.cp2psl.IGroup) m;
            }
        }
        throw new IllegalArgumentException("no group " + title);
    }

    private static synchronized void newGroupCall(de.cytelin.secom.wrapper.cp2psl.IGroup group) {
        members.clear();
        members.put(0, new boolean[]{false, false});
        for (IUser u : Core.db.getMucMember(group)) members.put(u.getId(), new boolean[]{false, false});
        speaking = -1;
        callGroup = group;
        callStart = Core.now();
        tick(group);
    }

    /** The call's running time, every second while it lasts. */
    private static void tick(de.cytelin.secom.wrapper.cp2psl.IGroup group) {
        Core.later(1000, () -> {
            if (callGroup != group || call() == null) return;
            long s = (Core.now() - callStart) / 1000;
            call().callingTime(group, String.format(java.util.Locale.ROOT, "%02d:%02d", s / 60, s % 60));
            tick(group);
        });
    }

    /** The member with that number starts a call in the group; it reaches this phone ringing. */
    static void groupCallIn(String title, String number) {
        de.cytelin.secom.wrapper.cp2psl.IGroup group = group(title);
        IUser caller = Core.db.getUserByNumber(Accounts.normalize(number), false);
        if (Core.app.isCallActivityActiv()) {
            groupSignal("busy");
            return;
        }
        newGroupCall(group);
        members.get(caller.getId())[0] = true;
        speaking = caller.getId();
        groupSignal("invite " + number);
        Core.app.createMucCallActivity(group, caller, ECodec.OPUS_160);
        call().incomingCall(group);
        // The caller speaks a few seconds, then leaves the floor.
        Core.later(4000, () -> {
            if (callGroup != group || speaking != caller.getId() || call() == null) return;
            speaking = -1;
            call().userEndedSpeaking(group);
        });
    }

    /** This phone's admin starts the call: it is in at once; the members join a moment later. */
    static void groupStart(de.cytelin.secom.wrapper.cp2psl.impl.AndroidMucCallActivity own) {
        de.cytelin.secom.wrapper.cp2psl.IGroup group = own.getGroup();
        newGroupCall(group);
        members.get(0)[0] = true;
        groupSignal("start");
        Core.later(0, () -> {
            own.startSound(1, Core.now());
            own.userJoinedOrLeftCall(group);
        });
        Core.later(2000, () -> {
            if (callGroup != group) return;
            synchronized (Calls.class) {
                for (boolean[] m : members.values()) m[0] = true;
            }
            own.userJoinedOrLeftCall(group);
        });
    }

    /** This phone accepts: its audio starts and the others see it join. */
    static void groupAccept(de.cytelin.secom.wrapper.cp2psl.impl.AndroidMucCallActivity own) {
        synchronized (Calls.class) {
            members.get(0)[0] = true;
        }
        groupSignal("accept");
        de.cytelin.secom.wrapper.cp2psl.IGroup group = own.getGroup();
        Core.later(0, () -> {
            own.startSound(1, Core.now());
            own.userJoinedOrLeftCall(group);
        });
        // Who has the floor reaches the app once its chat is up.
        Core.later(500, () -> {
            if (callGroup == group && speaking > 0) own.userStartedSpeaking(group);
        });
    }

    /** This phone hangs up (or rejects): the call ends here. */
    static void groupEnd(de.cytelin.secom.wrapper.cp2psl.impl.AndroidMucCallActivity own) {
        synchronized (Calls.class) {
            members.get(0)[1] = true;
            if (speaking == 0) speaking = -1;
        }
        groupSignal("end");
        callGroup = null;
        Core.later(0, () -> own.callEnded(own.getGroup(), true));
    }

    /** The floor is free (or taken over): this phone may speak. */
    static void groupRequestSpeak(de.cytelin.secom.wrapper.cp2psl.impl.AndroidMucCallActivity own, boolean override) {
        groupSignal("request");
        if (speaking > 0 && !override) return;
        speaking = 0;
        Core.later(0, () -> {
            own.showAllowSpeak(own.getGroup());
            own.userStartedSpeaking(own.getGroup());
        });
    }

    static void groupStopSpeaking(de.cytelin.secom.wrapper.cp2psl.impl.AndroidMucCallActivity own) {
        groupSignal("stop");
        if (speaking != 0) return;
        speaking = -1;
        Core.later(0, () -> own.userEndedSpeaking(own.getGroup()));
    }

    static synchronized de.cytelin.secom.wrapper.cp2psl.impl.CallList groupCallList() {
        de.cytelin.secom.wrapper.cp2psl.impl.CallList list =
                org.robolectric.util.ReflectionHelpers.callConstructor(de.cytelin.secom.wrapper.cp2psl.impl.CallList.class);
        for (java.util.Map.Entry<Integer, boolean[]> m : members.entrySet()) {
            Object item = org.robolectric.util.ReflectionHelpers.callConstructor(de.cytelin.secom.wrapper.cp2psl.impl.CallListItem.class,
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, m.getKey()),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, m.getValue()[0]),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, m.getValue()[1]),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, m.getKey() == speaking));
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(list, "addItem",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(de.cytelin.secom.wrapper.cp2psl.impl.CallListItem.class, item));
        }
        return list;
    }

    static synchronized void groupSignal(String what) {
        signals.add("group " + what);
        Core.log("group call: " + what);
    }
}
