/*
 * Logs the throwable, restarts the app's services and sends an error report only when the app is
 * registered. It then ends the process in every case.
 */
package de.cytelin.secom.basics;

import android.content.Context;

import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.SeComApplication;

public class UncaughtSyvolioExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Context context = null;

	/**
	 * The second parameter is not stored, so the earlier default handler is never called.
	 */
	public UncaughtSyvolioExceptionHandler(Context context, Thread.UncaughtExceptionHandler pDefaultUEH) {
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread t, Throwable ex) {
	  		try {
	  			AppLog.error("UncaughtSyvolioExceptionHandler", "uncaughtException: ", ex);
	  			MainActivityClass.startServices(context);
	  			if (SeComApplication.isRegistered(context))
	  				MainActivityClass.sendErrorReport(context, "SyvolioExceptionHandler", ex);
	  		} catch (Exception exe) {
	  			exe.printStackTrace();
	  		}
			{
				// This still runs when logging or reporting throws, because those failures are
				// caught just above.
				System.exit(0);
			}
	  }

}
