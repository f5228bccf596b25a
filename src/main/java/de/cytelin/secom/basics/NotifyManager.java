package de.cytelin.secom.basics;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import de.syvolio.R;
import de.cytelin.secom.CallActivity;
import de.cytelin.secom.ChatActivity;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.StartActivity;
import de.cytelin.secom.speech.SoundConfig;
import de.cytelin.secom.speech.SoundPlayer;

import java.text.MessageFormat;
import java.util.List;

/**
 * manages SECOM Notifications and alarms, ringtones and so on
 */
public class NotifyManager
{
    /**
     * The four keys hold the pending-message state that makeNotification builds up. deleteNotify
     * and deleteCallNotify reset all four together.
     */
    private static String numberOfNotifications_pref =
            "persistent_notification_numberOfNotifications_pref";
    private static String notifiedMessage_pref =
            "persistent_notification_notifiedMessage_pref";
    private static String sameChat_pref =
            "persistent_notification_sameChat_pref";
    private static String notifiedChats_pref =
            "persistent_notification_notifiedChats_pref";
    /**
     * Created on first use and then kept. Reach it only through getNotifiedChatList.
     */
    private static MyPersistentList notifiedChatList;

    /**
     * Time of the last accepted playNotiSound request. Requests within 1500 ms of it are dropped.
     */
    private static long lastSoundPlay = 0;
    /**
     * One player is shared by notification sounds, ringing and playRessourceSound. Starting any of
     * them releases the previous one, so a new sound cuts off the current one.
     */
    private static MediaPlayer player;
    /**
     * While a message sound plays, this holds the same object as player. deleteNotify stops it
     * through this field.
     */
    private static MediaPlayer notifyPlayer;
    private static Vibrator vibrator;

    // Vibration patterns
    private final static long[] callVibration = new long[]
        {0, 500, 200, 200, 200, 500, 200, 200};
    /**
     * Each pattern starts with a 0 ms delay and then alternates on and off times in ms.
     * callVibration lasts 2000 ms per cycle. messageVibration buzzes 200 ms, pauses 150 ms and
     * buzzes 200 ms.
     */
    private final static long[] messageVibration = new long[]
        {0, 200, 150, 200};

    /**
     * Set while a ringtone or ringback tone runs. Non-call sounds are suppressed until
     * stopPhoneRinging clears it.
     */
    private static boolean callMode = false;

    /**
     * Returns the Preference value "number of pending notifications"
     * @param pContext
     * @return number of notifications waiting for the user
     */
    private static int getNumberOfNotifications(Context pContext)
    {
        return SeComPrefs.getInt(pContext,
                numberOfNotifications_pref, 0);
    }

    /**
     * Sets the Preference value "number of pending notifications"
     * @param pContext
     * @param pNumberOfNotifications Number of notifications
     */
    private static void setNumberOfNotifications(Context pContext,
            int pNumberOfNotifications)
    {
        SeComPrefs.setInt(pContext,
                numberOfNotifications_pref, pNumberOfNotifications);
    }

    /**
     * Returns the Preference value "first pending notification message"
     * @param pContext
     * @return first notified message
     */
    private static String getNotifiedMessage(Context pContext)
    {
        return SeComPrefs.getString(pContext,
                notifiedMessage_pref, "");
    }

    /**
     * Sets the Preference value "first pending notification message"
     * @param pContext
     * @param pNotifiedMessage message string
     */
    private static void setNotifiedMessage(Context pContext,
            String pNotifiedMessage)
    {
        SeComPrefs.setString(pContext,
                notifiedMessage_pref, pNotifiedMessage);
    }

    /**
     * Returns the Preference value "Are the notifications from one or
     * from mnore chats?"
     * @param pContext
     * @return true, if all notification messages are in the same chat
     */
    private static boolean getSameChat(Context pContext) {
        return SeComPrefs.getBoolean(pContext, sameChat_pref, true);
    }

    /**
     * Sets the Preference value "Are the notifications from one or
     * from mnore chats?"
     * @param pContext
     * @param sameChat true, if all notification messages are in the same chat
     */
    private static void setSameChat(Context pContext, boolean sameChat) {
        SeComPrefs.setBoolean(pContext, sameChat_pref, sameChat);
    }

    /**
     * Returns List containing the chat titles whose messages are
     * in the pending notification
     * @param pContext
     * @return List of chat titles
     */
    private static MyPersistentList getNotifiedChatList(Context pContext)
    {
        if (notifiedChatList == null)
        {
            notifiedChatList = new MyPersistentList(pContext,
                    notifiedChats_pref);
        }
        return notifiedChatList;
    }

    /**
     * Wenn die App im Vordergrund ist, Teilnehmerlisten aktualisieren
     * ansonsten Notifikation auslösen
     */
    public static void refreshActivitiesOrNotify(Context pContext, Bitmap icon,
            String pMessage, String pName, PendingIntent pContentIntent,
            boolean pGroup, int pValue)
    {
        try
        {
            // In the background every message produces a notification.
            if (MainActivityClass.getIsAppInBackground())
            {
                // Activities sind inaktiv --> Notification
                makeNotification(pContext, icon,
                    pMessage, pName, pContentIntent, pGroup, false);
            }
            else
            {
                refreshActivActivities();
                // A notification is shown unless the open chat matches both the group flag and the
                // id. A message for the chat on screen only gets the short incoming sound, with no
                // vibration and no badge change.
                if (ChatActivity.getMeister() == null
                        || (pGroup != ChatActivity.getMeister().isMultiChat())
                        || pValue != ChatActivity.getMeister().getId())
                {
                    // Not in this chat --> Notification
                    makeNotification(pContext, icon,
                            pMessage, pName, pContentIntent, pGroup, false);
                }
                else
                {
                    // Let's play a sound instead
                    notifyPlayer = playNotiSound(pContext, null,
                            R.raw.message_income, null, -1, pGroup, false, false);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure while checking the foreground chat falls back to a notification, so the
            // message still gets one.
            makeNotification(pContext, icon,
                    pMessage, pName, pContentIntent, pGroup, false);
        }
    }

    /**
     * Lösst ein Broadcast-Event aus, das auf alle Activities wentet,
     * die sich per Reciever eintragen wollen, um bei Updates ein neues
     * Teilnehmerpanel zu laden
     */
    public static void refreshActivActivities()
    {
        // Only receivers registered for the action "refreshData" with LocalBroadcastManager get
        // this, and only while the app is in the foreground.
        if (!MainActivityClass.getIsAppInBackground())
        {
            Intent intent = new Intent("refreshData");
            LocalBroadcastManager.getInstance(SeComApplication.context)
            .sendBroadcast(intent);
        }
    }

    /**
     * Spielt einen Ton ab
     *
     * @param pContext Context der App
     * @param pUri URI der Sounddatei
     * @param pResource PRessource der Sounddatei
     * @param pVibrant Vibrationsmuster
     * @param pLoopCount Wiederholung
     *                   (-1 fuer keine Wiederholung, 0 fuer Endlosschleife)
     * @return neu erzeugter Player oder null
     */
    private static MediaPlayer playNotiSound(Context pContext,
            Uri pUri, int pResource, long[] pVibrant, int pLoopCount,
            boolean group, boolean call, boolean speaker)
    {
        // Each check below can drop the request: group sound pref off, callMode or SoundPlayer
        // active (unless call), phone not idle, or within 1500 ms of the last request. Returns the
        // player only when a new one was started; vibration alone returns null.
        boolean createdNewPlayer = false;
        if (group && !SeComPrefs.getBoolean(pContext,
                pContext.getResources().getString(
                        R.string.pref_groupnotify_key),
                pContext.getResources().getBoolean(
                        R.bool.pref_groupnotify_default)))
        {
            return null;
        }
        // Ringing passes call=true and gets past this check, while message sounds stay blocked by
        // callMode.
        if (!call && (callMode || SoundPlayer.isPlaying()))
        {
            return null;
        }
        // During a phone call neither sound nor vibration is produced, not even for ringing.
        if (((TelephonyManager) pContext.getSystemService(
                Context.TELEPHONY_SERVICE)).getCallState() !=
                	TelephonyManager.CALL_STATE_IDLE) return null;
        try
        {
            // Debounce, e.g. a request at t=1000 ms blocks everything until t=2500 ms.
            if (lastSoundPlay > System.currentTimeMillis() - 1500
                		|| (player != null && player.isPlaying()))
            {
                return null;
            }
        }
        catch (Exception e) { /* Ignore */ }
        // Stamped before the ringer-mode and preference checks, so a request that ends up silent
        // still opens the 1500 ms window.
        lastSoundPlay = System.currentTimeMillis();

        // Tonausgabe
        AudioManager audioManager = (AudioManager) pContext
                                    .getSystemService(Context.AUDIO_SERVICE);

        // Sound needs a source, normal ringer mode and the sound pref. Vibration below is decided
        // separately.
        if ((pUri != null || pResource != 0)
                && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                && SeComPrefs.getBoolean(null, pContext.getResources()
                    .getString(R.string.pref_soundnotify_key),
                        pContext.getResources()
                        .getBoolean(R.bool.pref_soundnotify_default)))
        {
            try
            {
                if (player != null) player.release();
                player = new MediaPlayer();
                if (pUri != null)
                {
                    player.setDataSource(pContext, pUri);
                }
                else if (pResource != 0)
                {
                    AssetFileDescriptor descriptor = pContext.getResources()
                            .openRawResourceFd(pResource);
                    player.setDataSource(descriptor.getFileDescriptor(),
                            descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                }
                // Speaker mode switches to the loudspeaker via SoundConfig and plays on the alarm
                // stream. Otherwise the ring stream and its volume apply.
                if (speaker)
                {
                    SoundConfig.setLoudspeakerRingtone(pContext);
                    player.setAudioStreamType(AudioManager.STREAM_ALARM);
                }
                else
                {
                    player.setAudioStreamType(AudioManager.STREAM_RING);
                }
                // Only -1 and 1 play once. 0 and any other value loop until the player is stopped.
                if (pLoopCount == -1 || pLoopCount == 1)
                {
                    player.setLooping(false);
                }
                else
                {
                    player.setLooping(true);
                }
                player.prepare();
                player.start();
                createdNewPlayer = true;
            }
            catch (Exception e) { e.printStackTrace(); }
        }

        // Vibrationsausgabe
        if (pVibrant != null
                && (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                    || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
                && SeComPrefs.getBoolean(null,
                        pContext.getResources().getString(
                                R.string.pref_vibratornotify_key),
                        pContext.getResources().getBoolean(
                                R.bool.pref_vibratornotify_default)))
        {
            try
            {
                vibrator = (Vibrator) pContext
                            .getSystemService(Context.VIBRATOR_SERVICE);
                // The same pLoopCount is the repeat index: -1 vibrates once, 0 repeats the whole
                // pattern until cancel.
                vibrator.vibrate(pVibrant, pLoopCount);
            }
            catch (Exception e) { e.printStackTrace(); }
        }
        return createdNewPlayer ? player : null;
    }

    /**
     * Erzeugt eine stille Systemnachricht in der Statusleiste
     * mit dem App-Namen als Überschrift
     *
     * @param pContext Context der App
     * @param pMessage Nachricht, die angezeigt werden soll
     * @param pContentIntent Über die Nachricht abzurufende Activity
     */
	public static void makeSyvolioNotification(Context pContext, String pMessage,
			PendingIntent pContentIntent) {
		// The title is the app name and pQuite is true, so there is no sound, vibration or LED.
		// The message still counts toward the pending number.
		makeNotification(pContext, null, pMessage, pContext.getString(R.string.app_name), pContentIntent, false, true);
	}

    /**
     * Erzeugt eine Systemnachricht in der Statusleiste und ggf.
     * alle anderen gewünschten Nachrichten (Vibration, Sound, LED) ...
     * @param pContext Context der App
     * @param pMessage Nachricht, die angezeigt werden soll
     * @param pName Nachrichtenüberschrift
     * @param pContentIntent Über die Nachricht abzurufende Activity
     */
    private static void makeNotification(Context pContext, Bitmap icon, String pMessage,
            String pName, PendingIntent pContentIntent, boolean pGroup, boolean pQuite)
    {
        // increment number of notifications
        setNumberOfNotifications(pContext, getNumberOfNotifications(pContext) + 1);

        // beim ersten Mal einfach nur die Nachricht setzen ...
        if (getNumberOfNotifications(pContext) == 1)
        {
            // The first pending message seeds the text. The count is already 1 at this point.
            setNotifiedMessage(pContext, pMessage);
            getNotifiedChatList(pContext).add(pName);
        }
        // an der Stelle wird dann die Liste der Chats abgefragt
        else
        {
            // Every notification puts pName into the chat list. Once the list has
            // more than one entry, sameChat turns false and stays false until a reset.
            if (getNotifiedChatList(pContext).add(pName)
                    && getSameChat(pContext) && getNotifiedChatList(pContext).size() > 1)
            {
                setSameChat(pContext, false);
            }
            else if (getSameChat(pContext))
            {
                // Messages from one chat are joined with newlines, e.g. three messages give
                // "a\nb\nc".
                setNotifiedMessage(pContext, getNotifiedMessage(pContext) + "\n" + pMessage);
            }
        }

        // now a first notification builder for all kind of messages is constructed
        NotificationCompat.Builder mBuilder = null;

        // if detailed notification is deactivated (preferences)
        if (!SeComPrefs.getBoolean(null,
                pContext.getResources().getString(
                        R.string.pref_detail_notification_key), pContext.getResources()
                        .getBoolean(R.bool.pref_detail_notification_default)))
        {
            // no details for any notification ...
            mBuilder = new NotificationCompat.Builder(pContext)
                            .setSmallIcon(getSmallIcon())
                            .setContentTitle(SeComResources.getString(R.string.app_name))
                            .setContentText(SeComResources
                                .getString(R.string.notification_no_info));

        }
        // if all notified messages are from the same chat
        else if (getSameChat(pContext) && getNumberOfNotifications(pContext) < 5)
        {
            // print all messages with the chat title as the header
            mBuilder = new NotificationCompat.Builder(pContext)
                            .setSmallIcon(getSmallIcon())
                            .setContentTitle(pName)
                            .setContentText(getNotifiedMessage(pContext))
                            .setNumber(getNumberOfNotifications(pContext));
        }
        else if (getSameChat(pContext))
        {
            // From the fifth message of one chat on, the text becomes a count instead of the
            // joined messages. The joined text is still kept.
            mBuilder = new NotificationCompat.Builder(pContext)
                            .setSmallIcon(getSmallIcon())
                            .setContentTitle(pName)
                            .setContentText(
                                MessageFormat.format(
                                    SeComResources.getString(R.string.notification_multi_messages_same_chat),
                                    getNumberOfNotifications(pContext)))
                            .setNumber(getNumberOfNotifications(pContext));
        }
        else
        {
            // Argument 0 is the message count and argument 1 the size of the chat list.
            mBuilder = new NotificationCompat.Builder(pContext)
                            .setSmallIcon(getSmallIcon())
                            .setContentTitle(SeComResources.getString(R.string.app_name))
                            .setContentText(
                                MessageFormat.format(
                                    SeComResources.getString(R.string.notification_multi_messages_multi_chat),
                                    getNumberOfNotifications(pContext),
                                    getNotifiedChatList(pContext).size()))
                            .setNumber(getNumberOfNotifications(pContext));
        }

		// A large icon is added only when the caller passes one. makeSyvolioNotification never
		// does.
		if (mBuilder != null && icon != null)
			mBuilder.setLargeIcon(icon);

        // generate intent to open the chat that are referenced in the
        // notification, if there is only one chat whose messages are
        // all in the notification
        if (pContentIntent != null && getSameChat(pContext))
        {
            mBuilder.setContentIntent(pContentIntent);
        }

        // in any other case
        else
        {
            // generate an intent to open the StartActivity, if there is
            // almore one chat or if it's a simple notification
            mBuilder.setContentIntent(buildPendingIntent(new Intent(
                            pContext.getApplicationContext(),
                            StartActivity.class), pContext));
        }

        // Message notifications always reuse id 300, so each call replaces the previous one
        // instead of stacking.
        NotificationManager mNotificationManager =
            (NotificationManager) pContext.
                getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notif = mBuilder.build();

        // Quiet notifications skip the LED here and the sound and vibration at the end.
        if (!pQuite)
        {
            notif = startLed(pContext, notif, 1000, 5000);
        }

        // notify the generated intent to the user and use 300 as ID
        // for this notification
        mNotificationManager.notify(300, notif);

        if (SeComPrefs.getBoolean(null,
        		pContext.getResources().getString(
        				R.string.pref_detail_notification_key),
				    pContext.getResources().getBoolean(
				    		R.bool.pref_detail_notification_default)))
        {
        	// The badge shows the pending count only when detailed notifications are on.
        	// deleteNotify sets it to 0 regardless.
        	setBadge(pContext, getNumberOfNotifications(pContext));
        }

        // Uses the message ringtone pref, with the system default notification sound as the
        // default value. Sound and vibration both play once.
        if (!pQuite)
		notifyPlayer = playNotiSound(pContext, SeComPrefs.getUri(pContext, pContext.getResources()
					.getString(R.string.pref_ringtone_message_key),
						Settings.System.DEFAULT_NOTIFICATION_URI), 0,
								messageVibration, -1, pGroup, false, false);
    }

    /**
     * Aktiviert das LED-Blinken der Notifikation, falls in den Einstellungen gewünscht
     */
	public static Notification startLed(Context pContext, Notification pNotif, int pOn,
			int pOff) {
        Notification notif = pNotif;
        // Returns pNotif itself in every case. With the LED pref off it is unchanged.
        if (SeComPrefs.getBoolean(null, pContext.getResources().getString(
        		R.string.pref_lednotify_key), pContext.getResources().
        				getBoolean(R.bool.pref_lednotify_default)))
        {
            try
            {
            	pNotif.ledARGB =
                	Color.argb(0, 255, 48, 0);
                // The LED blinks pOn ms on and pOff ms off. makeNotification passes 1000 and 5000.
                notif.flags = Notification.FLAG_SHOW_LIGHTS;
                notif.ledOnMS = pOn;
                notif.ledOffMS = pOff;
            }
            catch (Exception e) { }
        }
		return notif;
	}

    /**
     * Spielt einen Klingelton ab
     */
    public static void startPhoneRinging(Context pContext)
    {
        // With the system default ringtone as fallback. Loop count 0 repeats sound and vibration
        // until stopPhoneRinging. call=true bypasses the callMode check, and speaker=true uses the
        // alarm stream.
        playNotiSound(pContext, SeComPrefs.getUri(pContext,
                pContext.getResources().getString(R.string.pref_ringtone_key),
                    Settings.System.DEFAULT_RINGTONE_URI), 0, callVibration, 0, false, true, true);
        // From here on, message sounds stay silent until stopPhoneRinging.
        callMode = true;
    }

    /**
     * Beendet den Klingelton
     */
    public static void stopPhoneRinging()
    {
    	// Routes audio back to the earpiece, undoing the loudspeaker setting of ringing.
    	SoundConfig.setEarpeace(SeComApplication.context);
    	callMode = false;
        try
        {
            // player and vibrator are set to null after stopping, so a second call does nothing.
            if (player != null)
            {
                if (player.isPlaying()) player.stop();
                player.release();
                player = null;
            }
        }
        catch (Exception e) { /* Ignore */ }

        try
        {
	        if (vibrator != null)
	        {
	            vibrator.cancel();
	            vibrator = null;
	        }
		}
        catch (Exception e) { /* Ignore */ }
    }

    /**
     * Plays the ringback loop on the music stream and skips every playNotiSound check. callMode
     * stays set until stopPhoneRinging.
     */
    public static void startPhoneTootingIntern() {
    	try {
    		callMode = true;
    		playRessourceSound(R.raw.call_ringing, AudioManager.STREAM_MUSIC, true);
    	}
    	catch (Exception e1) { /*ignore*/ }
	}

	public static void playCallHanging() {
		try {
			MediaPlayer p =
				playRessourceSound(R.raw.call_hang,
						AudioManager.STREAM_MUSIC, false);
			// The loudspeaker is restored when the hang-up sound ends, or at once if it could not
			// be played.
			p.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp) {
					SoundConfig
					.setLoudspeaker(SeComApplication.context);
				}
			});
		}
		catch (Exception e) {
			SoundConfig
			.setLoudspeaker(SeComApplication.context);
		}
	}

	/**
	 * Replaces the shared player with no preference, ringer or call-state checks. Errors reach the
	 * caller.
	 */
	private static MediaPlayer playRessourceSound(int pResID, int pStreamType,
			boolean pLooping) throws Exception {
		if (NotifyManager.player != null)
			NotifyManager.player.release();
		NotifyManager.player = new MediaPlayer();
		AssetFileDescriptor descriptor = SeComApplication.context
				.getResources().openRawResourceFd(pResID);
		NotifyManager.player.setDataSource(descriptor.getFileDescriptor(),
				descriptor.getStartOffset(), descriptor.getLength());
		descriptor.close();
		NotifyManager.player.setAudioStreamType(pStreamType);
		NotifyManager.player.setLooping(pLooping);
		NotifyManager.player.prepare();
		NotifyManager.player.start();
		return player;
	}

    /**
     * Löscht die Einträge aus den Benachrichtigungen
     *
     * @param pContext Context der App
     */
    public static void deleteNotify(Context pContext)
    {
        try
        {
            // The player is stopped only if it is still playing. A finished player stays
            // referenced.
            if (notifyPlayer != null && notifyPlayer.isPlaying())
            {
                notifyPlayer.stop();
                notifyPlayer.release();
                notifyPlayer = null;
            }
		} catch (Exception e) { /* ignore */ }
        // Resets the same state as deleteCallNotify, and also clears message notification 300 and
        // the badge.
        setNumberOfNotifications(pContext, 0);
        setNotifiedMessage(pContext, "");
        setSameChat(pContext, true);
        getNotifiedChatList(pContext).clear();

        NotificationManager mNotificationManager =
            (NotificationManager) pContext.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(300);
        setBadge(pContext, 0);
    }

    /**
     * Erzeugt einen Intent zum Aufrufen einer Activity
     *
     * @param pNotifyIntent Intent
     * @param pContext Context der App
     * @return PendingIntent
     */
    public static PendingIntent buildPendingIntent(Intent pNotifyIntent,
                                                    Context pContext)
    {
        // Request code 0 with FLAG_UPDATE_CURRENT: matching intents share one PendingIntent, and
        // the latest call replaces its extras.
        return PendingIntent.getActivity(pContext, 0, pNotifyIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Generiert eine Notifikation, dass ein Anruf aktiv ist
     */
    public static void createCallNotification(Context pContext)
    {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(pContext)
                .setSmallIcon(NotifyManager.getSmallIcon())
                .setContentTitle(SeComResources.
                    getString(R.string.activity_call_notification_header))
                .setContentText(SeComResources.
                    getString(R.string.activity_call_notification_text));

        PendingIntent intent = buildPendingIntent(new Intent(
            pContext.getApplicationContext(),
            CallActivity.class), pContext);

        mBuilder.setContentIntent(intent);

        NotificationManager mNotificationManager =
            (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The call notification uses id 301, separate from message notifications at 300.
        mNotificationManager.notify(301, mBuilder.build());
    }

    /**
     * löscht die Anruf-Nachricht in der Notifikation
     */
    public static void deleteCallNotify(Context pContext)
    {
        // Also resets the message counters, so the next message starts a fresh count even though
        // notification 300 is not cancelled.
        setNumberOfNotifications(pContext, 0);
        setNotifiedMessage(pContext, "");
        setSameChat(pContext, true);
        getNotifiedChatList(pContext).clear();

        NotificationManager mNotificationManager =
            (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(301);
    }

    /**
     * @return true, wenn ein Anruf aktiv ist
     */
    public static boolean isCallActive(Context pContext)
    {
        boolean inCall = false;
        try
        {
            AudioManager am = (AudioManager) pContext
                    .getSystemService(Context.AUDIO_SERVICE);
            // Only MODE_IN_CALL counts. Any error reports false.
            if (am.getMode() == AudioManager.MODE_IN_CALL)
            {
                inCall = true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return inCall;
    }

	/**
	 * The badge broadcast is sent only when a launcher activity of this package is found. Errors
	 * are logged and ignored.
	 */
	public static void setBadge(final Context context, final int appCount) {
		try {
			final String launcherClassName = getLauncherClassName(context);
			if (launcherClassName != null) {
				final Intent intent = new Intent(
						"android.intent.action.BADGE_COUNT_UPDATE");
				intent.putExtra("badge_count", appCount);
				intent.putExtra("badge_count_package_name",
						context.getPackageName());
				intent.putExtra("badge_count_class_name", launcherClassName);
				context.sendBroadcast(intent);
			}
		} catch (Exception ex) {
			Log.e("NotifyManager", "setBadge", ex);
		}
	}

	public static int getSmallIcon() {
		// From Lollipop on, the status bar draws small icons from their alpha only, so a white
		// variant is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return R.drawable.ic_launcher_white;
		} else {
			return R.drawable.ic_launcher;
		}
	}

	public static String getLauncherClassName(Context context) {

		PackageManager pm = (PackageManager) context.getPackageManager();

		// create the intent with default category to resolve
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// The first launcher activity of this package wins. Returns null if none is found.
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resolveInfos) {
			String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
			if (pkgName.equalsIgnoreCase(context.getPackageName())) {
				String className = resolveInfo.activityInfo.name;
				return className;
			}
		}
		return null;
	}
}
