/*
 * Builds a scaled thumbnail from a video file, reads a whole video into memory under a cap derived
 * from available RAM, and writes bytes out as a new chat-video file. Reading reports failure as
 * null and saving as an empty string, instead of throwing.
 */
package de.cytelin.secom.basics;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import de.cytelin.secom.MainActivityClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Video extends Files {

	public static Bitmap getThumbnail(String absolutFilepath, int maxHeight, int maxWidth) {

		// A zero in either bound replaces both with a third of the display height and half its
		// width. For example, a 1920x1080 display gives 640 high and 540 wide.
		if (maxHeight == 0 || maxWidth == 0) {
			maxHeight = (int) (MainActivityClass.getDisplayHeight() / 3f);
			maxWidth = (int) (MainActivityClass.getDisplayWidth() / 2f);
		}

		Bitmap thumb = ThumbnailUtils.createVideoThumbnail(absolutFilepath,
				MediaStore.Video.Thumbnails.MINI_KIND);
		// extractThumbnail takes width before height, the reverse of this method's parameter
		// order.
		thumb = ThumbnailUtils.extractThumbnail(thumb, maxWidth, maxHeight);

		return thumb;
	}

	public static byte[] getVideoToByteArray(String absolutFilepath) {

		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		byte[] bt = null;
		try {

			File file = new File(absolutFilepath);
			fis = new FileInputStream(file);
			bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int i = 0;
			// The cap is counted in reads of up to 1 KiB: a tenth of Ram.getMaxBytes(), expressed
			// in KiB. For example, 268435456 bytes gives 26214, so the 26215th read returns null.
			int maxSize = (int) (Ram.getMaxBytes() / 10L / 1024L);
			i = 0;

			while (true) {
				int num = fis.read(buf);
				if (num == -1)
					break;
				bos.write(buf, 0, num);
				i++;
				if (i > maxSize)
					return null;
			}

			bt = bos.toByteArray();

		} catch (Exception e) {

		} finally {
			try {
				if (fis != null)
					fis.close();
				if (bos != null)
					bos.close();

			} catch (Exception f) {
			}

		}

		return bt;

	}

	public static String saveByteArrayVideo(Context context, byte[] videoFile) {
		String ret = "";
		try {
			File OutFile;
			OutFile = Files.createFile(Folders.EFolder.CHATVIDEO, "", "avi");
			FileOutputStream bos = new FileOutputStream(OutFile);
			try {
				bos.write(videoFile);
				bos.flush();
			} finally {
				bos.close();
			}

			// Tell the media scanner about the new file so that it is
			// immediately available to the user.
			Files.scanFile(context, OutFile.getPath());

			// The path is set only after writing and scanning succeed, so any failure returns the
			// empty string.
			ret = OutFile.getPath();

		} catch (Exception e) {
		}
		return ret;
	}

}
