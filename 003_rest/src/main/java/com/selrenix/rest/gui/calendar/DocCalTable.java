package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.SunTimeCalculator;
import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.calendar.entries.ConflictEntry;
import com.selrenix.rest.calendar.entries.ContactEntry;
import com.selrenix.rest.gui.buttons.picker.ItemFeeder;
import com.selrenix.rest.gui.calendar.bubble.BubblePanel;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.RestDocument;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.calendar.EventHolder;
import com.selrenix.rest.mfdata.calendar.MfCalendarCollection;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.serialization.data.Document;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * The week calendar of a document: one stripe per calendar of the document, edited through a
 * DocCalEventListener.
 */
public class DocCalTable extends CalTable {

	public static final int STRIPE_HEIGHT = 120;

	private final ManagedDoc<RestDocument> doc;

	public DocCalTable(ManagedDoc<RestDocument> doc, ItemFeeder<Contact> attendeesFeeder) {
		this.doc = doc;
		initialize(doc, new Model(this, doc), new DocCalEventListener(doc), attendeesFeeder, new CalDropHandler());
		setHorizontal(true);
		// The legend's month labels name the shown range, so its title would only overlap them.
		getLegend().setPaintTitle(false);
		getLegend().setGeoLocation(SunTimeCalculator.DEFAULT_LOCATION.getLatitude(), SunTimeCalculator.DEFAULT_LOCATION.getLongitude());
	}

	@Override
	public Document getDocument() {
		return doc.getDocument();
	}

	/**
	 * Each bubble learns its conflicts when its stripe is refreshed.
	 */
	@Override
	protected BubblePanel createStripe(CalTable calTable, EventHolder calendarCollection) {
		return new BubblePanel(calTable, calendarCollection) {
			@Override
			public void onRefreshed() {
				getBubbles().forEach(bubble -> bubble.setConflicts(findConflicts(bubble.getEvent())));
			}
		};
	}

	/**
	 * An attendee of the event conflicts at the same time with their blocking times and with other
	 * events they attend that block time.
	 */
	List<ContactEntry> findConflicts(CalendarEvent event) {
		List<ContactEntry> conflicts = new ArrayList<>();
		if (event == null) {
			return conflicts;
		}
		long start = event.getStartIn(getTimeZone()), end = event.getEndIn(getTimeZone());
		for (Contact contact : event.getAttendees()) {
			List<CalendarSource> calendars = new ArrayList<>(doc.getDocument().calendars.calendars);
			calendars.add(contact.blockingTimes);
			for (CalendarSource calendar : calendars) {
				for (CalendarEvent other : calendar.getEvents(start, end, getTimeZone(), this)) {
					if (other != event && other.getStartIn(getTimeZone()) < end && other.getEndIn(getTimeZone()) > start
							&& (calendar == contact.blockingTimes || other.isOpaque() && other.getAttendees().contains(contact))) {
						conflicts.add(new ConflictEntry(event, contact, other));
					}
				}
			}
		}
		return conflicts;
	}

	/**
	 * Each calendar of the document stands in a collection of its own, kept while the calendar
	 * stays, so its stripe is kept too.
	 */
	static class Model extends CalTableModel {
		private final ManagedDoc<RestDocument> doc;
		private IdentityHashMap<CalendarSource, MfCalendarCollection> collections = new IdentityHashMap<>();

		Model(CalTable table, ManagedDoc<RestDocument> doc) {
			super(table);
			this.doc = doc;
		}

		private List<MfCalendarCollection> collections() {
			IdentityHashMap<CalendarSource, MfCalendarCollection> kept = new IdentityHashMap<>();
			List<MfCalendarCollection> result = new ArrayList<>();
			for (CalendarSource calendar : doc.getDocument().calendars.calendars) {
				MfCalendarCollection collection = collections.containsKey(calendar) ? collections.get(calendar) : new MfCalendarCollection(calendar);
				kept.put(calendar, collection);
				result.add(collection);
			}
			collections = kept;
			return result;
		}

		@Override
		public int getCollectionCount() {
			return collections().size();
		}

		@Override
		public int getCollectionRowCount(int collectionIndex) {
			return STRIPE_HEIGHT;
		}

		@Override
		public EventHolder getCollection(int index) {
			return collections().get(index);
		}

		@Override
		public boolean isCollapsibleCalendar(CalendarSource cal) {
			return false;
		}

		@Override
		public boolean isCalendarShown(CalendarSource cal) {
			return true;
		}
	}
}
