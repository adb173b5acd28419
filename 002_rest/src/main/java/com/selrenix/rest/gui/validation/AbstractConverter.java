/*
 * Base for two-way converters between a model value F and a view value T: format turns F into T,
 * and parse turns T back into F or throws FilterException. Every default throws
 * UnsupportedOperationException, so subclasses override the methods they use.
 */
package com.selrenix.rest.gui.validation;

import com.selrenix.rest.gui.filter.FilterException;

public abstract class AbstractConverter<F, T> {

    boolean required = false;

    public AbstractConverter() {

    }

    /**
     * A null argument fails with NullPointerException when it is unboxed into the primitive field.
     */
    public AbstractConverter(Boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Null means valid. The parsed value is discarded, and an UnsupportedOperationException from a
     * parse that was not overridden is not caught.
     */
    public String validate(T t) {
        try {
            parse(t);
            return null;
        } catch (FilterException ex) {
            return ex.getMessage();
        }
    }

    public T format(F f) throws FilterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public F parse(T t) throws FilterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Class<?> getModelType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Class<?> getViewType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
