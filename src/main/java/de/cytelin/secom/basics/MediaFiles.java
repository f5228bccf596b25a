package de.cytelin.secom.basics;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import de.cytelin.secom.MainBasicActivityClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class MediaFiles extends Files {

	/**
	 * <p>
	 * Creates a thumbnail for the video at the particular path and returns it.
	 * </p>
	 * 
	 * <p>
	 * The thumbnail will be equal in size to the given height and width. If
	 * either of them is 0, a third of the screen height and half of the
	 * screen width are used instead.
	 * </p>
	 * 
	 * @param path
	 * @param const_img_height
	 * @param const_img_width
	 * @return
	 */
	static Bitmap createVideoThumbnail(String path, int const_img_height,
			int const_img_width) {
		Bitmap bitmapThumbnail;
		int height = const_img_height;
		int width = const_img_width;

		// height and width shouldn't be set to zero
		if ((height == 0) || (width == 0)) {
			// get real screen size
			height = (int) (MainBasicActivityClass.getScreenHeight() / 3.0F);
			// If either size is 0, both are replaced: a 1920x1080 screen gives 640 high and 540
			// wide.
			width = (int) (MainBasicActivityClass.getScreenWidth() / 2.0F);
		}

		// create thumbnail of video
		bitmapThumbnail = ThumbnailUtils.createVideoThumbnail(path,
				MediaStore.Video.Thumbnails.MINI_KIND);

		// resize bitmap to the wished size
		bitmapThumbnail = ThumbnailUtils.extractThumbnail(bitmapThumbnail,
				width, height);

		return bitmapThumbnail;
	}

	/**
	 * Returns the whole file, or null when it is too large or anything fails.
	 */
	public static byte[] readFileBytes(String path) {
		File file;
		FileInputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		byte[] buffer;

		try {
			file = new File(path);
			inputStream = new FileInputStream(file);
			byteArrayOutputStream = new ByteArrayOutputStream();

			// limit in kilobytes: a tenth of the heap limit
			int bufferSizeLimitKb = (int) (MemoryLimits.getHeapLimit() / 10L / 1024L);

			byte[] tempBuffer = new byte[1024];
			int countBytes = 0;
			int sizeRead;
			while ((sizeRead = inputStream.read(tempBuffer)) != -1) {
				byteArrayOutputStream.write(tempBuffer, 0, sizeRead);
				// Counts reads of up to 1024 bytes each, not exact kilobytes. Once the count
				// passes the limit, null is returned; shorter reads let less data through.
				countBytes++;
				if (countBytes > bufferSizeLimitKb) {
					inputStream.close();
					return null;
				}
			}

			buffer = byteArrayOutputStream.toByteArray();
			return buffer;
		} catch (Exception x) {
			return null;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the new file's path, or "" on any failure.
	 */
	public static String saveVideoToFile(Context context, byte[] videoData) {
		File videoFile;
		FileOutputStream fos = null;

		try {
			// The file gets an "avi" extension whatever the data's format.
			videoFile = Files.createFile(context, FileLocation.FileType.CHATVIDEO, "", "avi");

			fos = new FileOutputStream(videoFile);
			fos.write(videoData);

			fos.flush();
			fos.close();

			// Registered only after the data is flushed and closed.
			Files.scanMediaFile(context, videoFile.getPath());

			return videoFile.getPath();
		} catch (Exception e) {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ignored) {
			}
		}

		return "";
	}

}
