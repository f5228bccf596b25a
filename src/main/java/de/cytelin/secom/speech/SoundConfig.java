/*
 * Holds the fixed audio settings shared by recording and playback (16000 Hz, mono, 16-bit PCM) and
 * helpers that switch audio routing on the main thread. The constants are read statically. Each
 * instance carries its own queue of byte blocks, which subclasses fill and drain.
 */
package de.cytelin.secom.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import de.cytelin.secom.basics.AppLog;

import java.util.concurrent.ConcurrentLinkedQueue;

public class SoundConfig {

    public static final int maxPayload = 160; // payload long of one element in chunked ByteArray
    /**
     * Can be set in order to pre-buffer
     */
    private static final int soundsizeFactor = 1;// amount of payloads in one buffer

    public static int getSoundsizefactor() {
        return soundsizeFactor;
    }
    protected static final int channels = 1;
    static final int channelInConfig = AudioFormat.CHANNEL_IN_MONO;
    static final int channelOutConfig = AudioFormat.CHANNEL_OUT_MONO;
    static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;


    /**
     * Bytes per buffer are chosen by sample rate and multiplied by the factor. With the fixed
     * 16000 Hz and a factor of 1, this gives 1280 bytes, which is 640 16-bit mono samples or 40
     * ms.
     */
    static final int soundsize =getSampleRateInHz() == 8000 ? 640 * getSoundsizefactor() :
            getSampleRateInHz() == 16000 || getSampleRateInHz() == 20000 ? 1280 * getSoundsizefactor() :
                    getSampleRateInHz() == 24000 ? 2048 * getSoundsizefactor() : 4096 * getSoundsizefactor();

    public static int getSampleRateInHz() {
        return 16000;
    }

    private static AudioManager m_amAudioManager = null;

    /**
     * Per-instance block queue; SoundPlayer replaces it with the blocks it reads from a file.
     */
    ConcurrentLinkedQueue<byte[]> SoundQueue;

    public SoundConfig() {
        SoundQueue = new ConcurrentLinkedQueue<>();
    }

    public static AudioManager getManager(Context context) {
        // The AudioManager from the first context is cached in a static field and reused for every
        // later call, whatever context is passed.
        if (m_amAudioManager == null) {
            m_amAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        return m_amAudioManager;
    }

    static int getMicSource() {
        return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    }

    public static void getValidSampleRates() {
        // Only logs, for each listed rate, whether AudioRecord reports a positive minimum buffer
        // size; nothing is returned or stored.
        for ( int rate : new int[] {100, 101, 8000, 11025, 16000, 20000, 22050, 24000, 44100, 48000} ) {  // add the rates you wish to check against
            int bufferSize = AudioRecord.getMinBufferSize( rate, channelInConfig, audioFormat );
            if ( bufferSize > 0 ) {
                AppLog.debug("sound accepted", Integer.toString(rate) + " " + bufferSize);
            }else{
                AppLog.debug("sound not accepted", Integer.toString(rate) + " " + bufferSize);
            }
        }
    }

    static void runOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void setLoudspeaker(Context c) {
        setOutputChannel(c, AudioManager.MODE_NORMAL, true);
    }

    public static void setEarpeace(Context c) {
        setOutputChannel(c, AudioManager.MODE_IN_COMMUNICATION, false);
    }

    public static void setLoudspeakerRingtone(Context c) {
        setOutputChannel(c, AudioManager.MODE_RINGTONE, true);
    }

    private static void setOutputChannel(Context c, int mode, boolean speakerphoneOn) {
        // This is posted to the main looper, so the mode and speakerphone change take effect after
        // this method returns, not before.
        runOnUIThread(() -> {
            AudioManager am = getManager(c);
            if (am != null) {
                am.setMode(mode);
                am.setSpeakerphoneOn(speakerphoneOn);
            }
        });
    }
}
