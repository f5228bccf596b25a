/*
 * Connects one group voice call in native code with Android. Native code reports events through
 * the IMucCallActivity callbacks, and the native methods at the end send requests back. startSound
 * opens an SrpConnection and, on the main thread, starts a muted SoundRecorder and a SoundPlayer
 * over it. showAllowSpeak unmutes the recorder. stoppedSpeaking, userEndedSpeaking and
 * userStartedSpeaking mute it again, play a short tone and update the chat's call button. The
 * nested receiver counts headset clicks and rebroadcasts them as local toggle or override actions,
 * which the receiver registered in startSound handles. callEnded tears down the audio, that
 * receiver and the tone players.
 */
package de.cytelin.secom.wrapper.cp2psl.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.syvolio.R;
import de.cytelin.secom.ChatActivity;
import de.cytelin.secom.ChatMucCallActivityClass;
import de.cytelin.secom.MainBasicActivityClass;
import de.cytelin.secom.MucCallActivity;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.CallAudioFocus;
import de.cytelin.secom.basics.services.MediaButtonService;
import de.cytelin.secom.smiley.SmileyKeyboard;
import de.cytelin.secom.speech.SoundPlayer;
import de.cytelin.secom.speech.SoundRecorder;
import de.cytelin.secom.wrapper.basic.ECodec;
import de.cytelin.secom.wrapper.cp2psl.IGroup;
import de.cytelin.secom.wrapper.cp2psl.IMucCallActivity;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.SrpConnection;

public class AndroidMucCallActivity implements IMucCallActivity
{

    private final IGroup p_muc;
    private final IUser p_admin;

    private final ECodec p_codec;

    /**
     * Set by startSound and cleared by callEnded. The recorder and player are assigned on the main
     * thread, so they stay null until startSound's posted task has run.
     */
    private SrpConnection p_srpConnection = null;
    private SoundRecorder p_soundRecorder = null;
    private SoundPlayer p_soundPlayer = null;

    /**
     * Both players are made once in the constructor and released in callEnded. MediaPlayer.create
     * returns null when a player cannot be made, which is why callEnded checks them for null.
     */
    private final MediaPlayer p_startPlayer;
    private final MediaPlayer p_stopPlayer;
    // Set on the main thread when the call ends; a tone asked for later is not played.
    private boolean playersReleased = false;

    /**
     * These action names are shared by the nested headset receiver, which sends them, and the
     * receiver registered in startSound, which handles them.
     */
    static String HEADSET_RECEIVER_TOGGLE_TALK = "HEADSET_RECEIVER_TOGGLE_TALK";
    static String HEADSET_RECEIVER_OVERRIDE = "HEADSET_RECEIVER_OVERRIDE";

    private BroadcastReceiver mBroadcastReceiver  = null;

    /**
     * activeRequest flips on each toggle action and decides whether that toggle stops speaking or
     * requests speech; an override action resets it to false. isSpeaking is true from
     * userStartedSpeaking until userEndedSpeaking, and a headset override passes it on as the
     * override flag.
     */
    private boolean activeRequest = false;
    private boolean isSpeaking    = false;


    /**
     * Package-private constructor; the static native CreateMucCallAsAdmin is what hands out
     * instances.
     */
    AndroidMucCallActivity(IGroup muc, IUser admin, ECodec codec)
    {
        p_muc = muc;
        p_admin = admin;
        
        p_codec = codec;

        p_startPlayer = MediaPlayer.create(SeComApplication.appContext, R.raw.muc_call_speaking_start);
        p_stopPlayer = MediaPlayer.create(SeComApplication.appContext, R.raw.muc_call_speaking_end);
    }

    /**
     * Both tone methods post to the main thread and check playersReleased there. A tone queued
     * before callEnded's release task still plays, and one queued after it is dropped.
     */
    private void playSpeakingSoundStart()
    {
        runOnUIThread(() -> { if (!playersReleased) p_startPlayer.start(); });
    }

    private void playSpeakingSoundEnd()
    {
        runOnUIThread(() -> { if (!playersReleased) p_stopPlayer.start(); });
    }

    @Override
    public void callEnded(IGroup who, boolean by_self)
    {
        // Stops the recorder and player first, then the connection they both use. All three are
        // then cleared, so later callbacks such as muteOutput or userEndedSpeaking find nothing to
        // act on.
        if (p_soundRecorder != null)
        {
            p_soundRecorder.stop();
        }
        if (p_soundPlayer != null)
        {
            p_soundPlayer.stop();
        }
        if (p_srpConnection != null)
        {
            p_srpConnection.stop(true);
        }

        p_soundRecorder = null;
        p_soundPlayer = null;
        p_srpConnection = null;

        // Removes the headset receiver for both actions it was registered with in startSound.
        LocalBroadcastManager.getInstance(SeComApplication.appContext).unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;

        CallAudioFocus.requestFocus(SeComApplication.appContext, null, false);

        // Posted after any pending tone, so the players are released once they have been started.
        runOnUIThread(() -> {
            playersReleased = true;
            if (p_startPlayer != null)
            {
                p_startPlayer.release();
            }
            if (p_stopPlayer != null)
            {
                p_stopPlayer.release();
            }
        });
        
        MucCallActivity.finishCallForGroup(who, by_self);
    }

    @Override
    public void callingTime(IGroup who, String time)
    {
        ChatMucCallActivityClass.showStatusForGroup(who, time);
    }

    


    public IGroup getGroup()
    {
        return p_muc;
    }

    public IUser getAdmin()
    {
        return p_admin;
    }

    public ECodec getCodec()
    {
        return p_codec;
    }


    @Override
    public void incomingCall(IGroup who)
    {
        // Hands this instance and the group id to the UI code that starts the call screen.
        MainBasicActivityClass.startMucCall(SeComApplication.appContext, this, who.getId());
    }

    @Override
    public void muteOutput(boolean mute)
    {
        // Does nothing until the main-thread task in startSound has created the player.
        if (p_soundPlayer != null)
        {
            p_soundPlayer.muteOutput(mute);
        }
    }


    @Override
    public void showAllowSpeak(IGroup who)
    {
        // The unmute is posted to the main thread behind startSound's posted setup, so it acts on
        // the recorder created there. The button state and the start tone are issued right away.
        runOnUIThread(() -> {
            if (p_soundRecorder != null)
            {
                AppLog.info("AndroidMucCallActivity", "set SoundRecorder un muted");
                p_soundRecorder.isMuted = false;
            }
        });

        showCallButtonState(who, SmileyKeyboard.CallState.SPEAKING);
        playSpeakingSoundStart();
    }

    @Override
    public void showGroupCall(IGroup id)
    {
        // Only a user whose stored phone number differs from the admin's gets the chat opened with
        // the MucCall flag and this call set as active. For the admin this method does nothing.
        ChatUser user = new ChatUser(SeComApplication.appContext);
        if (!p_admin.getPhonenumber().equals(user.getPhonenumber()))
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("MucCall", true);
            ChatMucCallActivityClass.setActiveCall(this);
            MainBasicActivityClass.openChatWithTransition(ChatActivity.getInstance(), p_muc.getId(), bundle, null, null);
        }
    }

    @Override
    public void showInternalError()
    {
        ChatMucCallActivityClass.onCallStarted(this);
    }

    
    @Override
    public void startSound(long srpSessionId, long srpTime)
    {
        // The connection is made on the calling thread, so it exists before the posted task below
        // builds the recorder and the player on it.
        p_srpConnection = new SrpConnection(srpSessionId, srpTime);

        runOnUIThread(() -> {
            CallAudioFocus.requestFocus(SeComApplication.appContext, null, false);
            p_soundRecorder = new SoundRecorder(p_srpConnection, p_codec);
            // The recorder stays muted until showAllowSpeak clears the flag.
            p_soundRecorder.isMuted = true;
            p_soundRecorder.start(SoundRecorder.RecordType.MUC_CALL);

            p_soundPlayer = new SoundPlayer(SeComApplication.appContext, p_srpConnection, p_codec);
            p_soundPlayer.start();
        });

        mBroadcastReceiver =  new BroadcastReceiver()
        {
            @Override public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if (action != null)
                {
                    // Starting from activeRequest false, the first toggle calls stoppedSpeaking
                    // and sets it to true. The second toggle calls requestedSpeak(false) and sets
                    // it back to false, and the calls keep alternating after that.
                    if (action.equals(HEADSET_RECEIVER_TOGGLE_TALK))
                    {
                        if (activeRequest)
                        {
                            requestedSpeak(false);
                        }
                        else
                        {
                            stoppedSpeaking();
                        }

                        activeRequest = !activeRequest;
                    }
                    else if (action.equals(HEADSET_RECEIVER_OVERRIDE))
                    {
                        // Requests an override only while isSpeaking is set. activeRequest is
                        // reset so that the next toggle calls stoppedSpeaking.
                        requestSpeak(isSpeaking);
                        activeRequest = false;
                    }
                }
            }
        };

        LocalBroadcastManager.getInstance(SeComApplication.appContext).registerReceiver(mBroadcastReceiver, new IntentFilter(HEADSET_RECEIVER_TOGGLE_TALK));
        LocalBroadcastManager.getInstance(SeComApplication.appContext).registerReceiver(mBroadcastReceiver, new IntentFilter(HEADSET_RECEIVER_OVERRIDE));

        SeComApplication.appContext.startService(new Intent(SeComApplication.appContext, MediaButtonService.class));
    }


    /**
     * Mutes the recorder if it was live. Whether or not this side was speaking, it then plays the
     * end tone, calls native stopSpeaking and shows the not-speaking button.
     */
    public void stoppedSpeaking()
    {
        if ((p_soundRecorder != null) && (!p_soundRecorder.isMuted))
        {
            p_soundRecorder.isMuted = true;
        }
        playSpeakingSoundEnd();
        stopSpeaking();
        showCallButtonState(p_muc, SmileyKeyboard.CallState.NOTSPEAKING);
    }

    /**
     * Shows OVERRIDE or REQUEST on the call button before the request goes to native code.
     */
    public void requestedSpeak(boolean override)
    {
        showCallButtonState(p_muc, override ? SmileyKeyboard.CallState.OVERRIDE : SmileyKeyboard.CallState.REQUEST);
        requestSpeak(override);
    }

    private native void requestSpeak(boolean override);
    private native void stopSpeaking();

    @Override
    public void userEndedSpeaking(IGroup who)
    {
        // The end tone and button reset happen only while the recorder is unmuted, that is, after
        // showAllowSpeak. Otherwise only the call list is refreshed.
        isSpeaking = false;
        ChatMucCallActivityClass.refreshCallList(who);
        if ((p_soundRecorder != null) && (!p_soundRecorder.isMuted))
        {
            p_soundRecorder.isMuted = true;
            playSpeakingSoundEnd();
            showCallButtonState(who, SmileyKeyboard.CallState.NOTSPEAKING);
        }
    }

    @Override
    public void userJoinedOrLeftCall(IGroup who)
    {
        MucCallActivity.updateCallLists(who, this);
    }

    @Override
    public void userStartedSpeaking(IGroup who)
    {
        // When the recorder is unmuted and the call list reports a speaking user id other than 0,
        // the recorder is muted and the end tone plays before the new speaker is shown.
        if ((p_soundRecorder != null) && (getCallList().getSpeakingUser() != 0) && (!p_soundRecorder.isMuted))
        {
            p_soundRecorder.isMuted = true;
            playSpeakingSoundEnd();
        }
        isSpeaking = true;
        ChatMucCallActivityClass.updateSpeakingUser(who, this);
    }

    public static class MucCallHeadSetControlReceiver extends BroadcastReceiver
    {

        /**
         * Clicks that come within 300 ms of the previous one are counted together. The count is
         * static, so every receiver instance shares it.
         */
        private static final int REMOTE_CLICK_SLEEP_TIME_MS = 300;
        private static int mClickCount = 0;

        private final Handler mHandler;
        private Context p_context;

        /**
         * Runs 300 ms after the last click. One click sends the toggle action, two send override,
         * and three or more send nothing; the count is reset in every case.
         */
        private final Runnable mButtonHandler = () -> {
            if (mClickCount == 1)
            {
                sendToggleTalk(p_context);
            }
            else if (mClickCount == 2)
            {
                sendOverride(p_context);
            }
            mClickCount = 0;
        };


        public MucCallHeadSetControlReceiver()
        {
            super();
            // The no-argument Handler binds to the looper of the thread that constructs the
            // receiver.
            mHandler = new Handler();
        }

        private void onRemoteClick(Context context)
        {
            mClickCount++;

            p_context = context;
            // Removing the pending task before reposting restarts the 300 ms window. For clicks at
            // 0 ms and 200 ms, the task runs once at 500 ms with a count of 2.
            mHandler.removeCallbacks(mButtonHandler);
            mHandler.postDelayed(mButtonHandler, REMOTE_CLICK_SLEEP_TIME_MS);
        }

        private void sendIntent(Context context, String intentString)
        {
            Intent intent=new Intent(intentString);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        private void sendToggleTalk(Context context)
        {
            sendIntent(context, HEADSET_RECEIVER_TOGGLE_TALK);
        }

        private void sendOverride(Context context)
        {
            sendIntent(context, HEADSET_RECEIVER_OVERRIDE);
        }


        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
            {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Only the key-up of a short press of the hook or play/pause key counts as a
                // click. Key-down events and long presses are ignored.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) || (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
                {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                    {
                        if (!event.isLongPress())
                        {
                            onRemoteClick(context);
                            // Aborting an ordered broadcast keeps receivers of lower priority from
                            // also handling the same click.
                            if (isOrderedBroadcast())
                            {
                                abortBroadcast();
                            }
                        }
                    }
                }
            }
        }
    }

    private void showCallButtonState(IGroup who, SmileyKeyboard.CallState state)
    {
        ChatMucCallActivityClass.insertSmileyForGroup(who, state);
    }

    private void runOnUIThread(Runnable runnable)
    {
        // Each call makes a new Handler, but all of them post to the main looper, so tasks run in
        // the order they were posted. callEnded's release task depends on this order.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
    
    
    public native void startMucCallAsAdmin();
    public native void endCall();
    public native void callAccept();
    public native void holdCall();
    
    /**
     * userStartedSpeaking reads the speaking user from this native call list.
     */
    public native CallList getCallList();

    public static native boolean isMucCallRunning(); //returns true if a MucCall is currently running


    public static native AndroidMucCallActivity CreateMucCallAsAdmin(IGroup muc, IUser admin, ECodec codec);

}
