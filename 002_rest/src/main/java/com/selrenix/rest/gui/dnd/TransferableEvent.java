/*
 * Wraps a drag-and-drop Transferable as a calendar event, so a dragged event can be drawn and
 * moved before it is dropped. The constructor copies times, whole-day flag, titles, description,
 * colour, the source event, source component and mouse offset out of the EVENT_COPY_FLAVOR
 * payload. If that flavor is missing or reading fails, the error is swallowed and the fields keep
 * their defaults: zero times, null text. After that, setStart shifts the copy, and the time-zone
 * getters adjust whole-day events.
 */
package com.selrenix.rest.gui.dnd;

import com.selrenix.rest.calendar.EventTransferable;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.tools.DateUtils2;

import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JComponent;

public class TransferableEvent implements CalendarEvent {

	private Transferable transferable;
	private long start;
	private long end;
	private boolean entireDay;
	private Color background;
	private String title;
	private String titleWithContactName;
	private boolean draggable;
	private String descr;
	private String lastPossibility;
	private CalendarEvent event;
	/**
	 * Mouse offset taken from the payload; it stays at (0,0) when no payload was read.
	 */
	public Point location = new Point();
	private JComponent component;
	
	public TransferableEvent(Transferable transferable) {
		this.transferable = transferable;
		try {
			if (transferable.isDataFlavorSupported(EventTransferable.EVENT_COPY_FLAVOR)) {
				EventTransferable transferData = (EventTransferable) transferable.getTransferData(EventTransferable.EVENT_COPY_FLAVOR);
				this.start = transferData.event.getStart();
				this.end = transferData.event.getEnd();
				this.entireDay = transferData.event.isEntireDay();
				this.title = transferData.event.getTitle();
				this.titleWithContactName = transferData.event.getDisplayTitle();
				this.draggable = transferData.showContactName;
				this.descr = transferData.event.getDescription();
				this.background = transferData.event.getBackground();
				this.event = transferData.event;
				this.component = transferData.sourceComponent;
				location.setLocation(transferData.mouseOffset);
				
			}
		} catch (UnsupportedFlavorException | IOException ex) {}
		// Runs even when no payload was read, so getLabel never returns null; it returns a random
		// long as text.
		this.lastPossibility = new Random().nextLong()+"";
	}
	
	@Override
	public long getStart() {
		return start;
	}

	// Moves the event to a new start, keeping its duration
	public void setStart(long newStart) {
		// Keeps the duration. For example, start 1000 and end 4600 give 3600, so setStart(9000)
		// sets end to 12600.
		long duration = this.end - this.start;
		this.start = newStart;
		this.end = newStart + duration;
	}

	@Override
	public long getEnd() {
		return end;
	}

	@Override
	public long getEndIn(TimeZone tz) {
		// Only whole-day events are passed through adjustToEntireDay with the given zone; timed
		// events return the raw end.
		if (entireDay) {
			return DateUtils2.adjustToEntireDay(end, DateUtils2.ENTIRE_DAY, tz);
		}
		return end;
	}
	
	@Override
	public long getStartIn(TimeZone tz) {
		if (entireDay) {
			return DateUtils2.adjustToEntireDay(start, DateUtils2.ENTIRE_DAY, tz);
		}
		return start;
	}
	
	@Override
	public boolean isEntireDay() {
		return entireDay;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDisplayTitle() {
		return titleWithContactName;
	}

	@Override
	public String getDescription() {
		return descr;
	}

	public CalendarEvent getEvent() {
		return event;
	}
	
	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public boolean isOpaque() {
		return false;
	}

	@Override
	public Set<Contact> getAttendees() {
		// Gives a new empty set on each call, so changes made by a caller are not kept.
		return new HashSet<Contact>(0);
	}

	@Override
	public MfCalendar getCalendar() {
		// No calendar is attached, so callers of getCalendar must handle null.
		return null;
	}

	@Override
	public String getLabel() {
		return lastPossibility;
	}

	@Override
	public Color getBackground() {
		return background;
	}

	@Override
	public Color getForeground() {
		return null;
	}

	public JComponent getComponent() {
		return component;
	}

	public boolean isSelected() {
		// Returns the payload's showContactName flag.
		return draggable;
	}

	@Override
	public boolean isDraggable() {
		return true;
	}

}
