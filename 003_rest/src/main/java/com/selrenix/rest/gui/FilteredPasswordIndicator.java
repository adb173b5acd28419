/*
 * Accepts a password exactly when the filter's reverse conversion of it throws no FilterException,
 * and keeps that exception's message for getMessage.
 */
package com.selrenix.rest.gui;

import com.selrenix.rest.gui.filter.Filter;
import com.selrenix.rest.gui.filter.FilterException;

public class FilteredPasswordIndicator extends AbstractPasswordIndicator {

	boolean valid = true;
	String errorMessage = null;

	Filter filter;

	public FilteredPasswordIndicator(Filter argFilt) {
		this.filter = argFilt;
	}

	@Override
	public void setPassword(String text) {
		// Listeners are notified inside this call, before valid and errorMessage change, so during
		// notification they still see the previous result.
		super.setPassword(text);
		// With no filter every password is acceptable, and errorMessage keeps whatever it held
		// before.
		if (filter == null) {
			valid = true;
			return;
		}
		try {
			// The converted value is discarded; only whether the call throws matters.
			filter.convertReverse(text);
			valid = true;
			errorMessage = null;
		} catch (final FilterException ex) {
			valid = false;
			errorMessage = ex.getMessage();

		}
	}

	@Override
	public boolean isAcceptable() {
		return valid;
	}

	@Override
	public String getMessage() {
		return errorMessage;
	}

}
