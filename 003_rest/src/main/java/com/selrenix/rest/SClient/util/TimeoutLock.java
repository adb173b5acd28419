/*
 * Non-blocking lock that supports only tryLock, acquire and release; the standard blocking Lock
 * methods throw UnsupportedOperationException. Acquiring flips an AtomicBoolean, creates a new
 * token object as the holder, records a cause string and restarts a one-shot Swing Timer. The
 * caller must pass that same token to release. If the timer fires first, it clears the flag on the
 * Swing event thread and logs the cause, but it leaves the holder set. A later release with the
 * old token then finds the flag already false and does nothing, while a new acquire replaces the
 * token.
 */
package com.selrenix.rest.SClient.util;

import com.selrenix.tools.CallerTrace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

/** Lock that releases itself after the given number of minutes. */
public class TimeoutLock implements Lock {

    protected final int timeoutMinutes;
    private volatile AtomicBoolean locked = new AtomicBoolean(false);
    private Timer timer;
    private volatile Object holder;
    private volatile String cause = "unset";

    public TimeoutLock(int timeoutMinutes) {
        this.timeoutMinutes = timeoutMinutes;
        createTimer();
    }

    private void createTimer() {
        // Minutes are converted to milliseconds, for example 5 gives 300000. The timer is only
        // started by acquire.
        timer = new Timer(timeoutMinutes * 60 * 1000, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (locked.compareAndSet(true, false)) {
                    Logger.getLogger(TimeoutLock.class.getName()).log(Level.SEVERE, "TiemoutLock Timeout -> Reset Lock after " + timeoutMinutes + " Min  Cause:" + cause);
                } else {
                    Logger.getLogger(TimeoutLock.class.getName()).log(Level.SEVERE, "TiemoutLock Timeout -> Dont Reset Lock after " + timeoutMinutes + " Min  Cause:" + cause);
                }
            }
        });

        timer.setRepeats(false);
    }

    @Override
    public synchronized boolean tryLock() {
        // The cause recorded is a caller string that CallerTrace derives from a fresh Exception.
        String caller = CallerTrace.getCaller(new Exception());
        return acquire(caller);
    }

    public synchronized boolean acquire(String cause) {

        if (locked.compareAndSet(false, true)) {
            // Each acquisition gets a new identity token, because release compares tokens with ==.
            holder = new Object();
            this.cause = cause;

            // Restarting gives every acquisition the full timeout.
            restartTimer();
            return true;
        }

        return false;
    }

    /**
     * Callers fetch the token here after a successful acquire, so they can pass it to release.
     */
    public Object getHolder() {
        return holder;
    }

    public synchronized boolean isLocked() {
        return locked.get();
    }

    private void restartTimer() {
        if (timer.isRunning()) {
            timer.stop();
        }
        timer.start();
    }

    public synchronized void release(Object lockHolder) {
        if (holder == lockHolder) {
            // If the timer has already cleared the flag, this does nothing and the stale holder
            // remains.
            if (locked.compareAndSet(true, false)) {
                holder = null;
                cause = "reset";
                timer.stop();
            }
        } else {
            // A mismatched token is logged together with an exception to capture the stack trace;
            // it is not thrown.
            Logger.getLogger(TimeoutLock.class.getName()).log(Level.SEVERE, "Lock is not equal. Cause:" + cause, new UnsupportedOperationException("Lock is not equal  Cause:" + cause));
        }
    }

    @Override
    public void lock() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Condition newCondition() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void unlock() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
