/*
 * Plays audio either live from a call connection or from a stored file of encoded blocks. The
 * constructor used decides the mode. start launches a StartPlaying task that prepares an
 * AudioTrack and decoder, runs the decode-and-write loop and finally releases them, and stop ends
 * that loop through a volatile flag. A static playing flag allows only one task at a time across
 * all instances, and a static reference to the latest player lets stopAny end it.
 */
package de.cytelin.secom.speech;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.NoiseSuppressor;
import android.os.Process;
import android.widget.ImageView;

import de.syvolio.R;
import de.syvolio.misc.BlockFileIO;
import de.syvolio.keys.KeyUtils;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.basics.AndroidUtils;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.FileLocation;
import de.cytelin.secom.basics.ParallelAsyncTask;
import de.cytelin.secom.wrapper.basic.ECodec;
import de.cytelin.secom.wrapper.cp2psl.SrpConnection;

import java.lang.ref.WeakReference;

@SuppressWarnings("all")
public class SoundPlayer extends SoundConfig {

    /**
     * Every constructor sets this, so stopAny reaches only the most recently created player.
     */
    private static SoundPlayer self = null;
    /**
     * Set in start and cleared only in onPostExecute's finally block; while it is true, further
     * start calls return false.
     */
    private static boolean playing = false;
    private final Context context;
    private SrpConnection soundBuffer;
    private ECodec codec;
    private AudioManager audioManager;
    private String filepath;
    private ImageView playButton;
    private int originalVolume;
    private boolean isMuted = false;

    /**
     * Volatile, so a value written by stop on another thread is seen by the playback loop.
     */
    private volatile boolean stop = false;

    public SoundPlayer(Context context, SrpConnection srpConnection, ECodec eCodec) {
        this.context = context;
        this.soundBuffer = srpConnection;
        this.codec = eCodec;

        self = this;
    }

    public SoundPlayer(Context context, String path) {
        this.context = context;
        this.filepath = path;
        self = this;
    }

    public SoundPlayer(Context context, String path, ImageView tag) {
        this.context = context;
        if (!Files.isAbsolutePath(path)) {
            // A relative name resolves inside the chat sound directory: name x becomes that
            // directory's absolute path plus "/x".
            this.filepath = FileLocation.FileType.CHATSOUND.getDirectory(context).getAbsolutePath() + "/" + path;
        } else {
            this.filepath = path;
        }
        this.playButton = tag;
        self = this;
    }

    public static boolean isPlaying() {
        return playing;
    }

    public static void stopAny() {
        if (self != null) {
            self.stop();
            self = null;
        }
    }

    public void muteOutput(boolean mute) {
        isMuted = mute;
    }

    public boolean start() {
        return start(false);
    }

    public boolean start(boolean isIncoming) {
        AppLog.debug("playing", String.valueOf(playing));
        if (!playing) {
            playing = true;
            new StartPlaying(this, isIncoming).executeParallel();
            return true;
        }
        return false;
    }

    public void stop() {
        stop = true;
    }

    /**
     * Owns the AudioTrack and decoder for one playback. It holds the player weakly, so if the
     * player has been collected the task ends without playing.
     */
    private static class StartPlaying extends ParallelAsyncTask<Void, Void, Void> {

        private CodecFactory codecDecoder;
        // part for Playing:
        private int bufferSizeTrack;

        private byte[] decRecSoundbuffer = new byte[soundsize];

        private byte[] playSoundbuffer;
        private AudioTrack track;
        private final boolean isIncoming;
        private final WeakReference<SoundPlayer> soundPlayerReference;

        StartPlaying(SoundPlayer s, boolean isIncoming) {
            this.isIncoming = isIncoming;
            soundPlayerReference = new WeakReference<>(s);
        }


        private boolean loudnessEnhancerAvailable() {
            return AndroidUtils.classExists("android.media.audiofx.LoudnessEnhancer");
        }

        private void playCallEstablishedSound() {
            MediaPlayer mp = MediaPlayer.create(SeComApplication.appContext, R.raw.muc_call_speaking_start);
            SoundConfig.runOnUIThread(mp::start);
        }

        @Override
        protected Void doInBackground(Void... params) {

            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            LoudnessEnhancer enhancer = null;


            AppLog.debug("SoundPlayer", "START ");

            // onPreExecute leaves track null when the player was already gone, and then nothing is
            // played.
            if (track == null) {
                return null;
            }

            int attempt = 0;
            // Waits up to 11 times 50 ms (about 550 ms) for the track to initialise; play is then
            // called even if it never did.
            while (track.getState() != AudioTrack.STATE_INITIALIZED) {
                AppLog.debug("AudioTrack","not STATE_INITIALIZED");
                if (attempt++ > 10) {
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    AppLog.error("SoundPlayer::StartPlaying::doInBackground", e.getMessage());
                }
            }
            track.play();
            AppLog.debug("soundplayer","track.play()");
            SoundPlayer pl = soundPlayerReference.get();
            if (pl == null) return null;
            // A connection means call mode: packets are pulled one at a time, decoded and written
            // until stop is set or any step throws.
            if (pl.soundBuffer != null) {
                while (!pl.stop) {
                    try {
                        if (pl.soundBuffer != null) {
                            byte[] packet = pl.soundBuffer.getNextPacketPayload();
                            AppLog.verbose("soundplaypacket","opus: " + KeyUtils.toHex(packet));
                            playSoundbuffer = codecDecoder.decode(packet);
                            AppLog.verbose("soundplaypacket","decoded: " + KeyUtils.toHex(playSoundbuffer));
                            // Muting still decodes each packet, so the decoder keeps pace and only
                            // the write is skipped.
                            if (!pl.isMuted) track.write(playSoundbuffer, 0, playSoundbuffer.length);
                        }
                    } catch (Exception e) {
                        AppLog.exception("SoundPlayer", "ERROR WHILE PLAYING:", e);
                        break;
                    }
                }
                // Restores the call volume that onPreExecute saved before raising it to the stream
                // maximum.
                pl.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, pl.originalVolume, 0);
                return null;
            }

            // not a call
            if (loudnessEnhancerAvailable()) {
                try {
                    enhancer = new LoudnessEnhancer(track.getAudioSessionId());
                    // Target gain is in millibels, so 1000 is a 10 dB boost.
                    enhancer.setTargetGain(1000);
                    enhancer.setEnabled(true);
                } catch (Exception e) {
                    AppLog.warning("SoundPlayer", "Failed to instantiate loudness enhancer class", e);
                }
            }
            NoiseSuppressor suppressor = NoiseSuppressor.create(track.getAudioSessionId());
            AcousticEchoCanceler canceler = AcousticEchoCanceler.create(track.getAudioSessionId());

            // File mode: all blocks are read up front and output is routed to the loudspeaker.
            // Each block is then decoded and written until the queue is empty or stop is set.
            pl.SoundQueue = BlockFileIO.readBlocks(pl.filepath);
            SoundConfig.setLoudspeaker(pl.context);
            while (!pl.stop && !pl.SoundQueue.isEmpty()) {
                decRecSoundbuffer = codecDecoder.decode(pl.SoundQueue.poll());
                if (!pl.isMuted) track.write(decRecSoundbuffer, 0, decRecSoundbuffer.length);
            }

            // Only the effects are released here; the track and decoder are released later, in
            // onPostExecute.
            if (enhancer != null) {
                enhancer.setEnabled(false);
                enhancer.release();
            }
            if (suppressor != null) suppressor.release();
            if (canceler != null) canceler.release();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Any exception is caught, including when onPreExecute returned early and codecDecoder
            // is null, so playing is still reset in finally.
            try {
                codecDecoder.stopDecoder();
                codecDecoder = null;
                track.stop();
                track.release();
                SoundPlayer pl = soundPlayerReference.get();
                if (pl != null) {
                    if (pl.playButton != null) {
                        // Puts back the play icon that matches the message direction once playback
                        // ends.
                        if (isIncoming) {
                            pl.playButton.setImageResource(R.drawable.stub_message_aud_play_in);
                        } else {
                            pl.playButton.setImageResource(R.drawable.stub_message_aud_play);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SoundPlayer.playing = false;
            }
        }

        @Override
        protected void onPreExecute() {
            SoundPlayer pl = soundPlayerReference.get();
            if (pl == null) return;
            pl.audioManager = (AudioManager) pl.context.getSystemService(Context.AUDIO_SERVICE);

            // The track buffer is the platform minimum for 16000 Hz mono 16-bit output.
            bufferSizeTrack = AudioTrack.getMinBufferSize(getSampleRateInHz(), channelOutConfig, audioFormat);
            // Call mode plays on the voice call stream at maximum stream and track volume, saving
            // the previous stream volume for doInBackground to restore. File playback uses the
            // music stream.
            if (pl.soundBuffer != null) {
                pl.originalVolume = pl.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                pl.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, pl.audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, getSampleRateInHz(), channelOutConfig,
                        audioFormat, bufferSizeTrack, AudioTrack.MODE_STREAM);
                track.setVolume(AudioTrack.getMaxVolume());
            } else {
                track = new AudioTrack(AudioManager.STREAM_MUSIC, getSampleRateInHz(), channelOutConfig,
                        audioFormat, bufferSizeTrack, AudioTrack.MODE_STREAM);
            }

            // Cleared here so that a player stopped earlier can be started again.
            pl.stop = false;

            // codec de/activated
            if (codecDecoder != null) codecDecoder.stopDecoder();
            // A given ECodec supplies its own decoder; otherwise a new Opus decoder is
            // initialised.
            if (pl.codec != null) {
                codecDecoder = pl.codec.getCodecDecoder();
            } else {
                codecDecoder = new OpusFactory();
                codecDecoder.initDecoder(getSampleRateInHz(), getSoundsizefactor());
            }
        }
    }
}
