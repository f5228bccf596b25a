/*
 * Exposes a one-permit java.util.concurrent Semaphore as an ISemaphore lock whose methods never
 * throw InterruptedException.
 */
package de.cytelin.secom.wrapper.basic;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Java class to realize a ISemaphore
 */
public class JavaSemaphore implements ISemaphore {
    private Semaphore sema = new Semaphore(1);

    @Override
    public void acquire() {
        try {
            sema.acquire();
        } catch (InterruptedException e) {
            // On interrupt, still blocks until the permit is taken so acquire always returns
            // holding it, then re-sets the interrupt flag.
            sema.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean isAquired() {
        // Zero available permits means some caller holds the lock.
        return sema.availablePermits() == 0;
    }

    @Override
    public void release() {
        sema.release();
    }

    @Override
    public boolean tryAcquire() {
        return sema.tryAcquire();
    }

    @Override
    public boolean tryAcquire(long timeout) {
        try {
            return sema.tryAcquire(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // On interrupt, makes one immediate non-blocking attempt instead of waiting out the
            // timeout.
            return tryAcquire();
        }
    }
}
