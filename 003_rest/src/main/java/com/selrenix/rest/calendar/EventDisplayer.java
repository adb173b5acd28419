package com.selrenix.rest.calendar;

import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.serialization.data.Document;

import java.util.Optional;

public interface EventDisplayer {
	/** Zero Duration events have no explicit time within a day. For instance:
	 * an event of the type 'isEntireDay=false' and start==end==StartOfDay has no visible time. 
	 * @see ZeroDurationStrategy	 */
	public ZeroDurationStrategy getZeroDurationStrategy();
	
	public static enum ZeroDurationStrategy {
		/**for instance mark as 'isEntireDay' */
		AS_ENTIRE_DAY, 
		/** add some duration for displaying */
		DISPLAY_FOR_CALENDAR;
	}

	public Document getDocument();

	/**
	 * Defaults to no contact.
	 */
	public default Optional<? extends Contact> getContact() {
		return Optional.empty();
	}
	
	/**
	 * Defaults to editable.
	 */
	public default boolean isReadOnly() {
		return false;
	}
}
