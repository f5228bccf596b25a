/*
 * Drives push-to-talk group calls in a registered app whose group Hikers has two other members.
 * Each test notes the size of the core's call-signal list before its scenario and then compares
 * only the signals added since, in order. withGroup builds the group, signalsFrom slices off the
 * earlier signals, and items counts the rows of a list on the call screen. The tests cover
 * accepting an incoming call into the chat's call strip, an admin starting a call and turning away
 * members' calls, and a ringing screen rebuilt by rotation.
 */
package de.syvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.cytelin.secom.ChatActivity;
import de.cytelin.secom.MucCallActivity;
import standin.core.Calls;
import standin.phone.Phone;

/** Push-to-talk group calls with the core stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupCallTest extends RegisteredPhone {

    /**
     * Cancel dismisses the dialog shown after launch, the scripted step adds the group, and the
     * wait lets the chat list catch up.
     */
    static Phone withGroup() {
        Phone phone = launch(registered());
        phone.run(Arrays.asList("tap Cancel", "group Hikers +491702222222 +491703333333", "wait 1"));
        return phone;
    }

    /**
     * Takes everything after index from. For example, with 3 earlier signals and 8 now, subList(3,
     * 8) returns the last five. signals() is read twice, so nothing may be added between the two
     * reads.
     */
    static List<String> signalsFrom(int from) {
        return Calls.signals().subList(from, Calls.signals().size());
    }

    /**
     * The view with that id must be a RecyclerView with an adapter set; otherwise the cast or the
     * null adapter fails the test.
     */
    static int items(android.app.Activity screen, int id) {
        return ((RecyclerView) screen.findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void acceptedGroupCallOpensTheChatWithThePushToTalkStrip() {
        Phone phone = withGroup();
        // Taken before the call arrives, so that the signals from setting up the group are left
        // out of the comparison.
        int from = Calls.signals().size();
        phone.run(Arrays.asList("groupcall Hikers +491702222222", "wait 1"));
        assertTrue(phone.top() instanceof MucCallActivity);
        assertEquals(1, items(phone.top(), R.id.muc_content_call_caller)); // the caller is in
        assertEquals(2, items(phone.top(), R.id.muc_content_call_caller_wait)); // this phone and the other member
        // After Accept, the smiley button opens the keyboard that holds the call strip.
        phone.run(Arrays.asList("tap Accept", "wait 1", "tap activity_chat_button_smiley"));
        assertTrue(phone.top() instanceof ChatActivity);
        assertTrue(phone.show().contains("+491702222222 is talking"));
        // The drag on the request button and the tap on mute each add a signal before the cancel
        // below.
        phone.run(Arrays.asList("wait 4", "drag smiley_keyboard_content_call_request 10 10", "tap smiley_keyboard_content_call_mute"));
        android.widget.ImageView mute = (android.widget.ImageView) phone.find(phone.topWindow(), "smiley_keyboard_content_call_mute");
        // The resource id is read through Robolectric's shadow of the drawable, because the
        // ImageView does not report which resource it was given.
        assertEquals(R.drawable.ic_mic_off_black_24dp, org.robolectric.Shadows.shadowOf(mute.getDrawable()).getCreatedFromResId());
        phone.step("tap smiley_keyboard_content_call_cancel");
        // Five signals are expected in order: the invite that rang and the accept, then one each
        // for the drag, the mute and the cancel steps.
        assertEquals(Arrays.asList("group invite +491702222222", "group accept", "group request", "group stop", "group end"), signalsFrom(from));
        // Once the call is cancelled, the keyboard must be back to its default content.
        assertTrue(ChatActivity.getInstance().getSmileyKeyboard().isDefaultContentVisible());
    }

    @Test
    public void adminStartsACallFromTheKeyboardAndRejectOrIgnoreEndOrHoldAMembersCall() {
        Phone phone = withGroup();
        int from = Calls.signals().size();
        // Here this phone is the group's admin and starts the call itself from the keyboard's call
        // key, so the call content replaces the default content.
        phone.run(Arrays.asList("tap Hikers", "wait 1", "tap activity_chat_button_smiley", "tap smiley_keyboard_call", "wait 3"));
        assertFalse(ChatActivity.getInstance().getSmileyKeyboard().isDefaultContentVisible());
        // Three backs leave the chat. Carl then calls twice: the first call is answered with
        // Reject, the second with Ignore.
        phone.run(Arrays.asList("tap smiley_keyboard_content_call_cancel", "back", "back", "back",
                "groupcall Hikers +491703333333", "wait 1", "tap Reject", "wait 1",
                "groupcall Hikers +491703333333", "wait 1", "tap Ignore", "wait 1"));
        // Reject sends group end, while Ignore only sends group hold. In both cases the call
        // screen must no longer be on top.
        assertEquals(Arrays.asList("group start", "group end", "group invite +491703333333", "group end",
                "group invite +491703333333", "group hold"), signalsFrom(from));
        assertFalse(phone.top() instanceof MucCallActivity);
    }

    @Test
    public void ringingGroupCallScreenSurvivesARotation() {
        Phone phone = withGroup();
        phone.run(Arrays.asList("groupcall Hikers +491702222222", "wait 1"));
        android.app.Activity ringing = phone.top();
        assertTrue(ringing instanceof MucCallActivity);
        // After recreate, settle lets the rebuilt activity finish starting before it is compared
        // below.
        ringing.recreate(); // the phone is turned while it rings: Android builds the screen anew
        phone.settle();
        // A different instance on top proves that the screen was rebuilt rather than kept.
        assertNotSame(ringing, phone.top());
        // Taken after the rotation, so only the accept and end from the rebuilt screen are
        // compared; the invite that rang is left out.
        int from = Calls.signals().size();
        phone.run(Arrays.asList("tap Accept", "wait 1"));
        assertTrue(phone.top() instanceof ChatActivity);
        phone.run(Arrays.asList("tap activity_chat_button_smiley", "tap smiley_keyboard_content_call_cancel"));
        assertEquals(Arrays.asList("group accept", "group end"), signalsFrom(from));
    }
}
