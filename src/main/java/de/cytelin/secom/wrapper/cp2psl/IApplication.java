/*
 * Declares what the messaging layer asks of the host app: connectivity and background-service
 * state, registration and own identity, device token and phone password, version and debug
 * settings, one-to-one and group call screens, compression progress, and group-admin and version
 * notices.
 */
package de.cytelin.secom.wrapper.cp2psl;

import de.cytelin.secom.wrapper.basic.ECodec;

// handles app specific tasks and not general methods
public interface IApplication {

	void prepareLooper();

	boolean isInternetConnected();

	boolean isWifiConnected();

	boolean isBackgroundServiceRunning();

	void startOrRestartMessagingServices();

	void reconnectMessagingConnectionService();

	String getDeviceToken();

	boolean isDbError();

	boolean isRegistered();

	IUser getMySelf();

	boolean isPremiumActivated();

	boolean isThreadMainThread();

	boolean isDebug();

	long getAppVersionCode();

	void startUserRegistration();

	void createCallActivity(IUser user, boolean incoming, String callerData);

	ICallActivityAction getCallActivity();

	boolean isCallActivityActiv();

	/**
	 * Takes a long message id, unlike the int group ids used by youBecameAdmin and the
	 * missing-admin callbacks.
	 */
	void setCallActivityMessageId(long jingleMsgId);

	void updateCompressionStatus(int percent, long messageId);

	boolean getIsAppInBackground();

	boolean isAndroid();

	byte[] getPhonePassword();

	boolean groupExtendedAdministration();

	void deleteRegistrationInternal();

	boolean isUserChatActiv(long userId);

	void youBecameAdmin(int groupId);

	IMucCallActivity getMucCallActivity();

	void createMucCallActivity(final IGroup group, final IUser defaultUser, final ECodec ecodec);

	void removeMucCallActivity();

	void adminMissingAdminForGroup(int groupId);

	void showUserSyncFinished(long updatedContactCount);

	String getDebugIp();

	void displayNoValidVersionError();

	void notifyNoValidVersionError();

	String getFeedbackThanks();

	void missingAllAdminsForGroup(int id);

}
