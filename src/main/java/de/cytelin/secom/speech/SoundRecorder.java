/*
 * Records microphone audio either as an encoded chat voice message or as a live stream to a
 * connection. Each constructor calls createNew, which stops the previous recorder and stores the
 * new one and a fresh StartRecording task in static fields. start launches the foreground
 * RecordingService, and that service runs the task. The task fills the audio buffer in a
 * background loop and then either pushes each encoded buffer to senderStream or queues encoded
 * buffers in SoundQueue. send, interrupt and stopAny record whether to send or cancel, and
 * onPostExecute uses that decision to write and send the queued audio.
 */
package de.cytelin.secom.speech;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;

import androidx.core.content.ContextCompat;

import de.syvolio.misc.BlockFileIO;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.FileLocation;
import de.cytelin.secom.basics.NotificationHelper;
import de.cytelin.secom.basics.ParallelAsyncTask;
import de.cytelin.secom.wrapper.basic.ECodec;
import de.cytelin.secom.wrapper.cp2psl.Broadcast;
import de.cytelin.secom.wrapper.cp2psl.Chat;
import de.cytelin.secom.wrapper.cp2psl.Group;
import de.cytelin.secom.wrapper.cp2psl.IBroadcast;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.IGroup;
import de.cytelin.secom.wrapper.cp2psl.SrpConnection;

import java.lang.ref.WeakReference;

public class SoundRecorder extends SoundConfig {
	/**
	 * getRecorder passes the larger of this minimum and soundsize as the buffer size for mono
	 * 16-bit input.
	 */
	private final static int bufferSizeRecord = AudioRecord.getMinBufferSize(getSampleRateInHz(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
	/**
	 * Counted in recorded buffers, not milliseconds; with the secMax constructor, 60 seconds gives
	 * 25*60 = 1500 buffers. The streaming path ignores this limit.
	 */
	private int maxRecordLength = 15000;
	/**
	 * The single current recorder, shared by all instances; createNew replaces it and stopAny
	 * clears it.
	 */
	private static SoundRecorder self;
	private static StartRecording startRecording;

	public enum RecordType {CALL, MUC_CALL, AUDIO_MESSAGE}

	/**
	 * Static guard so start launches the service only once until onPostExecute resets it in its
	 * finally block.
	 */
	private static boolean recording;

	/**
	 * Only read in streaming mode, where a muted buffer is sent as zero bytes of the codec payload
	 * size instead of encoded audio.
	 */
	public boolean isMuted = false;

	private IChat sendToChat = null;
	private SrpConnection senderStream;
	private ECodec codec = null;

	public SoundRecorder(IChat sendToChat) {
		this.sendToChat = sendToChat;
		createNew(this);
	}

	/**
	 *
	 * @param sendToChat chat the recorded message is meant for
	 * @param secMax Max duration of Message (recorded buffers: 25*secMax)
	 */
	public SoundRecorder(IChat sendToChat, int secMax) {
		this.sendToChat = sendToChat;
		this.maxRecordLength = 25*secMax;
		createNew(this);
	}

	/**
	 * Streaming constructor: sendToChat stays null, so send always returns false for this
	 * instance.
	 */
	public SoundRecorder(SrpConnection senderStream, ECodec codec) {
		this.senderStream = senderStream;
		this.codec = codec;
		createNew(this);
	}

	/**
	 * stopAny must run before self is replaced, so that the previous task is cancelled and its
	 * service stopped instead of being orphaned.
	 */
	private void createNew(SoundRecorder soundRecorder) {
		stopAny();
		self = soundRecorder;
		startRecording = new StartRecording(soundRecorder);
	}

	/**
	 * The flags are set before stop and notifyAll, so the woken background thread and
	 * onPostExecute already see the decision.
	 */
	private void setSend(boolean send) {
		startRecording.sendSet = true;
		startRecording.send = send;

		stop(); // stop recording

		synchronized(startRecording.sendNotify) {
			startRecording.sendNotify.notifyAll();
		}
	}

	/**
	 * Cancels without sending; setSend already calls stop, so the second stop only repeats the
	 * stop flag and service stop.
	 */
	public static void stopAny() {
		if(self != null) {
			self.setSend(false);
			self.stop();
			self = null;
		}
	}

	/**
	 * only cancel if message not send already
	 */
	public void interrupt() {
		// Does nothing once a send or cancel is already recorded.
		if(!startRecording.sendSet)
			setSend(false);
	}

	public boolean isBufferFull() {
		return startRecording.fullBuffer;
	}

	/**
	 *
	 * @param chat to send
	 * @return accepted?
	 */
	public boolean send(IChat chat) {
		// Accepted only once, before any send or cancel, and only for the chat given at
		// construction, compared with equals.
		if(!startRecording.sendSet && chat != null && sendToChat != null && chat.equals(sendToChat)) {
			startRecording.innerSendToChat = chat;
			setSend(true);
			return true;
		}

		return false;
	}

	/**
	 * The recording flag is static, so a call made while any recording is active is ignored.
	 */
	public void start(RecordType type) {
		if(!recording) {
			recording = true;
			Intent intent = new Intent(SeComApplication.appContext, RecordingService.class);
			intent.putExtra("RecordType", type);
			ContextCompat.startForegroundService(SeComApplication.appContext, intent);
		}
	}

	/**
	 * The stop flag ends the read loops in doInBackground, and stopping the service removes its
	 * foreground notification.
	 */
	public void stop() {
		startRecording.stop = true;
		Intent intent = new Intent(SeComApplication.appContext, RecordingService.class);
		SeComApplication.appContext.stopService(intent);
	}

	private static class StartRecording extends ParallelAsyncTask<Void, Void, Void> {
		private final WeakReference<SoundRecorder> innerRecorder;

		StartRecording(SoundRecorder soundRecorder) {
			this.innerRecorder = new WeakReference<>(soundRecorder);
		}

		boolean fullBuffer = false;

		private CodecFactory codecEncoder;
		/**
		 * These flags are volatile because caller threads write them while the background loop
		 * reads them.
		 */
		private volatile boolean stop = false;
		private volatile boolean sendSet = false;
		private volatile boolean send = false;
		/**
		 * Monitor used by setSend to wake doInBackground while it waits for a send or cancel after
		 * the buffer is full.
		 */
		private final Object sendNotify = new Object();
		private IChat innerSendToChat = null;

		private AudioRecord recorder;
		/**
		 * Holds one frame of soundsize / getSoundsizefactor() bytes, which is filled completely
		 * before each encode.
		 */
		private final byte[] recSoundbuffer = new byte[soundsize / getSoundsizefactor()];

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

				int c = 0;
				// Releases and recreates the recorder with 100 ms pauses, up to about 21 times.
				// Recording then starts even if the state is still not initialized.
				while(recorder.getState() !=  AudioRecord.STATE_INITIALIZED) {
					AppLog.debug("AudioRecord", "not STATE_INITIALIZED");
					if(c++ > 20)
						break;
					recorder.release();
					recorder = getRecorder();

					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						break;
					}
				}

				AppLog.debug("AudioRecord", "STATE_INITIALIZED");

				recorder.startRecording();

				SoundRecorder soundRecorder = innerRecorder.get();
				if(soundRecorder == null)
					return null;

				if(soundRecorder.senderStream != null) {
					while(!stop) { // stream each filled buffer
						int offset = 0;
						// read can return fewer bytes than requested, so the loop continues from
						// the offset until the frame is full or stop is set.
						while (!stop && offset < recSoundbuffer.length) {
							offset += recorder.read(recSoundbuffer, offset, recSoundbuffer.length - offset);
						}

						if(stop)
							return null;

						byte[] bytes;
						if(soundRecorder.isMuted) {
							int size = soundRecorder.codec != null ? soundRecorder.codec.getPayload() : 160;
							bytes = new byte[size];
						}
						else {
							bytes = codecEncoder.encode(recSoundbuffer, offset);
						}
						
						soundRecorder.senderStream.onReceiveAudioBuffer(bytes);
					}

					return null;
				}

				int counter = 0;
				while(!stop) {
					// The post-increment stops the loop after maxRecordLength reads. With a limit
					// of 3, reads happen at counter 0, 1 and 2, and at 3 the loop breaks with
					// counter at 4.
					if(counter++ < soundRecorder.maxRecordLength) { // stop after maxRecordLength buffers
						int offset = 0;
						while (!stop && offset < recSoundbuffer.length) {
							offset += recorder.read(recSoundbuffer, offset, recSoundbuffer.length - offset);
						}

						if(!stop)
							soundRecorder.SoundQueue.offer(codecEncoder.encode(recSoundbuffer, offset));
					}
					else
						break;
				}

				// If stop ends the loop earlier, counter stays below the limit and the task ends
				// without marking the buffer full.
				if(counter < soundRecorder.maxRecordLength)
					return null;

				fullBuffer = true;

				try {
					// sendSet is checked under the lock, so a decision made before this point is
					// not missed. The wait keeps the full queue for up to 60 seconds until send or
					// cancel.
					synchronized(sendNotify) {
						if(!sendSet)
							sendNotify.wait(60000);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				AppLog.error("StartRecording", "doInBackground", e);
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			SoundRecorder soundRecorder = innerRecorder.get();
			if(soundRecorder == null)
				return;

			try {
				// The recorder and encoder are created here, before doInBackground uses them.
				recorder = getRecorder();

				stop = false;

				// Stops an encoder left over from an earlier run of this task before a new one is
				// assigned.
				if(codecEncoder != null)
					codecEncoder.stopEncoder();

				// A streaming recorder uses its negotiated codec; a chat recording has no codec
				// and uses Opus with a 160-byte payload.
				if(soundRecorder.codec != null) {
					codecEncoder = soundRecorder.codec.getCodecEncoder();
				} else {
					codecEncoder = new OpusFactory();
					codecEncoder.initEncoder(getSampleRateInHz(), 160, getSoundsizefactor());
				}
			} catch (Exception e) {
				AppLog.error("StartRecording", "onPreExecute", e);
			}
		}

		private AudioRecord getRecorder() {
			AppLog.debug("bufferSizeRecord: " + bufferSizeRecord, "soundsize: " + soundsize);
			return new AudioRecord(getMicSource(), getSampleRateInHz(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSizeRecord, soundsize));
		}

		@Override
		protected void onPostExecute(final Void v) {
			try {
				if(codecEncoder != null) {
					codecEncoder.stopEncoder();
					codecEncoder = null;
				}

				if(recorder != null) {
					recorder.stop();
					recorder.release();
					recorder = null;
				}

				SoundRecorder soundRecorder = innerRecorder.get();
				if(soundRecorder == null)
					return;

				try {
					// At least 18 queued buffers, a send decision and a target chat are all
					// needed; shorter or cancelled recordings are dropped.
					if (soundRecorder.SoundQueue.size() >= 18 && send && innerSendToChat != null) {
						String path = Files.createFile(SeComApplication.appContext, FileLocation.FileType.CHATSOUND, "", "cso").toString();

						BlockFileIO.writeBlocks(soundRecorder.SoundQueue, path);

						// Multi-user chats go to the group or broadcast sender depending on the
						// interface implemented; all other chats use the one-to-one sender.
						if (innerSendToChat.isMuc()) {
							if(innerSendToChat instanceof IGroup)
								Group.SendGroupMessageAud(path, innerSendToChat.getId());
							else if(innerSendToChat instanceof IBroadcast)
								Broadcast.SendBroadcastMessageAud(path, innerSendToChat.getId());
						}
						else
							Chat.SendChatMessageAud(path, innerSendToChat.getId());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cleared whether or not anything was sent, so the next recording starts with an
				// empty queue.
				soundRecorder.SoundQueue.clear();
			} catch (Exception e) {
				AppLog.error("StartRecording", "onPostExecute", e);
			} finally {
				SoundRecorder.recording = false;
			}

		}
	}

	public static class RecordingServiceBinder extends android.os.Binder {
		RecordingService service;

		public RecordingServiceBinder(RecordingService service) {
			this.service = service;
		}
	}

	public static class RecordingService extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			final RecordingService service = this;

			return new RecordingServiceBinder(service);
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			// Falls back to CALL when the intent carries no record type.
			final Object clTypeObj = intent.getSerializableExtra("RecordType");
			RecordType type = RecordType.CALL;
			if(clTypeObj != null)
				type = (RecordType)clTypeObj;

			NotificationHelper.startForegroundNotification(this, type);

			// Executes the current static task, so start must follow the constructor that created
			// it.
			runOnUIThread(startRecording::executeParallel);

			return START_NOT_STICKY; // App will not restart, when eliminated by system.
		}
	}

}
