/*
 * Thread that loops, sleeping for an interval in milliseconds and then calling its task's trigger,
 * until the active flag is cleared. Interrupting the sleep restarts the wait, which lets
 * resetTimer and the interval setters restart the countdown and lets stopTimer wake the loop so it
 * exits. The caller must start the thread.
 */
package de.cytelin.secom.basic;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class CBTimer extends Thread {
	
	private AtomicBoolean isActive = new AtomicBoolean(true);
	private long TimeInterval;
	private ITimerTask timerTask;

	public CBTimer(final ITimerTask timerTask, final long TimeInterval) {
		this.timerTask  = timerTask;
		this.TimeInterval = TimeInterval;
	}
	
	public CBTimer(final ITimerTask timerTask, final long TimeInterval, final TimeUnit timeUnit) {
		this.timerTask  = timerTask;
		this.TimeInterval = getMillis(TimeInterval, timeUnit);
	}
	
	/**
	 * A null unit takes the value as milliseconds; otherwise 2 with SECONDS becomes 2000.
	 */
	private long getMillis(final long timeFactor, final TimeUnit timeUnit) {
		return (null == timeUnit) ? timeFactor : timeUnit.toMillis(timeFactor) ;
	}

	@Override
	public void run() {
		System.err.println("run TimeInterval: " + TimeInterval);
		while(isActive.get()){
			try {
				sleep(TimeInterval);
	            timerTask.trigger();
	        } catch (final InterruptedException e) {
	        	  // interrupted to restart the sleep or to stop
	        } catch (final Exception e) {
	        	  // Any other exception from the task ends run for good; a Thread can be started
	        	  // only once, so a new CBTimer is then needed.
	        	  return;
	        } 
		}
	}
	
	public void stopTimer(){
		try {
			// The flag is cleared before the interrupt so the woken loop reads false and exits.
			isActive.set(false);
	        this.interrupt();
		} catch (final Exception e) {
        }
	}
	
	public void resetTimer(){
		try {
			isActive.set(true);
	        this.interrupt();
		} catch (final Exception e) {
        }
	}
	
	/**
	 * Immediate triggers the TimerTask and resets the Timer after this execution. 
	 */
	public void triggerAndResetTimer() {
		try {
			// The task runs on the calling thread; the interrupt then restarts the timer thread's
			// sleep even if the task threw.
			this.timerTask.trigger();
		} catch (final Exception e) {
        } finally {
	        this.interrupt();
        }
	}
	
	/**
	 * Immediate notifies the registered TimerTask to trigger, without resetting the Timer.
	 */
	public void trigger() {
		try {
			this.timerTask.trigger();
		} catch (final Exception e) {
        }
	}
	
	public void setTimeInterval(final long newTimeInterval, final TimeUnit timeUnit) {
		this.setTimeInterval(getMillis(newTimeInterval, timeUnit));
	}
	
	public void setTimeInterval(final long newTimeInterval) {
		this.setTimeIntervalWithoutReset(newTimeInterval);
		this.resetTimer();
	}
	
	public void setTimeIntervalWithoutReset(final long newTimeInterval, final TimeUnit timeUnit) {
		this.setTimeIntervalWithoutReset(getMillis(newTimeInterval, timeUnit));
	}
	
	public void setTimeIntervalWithoutReset(final long newTimeInterval) {
		System.err.println("setTimeInterval: " + newTimeInterval);
		// A sleep already running keeps its old length; the new value applies from the next cycle.
		this.TimeInterval = newTimeInterval;
	}

}
