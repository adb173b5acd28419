package com.selrenix.rest.mfdata;

import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.calendar.HC_DE;
import com.selrenix.rest.mfdata.calendar.HolidayCalendar;
import com.selrenix.rest.mfdata.calendar.HolidayCalendarOptions;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfCalendarCollection;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The program's document: its calendars (an MfCalendar, a HolidayCalendar, the
 * BlockingTimesCalendars of contacts) and its contacts.
 */
public class RestDocument extends Document {

	public MfCalendarCollection calendars = new MfCalendarCollection();
	public ArrayList<Contact> contacts = new ArrayList<>();

	/**
	 * A new document: one calendar of its own and the holidays of Berlin.
	 */
	public static RestDocument createNew() {
		RestDocument doc = new RestDocument();
		MfCalendar calendar = new MfCalendar();
		calendar.name = Messages.get("Kalender");
		HolidayCalendar holidays = new HolidayCalendar();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		holidays.options = new HolidayCalendarOptions(HC_DE.Berlin, year, year);
		holidays.name = HC_DE.Berlin.getExtendedLabel();
		doc.calendars.calendars.add(calendar);
		doc.calendars.calendars.add(holidays);
		return doc;
	}

	/**
	 * A contact that an action adds to the document joins its contacts.
	 */
	@Override
	public boolean add(Data data) {
		if (data instanceof Contact && contacts.stream().noneMatch(c -> c.getId().equals(data.getId()))) {
			contacts.add((Contact) data);
		}
		return super.add(data);
	}

	/**
	 * A contact that an action takes out of the document leaves its contacts, with its blocking times.
	 */
	@Override
	public void remove(Data data) {
		contacts.stream().filter(c -> c.getId().equals(data.getId())).forEach(c -> super.remove(c.blockingTimes));
		contacts.removeIf(c -> c.getId().equals(data.getId()));
		super.remove(data);
	}

	@Override
	public HashMap<String, Object> toMap(int version) {
		HashMap<String, Object> map = super.toMap(version);
		map.put("calendars", calendars);
		map.put("contacts", contacts);
		return map;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void fromMap(HashMap<String, Object> data, int version) {
		super.fromMap(data, version);
		calendars = (MfCalendarCollection) data.get("calendars");
		contacts = new ArrayList<>((java.util.List<Contact>) data.get("contacts"));
	}
}
