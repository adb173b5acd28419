/*
 * Keeps protected sync state and a callback that receives server times.
 */
package com.selrenix.rest.SClient.timing;

public class ServerTimeSync {
    protected boolean synced = false;
    protected long lastServerTime;

    public void onServerTime(long responseRequestTime, long serverTime) {
    }
}
