package com.selrenix.rest.gui.async;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundLoader<T> {

    CountDownLatch latch = new CountDownLatch(1);
    T result;

    public BackgroundLoader() {
        // compute may start before a subclass constructor finishes, so it must not rely on
        // subclass fields.
        new Thread(() -> {
            result = compute();
            latch.countDown();
        }).start();
    }

    // Waits at most 30 seconds; if the computation is not finished by then, the current (possibly null) result is returned.
    public T get() throws InterruptedException {
        latch.await(30, TimeUnit.SECONDS);
        return result;
    }

    public boolean isDone() {
        // Stays false if compute throws.
        return latch.getCount() < 1;
    }

    protected abstract T compute();

}
