/*
 * Status-indicator field that runs each new text through an optional filter, caching whether
 * conversion succeeded and the failure message shown as the tooltip.
 */
package com.selrenix.rest.gui;

import com.selrenix.rest.gui.validation.AbstractFilter;
import com.selrenix.rest.gui.validation.FilterException;

public class ValidatingField extends FieldStatusIndicator {
	boolean valid = true;
	String errorMessage = null;
	AbstractFilter filter;
	
	public ValidatingField(AbstractFilter filter) {
		this.filter = filter;
	}
	
	@Override
	public void setText(String value) {
		super.setText(value);
		if(filter == null) {
			// Without a filter any text counts as valid.
			valid = true;
		} else {
			try {
				// Only whether this throws matters; the converted value is discarded.
				filter.convertBack(value);
				valid = true;
				errorMessage = null;
			} catch (FilterException e) {
				valid = false;
				errorMessage = e.getMessage();
			}
		}
	}
	
	@Override
	public boolean isValid() {
		return valid;
	}
	
	@Override
	public String getTooltip() {
		return errorMessage;
	}
}
