package com.selrenix.rest.SClient.queue;

import com.selrenix.tools.helper.MFPropertyArrayList;
import com.selrenix.tools.helper.PropertyListener;

public class EntryQueue {

    public MFPropertyArrayList<DebugTimeEntry> entries = new MFPropertyArrayList<DebugTimeEntry>();

    /**
     * Registers a listener on entries rather than adding an entry, returning the list's result.
     */
    public boolean add(PropertyListener<DebugTimeEntry> p) {
        return entries.addListener(p);
    }

    public boolean remove(PropertyListener<DebugTimeEntry> p) {
        return entries.removeListener(p);
    }
}
