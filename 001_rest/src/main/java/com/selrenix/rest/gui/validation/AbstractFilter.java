/*
 * Base for two-way filters, where convert turns an F into a T and convertBack parses a T back into
 * an F, throwing FilterException when the value is rejected.
 */
package com.selrenix.rest.gui.validation;

public abstract class AbstractFilter<F, T> {

    boolean required = false;

    public AbstractFilter() {

    }

    public AbstractFilter(Boolean required) {
	this.required = required;
    }

    public boolean isRequired() {
	return required;
    }

    /**
     * Calls convertBack only for its exception, returning null when the value passes and otherwise
     * the exception message.
     */
    public String validate(T value) {
	try {
	    convertBack(value);
	    return null;
	} catch (FilterException ex) {
	    return ex.getMessage();
	}
    }

    public T convert(F value) throws FilterException {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public F convertBack(T value) throws FilterException {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public Class<?> getInputType() {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public Class<?> getOutputType() {
	throw new UnsupportedOperationException("Not supported yet.");
    }
}
