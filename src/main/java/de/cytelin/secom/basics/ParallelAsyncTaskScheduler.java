/*
 * Limits how many ParallelAsyncTask instances run at once. schedule queues a task and tries to
 * start one, and each task must call finishedTask when it ends so the count drops and the next
 * queued task can start. The limit is ignored during the start-up window given to the two-argument
 * constructor and whenever the scrolling callback reports false.
 */
package de.cytelin.secom.basics;

import de.cytelin.secom.interfaces.IBoolean;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ParallelAsyncTaskScheduler {

    private AtomicInteger tasks = new AtomicInteger(0);
    private AtomicInteger maxTasks = new AtomicInteger(1);
    private AtomicLong unblockedUntil = null;
    private IBoolean isScrolling = null;
    private LinkedBlockingQueue<ParallelAsyncTask<?, ?, ?>> scheduledLoader =
        new LinkedBlockingQueue<ParallelAsyncTask<?, ?, ?>>();

    public ParallelAsyncTaskScheduler(int pMaxTasks) {
		maxTasks.set(pMaxTasks);
	}

    public ParallelAsyncTaskScheduler(int pMaxTasks, int pUnblocked) {
		maxTasks.set(pMaxTasks);
		unblockedUntil = new AtomicLong(System.currentTimeMillis() + pUnblocked);
	}

    public ParallelAsyncTaskScheduler(int pMaxTasks, IBoolean pIsScrolling) {
		maxTasks.set(pMaxTasks);
		isScrolling = pIsScrolling;
	}

	public void schedule(ParallelAsyncTask<?, ?, ?> pNewLoader) {
		scheduledLoader.offer(pNewLoader);
		startNextTask();
	}

	private void startNextTask() {
		// With maxTasks 2 and two tasks running, a third still starts if the window has not yet
		// elapsed or no scrolling is reported.
		if (tasks.get() < maxTasks.get() ||
			(unblockedUntil != null &&
			 unblockedUntil.get() > System.currentTimeMillis()) ||
			 (isScrolling != null &&
			 !isScrolling.isTrue())) {
			try {
				tasks.incrementAndGet();
				// On an empty queue poll returns null and the resulting exception is caught, so
				// the counter is restored, just as when executeParallel throws.
				scheduledLoader.poll().executeParallel(this);
			}
			catch (Exception e) {
				tasks.decrementAndGet();
			}
		}
	}

	public void finishedTask() {
		tasks.decrementAndGet();
		startNextTask();
	}
}
