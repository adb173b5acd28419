/*
 * Base text filter: convert maps null to an empty string for display, and convertBack maps an
 * empty string back to null, rejecting it only when the filter is required.
 */
package com.selrenix.rest.gui.validation;

import com.selrenix.rest.i18n.Messages;

public class StringFilter extends AbstractFilter<String, String> {

    public StringFilter() {
	super();
    }

    public StringFilter(Boolean required) {
	super(required);
    }

    @Override
    public String convert(String in) throws FilterException {
	return in == null ? new String() : in;
    }

    @Override
    public String convertBack(String in) throws FilterException {
	// Only a zero-length string counts as empty here, so " " passes through unchanged.
	if (in != null && in.isEmpty()) {
	    in = null;
	}
	if (in == null && required) {
	    throw new EmptyFieldException(this, Messages.translate("FilterDasFeldDarfNichtLeerSein")); 
	}
	return in;
    }

    @Override
    public Class<?> getInputType() {
	return String.class;
    }

    @Override
    public Class<?> getOutputType() {
	return String.class;
    }
}
