package de.syvolio.concurrent;

import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.Executor;

/**
 * Android Architecture helper class for Executing Runnables on Main and asynchronous
 */
public class ArchTaskExecutor extends TaskExecutor {

    private TaskExecutor defaultDelegate = new DefaultTaskExecutor();
    /**
     * Every call below is forwarded to delegate, which starts as defaultDelegate.
     */
    private TaskExecutor delegate = defaultDelegate;

    /**
     * volatile lets the unsynchronized read in getInstance see a fully constructed instance.
     */
    private static volatile ArchTaskExecutor instance;

    /**
     * Looks up the singleton on every call, so each task reaches the delegate that is current when
     * it runs.
     */
    private static final Executor ioExecutor =
        new Executor() {
            @Override
            public void execute(Runnable command) {
                getInstance().executeOnDiskIO(command);
            }
        };

    private static final Executor mainExecutor =
        new Executor() {
            @Override
            public void execute(Runnable command) {
                getInstance().postToMainThread(command);
            }
        };

    private ArchTaskExecutor() {
    }

    /**
     * Returns an instance of the task executor.
     *
     * @return The singleton ArchTaskExecutor.
     */
    public static ArchTaskExecutor getInstance() {
        // Once the instance exists, this path returns it without locking. The second null check
        // under the lock stops two threads from each creating one.
        if (instance != null) {
            return instance;
        }
        synchronized (ArchTaskExecutor.class) {
            if (instance == null) {
                instance = new ArchTaskExecutor();
            }
        }
        return instance;
    }

    /**
     * Executes the given {@link Runnable} with the {@link TaskExecutor} used to execute
     * disk IO operations.
     */
    @Override
    public void executeOnDiskIO(Runnable runnable) {
        delegate.executeOnDiskIO(runnable);
    }

    /**
     * Posts a task to a main thread.
     */
    @Override
    public void postToMainThread(Runnable runnable) {
        delegate.postToMainThread(runnable);
    }

    /**
     * Check if current thread is main thread.
     */
    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }
}
