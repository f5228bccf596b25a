package de.cytelin.secom;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.syvolio.R;
import de.syvolio.callback.BatchListener;
import de.syvolio.misc.NetworkUtil;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.CallAudioFocus;
import de.cytelin.secom.basics.NotificationHelper;
import de.cytelin.secom.basics.ParallelAsyncTask;
import de.cytelin.secom.customviews.RelativeLayoutWithTouchDisable;
import de.cytelin.secom.speech.SoundConfig;
import de.cytelin.secom.speech.SoundPlayer;
import de.cytelin.secom.speech.SoundRecorder;
import de.cytelin.secom.wrapper.basic.ECodec;
import de.cytelin.secom.wrapper.cdtl.TurnData;
import de.cytelin.secom.wrapper.cdtl.impl.CallActivityInterfaces;
import de.cytelin.secom.wrapper.cp2psl.Call;
import de.cytelin.secom.wrapper.cp2psl.Chat;
import de.cytelin.secom.wrapper.cp2psl.ICallActivityAction;
import de.cytelin.secom.wrapper.cp2psl.SrpConnection;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Call screen for one incoming or outgoing call. The call UI is built only after the audio and
 * phone-state permissions are granted, and the screen is darkened while the proximity sensor
 * reports near.
 */
public class CallActivity extends MainActivityClass implements SensorEventListener {
    public static final String EXTRA_CALL_FROM_DATA = "CallFrom_Data", // extra information for the call
            EXTRA_CALL_FROM = "CallFrom",
            EXTRA_CALL_TO = "CallTo",
            EXTRA_CALL_IS_INCOMING = "CallIsIncoming",
            EXTRA_CALL_FROM_NOTIFICATION = "CallFromNotification";
    /**
     * Set in initCallUi; this class never clears it.
     */
    private static CallActivity currentInstance; // static reference of the current instance
    /**
     * Written by setCallStartTime and stored with the call's chat entry in endCall.
     */
    private static long callStartTime = 0; // static reference of the current call start time

    private CallActivityInterfaces callInterfaces = null;

    private ImageView waitIcon, // animated icon which is displayed while the app is waiting for the call to connect
            muteButton, // the mute-button (to prevent sending audio to the other call side)
            speakerButton;
    private Spinner rejectSpinner; // spinner with reject message options

    private ViewGroup callLayout, // layout of a running or outgoing call
            incomingLayout; // layout of incoming calls

    private RelativeLayoutWithTouchDisable touchOverlay;

    private SrpConnection srpConnection;
    private SoundRecorder soundRecorder;
    private SoundPlayer soundPlayer;
    private AnimationDrawable waitAnimation; // animation drawable of the wait icon
    private Timer timeoutTimer;
    private TimerTask timeoutTask;

    private Chronometer callTimer;
    private ChatUser remoteUser;

    private boolean isIncoming, // set, when call is incoming
            callConnected; // check, if call is connected successful
    /**
     * Set once the call is accepted, rejected, ignored or ended; the 50 s timeouts act only while
     * it is false.
     */
    private boolean callHandled;
    AnimationDrawable pendingAnimation = null;

    private Window window;
    private SensorManager sensorManager;
    private Sensor proximitySensor;

    private boolean loudspeakerOn = false; // set, when loudspeaker is turned on

    /**
     * True from initCallUi until endCall; the timeouts and the background tasks check it before
     * acting.
     */
    private boolean callActive;

    /**
     * initialize the call ui: check, if call type is incoming or outgoing,
     * modify the ui (outgoing/incoming), set the timeout timer and request the turn data
     */
    private void initCallUi()
    {
        // Stops any recording or playback left over before the call begins.
        SoundRecorder.stopAny();
        SoundPlayer.stopAny();

        srpConnection = new SrpConnection();

        Intent i = getIntent();
        Bundle intentData = i.getExtras(); // get the parameters of the intent

        // getInt gives 0 for a missing extra, so the intent needs a non-zero EXTRA_CALL_TO or
        // EXTRA_CALL_FROM; otherwise the activity finishes.
        if((intentData != null) && ((intentData.getInt(EXTRA_CALL_TO) != 0) || (intentData.getInt(EXTRA_CALL_FROM) != 0)))
        {
            SoundConfig.setEarpeace(getApplicationContext());

            // The direction comes from the presence of EXTRA_CALL_TO, not from its value.
            isIncoming = ! i.hasExtra(EXTRA_CALL_TO);

            // The reject-message spinner is used only for incoming calls when isWhitelabel is
            // false.
            if(isIncoming && !SeComResources.isWhitelabel(getApplicationContext()))
            {
                rejectSpinner = findViewById(R.id.activity_call_spinner_rejectmessage);
            }

            speakerButton = findViewById(R.id.activity_call_btn_speaker);
            muteButton = findViewById(R.id.activity_call_btn_mute);

            refreshScreenMetrics();

            TextView callerNameTextView = findViewById(R.id.activity_call_actionbar_text_name); // caller name as text
            ImageView callerProfilPic = findViewById(R.id.activity_call_caller_profil_pic); // Find imageview for caller

            callTimer = findViewById(R.id.activity_call_timer_call); // get the timer view for the call time
            waitIcon = findViewById(R.id.activity_call_timer_call_wait);

            // The wait icon's drawable must be an AnimationDrawable or this cast throws.
            waitAnimation = (AnimationDrawable) waitIcon.getDrawable();
            waitAnimation.start();

            TextView callTypeTextView = findViewById(R.id.activity_call_calltype_text);

            incomingLayout = findViewById(R.id.activity_call_layout_incoming_include);
            callLayout = findViewById(R.id.activity_call_layout_call_include);
            touchOverlay = findViewById(R.id.activity_call_layout_touch_overlay);

            window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); // keep screen on, show over the lock screen, turn the screen on

            sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            // Proximity readings drive onSensorChanged until the listener is unregistered in
            // onDestroy.
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

            callActive = true;
            callHandled = false;
            callConnected = false;
            currentInstance = this;

            // Created before the turn data request below, which reads it.
            callInterfaces = new CallActivityInterfaces(this);

            if(!isIncoming) // outgoing call
            {
                // Load the contact from the database to mark the outgoing call to the contacts messages
                remoteUser = MainActivityClass.getDatabase(getApplicationContext()).getUserTable().getUserById(intentData.getInt(EXTRA_CALL_TO));

                callTypeTextView.setText(getString(R.string.activity_call_outgoing));

                // Outgoing: if the call is still active and unhandled after 50000 ms (50 s), the
                // callee is told the call was missed and the call ends.
                timeoutTimer = new Timer();
                timeoutTask = new TimerTask() {
                    private void handleTimeout() {
                        if (callActive && !callHandled) {
                            showShortToastMessage(getString(R.string.activity_call_user_not_answering));
                            Call.SendCallMissed(remoteUser.getId());
                            endCall();
                        }
                    }

                    @Override
                    public void run() {
                        // TimerTask runs on the timer thread; the check and endCall run on the UI
                        // thread.
                        runOnUiThread(this::handleTimeout);
                    }
                };
                timeoutTimer.schedule(timeoutTask, 50000);

                callLayout.setVisibility(View.VISIBLE); // make the hang up button visible
            }
            else // incoming call
            {
                callTypeTextView.setText(getString(R.string.activity_call_incoming));
                remoteUser = MainActivityClass.getDatabase(getApplicationContext()).getUserTable()
                        .getUserById(intentData.getInt(EXTRA_CALL_FROM));

                callInterfaces.setCallerAddress(intentData.getString(EXTRA_CALL_FROM_DATA));

                ArrayAdapter<CharSequence> rejectMessagesAdapter = ArrayAdapter.createFromResource(this, R.array.reject_messages, R.layout.activity_call_layout_incoming_spinner_item);
                rejectMessagesAdapter.setDropDownViewResource(R.layout.activity_call_layout_incoming_spinner_dropdown_item);
                if(rejectSpinner != null) {
                    rejectSpinner.setAdapter(rejectMessagesAdapter);
                    rejectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Position 0 means no message was chosen. onItemSelected also fires
                            // for the initial selection, and this check keeps that from rejecting
                            // the call.
                            if (i == 0) return;

                            // Any other choice rejects the call and sends the chosen text as a
                            // chat message.
                            Call.SendCallReject(remoteUser.getId());
                            Chat.SendChatMessageText((String) adapterView.getItemAtPosition(i), remoteUser.getId());
                            endCall();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }

                // Incoming: after 50 s without being handled the call simply ends, with no
                // missed-call message.
                timeoutTimer = new Timer();
                timeoutTask = new TimerTask() {
                    private void handleTimeout() {
                        if (!callHandled && callActive) {
                            endCall();
                        }
                    }

                    @Override
                    public void run() {
                        runOnUiThread(this::handleTimeout);
                    }
                };
                timeoutTimer.schedule(timeoutTask, 50000);


                // Below Android Q the default ringing is used; from Q on, startCallRinging is
                // called with true.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    NotificationHelper.startCallRingingDefault(getApplicationContext());
                else
                    NotificationHelper.startCallRinging(getApplicationContext(), true);

                incomingLayout.setVisibility(View.VISIBLE);
            }

            callerNameTextView.setText(remoteUser.getName()); // set name of the caller
            callerProfilPic.setImageBitmap(remoteUser.getAvatar()); // set image of the caller

            // Palette colors are taken from the avatar, which may be null.
            applyPaletteColors(remoteUser.getAvatarOrNull(), findViewById(R.id.activity_call_actionbar), callerNameTextView, null, null);

            // The task holds only a weak reference, so it does not keep a finished activity alive.
            new GetTurnDataAsyncTask(this).executeParallel();
        }
        else
        {
            // With no caller or callee id there is nothing to show; notifications are cleared
            // before finishing.
            NotificationHelper.clearNotificationsAsync(getApplicationContext());

            // kill the activity, if there are no parameters with the intent (toID, or fromID)
            finish();
        }
    }

    /**
     * Requests turn data off the UI thread. If the request succeeded, it waits 6666 ms before
     * checking hasMyTurnData.
     */
    private static class GetTurnDataAsyncTask extends ParallelAsyncTask<Void, Void, Void>
    {
        private final WeakReference<CallActivity> activityRef;

        GetTurnDataAsyncTask(CallActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            CallActivity activity = activityRef.get();
            // The activity may already be collected; then nothing is done.
            if(activity == null) return null;
            boolean missingTurnData = true;
            // Request failures are swallowed; missingTurnData then stays true and the wait is
            // skipped.
            try{
                if (activity.callInterfaces != null) {
                    missingTurnData = !MainActivityClass.getConnectionService(activity.getApplicationContext()).requestTurnData(activity.getApplicationContext(), activity.callInterfaces);
                }
            }
            catch (Exception ignored){
                // silent
            }
            try{
                if(!missingTurnData)
                    Thread.sleep(6666);
                if(activity.callActive && activity.callInterfaces != null && !activity.callInterfaces.hasMyTurnData())
                    activity.failMissingTurnData();
            }
            catch (Exception ignored){

            }
            return null;
        }
    }

    /**
     * Waits for turn data off the UI thread and then starts audio on the UI thread. If no turn
     * data arrives, it shows an error and ends the call.
     */
    private static class StartSoundAsyncTask extends ParallelAsyncTask<Void, Void, Boolean>
    {
        private final WeakReference<CallActivity> activityRef;

        StartSoundAsyncTask(CallActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            CallActivity activity = activityRef.get();
            if(activity == null || activity.callInterfaces == null) return false;
            // Blocks this background thread until waitForTurnData returns; true means audio can
            // start.
            if(activity.callInterfaces.waitForTurnData())
            {
                activity.runOnUiThread(() -> startSoundOnUi(activity));
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            if(!result)
            {
                CallActivity activity = activityRef.get();
                if(activity == null || !activity.callActive) return;
                activity.runOnUiThread(() -> showTurnDataError(activity));
                activity.endCall();
            }
        }

        /**
         * The sender is created before the recorder and the player. callConnected is set only
         * after all of them have started, so any exception leaves it false.
         */
        private static void startSoundOnUi(final CallActivity activity)
        {
            try
            {
                // Stop the wait animation
                activity.waitIcon.setVisibility(View.INVISIBLE);
                activity.waitAnimation.stop();
                activity.callTimer.setVisibility(View.VISIBLE);

                // The Chronometer counts from this elapsedRealtime base, so the shown call time
                // starts at zero here.
                activity.callTimer.setBase(SystemClock.elapsedRealtime()); // start the timer for the call to elapsed real time
                activity.callTimer.start();

                // The codec preferred for the network is set first, then the codec actually used
                // is read back.
                activity.callInterfaces.getCallerData().setBestCodec(NetworkUtil.getCodec(activity.getApplicationContext())); // set the codec to the best selected codec
                ECodec codec = activity.callInterfaces.getCallerData().getBestCodec((TextView) activity.findViewById(R.id.activity_call_callquality_text));
                activity.callInterfaces.getCallerData().setUseTurn(activity.callInterfaces.getUseTurnData());

                // Debug message
                AppLog.debug("codec.getPayload()", String.valueOf(codec.getPayload()));

                activity.srpConnection.createSender(activity.callInterfaces.getCallerData(), codec);
                activity.srpConnection.setSrpStreamSender();

                activity.soundRecorder = new SoundRecorder(activity.srpConnection, codec); // configure the call sender
                activity.soundRecorder.start(SoundRecorder.RecordType.CALL); // start the call sender

                activity.srpConnection.setCodec(codec);
                activity.soundPlayer = new SoundPlayer(activity, activity.srpConnection, codec); // configure call receiver
                activity.soundPlayer.start(); // start the call receiver

                AppLog.info("startSound", "Sound start Vollstaendig");
                activity.callConnected = true; // call connected successful, set connect bool
            }
            catch(Exception e)
            {
                AppLog.error("CallActivity", "startSound doInBackground", e);
            }
        }

        private static void showTurnDataError(CallActivity activity)
        {
            activity.showShortToastMessage(activity.getString(R.string.activity_call_missing_turn_data));
        }
    }

    public void onTurnDataReceived(TurnData[] turnData)
    {
        srpConnection.createReceiver(ECodec.values(), turnData, callInterfaces);
    }

    private void showMissingTurnDataError()
    {
        showShortToastMessage(getString(R.string.activity_call_missing_turn_data));
    }

    public static CallActivity getInstance()
    {
        return currentInstance;
    }

    public static void setCallStartTime(long newCallStartTime)
    {
        callStartTime = newCallStartTime;
    }

    /**
     * Any permission denial rejects the call to the other side.
     */
    private void showRecordPermissionDenied()
    {
        Toast.makeText(this, getString(R.string.permission_record_audio_needed), Toast.LENGTH_LONG).show();
        rejectCall(null);
    }

    /**
     * enable audio focus and create new StartSoundAsyncTasks to enable call audio
     */
    private void startSound()
    {
        CallAudioFocus.requestFocus(getApplicationContext(), null, false);
        new StartSoundAsyncTask(this).executeParallel();
    }

    /**
     * stop the recording and the playing of the audio to stop sending audio to the other call side
     */
    private void stopSound()
    {
        // Recorder and player errors are only printed, so the connection is still stopped and
        // audio focus is still abandoned.
        try
        {
            if(callConnected)
            {
                callConnected = false;
            }
            if(soundRecorder != null)
                soundRecorder.stop();

            if(soundPlayer != null)
                soundPlayer.stop();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if(srpConnection != null)
            srpConnection.stop(false);

        // Releases the focus requested in startSound.
        CallAudioFocus.abandonFocus(getApplicationContext(), null);
    }

    /**
     * end the call: store the call result in the chat history, stop the call timer and the audio,
     * reset the lock timer, stop the call notifications and finish the activity;
     * on Android Q and newer the locked screen is started after an incoming call
     */
    public void endCall()
    {
        NotificationHelper.stopCall(getApplicationContext());
        if(remoteUser != null)
        {
            // Must run before stopSound, which clears callConnected. Connected calls store type 22
            // with the shown duration, others type 21 with "CALL_INTERRUPT". The direction is 1
            // for incoming and 0 for outgoing.
            if(callConnected)
            {
                MainActivityClass.getDatabase(getApplicationContext()).getUserTable().
                        addSystemMessage(remoteUser, isIncoming ? 1 : 0, 22, callStartTime, System.currentTimeMillis(),
                                callTimer.getText().toString());
            }
            else
            {
                MainActivityClass.getDatabase(getApplicationContext()).getUserTable().addSystemMessage(remoteUser, isIncoming ? 1 : 0, 21, callStartTime, System.currentTimeMillis(),
                "CALL_INTERRUPT");
            }

        }
        // Stop the call
        callHandled = true;

        // The timer runs only after sound has started, which is when it becomes visible.
        if(callTimer != null && callTimer.getVisibility() == View.VISIBLE)
            callTimer.stop();

        stopSound();
        NotificationHelper.playCallHangUpSound();
        MainActivityClass.resetLockTimer();

        // callActive is cleared before notifying, so waiting tasks see that the call has ended
        // when they wake.
        callActive = false;
        if(callInterfaces != null)
            callInterfaces.notifyWaiterTurnData();

        NotificationHelper.stopCallNotifications(getApplicationContext());
        NotificationHelper.stopCall(getApplicationContext());

        finish();

		// The activity finishes first; from Android Q, an incoming call then opens LockedScreen.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isIncoming)
            startActivity(new Intent(getApplicationContext(), LockedScreen.class));
    }

    /**
     * @return call interface
     */
    public ICallActivityAction getCallInterfaces()
    {
        return callInterfaces;
    }

    /**
     * @return the user on the other side of the call
     */
    public ChatUser getRemoteUser()
    {
        return remoteUser;
    }

    /**
     * @return current call state: call active, or inactive
     */
    public boolean isCallActive()
    {
        return callActive;
    }

    /**
     * @return check if call is incoming
     */
    public boolean isIncomingCall()
    {
        return isIncoming;
    }

    /**
     * Stops ringing and vibrates from Android Q on. It marks the call handled so the timeout does
     * nothing, then starts audio.
     */
    public void startAcceptedCall()
    {
        NotificationHelper.stopCall(getApplicationContext());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) NotificationHelper.vibrate(this);

        callHandled = true;

        startSound();
    }

    /**
     * accept the call, remove the incoming layout, show the call layout
     * and start the call audio
     */
    public void acceptCall(View view)
    {
        // Runs in the background alongside the UI switch and sends the accept message once turn
        // data is there.
        new WaitForAcceptMessageNotifyAsyncTask(this).executeParallel();

        incomingLayout.setVisibility(View.GONE);
        callLayout.setVisibility(View.VISIBLE);

        startAcceptedCall();
    }

    /**
     * Sends the accept message after turn data arrives and after a bounded number of accept-notify
     * waits.
     */
    private static class WaitForAcceptMessageNotifyAsyncTask extends ParallelAsyncTask<Void, Void, Void>
    {
        private final WeakReference<CallActivity> activityRef;

        WaitForAcceptMessageNotifyAsyncTask(CallActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            CallActivity activity = activityRef.get();
            if(activity == null || activity.callInterfaces == null) return null;
            if(activity.callInterfaces.waitForTurnData())
            {
                int acceptWaitCount = 0;
                while(activity.callActive && activity.callInterfaces != null && !activity.callInterfaces.acceptMessageReady())
                {
                    try
                    {
                            activity.callInterfaces.waitForAcceptMessageNotify();
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupted wait is logged and still counts toward the limit.
                        AppLog.error("CallAct", "acceptCall - doInBackground", e);
                    }

                    // At most 22 waits: the 22nd wait sees a count of 21 and breaks.
                    if(acceptWaitCount++ > 20) break; // wait some time for the accept message, then break
                }

                // Accept is sent only if the accept message is still ready after the loop.
                if(activity.callInterfaces != null && activity.callInterfaces.acceptMessageReady()) Call.SendCallAccept();
            }
            return null;
        }
    }

    /**
     * hang the call, create a string with turn data, send the turn data with the call hang signal to the other side
     * and end the call
     */
    public void hangCall(View view)
    {
        // Stop the call and notify the remote
        try
        {
            // Any failure here only skips the hang message; the call still ends below.
            TurnData[] myTurnData = callInterfaces.getMyTurnData();

            // Needs at least one turn entry; index 0 supplies the address and port pairs at the
            // head of the message.
            String tdIntern = myTurnData[0].getTurnPublicSocket().getAddress().getHostAddress();
            String tdInternPort = myTurnData[0].getTurnPublicSocket().getPort() + "";
            String tdExtern = myTurnData[0].getTurnPublicSocket().getAddress().getHostAddress();
            String tdExternPort = myTurnData[0].getTurnPublicSocket().getPort() + "";

            ArrayList<ECodec> availableCodecs = ECodec.getCodecsWithMaxBandwidthOrLowest(NetworkUtil.getCodec(this));
            StringBuilder payloadCodecString = new StringBuilder();
            for(int idx = 0; idx < availableCodecs.size(); idx++)
            {
                payloadCodecString.append(availableCodecs.get(idx).getListEntry());
                payloadCodecString.append(',');
            }

            // Drops the trailing comma. An empty codec list makes this substring(0, -1), which
            // throws and is caught below.
            payloadCodecString = new StringBuilder(payloadCodecString.substring(0, payloadCodecString.length() - 1)); // remove last comma (',')

            StringBuilder turnData = new StringBuilder(tdIntern + '#' + tdInternPort + '#' + tdExtern + '#' + tdExternPort + '#' + payloadCodecString);
            for(TurnData td : myTurnData)
            {
                turnData.append('#').append(td.getTurnPublicSocket().getAddress()).append('#').append(td.getTurnPublicSocket().getPort());
            }

            payloadCodecString = new StringBuilder(turnData.toString().replace("/", ""));
            Call.SendCallHang(remoteUser.getId(), payloadCodecString.toString().getBytes());
        }
        catch(Exception e)
        {
            System.out.println(e.getMessage());
        }

        endCall();
    }

    /**
     * ignore the call, stop the notification, set call handled, end the call
     */
    public void ignoreCall(View view)
    {
        NotificationHelper.stopCall(getApplicationContext());
        callHandled = true;
        endCall();
    }

    /**
     * move the app to the background instead of closing the call
     */
    @Override
    public void onBackPressed()
    {
        // Back keeps the call running by moving the task to the background.
        moveTaskToBack(true); // when back, move app to background instead of closing it completely
    }

    /**
     * initialize the call activity view, and start the call ui
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call);

        // These calls apply from O_MR1 on; the window flags below are added on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        NotificationHelper.stopCallNotifications(getApplicationContext());

        // The call UI is built only once both permissions are granted; any denial rejects the
        // call.
        requestPermissionBatch(new String[]{ Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE }, new BatchListener() {
            @Override
            public void onAdded(String[] permissions) {
                showRecordPermissionDenied();
            }

            @Override
            public void onRemoved(String[] permissions) {
                showRecordPermissionDenied();
            }

            @Override
            public void onUpdated(String []permissions, boolean isPreviousInfo) {
                initCallUi(); // start the call ui
            }
        });
    }

    /**
     * cancel threads in call activity
     */
    @Override
    protected void onDestroy()
    {
        AppLog.debug("CALLACTIVITY", "onDestroy");

        // The timer and task are null when the UI was never set up; the resulting exception is
        // ignored.
        try{
            timeoutTimer.cancel();
            timeoutTask.cancel();
        }
        catch (Exception ignored)
        {
            // nothing
        }

        try{
            sensorManager.unregisterListener(this, proximitySensor);
        }
        catch (Exception ignored){

        }

        // Cleared so that background tasks checking callInterfaces stop using it.
        callInterfaces = null;
        super.onDestroy();
    }

    /**
     * get the current sensor from the proximity sensor of the phone to turn the screen black if the phone is to
     * near to the face to prevent touch on the screen
     * @param event sensor event of the proximity sensor
     */
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        float distance = event.values[0];
        boolean isNear = false;

        float mMaxDistance = event.sensor.getMaximumRange();

        WindowManager.LayoutParams lp = window.getAttributes();

        // Any reading below the sensor's maximum range counts as near. The screen is then darkened
        // and touch is disabled so the face cannot press buttons; otherwise brightness returns to
        // 1.
        if (distance < mMaxDistance)
        {
            lp.screenBrightness = 0;
            window.setAttributes(lp);
            isNear = true;
        }
        else
        {
            lp.screenBrightness = 1;
            window.setAttributes(lp);
        }

        touchOverlay.setTouchDisabled(isNear);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // NOP
    }

    public void recordCall(View view)
    {
    }

    public void rejectCall(View view)
    {
        callHandled = true;
        int peerId = remoteUser != null ? remoteUser.getId() : getIntent().getIntExtra(EXTRA_CALL_FROM, 0);
        if(peerId != 0)
            Call.SendCallReject(peerId);
        endCall();
    }

    /**
     * toggle muting of the sound recorder and update the mute button
     */
    public void muteMicToggle(View view)
    {
        // Mute and speaker toggles do nothing until sound has started.
        if(!callConnected) return;

        soundRecorder.isMuted = !soundRecorder.isMuted;
        muteButton.setImageResource(soundRecorder.isMuted ? R.drawable.ic_mute_microphone : R.drawable.ic_microphone);
    }

    /**
     * set the loudspeaker button and set the sound config to the loudspeaker
     */
    public void speakerToogle(View view)
    {
        if(!callConnected) return;

        loudspeakerOn = !loudspeakerOn;

        if(loudspeakerOn)
        {
            SoundConfig.setLoudspeaker(getApplicationContext());
            speakerButton.setImageResource(R.drawable.ic_speaker_on);
        }
        else
        {
            SoundConfig.setEarpeace(getApplicationContext());
            speakerButton.setImageResource(R.drawable.ic_speaker_off);
        }
    }

    /**
     * Called from the turn data task; the toast and the call end are posted to the UI thread.
     */
    public void failMissingTurnData()
    {
        runOnUiThread(() -> {
            if(!callActive) return;
            showMissingTurnDataError();
            endCall();
        });
    }
}
