/*
 * Wraps an MFPropertyArrayList of RequestTimings and forwards listener registration and removal to
 * it, returning its boolean result.
 */
package com.selrenix.rest.SClient.timing;

import com.selrenix.tools.helper.MFListPropertyListener;
import com.selrenix.tools.helper.MFPropertyArrayList;

public class RequestTimingsList {

    public MFPropertyArrayList<RequestTimings> timings = new MFPropertyArrayList<>();

    public boolean addListener(MFListPropertyListener<RequestTimings> listener) {
        return timings.addMFListPropertyListener(listener);
    }

    public boolean removeListener(MFListPropertyListener<RequestTimings> listener) {
        return timings.removeMFListPropertyListener(listener);
    }
}
