/*
 * Requests and abandons transient call audio focus through the AudioManager that SoundConfig
 * supplies. From Android O it builds an AudioFocusRequest with speech attributes; on older
 * versions it uses the stream-based call. In both, duckOthers picks the signalling usage or ring
 * stream instead of voice communication or the voice call stream. requestFocus returns true only
 * when focus is granted.
 */
package de.cytelin.secom.basics;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import de.cytelin.secom.speech.SoundConfig;

public class CallAudioFocus {
    private static final Object LOCK = new Object();

    public static boolean requestFocus(final Context context,
                                       AudioManager.OnAudioFocusChangeListener listener,
                                       boolean duckOthers) {
        final AudioManager audioManager = SoundConfig.getManager(context);
        // A no-op listener stands in for null so both request paths get a listener object.
        if (listener == null) {
            listener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Ignore.
                }
            };
        }
        final int focusRequestResult;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final AudioAttributes playbackAttributes =
                    new AudioAttributes.Builder()
                            .setUsage(duckOthers ? AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING : AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build();
            final AudioFocusRequest focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                            .setAudioAttributes(playbackAttributes)
                            .setOnAudioFocusChangeListener(listener)
                            .build();
            // The request doesn't accept delayed focus gain, so the result is granted or failed,
            // never delayed.
            focusRequestResult = audioManager.requestAudioFocus(focusRequest);
        } else {
            focusRequestResult = audioManager.requestAudioFocus(listener,
                    // Use the ring or the voice call stream.
                    duckOthers ? AudioManager.STREAM_RING: AudioManager.STREAM_VOICE_CALL,
                    // Request transient focus.
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        synchronized (LOCK) {
            return (focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }
    }

    /**
     * Focus is matched by listener, so pass the same instance that was given to requestFocus.
     */
    public static void abandonFocus(final Context context, final AudioManager.OnAudioFocusChangeListener listener) {
        final AudioManager audioManager = SoundConfig.getManager(context);
        audioManager.abandonAudioFocus(listener);
    }
}
