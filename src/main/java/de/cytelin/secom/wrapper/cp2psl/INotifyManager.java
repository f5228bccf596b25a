package de.cytelin.secom.wrapper.cp2psl;

public interface INotifyManager {
	boolean isCallActive();

	/**
	 * chatUserId and mucIDReceived are ints like IChat.getId. Message ids and timestamps are
	 * longs.
	 */
	NotifyType getNotifyType(int chatUserId, long timeStamp, long chatMessageID, boolean mucBroadcast, int messageStatus);

	void refreshActivities(NotifyType pref);

	void refreshActivitiesOrNotify(NotifyType pref, int mucIDReceived, String msgToShow, IChat chatToShow);

	void refreshActivitiesOrNotifyCall(int callFromUserID, IUser user);

	void refreshActivitiesOrNotifySize(IUser from, long timeStamp, long timeSent);

}
