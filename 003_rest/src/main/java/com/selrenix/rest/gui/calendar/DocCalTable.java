package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.gui.buttons.picker.ItemFeeder;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.RestDocument;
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
	}

	@Override
	public Document getDocument() {
		return doc.getDocument();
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
