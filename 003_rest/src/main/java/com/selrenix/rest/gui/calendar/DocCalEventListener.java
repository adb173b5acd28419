/*
 * Each handler builds a DeepCopier change set from deep copies, so the events and calendars the
 * views hold are never modified here, and submits it as one BlockAction on the document. Simple
 * field edits only update the event. Moves, creations and deletions also register a copy of each
 * calendar whose event list changes. Events and calendars are matched by id rather than by
 * identity. Only MfEvents in MfCalendars that are not HolidayCalendars are changed; anything else
 * is ignored.
 */
package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.calendar.HolidayCalendar;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.serialization.DeepCopier;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Data;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Turns the edits of the week and month views and of the event inspector into undoable actions on
 * their document: a changed event is written back as a copy, and an event that is added, moved to
 * another calendar or deleted also updates the calendars that list it.
 */
public class DocCalEventListener implements CalEventListener {
	private final ManagedDoc managedDoc;

	public DocCalEventListener(ManagedDoc managedDoc) {
		this.managedDoc = managedDoc;
	}

	/**
	 * The description key gets the event title as its argument, and the whole change set becomes a
	 * single undo step.
	 */
	private void submit(DeepCopier changes, String title) {
		managedDoc.submitAction(new BlockAction(new ActionDescr("_TerminXAendern", title), changes));
	}

	private static MfEvent copyOf(CalendarEvent event) {
		return (MfEvent) Serializer.deepCopy(event);
	}

	private void update(MfEvent changed) {
		DeepCopier changes = new DeepCopier();
		changes.addUpdate(changed);
		submit(changes, changed.getTitle());
	}

	public void onEventTitleChanged(CalendarEvent e, String newTitle) {
		MfEvent changed = copyOf(e);
		changed.title = newTitle;
		update(changed);
	}

	public void onEventTextChanged(CalendarEvent e, String newText) {
		MfEvent changed = copyOf(e);
		changed.descr = newText;
		update(changed);
	}

	public void onEventContactsChanged(CalendarEvent event, Set<? extends Contact> contacts) {
		MfEvent changed = copyOf(event);
		changed.attendees = new HashSet<>(contacts);
		update(changed);
	}

	public void onEventFlagChanged(CalendarEvent event, boolean newFlag) {
		MfEvent changed = copyOf(event);
		changed.opaque = newFlag;
		update(changed);
	}

	/**
	 * A copy gets an id of its own; a null calendar (as the month view passes) keeps the event's.
	 */
	public void moveEvent(CalendarEvent event, long startDate, long endDate, boolean isEntireDay,
			CalendarSource oldCollection, CalendarSource newCollection, boolean copy) {
		// Any new source that is not an MfCalendar, including null, keeps the event's own calendar
		// as the target. For example, the month view passes null, so to == from, and without copy
		// this becomes a plain update.
		MfCalendar from = (MfCalendar) event.getCalendar();
		MfCalendar to = newCollection instanceof MfCalendar ? (MfCalendar) newCollection : from;
		if (!isCalendarEditable(to)) {
			return;
		}
		MfEvent moved = copyOf(event);
		moved.start = startDate;
		moved.end = endDate;
		moved.entireDay = isEntireDay;
		// Same calendar and no copy: only the times change, so no calendar list needs to be
		// touched.
		if (to == from && !copy) {
			update(moved);
			return;
		}
		DeepCopier changes = new DeepCopier();
		if (copy) {
			// The copy gets a fresh id, so it is added beside the original instead of replacing
			// it.
			moved.setId(Data.generateId());
			changes.addAdd(moved);
		} else {
			// A real move updates the event and drops it, matched by id, from the change set's
			// copy of the old calendar.
			changes.addUpdate(moved);
			((MfCalendar) changes.copy(from)).events.removeIf(e -> e.getId().equals(moved.getId()));
		}
		// The event points at the change set's copy of the target calendar, and that copy lists
		// it, so both sides of the link change in the same action.
		moved.calendar = (MfCalendar) changes.copy(to);
		moved.calendar.events.add(moved);
		submit(changes, moved.getTitle());
	}

	public void createEvent(String title, long startDate, long endDate, boolean isEntireDay,
			CalendarSource collection, boolean flagged, Set<Contact> contacts) {
		// Holiday calendars and sources that are not MfCalendars get no event; the call silently
		// does nothing.
		if (!isCalendarEditable(collection)) {
			return;
		}
		// The new event belongs to a copy of the calendar; that copy is submitted as an update
		// with the event added to its list.
		MfCalendar calendar = (MfCalendar) Serializer.deepCopy(collection);
		MfEvent created = new MfEvent(title, startDate, endDate, isEntireDay, calendar);
		created.opaque = flagged;
		created.attendees.addAll(contacts);
		calendar.events.add(created);
		DeepCopier changes = new DeepCopier();
		changes.addAdd(created);
		changes.addUpdate(calendar);
		submit(changes, title);
	}

	/**
	 * The views and the inspector report deleted events here.
	 */
	public void onEventsChanged(Collection<? extends CalendarEvent> selection) {
		// All deletions from one selection go into one action. Events that fail isEventEditable
		// are skipped without notice.
		DeepCopier changes = new DeepCopier();
		String title = "";
		for (CalendarEvent event : selection) {
			if (isEventEditable(event)) {
				// Each event is removed by id from the change set's copy of its calendar; the last
				// editable event's title names the action.
				MfEvent deleted = (MfEvent) event;
				((MfCalendar) changes.copy(deleted.calendar)).events.removeIf(e -> e.getId().equals(deleted.getId()));
				changes.addDelete(deleted);
				title = deleted.getTitle();
			}
		}
		// If nothing was editable, nothing is submitted, so no empty undo step appears.
		if (!changes.getDeletes().isEmpty()) {
			submit(changes, title);
		}
	}

	public boolean isCalendarEditable(CalendarSource c) {
		// A HolidayCalendar is never editable, even though the instanceof check accepts any
		// MfCalendar.
		return c instanceof MfCalendar && !(c instanceof HolidayCalendar);
	}

	public boolean isEventEditable(CalendarEvent event) {
		return event instanceof MfEvent && isCalendarEditable(event.getCalendar());
	}
}
