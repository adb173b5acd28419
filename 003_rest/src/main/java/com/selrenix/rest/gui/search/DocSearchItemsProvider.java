/*
 * Gathers the document's contacts and the events of its MfCalendar sources, and tests each one
 * with match against the query. Every match is wrapped in a SearchableItemAction that calls select
 * when it is chosen. select switches the window's card view and selects the item there. Anything
 * that is not a Contact is treated as an MfEvent.
 */
package com.selrenix.rest.gui.search;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.gui.windows.RestWindow;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.RestDocument;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.search.SearchMatcher;
import com.selrenix.rest.search.SearchResult;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the contacts and the events of a window's document for its SearchField. Choosing one shows
 * it selected: a contact in the contacts view, an event in the week calendar.
 */
public class DocSearchItemsProvider implements SearchItemsProvider {
	private final RestWindow window;

	public DocSearchItemsProvider(RestWindow window) {
		this.window = window;
	}

	@Override
	public List<SearchableItemAction> find(String query) {
		RestDocument doc = (RestDocument) window.getDocController().getDocument();
		List<SearchMatcher> items = new ArrayList<>(doc.contacts);
		for (CalendarSource calendar : doc.calendars.calendars) {
			// Only MfCalendar sources contribute events; other CalendarSource kinds are skipped.
			if (calendar instanceof MfCalendar) {
				items.addAll(((MfCalendar) calendar).events);
			}
		}
		List<SearchableItemAction> actions = new ArrayList<>();
		for (SearchMatcher item : items) {
			SearchResult result = item.match(query, doc);
			if (result != SearchResult.NO_MATCH) {
				// The category label depends only on whether the item is a Contact; each match
				// keeps its own SearchResult.
				actions.add(new SearchableItemAction(doc, item, false, 0, Messages.get(item instanceof Contact ? "Kontakte" : "Kalender"), result, null) {
					@Override
					public void actionPerformed(ActionEvent e) {
						select(getItem());
					}
				});
			}
		}
		return actions;
	}

	public void select(SearchMatcher item) {
		if (item instanceof Contact) {
			window.showView(RestWindow.CONTACTS);
			window.contactsView.select((Contact) item);
		} else {
			// find only gathers contacts and MfCalendar events, so anything other than a Contact
			// here is an event.
			MfEvent event = (MfEvent) item;
			window.showView(RestWindow.WEEK);
			// This places the event in the middle of the screen. For example, if the view spans
			// 604,800,000 ms (7 days), the start date is set 302,400,000 ms (3.5 days) before the
			// event's start.
			window.weekView.setStartDate(event.start - window.weekView.getScreenDurationMillis() / 2);
			window.weekView.setSelectedEvents(List.of(event));
		}
	}
}
