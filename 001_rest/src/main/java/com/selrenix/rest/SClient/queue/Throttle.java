package com.selrenix.rest.SClient.queue;

/**
 * Fields are protected so subclasses can track lastTime and paused state.
 */
public class Throttle {

    protected long lastTime;
    protected boolean paused = false;

    // No-op in this base class.
    public void update(long minTime, long count) {

    }
}
