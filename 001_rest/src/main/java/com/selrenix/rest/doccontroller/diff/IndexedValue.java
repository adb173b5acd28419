/*
 * Pairs a value with an index and exposes both through Slot; Slot's setter replaces only the
 * value, while the index set at construction is returned unchanged.
 */
package com.selrenix.rest.doccontroller.diff;

public class IndexedValue implements Slot {
    public Object value ;
    public int index  ;

    public IndexedValue(Object value, int index) {
        this.value = value;
        this.index  = index ;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setValue(Object value) {
        this.value=value;
    }
}
