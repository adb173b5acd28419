/*
 * Identity filter for Boolean values: both directions return the argument unchanged, so validate
 * never reports an error.
 */
package com.selrenix.rest.gui.validation;

public class BooleanFilter extends AbstractFilter<Boolean, Boolean> {

    @Override
    public Boolean convert(Boolean in) {
	return in;
    }

    @Override
    public Boolean convertBack(Boolean in) {
	return in;
    }

    @Override
    public Class<?> getInputType() {
	return Boolean.class;
    }

    @Override
    public Class<?> getOutputType() {
	return Boolean.class;
    }
}
