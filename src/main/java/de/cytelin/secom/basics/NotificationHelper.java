/*
 * Builds the app's status-bar notifications and plays the sounds and vibrations that go with
 * messages and calls. A message runs through notifyMessage into showMessageNotification, which
 * keeps a running count, combined text and chat list in preferences so each new message replaces
 * one summary notification; resetNotifications and clearAllNotifications reset that state. Ringing
 * and alert sounds go through startPlayback or playRawResource, which share one static
 * MediaPlayer, and stopCall releases it. Call and recording services get their foreground
 * notifications from createIncomingCallNotification and startForegroundNotification, while
 * isOutsideQuietHours decides whether anything is posted during the premium quiet-hours window.
 */
package de.cytelin.secom.basics;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.syvolio.R;
import de.cytelin.secom.CallActivity;
import de.cytelin.secom.ChatActivity;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.MainBasicActivityClass;
import de.cytelin.secom.MucCallActivity;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.StartActivity;
import de.cytelin.secom.basics.services.IncomingCallService;
import de.cytelin.secom.billing.BillingHelper;
import de.cytelin.secom.speech.SoundConfig;
import de.cytelin.secom.speech.SoundPlayer;
import de.cytelin.secom.speech.SoundRecorder;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Calendar;

/**
 * Has only static members, so all state (players, call flag, last play time, notified chats) is
 * shared across the whole process.
 */
public class NotificationHelper {
    /**
     * These three preference keys hold the message summary between notifications: how many
     * messages were counted, the combined text, and whether all of them came from one chat.
     */
    private final static String numberOfNotificationsPrefKey = "persistent_notification_numberOfNotifications_pref";
    private final static String notifiedMessagePrefKey = "persistent_notification_notifiedMessage_pref";
    private final static String sameChatPrefKey = "persistent_notification_sameChat_pref";
    /**
     * ringtonePlayer is the single player that startPlayback and playRawResource release and
     * replace; messagePlayer only keeps a reference to the player returned for a message sound, so
     * it may point at the same object.
     */
    private static MediaPlayer ringtonePlayer, messagePlayer;
    /**
     * Created lazily by getNotifiedChats on first use and kept for the life of the process.
     */
    private static PersistentList notifiedChats;
    /**
     * Time in milliseconds of the last sound start; startPlayback skips any new sound within 1500
     * ms of it unless called from the forced service.
     */
    private static long lastRingtonePlayTime;
    /**
     * Short endings of the foreground-service channel ids; startForegroundNotification puts the
     * shared prefix in front of them.
     */
    private final static String callChannelSuffix = "syvolio_call";
    private final static String mucCallChannelSuffix = "syvolio_muc_call";
    private final static String audioMessageChannelSuffix = "syvolio_audio_message_recording";
    /**
     * Vibrator patterns alternate off and on times in milliseconds, starting with an off time, so
     * both start vibrating at once.
     */
    private final static long[] ringingVibrationPattern = {0, 500, 200, 200 ,200, 500, 200, 200};
    private final static long[] messageVibrationPattern = {0, 200, 150, 200};

    /**
     * Set by startCallRinging and playRingingSound and cleared by stopCall; while true,
     * startPlayback plays nothing unless called from the forced service.
     */
    private static boolean callActive = false;

    /**
     * From Android 10 on, clearAllNotifications calls vibrate instead, so stopCall only needs this
     * on older versions.
     */
    private static void vibrateBelowAndroid10(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            vibrate(context);
    }

    /**
     * Goes through the full message path with isEnc true, so the notification gets no LED, no
     * channel vibration and no sound, but it still counts toward the summary and badge.
     */
    public static void showNotification(Context c, String title, final PendingIntent intent){
        showMessageNotification(c, null, title, c.getString(R.string.app_name), intent, false, true, 0);
    }

    /**
     * Updates the stored summary first and then builds one notification from it, so the order of
     * the preference writes below decides the text and count that are shown.
     */
    private static void showMessageNotification(Context c, Bitmap largeIcon, String contentText, String title, PendingIntent contentIntent, final boolean isGroupChat, boolean isEnc, long timestamp){
        // The count is raised before anything else, so every getNotificationCount call below
        // already includes this message.
        saveNotificationCount(c, getNotificationCount(c) + 1);
        // check whether the message should get removed after some seconds
        if (MainActivityClass.getDatabase(c).getChatSelfDestructsById(timestamp, isGroupChat).length != 0)
            contentText = SeComResources.getStringRes(R.string.premium_single_selfdestruct);

        // all messages from different chats
        if (getNotificationCount(c) != 1) {
            // The sameChat flag is cleared only if add reports the title as new and the list then
            // holds more than one chat. Example: messages from A, then A, then B give the text
            // "1\n2" after the second and switch to the multi-chat summary on the third.
            if(getNotifiedChats(c).add(title) && isSameChat(c) && getNotifiedChats(c).count() > 1){
                saveSameChatFlag(c, false);
            }else if(isSameChat(c)){
                // Only while all messages come from one chat is the text appended, so it grows
                // line by line, e.g. "hi" then "hi\nyo"; once the flag is false, the stored text
                // stays as it was.
                contentText = getNotifiedMessageText(c) + "\n" + contentText;
                saveNotifiedMessage(c, contentText);
            }
        }else{
            saveNotifiedMessage(c, contentText);
            getNotifiedChats(c).add(title);
        }

        // An encrypted-flag message never gets LED or vibration, whatever the user preferences
        // say.
        boolean ledNotification = (!isEnc &&SeComPrefs.getBooleanPrefOr(null, c.getResources().getString(R.string.pref_lednotify_key), c.getResources().getBoolean(R.bool.pref_lednotify_default)));
        boolean vibrationNotification = (!isEnc &&SeComPrefs.getBooleanPrefOr(null, c.getResources().getString(R.string.pref_vibratornotify_key), c.getResources().getBoolean(R.bool.pref_vibratornotify_default)));

        // Each chat title and LED/vibration combination gets its own channel id, e.g.
        // "de.syvolio.<title>.led.vibrate". Android keeps a channel's light and vibration settings
        // once it exists, so toggling a preference has to yield a new id rather than edit the old
        // channel.
        String channelId = "de.syvolio." + title + (ledNotification ? ".led" : "") + (vibrationNotification ? ".vibrate" : "");
        NotificationCompat.Builder mBuilder;
        // With detail notifications turned off, the title and text never show the sender or
        // message content.
        if(!SeComPrefs.getBooleanPrefOr(null, c.getResources().getString(R.string.pref_detail_notification_key), c.getResources().getBoolean(R.bool.pref_detail_notification_default))){
            mBuilder = new NotificationCompat.Builder(c, channelId)
                    .setSmallIcon(getCallIconResId())
                    .setContentTitle(SeComResources.getStringRes(R.string.app_name))
                    .setContentText(SeComResources.getStringRes(R.string.notification_no_info));
        }else if(isSameChat(c) && getNotificationCount(c) < 5){
            // One chat and fewer than five messages show the combined text itself; at the fifth
            // message from one chat the text switches to the count summary below.
            mBuilder = new NotificationCompat.Builder(c, channelId)
                    .setSmallIcon(getCallIconResId())
                    .setContentTitle(title)
                    .setContentText(getNotifiedMessageText(c))
                    .setNumber(getNotificationCount(c));
        }else{
            String text;
            // The same-chat summary gets the chat title and the message count; the other case uses
            // the app name and also passes the number of distinct chats to the format string.
            if(isSameChat(c)){
                mBuilder = new NotificationCompat.Builder(c, channelId)
                        .setSmallIcon(getCallIconResId())
                        .setContentTitle(title);
                text = MessageFormat.format(
                        SeComResources.getStringRes(R.string.notification_multi_messages_same_chat), getNotificationCount(c));
            }else{
                mBuilder = new NotificationCompat.Builder(c, channelId)
                        .setSmallIcon(getCallIconResId())
                        .setContentTitle(SeComResources.getStringRes(R.string.app_name));
                text = MessageFormat.format(
                        SeComResources.getStringRes(R.string.notification_multi_messages_multi_chat), getNotificationCount(c), getNotifiedChats(c).count());
            }
            mBuilder.setContentText(text);
            mBuilder.setNumber(getNotificationCount(c));
        }

        if(largeIcon != null)
            mBuilder.setLargeIcon(largeIcon);

        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        try {
            // The passed intent is used only while every counted message is from one chat;
            // otherwise tapping opens StartActivity, since no single chat fits.
            if(contentIntent != null && isSameChat(c))
                mBuilder.setContentIntent(contentIntent);
            else
                mBuilder.setContentIntent(createActivityPendingIntent(
                        new Intent(c.getApplicationContext(), StartActivity.class), c));
        } catch (Exception ex) {
        }

        NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // create notification channel with LED and Vibration
        createChannel(mNotificationManager, channelId, title, ledNotification, vibrationNotification, messageVibrationPattern);

        if(ledNotification) {
            setLedLight(c, mBuilder, 1000, 5000);
        }

        // Sound is removed from the built notification and played through startPlayback instead,
        // so the player guards (active call, phone call, 1500 ms gap) apply to message sounds too.
        Notification incomingMessageNotification = mBuilder.build();
        // the sound is played separately below
        incomingMessageNotification.sound = null;
        incomingMessageNotification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;

        // Every message notification uses id 300, so each one replaces the previous one; the text
        // and count built above carry the earlier messages. isOutsideQuietHours always returns true
        // when the premium feature or its setting is off.
        if (isOutsideQuietHours(c))
            mNotificationManager.notify(300, incomingMessageNotification);


        // The launcher badge is updated only with detail notifications on, so with them off the
        // badge keeps its last value.
        if(SeComPrefs.getBooleanPrefOr(null, c.getResources().getString(R.string.pref_detail_notification_key), c.getResources().getBoolean(R.bool.pref_detail_notification_default))){
            updateBadgeCount(c, getNotificationCount(c));
        }

        // play the sound for the incoming message
        if(!isEnc) {
            // e.g. message_income
            if(SeComResources.useBuiltInSounds(c))
                messagePlayer = playSound(c, null, R.raw.message_income, messageVibrationPattern, -1, isGroupChat, false, false);
            else{
                // A sound URI picked in the preferences is used, falling back to the system
                // default notification sound; resource id 0 tells startPlayback to use that URI.
                messagePlayer = playSound(c,
                        SeComPrefs.getUriPref(c,
                                c.getResources().getString(R.string.pref_ringtone_message_key),
                                Settings.System.DEFAULT_NOTIFICATION_URI),
                        0, messageVibrationPattern, -1, isGroupChat, false, false);
            }
        }
    }

    /**
     * Plays on the music stream; whether playback finishes or fails to start, the audio route is
     * switched back to the loudspeaker.
     */
    public static void playCallHangUpSound() {
        try{
            NotificationHelper.playRawResource(R.raw.call_hang, AudioManager.STREAM_MUSIC, false).setOnCompletionListener(mp -> onCallHangUpPlayed(mp));
        } catch (Exception ex) {
            SoundConfig.setLoudspeaker(SeComApplication.appContext);
        }
    }

    /**
     * The common entry for message sounds; it never bypasses the guards, because the
     * forced-service flag is always false here.
     */
    private static MediaPlayer playSound(Context c, Uri ringtone, int resource_id, long[] vibratePattern, int repeat, boolean isGroupChat, boolean is_call, boolean is_incoming) {
        return NotificationHelper.startPlayback(c, ringtone, resource_id, vibratePattern, repeat, isGroupChat, is_call, is_incoming, false);
    }

    // resource_id = 0 => use ringtone, ringtone == null => resource_id must be != 0
    @SuppressLint("MissingPermission")
    private static MediaPlayer startPlayback(Context c, Uri ringtone, int resource_id, long[] vibratePattern, int repeat, boolean isGroupChat, boolean is_call, boolean is_incoming, boolean wasCalledFromForcedService) {
        // Group chat sounds and vibration are skipped entirely when the group notification
        // preference is off.
        if(isGroupChat && !SeComPrefs.getBooleanPrefOr(c, c.getResources().getString(R.string.pref_groupnotify_key), c.getResources().getBoolean(R.bool.pref_groupnotify_default)))
            return null;

        // Nothing plays while this app's call is active or SoundPlayer is playing, unless the
        // forced service asks for ringing.
        if (!wasCalledFromForcedService && (callActive || SoundPlayer.isPlaying()))
            return null;

        TelephonyManager tMgr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        // Even the forced service gets no sound or vibration while the phone is ringing or in a
        // call.
        if (tMgr.getCallState() != TelephonyManager.CALL_STATE_IDLE)
            return null;

        if (!wasCalledFromForcedService) {
            try
            {
                // Example: a sound started at 10 000 ms blocks any new one until after 11 500 ms.
                if (lastRingtonePlayTime > System.currentTimeMillis() - 1500)
                    return null;

                if (ringtonePlayer != null && ringtonePlayer.isPlaying())
                    return null;

            }
            catch (Exception ex) {}
        }

        lastRingtonePlayTime = System.currentTimeMillis();

        boolean playedMediaPlayerSound = false;

        AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);

        if (ringtone != null || resource_id != 0) {
            if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && SeComPrefs.getBooleanPrefOr(null, c.getResources().getString(R.string.pref_soundnotify_key), c.getResources().getBoolean(R.bool.pref_soundnotify_default))) {
                try {
                    // Releasing the old player before creating a new one keeps only one player
                    // alive; any sound still playing from it stops.
                    if (ringtonePlayer != null)
                        ringtonePlayer.release();

                    ringtonePlayer = new MediaPlayer();

                    if (ringtone != null)
                        ringtonePlayer.setDataSource(c, ringtone);
                    else if (resource_id != 0) {
                        AssetFileDescriptor afd = c.getResources().openRawResourceFd(resource_id);
                        ringtonePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                    }

                    if (is_incoming) {
                        SoundConfig.setLoudspeakerRingtone(c);
                        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    } else {
                        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    }

                    // Example: repeat 0 (ringing) loops until stopCall, while -1 (messages) and 1
                    // play once.
                    ringtonePlayer.setLooping(repeat != -1 && repeat != 1);
                    ringtonePlayer.prepare();
                    ringtonePlayer.start();

                    playedMediaPlayerSound = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // The ringer mode is read again here, so vibration follows it even when the sound part was
        // skipped or failed.
        int ringerMode = am.getRingerMode();

        boolean isVibratorNotify = SeComPrefs.getBooleanPrefOr(null, c.getResources().getString(R.string.pref_vibratornotify_key), c.getResources().getBoolean(R.bool.pref_vibratornotify_default));
        // Silent mode or the vibration preference being off stops vibration; with repeat 0 the
        // pattern repeats from its start until the vibrator is cancelled.
        if (vibratePattern != null && (ringerMode == AudioManager.RINGER_MODE_VIBRATE || ringerMode == AudioManager.RINGER_MODE_NORMAL) && isVibratorNotify) {
            try {
                runOnMainThread(() -> vibratePattern(c, vibratePattern, repeat));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A null result means no sound was started, even when vibration runs, so callers store
        // null as messagePlayer in that case.
        if (playedMediaPlayerSound)
            return ringtonePlayer;
        else
            return null;
    }

    /**
     * Skips all guards of startPlayback and always replaces the shared player; an I/O failure is
     * passed on to the caller.
     */
    private static MediaPlayer playRawResource(int res, int streamType, boolean playContinuously) throws IOException {
        if (NotificationHelper.ringtonePlayer != null)
            NotificationHelper.ringtonePlayer.release();

        NotificationHelper.ringtonePlayer = new MediaPlayer();

        AssetFileDescriptor afd = SeComApplication.appContext.getResources().openRawResourceFd(res);
        NotificationHelper.ringtonePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        NotificationHelper.ringtonePlayer.setAudioStreamType(streamType);

        NotificationHelper.ringtonePlayer.setLooping(playContinuously);
        NotificationHelper.ringtonePlayer.prepare();
        NotificationHelper.ringtonePlayer.start();

        return NotificationHelper.ringtonePlayer;
    }



    /**
     * The local broadcast goes out only while the app is in the foreground, for open screens that
     * listen for the "refreshData" action.
     */
    public static void sendRefreshBroadcast() {
        if(!MainBasicActivityClass.isAppInBackground()){
            Intent refreshIntent = new Intent("refreshData");
            LocalBroadcastManager.getInstance(SeComApplication.appContext).sendBroadcast(refreshIntent);
        }
    }

    /**
     * If the app is in the background, a full notification is shown. If the chat is open
     * in ChatActivity with the same type and id, only the sound plays, with no vibration and no
     * notification. Otherwise a notification is shown.
     */
    public static void notifyMessage(Context c, Bitmap largeIcon, String contentText, String title, PendingIntent contentIntent, final boolean isGroupChat, int chatId, long timestamp) {
        // Background state is checked first, so the open-chat check below only matters when the
        // app is in the foreground.
        try {
            if(MainBasicActivityClass.isAppInBackground()){
                showMessageNotification(c, largeIcon, contentText, title, contentIntent, isGroupChat, false, timestamp);
                return;
            } else {
                sendRefreshBroadcast();
            }

            // The chat counts as open only if both the chat kind (group or single) and the id
            // match, because single and group chats can share an id.
            if(ChatActivity.getInstance()!=null && isGroupChat == ChatActivity.getInstance().isMucChat() && chatId == ChatActivity.getInstance().getActiveChatId()) {
                if (SeComResources.useBuiltInSounds(c)) {
                    // e.g. message_income
                    messagePlayer = playSound(c, null, R.raw.message_income, null, -1, isGroupChat, false, false);
                } else {
                    messagePlayer = playSound(c,
                            SeComPrefs.getUriPref(c,
                                    c.getResources().getString(R.string.pref_ringtone_message_key),
                                    Settings.System.DEFAULT_NOTIFICATION_URI),
                            0, null, -1, isGroupChat, false, false);
                }
                return;
            }

            showMessageNotification(c, largeIcon, contentText, title, contentIntent, isGroupChat, false, timestamp);
            return;
        } catch (Exception ex) {
            // fall back to showing the notification once more
        }

        // Reached only after an exception; if the exception came from showMessageNotification
        // itself, the same message is counted and shown a second time.
        showMessageNotification(c, largeIcon, contentText, title, contentIntent, isGroupChat, false, timestamp);
    }

    /**
     * Posting returns at once, and the action runs later on the main thread, even when the caller
     * is already on it.
     */
    private static void runOnMainThread(Runnable action) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(action);
    }

    /**
     * Sets the launcher icon badge through ShortcutBadger; a count of 0 removes it.
     */
    private static void updateBadgeCount(Context c, int count){
        ShortcutBadger.applyCount(c, count);
    }
    private static void saveNotifiedMessage(Context c, String text){
        SeComPrefs.setStringPref(c, notifiedMessagePrefKey, text);
    }
    private static void saveNotificationCount(Context c, int count){
        SeComPrefs.setIntPref(c, numberOfNotificationsPrefKey, count);
    }
    private static void saveSameChatFlag(Context c, boolean value){
        SeComPrefs.setBooleanPref(c, sameChatPrefKey, value);
    }

    /**
     * Both the reset paths and showMessageNotification go through this method, so they always
     * share one list instance.
     */
    private static PersistentList getNotifiedChats(Context c){
        if(notifiedChats == null)
            notifiedChats = new PersistentList(c, "persistent_notification_notifiedChats_pref");
        return notifiedChats;
    }
    private static String getNotifiedMessageText(Context c){
        return SeComPrefs.getStringPrefOrDefault(c, notifiedMessagePrefKey, "");
    }
    private static int getNotificationCount(Context c){
        return SeComPrefs.getIntPrefOr(c, numberOfNotificationsPrefKey, 0);
    }
    /**
     * Defaults to true, so after a reset the next message is treated as part of one chat.
     */
    private static boolean isSameChat(Context c){
        return SeComPrefs.getBooleanPrefOr(c, sameChatPrefKey, true);
    }

    private static int getCallIconResId() {
        return R.drawable.status_callhandling_48;
    }

    public static int getMessageIconResId() {
        return R.drawable.status_messagehandling_48;
    }

    /**
     * True only in MODE_IN_CALL; other modes and any failure to reach the audio service give
     * false.
     */
    public static boolean isInCommunicationMode(Context c) {
        try {
            AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
            return am.getMode() == AudioManager.MODE_IN_CALL;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * From Android 8 on, the channel controls the light, so the builder gets light settings only
     * on older versions.
     */
    private static void setLedLight(Context c, NotificationCompat.Builder mBuilder, int onMs, int offMs){
        // use notification channels for Android >= 26
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O && SeComPrefs.getBooleanPrefOr(null, c.getResources().getString(R.string.pref_lednotify_key), c.getResources().getBoolean(R.bool.pref_lednotify_default))) {
            try {
                mBuilder.setDefaults(1).setLights(Color.argb(0, 255, 48, 0), onMs, offMs);
            }catch(Exception ex){
                // ignore exceptions
            }
        }
    }

    /**
     * Ringing that respects every guard in startPlayback, including an already active call.
     */
    public static void startCallRingingDefault(Context c) {
        startCallRinging(c, false);
    }

    /**
     * Audio focus is requested before playback; callActive is set only afterwards, so the
     * callActive check in startPlayback does not block this ringing, though ringing that started
     * earlier and has not been stopped still does.
     */
    public static void startCallRinging(Context c, boolean wasCalledFromForcedService) {
        CallAudioFocus.requestFocus(c, null, true);

        if(SeComResources.useBuiltInSounds(c)) {
            // e.g. call_ringing
            NotificationHelper.startPlayback(c, null, R.raw.call_ringing, ringingVibrationPattern, 0, false, true, true, wasCalledFromForcedService);
        }
        else
            NotificationHelper.startPlayback(c, SeComPrefs.getUriPref(c, c.getResources().getString(R.string.pref_ringtone_key), Settings.System.DEFAULT_RINGTONE_URI), 0, ringingVibrationPattern, 0, false, true, true, wasCalledFromForcedService);

        // From here on, message sounds stay silent until stopCall clears the flag.
        callActive = true;
    }

    /**
     * Loops the built-in ringing on the music stream, with no check of ringer mode or preferences;
     * any failure is ignored silently.
     */
    public static void playRingingSound() {
        try {
            callActive = true;
            NotificationHelper.playRawResource(R.raw.call_ringing, AudioManager.STREAM_MUSIC, true);
        } catch (Exception ex) {
        }
    }

    /**
     * Ends both the call sound state and the ringing: the route goes back to the earpiece, the
     * shared player is stopped and freed, vibration is cancelled on older versions, and audio
     * focus is released.
     */
    public static void stopCall(Context c) {
        SoundConfig.setEarpeace(c);
        callActive = false;

        try {
            if (NotificationHelper.ringtonePlayer != null) {
                if (NotificationHelper.ringtonePlayer.isPlaying())
                    NotificationHelper.ringtonePlayer.stop();

                NotificationHelper.ringtonePlayer.release();

                NotificationHelper.ringtonePlayer = null;
            }
        } catch (Exception e) {
        }

        runOnMainThread(() -> vibrateBelowAndroid10(c));

        CallAudioFocus.abandonFocus(c, null);
    }

    /**
     * The pattern is started and then cancelled at once, so the net effect is to turn the vibrator
     * off, which ends a repeating ringing pattern.
     */
    @SuppressLint("MissingPermission")
    public static void vibrate(Context c) {
        Vibrator v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);

        if (v != null) {
            long[] pattern = {500, 100};
            v.vibrate(pattern, 0);
            v.cancel();
        }
    }

    /**
     * Builds the full-screen call notification but does not post it; the caller decides what to do
     * with it.
     */
    public static Notification createIncomingCallNotification(Context c, Intent serviceIntent) {
        // SHOW THE NOTIFICATION
        Intent intent = new Intent(c, CallActivity.class);

        // An incoming call takes the partner from "CallFrom" and copies its data extra; an
        // outgoing one uses "CallTo", and a missing extra gives id 0.
        boolean isAsyncRequest = serviceIntent.getBooleanExtra("CallIsIncoming", false);

        int callPartnerId;
        if(isAsyncRequest)
            callPartnerId = serviceIntent.getIntExtra("CallFrom", 0);
        else
            callPartnerId = serviceIntent.getIntExtra("CallTo", 0);

        if (isAsyncRequest) {
            intent.putExtra("CallFrom", callPartnerId);
            intent.putExtra("CallFrom_Data", serviceIntent.getStringExtra("CallFrom_Data"));
        }
        else
            intent.putExtra("CallTo", callPartnerId);//if not incoming simply put destid

        intent.putExtra("CallFromNotification", true);



        // The caller name comes from the local user table, so the partner id has to exist there.
        String sCallerName = MainActivityClass.getDatabase(c).getUserTable().getUserById(callPartnerId).getName();

        PendingIntent pIntent = createActivityPendingIntent(intent, c);

        NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri callRingtone = SeComPrefs.getUriPref(c, c.getResources().getString(R.string.pref_ringtone_key), Settings.System.DEFAULT_RINGTONE_URI);

        // Hashing the ringtone URI makes the channel id change whenever the user picks another
        // ringtone, so a new channel is made instead of reusing the old one.
        String digestedString = "";

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(callRingtone.toString().getBytes());
            digestedString = new String(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // If SHA-256 is missing, the hash stays empty and every ringtone shares one channel id.
        String callChannelId = "de.syvolio.call_new." + digestedString;

        // The channel gets lights but no vibration and no channel sound; ringing sound and
        // vibration come from startCallRinging instead.
        createNotificationChannel(mNotificationManager, callChannelId, c.getString(R.string.app_name), true, false, null, null);

        return new NotificationCompat.Builder(c, callChannelId)
                .setSmallIcon(getCallIconResId())
                .setContentTitle(c.getString(R.string.activity_call_incoming))
                .setContentText(sCallerName)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setOngoing(true)
                .setFullScreenIntent(pIntent, true)
                .build();
    }

    /**
     * Runs as the completion listener of the hang-up sound and moves audio back to the
     * loudspeaker.
     */
    private static void onCallHangUpPlayed(final MediaPlayer mp) {
        SoundConfig.setLoudspeaker(SeComApplication.appContext);
    }

    /**
     * Request code 0 and FLAG_UPDATE_CURRENT mean intents for the same activity share one
     * PendingIntent, and the newest extras replace older ones.
     */
    public static PendingIntent createActivityPendingIntent(Intent intent, Context c) {
        return PendingIntent.getActivity(c, 0, intent, withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Example: on Android 12 or newer, FLAG_UPDATE_CURRENT comes back with FLAG_MUTABLE added; on
     * older versions it is returned unchanged.
     */
    public static int withImmutableFlag(int currentFlag) {
        // Android 12 and above require a mutability flag
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return (currentFlag | PendingIntent.FLAG_MUTABLE);

        return currentFlag;
    }

    /**
     * A repeat of -1 plays the pattern once; 0 repeats it from the first entry until cancel is
     * called.
     */
    private static void vibratePattern(Context c, long[] vibratePattern, int repeat) {
        Vibrator vibrator = (Vibrator)c.getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null && vibrator.hasVibrator())
            vibrator.vibrate(vibratePattern, repeat);
    }

    /**
     * Returns true, meaning notifications may be posted, when premium is off, the quiet-hours
     * function is not bought or the setting is off; otherwise it compares the current hour and
     * minute against the stored window.
     */
    private static Boolean isOutsideQuietHours(Context c) {
        if(!SeComResources.isPremiumEnabled(c) || !BillingHelper.hasPremiumFunction(c, ServerConnectionService.EPremiumFunction.LEISURETIME) || !SeComPrefs.getBooleanResOr(c, R.string.pref_leisure_time_activated_key, c.getResources().getBoolean(R.bool.pref_leisure_time_activated_default)))
            return true;

        int leisureTimeStartHour = SeComPrefs.getIntResOr(c, R.string.pref_leisure_time_from_hour_key
                , c.getResources().getInteger(R.integer.pref_leisure_time_from_hour_default));
        int leisureTimeStartMinute = SeComPrefs.getIntResOr(c, R.string.pref_leisure_time_from_minute_key
                , c.getResources().getInteger(R.integer.pref_leisure_time_from_minute_default));

        int leisureTimeEndHour = SeComPrefs.getIntResOr(c, R.string.pref_leisure_time_to_hour_key
                , c.getResources().getInteger(R.integer.pref_leisure_time_to_hour_default));
        int leisureTimeEndMinute = SeComPrefs.getIntResOr(c, R.string.pref_leisure_time_to_minute_key
                , c.getResources().getInteger(R.integer.pref_leisure_time_to_minute_default));

        // get current date
        Calendar testCal = Calendar.getInstance();

        int hour = testCal.get(Calendar.HOUR_OF_DAY); // hour in day (0-23)
        int minute = testCal.get(Calendar.MINUTE); // minute in day (0-59)

        // Example: window 22:00 to 6:00 at 23:30 gives false, so nothing is posted; the same
        // window at 12:15 gives true.
        return (leisureTimeStartHour <= leisureTimeEndHour || hour < leisureTimeStartHour && hour > leisureTimeEndHour)
                && (hour < leisureTimeStartHour || hour > leisureTimeEndHour)
                || (minute > leisureTimeStartMinute && minute < leisureTimeEndMinute
                || leisureTimeStartHour == hour && leisureTimeStartMinute > minute)
                && (leisureTimeStartHour >= hour || leisureTimeEndHour <= hour);
    }

    /**
     * From Android 10 on, the incoming-call service is also stopped, on the main thread; the
     * notification state is reset in every case.
     */
    public static void stopCallNotifications(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            runOnMainThread(() -> stopIncomingCallService(c));

        clearNotificationsAsync(c);
    }

    /**
     * The default branch handles calls and any type without its own case. startForeground runs
     * only when isOutsideQuietHours returns true.
     */
    public static void startForegroundNotification(Service s, SoundRecorder.RecordType type) {
        // Each record type selects its own notification id, title, channel and target activity;
        // the default is a one-to-one call opening CallActivity.
        Context c = s.getApplicationContext();
        String channelId;
        int notifyId;
        int titleResId;
        int channelNameResId;
        Class cls = CallActivity.class;

        // depending on the record type, use the proper notification
        switch (type) {
            // prepare for call
            default:
                notifyId = 301;
                titleResId = R.string.activity_call_notification_header;
                channelNameResId = R.string.notification_channel_call;
                channelId = callChannelSuffix;
                break;

            // prepare for muc-call
            case MUC_CALL:
                notifyId = 302;
                titleResId =  R.string.activity_call_group_notification_header;
                channelNameResId = R.string.notification_channel_muc_call;
                channelId = mucCallChannelSuffix;
                cls = MucCallActivity.class;
                break;

            // audio message request
            case AUDIO_MESSAGE:
                notifyId = 303;
                titleResId =  R.string.activity_chat_record_audio_message_header;
                channelNameResId = R.string.notification_channel_record_audio_message;
                channelId = audioMessageChannelSuffix;
                cls = ChatActivity.class;
                break;
        }

        // Example: a call gives "de.syvolio.syvolio_call".
        channelId = "de.syvolio." + channelId;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c, channelId)
                .setSmallIcon(getCallIconResId())
                .setContentTitle(SeComResources.getStringRes(titleResId))
                .setContentText(SeComResources.getStringRes(R.string.activity_call_notification_text));

        PendingIntent contentIntent = createActivityPendingIntent(
                new Intent(c.getApplicationContext(), cls), c);

        mBuilder.setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

        // The service channel has no lights, no vibration and no sound.
        createChannel(notificationManager, channelId, c.getString(channelNameResId), false, false, null);

        // During quiet hours startForeground is not called at all, so the service keeps running
        // without a foreground notification.
        if (isOutsideQuietHours(c) && notificationManager != null) {
            s.startForeground(notifyId,
                    mBuilder.build());
        }
    }

    /**
     * The channel never gets a sound here, since sound comes from startPlayback instead.
     */
    private static void createChannel(NotificationManager mNotificationManager, String channel, CharSequence name, boolean showLightsAndUseKitKatFallback, boolean enableVibration, long[] vibratePattern) {
        createNotificationChannel(mNotificationManager, channel, name, showLightsAndUseKitKatFallback, enableVibration, vibratePattern, null);
    }

    /**
     * Does nothing below Android 8. Every channel gets high importance and the same light colour,
     * and a failure is only logged.
     */
    private static void createNotificationChannel(NotificationManager mNotificationManager, String channelId, CharSequence name, boolean showLightsAndUseKitKatFallback, boolean enableVibration, long[] vibratePattern, Uri soundUri){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);

            // Passing null turns the channel's own sound off; the one call with a URI uses
            // call-signalling audio attributes.
            if (soundUri == null)
                channel.setSound(null, null);
            else {
                AudioAttributes playAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING)
                        .build();

                channel.setSound(soundUri, playAttributes);
            }

            // The pattern is set even when vibration is off, and a null pattern is accepted.
            channel.enableVibration(enableVibration);
            channel.setVibrationPattern(vibratePattern);
            channel.enableLights(showLightsAndUseKitKatFallback);
            channel.setLightColor(Color.argb(0, 255, 48, 0));

            try {
                mNotificationManager.createNotificationChannel(channel);
            } catch (Exception e) {
                AppLog.error("createNotificationChannel", e.getLocalizedMessage());
            }

        }
    }

    /**
     * Runs on the main thread later, so the stored count may still be read as non-zero right after
     * this returns.
     */
    public static void clearNotificationsAsync(Context c) {
        runOnMainThread(() -> clearAllNotifications(c));
    }

    /**
     * Clears the stored summary the same way resetNotifications does, but cancels ids 301, 302 and
     * 304 and leaves the message notification (300) and the badge as they are.
     */
    private static void clearAllNotifications(Context c) {
        saveNotificationCount(c, 0);
        saveNotifiedMessage(c, "");
        saveSameChatFlag(c, true);
        getNotifiedChats(c).clear();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            vibrate(c);

        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // These ids are cancelled by number, so they have to match the ids used when the
            // notifications were posted.
            notificationManager.cancel(301);
            notificationManager.cancel(302);
            notificationManager.cancel(304);
        }
    }

    /**
     * Stopping a service that is not running has no effect.
     */
    private static void stopIncomingCallService(Context c) {
        Intent callServiceIntent = new Intent(c, IncomingCallService.class);
        c.stopService(callServiceIntent);
    }

    /**
     * Resets the message side: stops the message sound, clears the stored summary so the next
     * message starts at count 1, removes notification 300 and clears the badge.
     */
    public static void resetNotifications(Context c) {
        try {
            // The player is released only while it is still playing; a finished player stays
            // referenced, and since it may be the shared ringtone player, stopping it also ends
            // whatever that player is playing.
            if (messagePlayer != null && messagePlayer.isPlaying()) {
                messagePlayer.stop();
                messagePlayer.release();
                messagePlayer = null;
            }
        } catch (Exception ex) {
        }

        saveNotificationCount(c, 0);
        saveNotifiedMessage(c, "");
        saveSameChatFlag(c, true);
        getNotifiedChats(c).clear();

        NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 300 is the single id that showMessageNotification posts to.
        mNotificationManager.cancel(300);

        updateBadgeCount(c, 0);
    }
}
