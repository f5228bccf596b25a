/*
 * Callbacks for the group call screen. Most receive the IGroup concerned, covering ringing,
 * joining and leaving, speaking, elapsed time as a string, ending, errors and output muting.
 */
package de.cytelin.secom.wrapper.cp2psl;

public interface IMucCallActivity {
	void startSound(long chatId, long groupId);

	void showGroupCall(IGroup group);

	void userJoinedOrLeftCall(IGroup group);

	void userStartedSpeaking(IGroup group);

	void userEndedSpeaking(IGroup group);

	void showAllowSpeak(IGroup group);

	void callingTime(IGroup group, String time);

	void callEnded(IGroup group, boolean status);

	void incomingCall(IGroup group);

	void showInternalError();

	void muteOutput(boolean select);
}
