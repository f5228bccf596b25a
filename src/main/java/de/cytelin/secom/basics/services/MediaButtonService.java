package de.cytelin.secom.basics.services;

import android.app.Service;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.IBinder;

import de.cytelin.secom.wrapper.cp2psl.impl.AndroidMucCallActivity;

/**
 * Receives the headset media buttons during a group call through a media session and hands
 * each button intent to MucCallHeadSetControlReceiver, which turns the clicks into talk requests.
 * It stops itself on the first button press after the group call has ended.
 */
public class MediaButtonService extends Service {
    private MediaSession mediaSession;
    private AndroidMucCallActivity.MucCallHeadSetControlReceiver headSetReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created on the main thread, so the receiver's click timer runs there.
        headSetReceiver = new AndroidMucCallActivity.MucCallHeadSetControlReceiver();
        mediaSession = new MediaSession(this, "MediaButtonService");
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                if (!AndroidMucCallActivity.isMucCallRunning()) {
                    stopSelf();
                    return false;
                }
                headSetReceiver.onReceive(MediaButtonService.this, mediaButtonIntent);
                return true;
            }
        });
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);
        mediaSession.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY_PAUSE)
                .setState(PlaybackState.STATE_PLAYING, 0, 1f)
                .build());
        mediaSession.setActive(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mediaSession.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
