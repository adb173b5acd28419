/*
 * Listener told when a from–to range changes, possibly open-ended.
 */
package com.selrenix.rest.SClient.Adapter;

public interface RangeListener {
    void onRangeChanged(long from, long to, boolean isOpenEnded);
}
