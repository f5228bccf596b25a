package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.CallActivity;
import de.cytelin.secom.MainActivityClass;
import standin.core.Calls;
import standin.phone.Phone;

/** One-to-one calls with the core stand-in's loopback peer. */
@RunWith(RobolectricTestRunner.class)
public class CallTest extends RegisteredPhone {

    static final String PEER = "+4917012345678";

    /** Status and text of the newest call-log row, or null. */
    static String[] callRow() {
        try (Cursor c = MainActivityClass.getDatabase(null).queryRaw(
                "SELECT status, message FROM chat_progress WHERE typex = ? ORDER BY _id DESC", new String[]{"-32"})) {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : null;
        }
    }

    @Test
    public void outgoingCallIsAcceptedRunsAudioAndLogsItsDuration() {
        Phone phone = launch(registered());
        phone.run(Arrays.asList("tap Cancel", "message " + PEER + " Call me", "wait 1", "swiperow " + PEER, "wait 5"));
        assertTrue(Calls.signals().get(0), Calls.signals().get(0).startsWith("invite 127.0.0.1#3478#127.0.0.1#"));
        assertTrue(phone.show().contains("HD"));
        int received = Calls.framesReceived();
        phone.waitSeconds(1);
        assertTrue(Calls.framesReceived() > received);
        phone.step("tap Hang up");
        assertTrue(Calls.signals().contains("hang"));
        String[] row = callRow();
        assertEquals("22", row[0]);
        assertTrue(row[1], row[1].matches("\\d\\d:\\d\\d"));
    }

    /** A registered install with a message from PEER; then PEER calls in and the screen is up. */
    static Phone calledBy() {
        Phone phone = launch(registered());
        phone.run(Arrays.asList("tap Cancel", "message " + PEER + " Are you free?", "wait 1", "call " + PEER, "wait 1"));
        assertTrue(phone.show().contains("Incoming call"));
        return phone;
    }

    @Test
    public void incomingCallAcceptedRunsUntilHungUp() {
        int from = Calls.signals().size();
        Phone phone = calledBy();
        phone.run(Arrays.asList("tap Accept", "wait 3"));
        assertTrue(phone.show().contains("HD"));
        phone.step("tap Hang up");
        assertEquals(Arrays.asList("invite " + PEER, "ring", "accept", "hang"), Calls.signals().subList(from, Calls.signals().size()));
        assertEquals("22", callRow()[0]);
    }

    @Test
    public void rejectWithAQuickMessageSendsIt() {
        int from = Calls.signals().size();
        Phone phone = calledBy();
        phone.run(Arrays.asList("tap activity_call_spinner_rejectmessage", "tap I will call you back later."));
        assertEquals("reject", Calls.signals().get(Calls.signals().size() - 1));
        assertEquals(1, Calls.signals().subList(from, Calls.signals().size()).stream().filter("reject"::equals).count());
        assertTrue(ChatScreens.status("I will call you back later.") >= 0);
        assertEquals("21", callRow()[0]);
    }

    @Test
    public void unansweredCallShowsAsMissed() {
        Phone phone = launch(registered());
        // The phone is on vibrate: it does not ring (the emulated player would spin the clock).
        phone.run(Arrays.asList("tap Cancel", "ringer vibrate", "call " + PEER, "wait 1"));
        assertTrue(phone.show().contains("Incoming call"));
        // The peer gives up after 50 s of the phone's time (its main looper's clock); the call
        // screen closes onto the chat list, whose row shows the missed call.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(51));
        phone.settle();
        assertTrue(phone.show().contains("Missed call"));
        try (Cursor c = MainActivityClass.getDatabase(null).queryRaw(
                "SELECT count(*) FROM chat_progress WHERE typex = ? AND status = ?", new String[]{"-32", "20"})) {
            assertTrue(c.moveToFirst() && c.getInt(0) == 1);
        }
    }

    @Test
    public void refusingTheMicrophoneOnAnIncomingCallClosesItAndRejectsIt() {
        int from = Calls.signals().size();
        Phone phone = launch(registered());
        // The microphone was turned off for the app; the call screen asks again and is refused.
        phone.run(Arrays.asList("tap Cancel", "message " + PEER + " Are you free?", "wait 1",
                "deny RECORD_AUDIO", "call " + PEER, "deny"));
        assertFalse(phone.top() instanceof CallActivity);
        assertEquals(Arrays.asList("invite " + PEER, "reject"), Calls.signals().subList(from, Calls.signals().size()));
    }

    @Test
    public void callAtTheLowestCodecSendsAndReceivesAudio() {
        // A bandwidth limit of 20 kbit/s leaves only the lowest codec (LQ).
        Phone phone = launch(registered("setting pref_codec_key 20000"));
        phone.run(Arrays.asList("tap Cancel", "message " + PEER + " Call me", "wait 1", "swiperow " + PEER, "wait 5"));
        String screen = phone.show();
        int sent = Calls.framesSent(), received = Calls.framesReceived();
        phone.waitSeconds(1);
        sent = Calls.framesSent() - sent;
        received = Calls.framesReceived() - received;
        phone.step("tap Hang up");
        assertTrue(screen, screen.contains("LQ"));
        assertTrue("frames sent: " + sent, sent > 0);
        assertTrue("frames received: " + received, received > 0);
    }
}
