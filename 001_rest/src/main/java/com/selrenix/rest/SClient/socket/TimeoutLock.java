/*
 * Provides a non-reentrant lock whose hold is cleared by a one-shot Swing timer if it is not
 * released in time. acquire or tryLock sets the flag, makes a fresh owner token and restarts the
 * timer. The holder reads the token with getOwner and passes it to release, which clears the flag
 * and stops the timer only for a matching token. The other Lock methods throw
 * UnsupportedOperationException.
 */
package com.selrenix.rest.SClient.socket;

import com.selrenix.tools.StackTraces;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

/**
 * Non-reentrant lock that is reset by a timer after the given number of minutes.
 */
public class TimeoutLock implements Lock {

    protected final int timeoutMinutes;
    /**
     * The timer callback runs on the Swing event thread without this object's monitor, so it and
     * release both change the flag only by compareAndSet.
     */
    private volatile AtomicBoolean locked = new AtomicBoolean(false);
    private Timer timer;
    private volatile Object owner;
    private volatile String cause = "unset";

    public TimeoutLock(final int timeoutMinutes) {
        this.timeoutMinutes = timeoutMinutes;
        initTimer();

    }

    private void initTimer() {
        // The delay is in milliseconds, so 5 minutes gives 5 * 60 * 1000 = 300000.
        timer = new Timer(timeoutMinutes * 60 * 1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A timeout clears only the flag and keeps owner, so a later acquire replaces the
                // token and the old holder's release then fails the identity check.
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
        // The caller's stack trace becomes the cause shown in timeout and mismatch logs.
        return acquire(StackTraces.toStackString(new Exception()));
    }

    /**
     * Acquires Lock. If the lock was already set returns false else true
     *
     * @return true if successfull
     */
    public synchronized boolean acquire(String cause) {
        if (locked.compareAndSet(false, true)) {
            // A new Object per acquire gives each hold a distinct token that release compares by
            // identity.
            owner = new Object();
            this.cause = cause;

            restartTimer();
            return true;
        } else {
            return false;
        }
    }

    public Object getOwner() {
        return owner;
    }

    public synchronized boolean isLocked() {
        return locked.get();
    }

    private void restartTimer() {
        // Stopping first makes the full delay count from this acquire.
        if (timer.isRunning()) {
            timer.stop();
        }
        timer.start();
    }

    /**
     * Frees the Lock if the given owner holds it, otherwise logs an error.
     *
     * @param currentOwner
     */
    public synchronized  void release(Object currentOwner) {
        // If the timer already cleared the flag and no one reacquired, the token still matches,
        // but the compareAndSet fails and nothing changes.
        if (this.owner == currentOwner) {
            if (locked.compareAndSet(true, false)) {
                owner = null;
                cause = "reset";
                timer.stop();
            }
        } else {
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
