/*
 * Receives the new bounds whenever a long range changes.
 */
package com.selrenix.rest.gui.range;

public interface RangeListener {
    void onRangeChanged(long from, long to);
}
