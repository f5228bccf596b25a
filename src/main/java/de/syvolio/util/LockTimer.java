package de.syvolio.util;

import android.os.Handler;
import android.os.Looper;

import de.syvolio.callback.Trigger;

/**
 * Fires the task on the main thread after each interval without a reset, until cancelled.
 */
public class LockTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;
    private final Trigger task;
    private long interval;
    private boolean active = false;

    public LockTimer(final Trigger task, final long interval) {
        this.task = task;
        this.interval = interval;
    }

    public synchronized void start() {
        active = true;
        restartWait();
    }

    /**
     * Starts the current wait over; does nothing before start or after cancel.
     */
    public synchronized void reset() {
        if (active) {
            restartWait();
        }
    }

    public synchronized void cancel() {
        active = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Sets a new interval and starts the wait over with it.
     */
    public synchronized void extend(final long interval) {
        this.interval = interval;
        reset();
    }

    private void restartWait() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, interval);
    }

    private void onTick() {
        synchronized (this) {
            if (!active) {
                return;
            }
            // The next wait is posted first, so a task that cancels the timer also removes it.
            handler.postDelayed(tick, interval);
        }
        task.trigger();
    }
}
