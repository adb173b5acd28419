/*
 * Holds a public list of request timings and passes listener registration and removal through to
 * that list, returning the list's own boolean result for each call.
 */
package com.selrenix.rest.SClient.queue;

import com.selrenix.rest.SClient.timing.RequestTimings;
import com.selrenix.tools.helper.MFPropertyArrayList;
import com.selrenix.tools.helper.PropertyListener;

public class EntryQueue {

    public MFPropertyArrayList<RequestTimings> entries = new MFPropertyArrayList<RequestTimings>();

    public boolean add(PropertyListener<RequestTimings> p) {
        return entries.addListener(p);
    }

    public boolean remove(PropertyListener<RequestTimings> p) {
        return entries.removeListener(p);
    }
}
