/*
 * Adds a length bound of 5 to 100 trimmed characters on top of StringFilter's checks.
 */
package com.selrenix.rest.gui.validation;

import com.selrenix.rest.i18n.Messages;

public class LengthFilter extends StringFilter {

    public LengthFilter() {
	super();
    }

    public LengthFilter(Boolean required) {
	super(required);
    }

    @Override
    public String convertBack(String in) throws FilterException {
	in = super.convertBack(in);
	// Null reaches here only when the input was null or empty and the filter is not required, and
	// it is returned unchecked.
	if (in != null) {
	    in = in.trim();
	    // Length is measured after trimming, so "  abcd  " counts as 4 and is too short.
	    if (in.length() < 5) {
		throw new TooShortException(this, Messages.translate("_FilterMindestensXZeichenEingeben", Integer.valueOf(5)));
	    }
	    if (in.length() > 100) {
		throw new TooLongException(this, Messages.translate("_FilterMaximalXZeichenEingeben", Integer.valueOf(100)));
	    }
	}
	return in;
    }
}
