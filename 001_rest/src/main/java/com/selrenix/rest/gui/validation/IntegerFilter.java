/*
 * Converts between an Integer and its decimal text form.
 */
package com.selrenix.rest.gui.validation;

public class IntegerFilter extends AbstractFilter<Integer, String> {

    public IntegerFilter() {
    }

    @Override
    public String convert(Integer in) {
	// Null becomes the empty string, which convertBack then rejects because Integer.valueOf cannot
	// parse it.
	return in == null ? "" : in + "";
    }

    @Override
    public Integer convertBack(String in) throws FilterException {
	try {
	    return Integer.valueOf(in);
	} catch (Exception ex) {
	    throw new FilterException(this, "Cant Cast to Integer");
	}
    }

    @Override
    public Class<?> getInputType() {
	return Integer.class;
    }

    @Override
    public Class<?> getOutputType() {
	return String.class;
    }
}
