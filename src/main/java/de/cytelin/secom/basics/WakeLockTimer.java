/*
 * Holds a partial wake lock that releases itself through a one-shot Timer. When the lock is not
 * already held, acquireWithTimeout takes it and schedules a task that releases it after
 * TIMEOUT_MS. releaseWakeLock releases the lock early and cancels the pending task. Both methods
 * and the task lock on the instance.
 */
package de.cytelin.secom.basics;

import android.content.Context;
import android.os.PowerManager;

import de.cytelin.secom.SeComApplication;

import java.util.Timer;
import java.util.TimerTask;

/** 
 * Holds a partial wake lock that is released again after 30 seconds.
 *
 */
public class WakeLockTimer {
	
	/**
	 * Time until release
	 */
	private static final int TIMEOUT_MS = 30 * 1000;
	
	private final PowerManager.WakeLock wakeLock;
	private Timer timer;
	private TimerTask timerTask;
	
	public WakeLockTimer(String wakeLockName) {
		PowerManager mgr = (PowerManager) SeComApplication.appContext.getSystemService(Context.POWER_SERVICE);
		wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockName);
	}
	
	private void cancelTimer() {
		try {
			if (timerTask != null) timerTask.cancel();
			if (timer != null) timer.cancel();
			if (timer != null) timer.purge();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			timerTask = null;
			timer = null;
		}
	}
	
	public synchronized void acquireWithTimeout() {
		// A call while the lock is held changes nothing, so the timeout counts from the first
		// acquisition, not the latest.
		if (!wakeLock.isHeld()) {
			try {
				cancelTimer();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						synchronized (WakeLockTimer.this) {
							// The identity check makes a task that has already been replaced do
							// nothing, so it cannot release a later acquisition.
							if (timerTask == this) releaseWakeLock();
						}
					}
				};
				timer = new Timer();
				if (timerTask != null) {
					timer.schedule(timerTask, TIMEOUT_MS);
					wakeLock.acquire();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public synchronized void releaseWakeLock() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
			cancelTimer();
		}
	}	
}
