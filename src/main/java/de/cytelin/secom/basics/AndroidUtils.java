package de.cytelin.secom.basics;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AndroidUtils {

	/**
	 * Creates a date format for the given pattern in the default locale.
	 */
	public static SimpleDateFormat createDateFormat(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault());
	}
	
	/**
	 * Determines whether this is in the UI (or "main") thread.
	 */
	public static boolean isMainThread() {
		// Compares thread objects, so this is true only on the main looper's thread.
		return equalsNullSafe(Looper.getMainLooper().getThread(), Thread.currentThread());
	}
	
	/**
	 * Returns true/false depending on whether the current Android version is at least the given SDK version. 
	 * 
	 * @param sdkVersion To be compared version.
	 *  
	 * @return true if the current device runs at least the given SDK version
	 */
	public static boolean isSdkAtLeast(int sdkVersion) {
		return android.os.Build.VERSION.SDK_INT >= sdkVersion;
	}
	
	/**
	 * Checks whether a class with the given name can be loaded.
	 * @param className
	 * @return true if the class exists
	 */
	public static boolean classExists(String className) {
		try {
			// forName also initializes the class, running its static initializers.
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Does null checks on both parameters before calling equals() on the first one.
	 * 
	 * @param obj1 The to be compared object. May be null.
	 * @param obj2 (Or: the object against which the check is). May be null.
	 * @return True iff both are objects which equals() returns true for, including if both are null. False if
	 * only one is null or if both are non-null and equals() returns false.
	 */
	public static boolean equalsNullSafe(Object obj1, Object obj2) {
		// both are null - match
		if ((obj1 == null) && (obj2 == null)) {
			return true;
		} else if (obj1 == null) {
			// one of two is null - no match
			// (if obj1 is null, but obj2 is not, this returns false
			// if obj2 is null, but obj1 is not, the code continues to obj1.equals() and therefore also returns false)
			return false;
		}

		// both are non-null, use existing equals()
		return obj1.equals(obj2);
	}
	
	/**
	 * Launches the image-capturing Android camera with the request code 200.
	 * @param act
	 * @return A <code>Uri</code> of the file location which the code will place the image on capture to. Can be used e.g. to display the image.
	 */
	public static Uri launchImageCapture(Activity act, FileLocation.FileType fileType, String fileName, String extension) {
		// Callers must check request code 200 in onActivityResult.
		return launchImageCaptureForResult(act, fileType, fileName, extension, 200);
	}
	
	/**
	 * Launches the image-capturing Android camera.
	 * @param act
	 * @return A <code>Uri</code> of the file location which the code will place the image on capture to. Can be used e.g. to display the image.
	 */
	public static Uri launchImageCaptureForResult(Activity act, FileLocation.FileType fileType, String fileName, String extension, int onActivityResultCode) {
		Intent chatPicCameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		File imageFile = Files.createFile(act, fileType, fileName, extension);
		// File Uri returned to the caller; the camera gets the content Uri below instead.
		Uri resultUri = Uri.fromFile(imageFile);
		Uri intentUri = Files.getFileUri(act.getApplicationContext(), imageFile.getAbsolutePath());
		
		// grant the camera app access to the output URI on older versions
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			chatPicCameraIntent.setClipData(ClipData.newRawUri("", intentUri));
			chatPicCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		
		chatPicCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, intentUri);
		act.startActivityForResult(chatPicCameraIntent, onActivityResultCode);
		// This is the file Uri, not the content Uri the camera wrote to.
		return resultUri;
	}
}
