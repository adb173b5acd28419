/*
 * Normalises an email address after StringFilter's empty and required checks, then rejects it if
 * it is empty or lacks "@" or ".".
 */
package com.selrenix.rest.gui.validation;

import com.selrenix.rest.i18n.Messages;

public class EmailFilter extends StringFilter {

    public EmailFilter() {
	super();
    }

    public EmailFilter(Boolean required) {
	super(required);
    }

    @Override
    public String convertBack(String in) throws FilterException {
	in = super.convertBack(in).trim().toLowerCase();
	if (in == null || in.isEmpty()) {
	    throw new EmptyFieldException(this, Messages.translate("FilterDasFeldDarfNichtLeerSein")); 
	}
	if (!in.contains("@")) {
	    throw new MissingSymbolException(this, Messages.translate("_FilterEsMussEinXEnthaltenSein", "@"), "@");
	}
	if (!in.contains(".")) {
	    throw new FilterException(this, Messages.translate("FilterUngueltigeEmail"));
	}
	return in;
    }
}
