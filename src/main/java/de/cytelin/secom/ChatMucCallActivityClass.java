/*
 * Provides static entry points that the call layer uses to push group-call state (participants,
 * current speaker, request state, status text, call end) into the smiley keyboard of the open
 * ChatActivity. Each entry point first checks that the open chat is a group chat whose id matches
 * the given group, then posts the work to that activity's UI thread. The call itself is kept in
 * one static field, set through setActiveCall and cleared when the call ends. The instance
 * overrides receive keyboard and headset callbacks and forward them to that call, doing nothing
 * when no call is set.
 */
package de.cytelin.secom;

import android.view.KeyEvent;

import de.syvolio.chat.SmileyKeyboardCallHandler;
import de.cytelin.secom.basics.NotificationHelper;
import de.cytelin.secom.smiley.SmileyKeyboard;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.IGroup;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidMucCallActivity;

public abstract class ChatMucCallActivityClass extends MainActivityClass implements SmileyKeyboardCallHandler {
    /**
     * Static, so it is shared by every instance and by the static helpers; null means no group
     * call is in progress.
     */
    private static AndroidMucCallActivity activeCall;

    public static void refreshCallList(IGroup group) {
        runIfActiveMucChat(group, () -> ChatActivity.getInstance().getSmileyKeyboard().clearCallInfo());
    }

    public static void updateCallList(IGroup group, AndroidMucCallActivity activeCall) {
        runIfActiveMucChat(group, () -> setCallList(activeCall));
    }

    public static void updateSpeakingUser(IGroup group, AndroidMucCallActivity activeCall) {
        runIfActiveMucChat(group, () -> showSpeakingUser(activeCall));
    }

    /**
     * The active call is cleared even when a different chat is open; only the keyboard and the
     * sensor-landscape orientation are restored just when the ended group is the open chat. The
     * unsupported flag is not read here.
     */
    public static void endMucCall(IGroup group, boolean unsupported) {
        clearActiveCall();
        if (isActiveMucChat(group)) {
            ChatActivity.getInstance().showKeyboard();
            ChatActivity.getInstance().setSensorLandscape();
        }
    }

    public static void showStatusForGroup(IGroup group, String status) {
        runIfActiveMucChat(group, () -> showStatus(status));
    }

    protected static AndroidMucCallActivity getActiveCall() {
        return activeCall;
    }

    /**
     * Returns false when no ChatActivity instance exists; otherwise a match needs both a group
     * chat and the same id as the given group.
     */
    private static boolean isActiveMucChat(IGroup muc) {
        if (ChatActivity.getInstance() == null) {
            return false;
        }
        IChat chat = ChatActivity.getInstance().getChatObject();
        return chat.isMuc() && chat.getId() == muc.getId();
    }

    private static void showStatus(String status) {
        ChatActivity.getInstance().getSmileyKeyboard().onTextInput(status);
    }

    private static void insertSmiley(SmileyKeyboard.CallState callState) {
        ChatActivity.getInstance().getSmileyKeyboard().updateRequestColor(callState);
    }

    private static void setCallList(AndroidMucCallActivity activeCall) {
        ChatActivity.getInstance().getSmileyKeyboard().updateCallLists(activeCall.getCallList());
    }

    private static void showSpeakingUser(AndroidMucCallActivity activeCall) {
        int caller = activeCall.getCallList().getSpeakingUser();
        ChatActivity.getInstance().getSmileyKeyboard().showCallerName(caller);
    }

    private static void clearActiveCall() {
        activeCall = null;
    }

    public static void setActiveCall(AndroidMucCallActivity activeMucCall) {
        activeCall = activeMucCall;
    }

    public static void insertSmileyForGroup(IGroup muc, SmileyKeyboard.CallState callState) {
        runIfActiveMucChat(muc, () -> insertSmiley(callState));
    }

    public static void onCallStarted(AndroidMucCallActivity call) {
    }

    /**
     * Besides the chat match, this also requires a keyboard, so every runnable passed in may call
     * getSmileyKeyboard without its own null check. The runnable runs later on the UI thread, so
     * the checks describe the state at posting time, not at run time.
     */
    private static void runIfActiveMucChat(IGroup muc, Runnable run) {
        if (isActiveMucChat(muc) && ChatActivity.getInstance() != null && ChatActivity.getInstance().getSmileyKeyboard() != null) {
            ChatActivity.getInstance().runOnUiThread(run);
        }
    }

    @Override
    public void setOutputMuted(boolean muted) {
        // Muting is ignored while no call is active.
        if (activeCall != null) {
            activeCall.muteOutput(muted);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The headset hook and play/pause keys are consumed only during a call: a press starts
        // push-to-talk here and the release stops it in onKeyUp. Returning true keeps the event
        // from super; any other key, or any key with no call, goes to the normal handling.
        if (activeCall != null && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
            ChatActivity.getInstance().runOnUiThread(ChatActivity.getInstance().getSmileyKeyboard()::startPushToTalk);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (activeCall != null && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
            ChatActivity.getInstance().runOnUiThread(ChatActivity.getInstance().getSmileyKeyboard()::stopPushToTalk);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void stopSpeaking() {
        if (activeCall != null) activeCall.stoppedSpeaking();
    }

    @Override
    public void requestSpeak(boolean override) {
        if (activeCall != null) activeCall.requestedSpeak(override);
    }

    /**
     * activeCall.endCall must run before clearActiveCall, which drops the only reference to the call.
     */
    @Override
    public void endCall() {
        if (activeCall != null) {
            activeCall.endCall();
        }
        // Notifications are cleared whether or not a call was active.
        NotificationHelper.clearNotificationsAsync(getApplicationContext());
        clearActiveCall();
    }
}
