package com.selrenix.rest.doccontroller.collectionupdate;

/**
 * The Class SimpleValueHolder.
 *
 */
public class SimpleValueHolder implements ValueAccessor {

     // accessed directly
    public Object value;

    /** The index. */
    int index;

    /**
     * Instantiates a new simple value holder.
     *
     * @param value the value
     * @param index the index
     */
    public SimpleValueHolder(Object value, int index) {
        this.value = value;
        // The index has no setter, so only this constructor or code in the same package can change
        // it.
        this.index = index;
    }
    
    /**
     * Gets the value.
     *
     * @return the value
     */
    @Override
    public Object getValue() {
        return value;
    }

    /**
     * Gets the index.
     *
     * @return the index
     */
    @Override
    public int getIndex() {
        return index;
    }

    /**
     * Sets the value.
     *
     * @param val the new value
     */
    @Override
    public void setValue(Object val) {
        // This writes the same public field that callers may assign directly, so getValue reflects
        // either path.
        value = val;
    }

 
}
