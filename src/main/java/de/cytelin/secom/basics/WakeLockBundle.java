/*
 * Pairs one partial wake lock with a one-shot Timer that releases it. Acquire and release
 * synchronize on the instance, and the timer task takes the same lock before releasing.
 */
package de.cytelin.secom.basics;

import android.content.Context;
import android.os.PowerManager;

import de.cytelin.secom.SeComApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A partial wake lock that releases itself after MAX_TIMEOUT_MS (30 s) unless released earlier.
 * SeComApplication.appContext must be set before construction.
 */
public class WakeLockBundle {
	private PowerManager.WakeLock wakelock;
	private TimerTask timerTask;
	private Timer timer;
	private static final int MAX_TIMEOUT_MS = 30000;
	
	public synchronized void acquireWakelock() {
    	// A call while the lock is held does nothing, so it does not extend the running timeout.
    	if(!wakelock.isHeld())
    	{
    		try {
				// Cancels any leftover timer so at most one timeout is pending per bundle.
				deleteTimerTask();
				
				timerTask = new TimerTask() {
					
					@Override
					public void run() {
						synchronized (WakeLockBundle.this) {
							// A task that fires after being replaced finds timerTask changed and
							// does nothing, so an old timeout cannot release a newer acquisition.
							if (timerTask == this)
								releaseWakelock();
						}
					}
				};
				// Each acquisition gets its own Timer thread, which deleteTimerTask cancels.
				timer = new Timer();
				
				if (timer != null && timerTask != null) {
					timer.schedule(timerTask, MAX_TIMEOUT_MS);
					wakelock.acquire();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
    	}
    }
	public synchronized void releaseWakelock() {
    	// Releasing when the lock is not held is skipped, so repeated release calls do nothing.
    	if(wakelock.isHeld())
    	{
    		wakelock.release();
    		deleteTimerTask();
    	}
    }
	private void deleteTimerTask() {
		try {
			if (timerTask != null)
				timerTask.cancel();
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			// Fields are cleared even if cancel throws, so the next acquire creates fresh ones.
			timerTask = null;
			timer = null;
		}
	}
	
	public WakeLockBundle(String wakelockCode) {
    	final PowerManager pm = (PowerManager) SeComApplication.appContext
                .getSystemService(Context.POWER_SERVICE);
		wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                wakelockCode);
	}
	
	
}
