package de.syvolio.concurrent;

/**
 * Interface to offer asynchronous and main-thread execution
 */
public abstract class TaskExecutor {

    /**
     * Executes the given {@link Runnable} with the {@link TaskExecutor} used to execute
     * disk IO operations.
     */
    public abstract void executeOnDiskIO(Runnable runnable);

    /**
     * Posts a task to a main thread.
     */
    public abstract void postToMainThread(Runnable runnable);

    /**
     * Check if current thread is main thread.
     */
    public abstract boolean isMainThread();
}
