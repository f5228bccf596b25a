/*
 * Performs file work for the p2p library. It compresses pictures through ImageUtils and videos
 * through the Transcoder library, reports video progress to a native callback, and creates temp
 * and profile-picture files in app folders from FileLocation. compressVideo blocks the calling
 * thread until the transcoder reports completion, cancellation or failure. The Context is the only
 * shared state and is used to resolve folders.
 */
package de.cytelin.secom.wrapper.cp2psl.impl;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.resize.AtMostResizer;
import com.otaliastudios.transcoder.resize.FractionResizer;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;

import de.syvolio.util.RandomText;
import de.cytelin.secom.basics.FileLocation;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.ImageUtils;
import de.cytelin.secom.wrapper.cp2psl.IFiles;

import java.io.File;

/**
 * wrapper to p2p lib for file handling
 *
 */
public class AndroidFiles implements IFiles {

    private final Context context;

    public AndroidFiles(Context context) {
        this.context = context;
    }

    @Override
    public String compressPicture(String inputFile, String outputFile) {
        try {
            // On failure or any exception the input path is returned instead of the output path,
            // so the caller always receives the path of a file to send.
            boolean result = ImageUtils.compressImageFile(inputFile, outputFile, 1280, 1280, 80);
            if (result) {
                return outputFile;
            } else {
                return inputFile;
            }
        } catch (Exception e) {
            Log.e(AndroidFiles.class.getSimpleName(), "compressPicture", e);
            return inputFile;
        }
    }

    @Override
    public String compressVideo(String inputFile, String outputFile, long callback_executor, long message_id, int messageSize) {
        boolean result = false;
        try {
            final boolean[] okay = {false};

            DefaultVideoStrategy options = null;
            // Every case adds a FractionResizer of 0.5 and then an AtMostResizer. Sizes 1, 2 and 3
            // choose bounds of 360x640, 720x1280 and 1080x1920, and any other value falls back to
            // 360x640.
            switch (messageSize) {
                case 1:
                    options = new DefaultVideoStrategy.Builder().addResizer(new FractionResizer(0.5f)).addResizer(new AtMostResizer(360, 640)).build();
                    break;
                case 2:
                    options = new DefaultVideoStrategy.Builder().addResizer(new FractionResizer(0.5f)).addResizer(new AtMostResizer(720, 1280)).build();
                    break;
                case 3:
                    options = new DefaultVideoStrategy.Builder().addResizer(new FractionResizer(0.5f)).addResizer(new AtMostResizer(1080, 1920)).build();
                    break;
                default:
                    options = new DefaultVideoStrategy.Builder().addResizer(new FractionResizer(0.5f)).addResizer(new AtMostResizer(360, 640)).build();
            }
            // The listener runs on another thread; the one-element arrays let it hand the done
            // flag and the success flag back to this method.
            final Object lock = new Object();
            final boolean[] done = {false};
            Transcoder.into(outputFile).addDataSource(inputFile).setVideoTrackStrategy(options).setListener(new TranscoderListener() {
                @Override
                public void onTranscodeProgress(double progress) {
                    // Progress from 0 to 1 is forwarded as a rounded percentage. For example,
                    // 0.375 becomes 37.5, which rounds to 38.
                    videoCompressionHandler(callback_executor, message_id, (int) Math.round(progress * 100));
                }

                @Override
                public void onTranscodeCompleted(int code) {
                    if (code == 0) {
                        okay[0] = true;
                    } else {
                        okay[0] = false;
                    }
                    System.out.println("Video Trascoding Success");
                    unLock();
                }

                @Override
                public void onTranscodeCanceled() {
                    System.out.println("Video Trascoding Error");
                    unLock();
                }

                @Override
                public void onTranscodeFailed(Throwable t) {
                    System.out.println(t.getLocalizedMessage());
                    unLock();
                }

                // All three terminal callbacks call this, so the waiting thread wakes whichever
                // way transcoding ends.
                private void unLock() {
                    synchronized (lock) {
                        done[0] = true;
                        lock.notify();
                    }
                }
            }).transcode();

            // The loop re-checks done, so a callback that fires before wait() is reached, or a
            // spurious wakeup, cannot leave the thread waiting or let it return early.
            synchronized (lock) {
                while (!done[0]) lock.wait();
            }
            result = okay[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result) {
            return outputFile;
        } else {
            return "";
        }
    }

    /**
     * Implemented in native code; callback_handler and message_id are passed through unchanged so
     * the native side can route the progress.
     */
    private native void videoCompressionHandler(long callback_handler, long message_id, int progress);

    @Override
    public boolean deleteFile(String filePath) {
        return Files.deleteFile(filePath);
    }

    @Override
    public boolean fileExistsAt(String filePath) {
        return Files.fileExists(filePath);
    }

    @Override
    public long getFileSize(String filePath) {
        return Files.getFileSize(filePath);
    }

    public String getNewTempFilePath() {
        // The name combines "ctfs_", the current milliseconds and 10 random characters, with
        // extension "ctfs", so temp files created in quick succession still get distinct names.
        File temp = Files.createFile(context, FileLocation.FileType.TEMP, "ctfs_" + System.currentTimeMillis() + "_" + RandomText.generate(10), "ctfs");
        return temp.getAbsolutePath();
    }

    public String getTempFolderPath() {
        return FileLocation.FileType.TEMP.getFile(context).getAbsolutePath();
    }

    @Override
    public String saveMyProfilePictureData(byte[] picData) {
        // The profile picture always uses the fixed name "0me" with a jpg extension, so each save
        // targets the same file. An empty array returns that path without writing, and picData
        // must not be null.
        File profilepicFile = de.cytelin.secom.basics.Files.createFile(context, FileLocation.FileType.PROFILPIC, "0me", "jpg");
        if (picData.length == 0) {
            return profilepicFile.getAbsolutePath();
        } else {
            Uri targetUri = Uri.fromFile(profilepicFile);
            return ImageUtils.saveToFileUri(context, ImageUtils.decodeBytes(picData), targetUri.toString(), false);
        }
    }
}
