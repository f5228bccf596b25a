package de.cytelin.secom.basics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Files {

	/**
	 * Authority of the FileProvider that hands app files to other apps.
	 */
	private static String getFileProviderAuthority(Context context) {
		return context.getPackageName() + ".fileprovider";
	}

	/**
	 * A name from the current time, e.g. "20240131_235959_123".
	 */
	public static String generateFileName() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
	}

	public static File getFile(Context context, FileLocation.FileType type, String fileName) {
		return new File(type.getDirectory(context), fileName);
	}

	public static File getFile(Context context, FileLocation.FileType type, String fileName, String extension) {
		return getFile(context, type, fileName + "." + extension);
	}

	public static File getFileWithExtension(Context context, FileLocation.FileType type, String fileName, String extension) {
		return getFile(context, type, fileName, extension);
	}

	/**
	 * Creates the folder of the type and returns the file in it; the file itself is left to the
	 * writer. A null or empty name is replaced by a generated one.
	 */
	public static File createFile(Context context, FileLocation.FileType type, String fileName, String extension) {
		type.getDirectory(context).mkdirs();
		if (fileName == null || fileName.isEmpty()) {
			fileName = generateFileName();
		}
		return getFile(context, type, fileName, extension);
	}

	public static boolean isAbsolutePath(String path) {
		return path != null && new File(path).isAbsolute();
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/**
	 * The part after the last dot of the name, or null when the name has none.
	 */
	public static String getExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? null : name.substring(dot + 1);
	}

	public static boolean deleteFile(String path) {
		return path != null && deleteFile(new File(path));
	}

	public static boolean deleteFile(File file) {
		return file.exists() && file.delete();
	}

	/**
	 * True when the file's first bytes are the given text; false also when it cannot be read.
	 */
	public static boolean fileStartsWith(File file, String prefix) {
		byte[] expected = prefix.getBytes(StandardCharsets.UTF_8);
		byte[] head = new byte[expected.length];
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int read = 0;
			while (read < head.length) {
				int n = in.read(head, read, head.length - read);
				if (n < 0) {
					return false;
				}
				read += n;
			}
			return java.util.Arrays.equals(head, expected);
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(in);
		}
	}

	public static void copy(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			copy(in, target);
		} finally {
			closeQuietly(in);
		}
	}

	public static void copyFile(File source, File target) throws IOException {
		copy(source, target);
	}

	private static void copy(InputStream in, File target) throws IOException {
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.flush();
		} finally {
			closeQuietly(out);
		}
	}

	public static void writeFile(byte[] data, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(data);
			out.flush();
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * The whole file, or an empty array when it cannot be read.
	 */
	public static byte[] readBytes(String path) {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return data;
		} catch (IOException e) {
			AppLog.d("Files", "readBytes", e);
			return new byte[0];
		} finally {
			closeQuietly(in);
		}
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	/**
	 * A content Uri of the FileProvider, so other apps (viewer, camera, installer) can be granted
	 * access to the file. A "file://" string is taken as its path.
	 */
	public static Uri getFileUri(Context context, String path) {
		if (path.startsWith("file://")) {
			path = Uri.parse(path).getPath();
		}
		return FileProvider.getUriForFile(context, getFileProviderAuthority(context), new File(path));
	}

	public static Uri getUri(Context context, String path) {
		return getFileUri(context, path);
	}

	/**
	 * Registers the file with the media scanner, so galleries list it.
	 */
	public static void scanMediaFile(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
	}

	public static void addToGallery(Context context, String path) {
		scanMediaFile(context, path);
	}

	/**
	 * The path of the file an intent carries: the shared stream (ACTION_SEND) or else its data
	 * (picker results, ACTION_VIEW). Content that has no readable file path is copied into the
	 * TEMP folder under its display name.
	 *
	 * @throws FileNotFoundException when the intent carries no file or it cannot be read
	 */
	public static String getPathFromIntent(Activity activity, Intent intent) throws FileNotFoundException {
		Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (uri == null) {
			uri = intent.getData();
		}
		if (uri == null) {
			throw new FileNotFoundException("no file in intent");
		}
		return getPathFromUri(activity.getApplicationContext(), uri);
	}

	public static String getMediaPath(Activity activity, Intent intent) throws FileNotFoundException {
		return getPathFromIntent(activity, intent);
	}

	public static String getFilePath(Activity activity, Intent intent) throws FileNotFoundException {
		return getPathFromIntent(activity, intent);
	}

	public static String getUriString(Activity activity, Intent intent) throws FileNotFoundException {
		return getPathFromIntent(activity, intent);
	}

	private static String getPathFromUri(Context context, Uri uri) throws FileNotFoundException {
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			String path = uri.getPath();
			if (path == null || !new File(path).exists()) {
				throw new FileNotFoundException(String.valueOf(path));
			}
			return path;
		}

		String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
		if (path != null && new File(path).canRead()) {
			return path;
		}

		String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
		if (name == null || name.isEmpty()) {
			name = generateFileName();
		}
		FileLocation.FileType.TEMP.getDirectory(context).mkdirs();
		File target = getFile(context, FileLocation.FileType.TEMP, new File(name).getName());
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new FileNotFoundException(uri.toString());
		}
		try {
			copy(in, target);
		} catch (IOException e) {
			throw new FileNotFoundException(uri + ": " + e.getMessage());
		} finally {
			closeQuietly(in);
		}
		return target.getAbsolutePath();
	}

	/**
	 * One string column of the first row the resolver gives for the Uri, or null.
	 */
	private static String queryColumn(Context context, Uri uri, String column) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				return index < 0 ? null : cursor.getString(index);
			}
		} catch (Exception e) {
			// providers may refuse a column they do not know
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
