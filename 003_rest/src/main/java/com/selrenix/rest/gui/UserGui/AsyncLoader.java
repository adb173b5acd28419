/*
 * Runs load() once on a background thread started by the first getResult or isDone call, and
 * passes the value over through a one-count latch.
 */
package com.selrenix.rest.gui.UserGui;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class AsyncLoader<T> {

    CountDownLatch latch = new CountDownLatch(1);

    T result;

    private boolean started;

    public AsyncLoader() {
    }

    // Starts load once, after construction has finished, on first use.
    private synchronized void start() {
        if (started) return;
        started = true;
        new Thread(() -> {
            result = load();
            latch.countDown();

        }).start();
    }

    public T getResult() throws InterruptedException {
        start();
        // Waits at most 30 seconds, then returns whatever result holds, which is still null if
        // loading has not finished.
        latch.await(30, TimeUnit.SECONDS);
        return result;
    }

    public boolean isDone() {
        start();
        return latch.getCount() < 1;
    }

    protected abstract T load();

}
