package de.cytelin.secom.wrapper.cp2psl;

public interface INotifyManager {
	boolean isCallActive();

	/**
	 * typeId and directionId are the ids of NotifyType.eType and NotifyType.MESSAGE_DIRECTION.
	 * userId is a chat id like IChat.getId, passed as a long like the message id.
	 */
	NotifyType getNotifyType(int typeId, long userId, long messageId, boolean isMuc, int directionId);

	void refreshActivities(NotifyType type);

	void refreshActivitiesOrNotify(NotifyType type, int contentType, String text, IChat chat);

	void refreshActivitiesOrNotifyCall(int reason, IUser user);

	void refreshActivitiesOrNotifySize(IUser user, long maxSize, long realSize);

}
