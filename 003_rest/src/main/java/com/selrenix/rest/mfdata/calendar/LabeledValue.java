/*
 * Declares a value together with a short and an extended label.
 */
package com.selrenix.rest.mfdata.calendar;

public interface LabeledValue {
	public String getValue();
	public String getLabel();
	public String getExtendedLabel();
}
