/*
 * Gives an item's primary and secondary event sources and its serialization document.
 */
package com.selrenix.rest.gui.calendar2;

import com.selrenix.rest.event.EventSource;
import com.selrenix.serialization.data.Document;

public interface ItemSource {

	public EventSource getPrimary();

	public EventSource getSecondary();

	public Document getDocument();

}
