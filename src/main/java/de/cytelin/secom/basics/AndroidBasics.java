/*
 * Static helpers: tests whether the caller runs on the main looper's thread, builds a
 * default-locale SimpleDateFormat, and compares the running SDK level with a minimum.
 */
package de.cytelin.secom.basics;

import android.os.Build;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AndroidBasics {

	public static boolean isActualThreadUIThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	public static SimpleDateFormat getSimpleDateFormat(String format) {
		return new SimpleDateFormat(format, Locale.getDefault());
	}

	public static boolean isApiLevelOrHigher(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}
}
