/*
 * Runs submitted tasks with a cap on how many run at once, tracked by an atomic running count.
 * submit queues a task and tries to start one. onTaskDone frees a slot and tries again, so pending
 * tasks drain as slots open. Past the cap, a task may still start while an optional deadline has
 * not passed or an optional stop condition is unsatisfied.
 */
package de.cytelin.secom.basics;

import de.syvolio.callback.Condition;

import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ParallelTaskQueue {
    private final AtomicInteger runningCount = new AtomicInteger( 0 );
    private final AtomicInteger maxParallel = new AtomicInteger( 1 );
    private AtomicLong deadline = null;
    private Condition stopCondition = null;

    private final LinkedBlockingQueue<ParallelAsyncTask<?,?,?>> pendingTasks = new LinkedBlockingQueue<>();

    public ParallelTaskQueue( int maxParallel ) {
        this.maxParallel.set( maxParallel );
    }

    public ParallelTaskQueue( int maxParallel, int maxExecutionMs ) {
        this.maxParallel.set( maxParallel );
        // The deadline is fixed when the queue is built, so 5000 ms means five seconds after
        // construction.
        deadline = new AtomicLong( System.currentTimeMillis() + maxExecutionMs );
    }

    public ParallelTaskQueue( int maxParallel, Condition stopCondition ) {
        this.maxParallel.set( maxParallel );
        this.stopCondition = stopCondition;
    }

    private void runNextTask() {
        //at the parallel limit a task is only started while the deadline has not passed
        // or the stop condition is not satisfied
        if ( runningCount.get() >= maxParallel.get() ) {
            AtomicLong deadline = this.deadline;
            if ( deadline == null || deadline.get() <= System.currentTimeMillis() ) {
                Condition stopCondition = this.stopCondition;
                if ( stopCondition == null || stopCondition.isSatisfied() ) {
                    return;
                }
            }
        }
        //increment once more, because this will have to spawn next thread
        try {
            // The slot is reserved before polling. If the queue is empty, requireNonNull throws
            // and the catch releases the slot again.
            runningCount.incrementAndGet();
            ParallelAsyncTask<?,?,?> nextTask = pendingTasks.poll();
            Objects.requireNonNull( nextTask ).executeParallel( this );
        }
        catch ( Exception ex ) {
            runningCount.decrementAndGet();
        }
    }

    void onTaskDone() {
        // Frees the finished task's slot, then immediately tries to start the next pending task.
        runningCount.decrementAndGet();
        runNextTask();
    }

    public void submit( ParallelAsyncTask<?,?,?> pat ) {
        pendingTasks.offer( pat );
        runNextTask();
    }
}
