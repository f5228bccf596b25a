/*
 * Adds methods for output muting, speaking, ending a call and starting a group call to the smiley
 * keyboard callbacks.
 */
package de.syvolio.chat;

public interface SmileyKeyboardCallHandler extends SmileyKeyboardCallbacks {
    void setOutputMuted(boolean muted);

    void stopSpeaking();

    void requestSpeak(boolean override);

    void endCall();

    void startGroupCall();
}
