/*
 * Shows the incoming group-call screen. It asks for microphone access and builds the views only
 * once permission is granted. It then fills two horizontal lists with the accepted and waiting
 * participants of the static active call, starts ringing, and arms a timeout that ends an
 * unanswered call. The static entry points send list updates and call endings to the live screen
 * while `instance` is set, and to ChatMucCallActivityClass otherwise. Accept, reject, ignore and
 * the timeout all set `callHandled`, and a light-sensor listener dims the screen and blocks
 * touches when readings fall well below an averaged baseline.
 */
package de.cytelin.secom;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.syvolio.R;
import de.syvolio.callback.BatchListener;
import de.cytelin.secom.adapter.CallListAdapter;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.NotificationHelper;
import de.cytelin.secom.customviews.RelativeLayoutWithTouchDisable;
import de.cytelin.secom.speech.SoundPlayer;
import de.cytelin.secom.speech.SoundRecorder;
import de.cytelin.secom.wrapper.cp2psl.IGroup;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidMucCallActivity;
import de.cytelin.secom.wrapper.cp2psl.impl.CallList;
import de.cytelin.secom.wrapper.cp2psl.impl.CallListItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MucCallActivity extends MainActivityClass implements SensorEventListener {
    /**
     * Intent extra holding the group chat id; when it is absent the id stays 0.
     */
    public static final String EXTRA_MUC_CALL_FROM = "MucCallFrom";
    /**
     * Set only at the end of view setup, after both adapters exist, and cleared in onDestroy, so a
     * non-null value means the lists can be updated directly.
     */
    static MucCallActivity instance = null;
    /**
     * Static so it outlives a single screen; setupCallViews reads it, and onDestroy keeps it
     * across a configuration change so a rebuilt screen still shows the same call.
     */
    private static AndroidMucCallActivity currentCallDialog;
    private RelativeLayoutWithTouchDisable layoutTouchOverlay;
    /**
     * Group id compared against incoming updates and endings so that events for other groups are
     * ignored.
     */
    int currentChatId;
    /**
     * Set by accept, reject, ignore and the timeout path; the timer task checks it so a call
     * already dealt with is not ended again.
     */
    private boolean callHandled = false;
    /**
     * Lets onSensorChanged write window brightness only when the dim state actually changes.
     */
    private boolean isDimmed = false;
    private Window activityWindow;
    private Timer timer;
    /**
     * Counts sensor events; only the first ten feed the baseline in currentValue.
     */
    private int stabilized = 0;

    private TimerTask timerTask;
    /**
     * Light baseline built as the sum of the first ten readings each divided by 10, that is their
     * mean; for example, ten readings of 20 give 20.
     */
    private float currentValue = 0;

    private CallListAdapter callerAdapter = null;
    private CallListAdapter waitingAdapter = null;

    /**
     * Routes a participant-list change either to the open call screen or, when none is showing, to
     * ChatMucCallActivityClass.
     */
    public static void updateCallLists(IGroup group, AndroidMucCallActivity currentCallDialog) {
        if (instance != null) {
            instance.updateCallListsPrivate(group, currentCallDialog);
        } else {
            ChatMucCallActivityClass.updateCallList(group, currentCallDialog);
        }
    }

    /**
     * Clears notifications and drops the application's record of this screen before routing;
     * killCall only matters on the fallback path, because finishPrivate does not read it.
     */
    public static void finishCallForGroup(IGroup mucGroup, boolean killCall) {
        NotificationHelper.clearNotificationsAsync(SeComApplication.appContext);
        SeComApplication.getAppInstance().removeMucCallActivity();
        if (instance != null) {
            instance.finishPrivate(mucGroup, killCall);
        } else {
            ChatMucCallActivityClass.endMucCall(mucGroup, killCall);
        }
    }

    private void finishPrivate(IGroup mucGroup, boolean killCall) {
        // Only an ending for the group this screen rings for closes it.
        if (mucGroup.getId() == currentChatId) {
            finish();
        }
    }

    /**
     * The adapters take the new lists right away, while the change notices are posted with
     * runOnUiThread so the RecyclerViews redraw on the main thread regardless of the caller's
     * thread.
     */
    private void updateCallListsPrivate(IGroup group, final AndroidMucCallActivity call) {
        if (group.getId() == currentChatId) {
            callerAdapter.setCallList(call.getCallList().getAccepted());
            waitingAdapter.setCallList(call.getCallList().getWaiting());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callerAdapter.notifyDataSetChanged();
                    waitingAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public static void setActiveCall(AndroidMucCallActivity call) {
        currentCallDialog = call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_group);

        // The views are built only in onUpdated; both onAdded and onRemoved show the denial toast,
        // which also ends the call.
        requestPermission(android.Manifest.permission.RECORD_AUDIO, new BatchListener() {
            @Override
            public void onRemoved(String[] permissions) {
                showMicPermissionDenied();
            }

            @Override
            public void onAdded(String[] permissions) {
                showMicPermissionDenied();
            }

            @Override
            public void onUpdated(String[] permissions, boolean allGranted) {
                setupCallViews();
            }
        });
    }

    private void setupCallViews() {
        // Stops any running voice-message recording or playback before ringing begins.
        SoundRecorder.stopAny();
        SoundPlayer.stopAny();

        CallList callList = null;
        ArrayList<CallListItem> acceptedList = null;
        ArrayList<CallListItem> waitingList = null;
        // Without an active call both adapters receive null lists and the header further down is
        // left unfilled.
        if (currentCallDialog != null) {
            callList = currentCallDialog.getCallList();
        }
        if (callList != null) {
            acceptedList = callList.getAccepted();
            waitingList = callList.getWaiting();
        }
        callerAdapter = new CallListAdapter(getApplicationContext(), getDatabase(getApplicationContext()), acceptedList);
        waitingAdapter = new CallListAdapter(getApplicationContext(), getDatabase(getApplicationContext()), waitingList);

        RecyclerView callerUserList = findViewById(R.id.muc_content_call_caller);
        RecyclerView callerWaitUserList = findViewById(R.id.muc_content_call_caller_wait);

        LinearLayoutManager callerLinearLayoutManager = new LinearLayoutManager(this);
        LinearLayoutManager callerWaitLinearLayoutManager = new LinearLayoutManager(this);
        callerLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        callerWaitLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

        callerUserList.setLayoutManager(callerLinearLayoutManager);
        callerWaitUserList.setLayoutManager(callerWaitLinearLayoutManager);

        callerUserList.setAdapter(callerAdapter);
        callerWaitUserList.setAdapter(waitingAdapter);

        Bundle bundle = getIntent().getExtras();
        // A missing bundle leaves the chat id at 0.
        int mucChatId = 0;
        if (bundle != null) {
            mucChatId = bundle.getInt(EXTRA_MUC_CALL_FROM);
        }
        currentChatId = mucChatId;

        // Published only after the adapters exist, so updateCallListsPrivate never finds them
        // null.
        instance = this;

        refreshScreenMetrics();

        ImageView clockImageView = findViewById(R.id.activity_call_group_timer_call_wait);
        // The cast relies on the layout's clock image being an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) clockImageView.getDrawable();
        animationDrawable.start();

        layoutTouchOverlay = findViewById(R.id.activity_call_layout_touch_overlay);

        activityWindow = getWindow();
        // Lets the screen appear over the lock screen, switch the display on and keep it on while
        // ringing.
        activityWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_NORMAL);
        }

        // ends the call if it has not been answered within the timeout
        timer = new Timer();
        // TimerTask runs on the Timer's own thread, so the check and the ending are posted to the
        // UI thread before they touch the activity.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!callHandled) {
                            endCallAndFinish();
                        }
                    }
                });
            }
        };
        // The timeout is 50000 ms, which is 50 seconds.
        timer.schedule(timerTask, 50000);
        NotificationHelper.startCallRingingDefault(getApplicationContext());

        TextView textViewCallName = findViewById(R.id.activity_call_actionbar_text_name);
        // The name, avatar and palette colours come from the call's group; the avatar may be null.
        if (currentCallDialog != null) {
            textViewCallName.setText(currentCallDialog.getGroup().getName());
            View viewIncomingHeader = findViewById(R.id.activity_call_actionbar);
            Bitmap mucAvatar = currentCallDialog.getGroup().getAvatarOrNull();
            ((ImageView) viewIncomingHeader.findViewById(R.id.activity_call_actionbar_image_callphoto)).setImageBitmap(mucAvatar);
            applyPaletteColors(mucAvatar, viewIncomingHeader, textViewCallName, null, null);
        }
    }

    /**
     * Hands the call to ChatMucCallActivityClass before opening the group chat, so the chat screen
     * can find it. finish then runs onDestroy, which clears the static call unless the
     * configuration is changing.
     */
    public void acceptCall(View view) {
        callHandled = true;
        if (currentCallDialog != null) {
            currentCallDialog.callAccept();
            Bundle bundleStart = new Bundle();
            bundleStart.putBoolean("MucCall", true);

            ChatMucCallActivityClass.setActiveCall(currentCallDialog);
            openMucChatWithTransition(currentCallDialog.getGroup().getId(), bundleStart, findViewById(R.id.activity_call_actionbar_image_callphoto), findViewById(R.id.activity_call_actionbar_text_name));

            finish();
        }
    }

    /**
     * Rejecting uses the same path as the timeout and the permission denial.
     */
    public void rejectCall(View view) {
        endCallAndFinish();
    }

    private void endCallAndFinish() {
        callHandled = true;
        if (currentCallDialog != null) {
            currentCallDialog.endCall();
        }
        NotificationHelper.clearNotificationsAsync(getApplicationContext());
        finish();
    }


    /**
     * Unlike reject, this puts the call on hold instead of ending it, then clears notifications
     * and closes the screen.
     */
    public void ignoreCall(View view) {
        callHandled = true;
        if (currentCallDialog != null) {
            currentCallDialog.holdCall();
        }
        NotificationHelper.clearNotificationsAsync(getApplicationContext());
        finish();
    }

    /**
     * Without microphone access the call cannot go on, so it is ended right after the message.
     */
    private void showMicPermissionDenied() {
        Toast.makeText(this, getString(R.string.permission_record_audio_needed), Toast.LENGTH_LONG).show();
        endCallAndFinish();
    }

    @Override
    protected void onDestroy() {
        // Clearing the statics makes later updates fall back to ChatMucCallActivityClass; a screen
        // rebuilt after a rotation keeps the ringing call. Cancelling the timer stops the timeout
        // from firing after finish.
        instance = null;
        if (!isChangingConfigurations())
            currentCallDialog = null;
        // Stops the ringing started in setupCallViews.
        NotificationHelper.stopCall(getApplicationContext());
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        super.onDestroy();
    }

    // dims the screen when the light sensor reading drops clearly below its initial average
    @Override
    public void onSensorChanged(SensorEvent event) {
        // For TYPE_LIGHT, values[0] is the ambient light level in lux.
        float currentTestValue = event.values[0];
        // The post-increment adds the readings for counter values 0 to 9, so exactly ten readings
        // build the baseline; during that phase the baseline is partial, so a first reading of 20
        // gives only 2.
        if (stabilized++ < 10) {
            currentValue = currentValue + currentTestValue / 10;
        }
        AppLog.d(String.valueOf(currentTestValue), String.valueOf(currentValue));
        // Each band needs a darker reading and a larger drop: 0 below baseline minus 1, under 1
        // below baseline minus 3, or under 2 below baseline minus 10. With a baseline of 20, a
        // reading of 1.5 dims (1.5 < 10), while a reading of 5 restores brightness.
        if (currentTestValue == 0 && currentTestValue < currentValue - 1 ||
                currentTestValue < 1 && currentTestValue < currentValue - 3 ||
                currentTestValue < 2 && currentTestValue < currentValue - 10) {
            if (isDimmed) {
                return;
            }
            WindowManager.LayoutParams layoutParams = activityWindow.getAttributes();
            // screenBrightness 0 is the darkest window override and 1 is full brightness.
            layoutParams.screenBrightness = 0;
            activityWindow.setAttributes(layoutParams);
            isDimmed = true;
        } else {
            if (!isDimmed) {
                return;
            }
            WindowManager.LayoutParams layoutParams = activityWindow.getAttributes();
            layoutParams.screenBrightness = 1;
            activityWindow.setAttributes(layoutParams);
            isDimmed = false;
        }
        // Reached only on a state change, because both branches return early when nothing changed;
        // the overlay ignores touches while the screen is dimmed.
        layoutTouchOverlay.setTouchDisabled(isDimmed);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
