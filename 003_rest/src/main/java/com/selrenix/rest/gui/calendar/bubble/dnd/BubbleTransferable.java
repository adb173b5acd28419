/*
 * Stands in for a dragged calendar event while the drop target shows it. If the transferable
 * offers the copy flavor, the constructor copies the event's times, all-day flag, titles,
 * description, colour, source event, source component and grab offset out of its
 * EventTransferable. Otherwise the fields keep their defaults. The drop target moves this copy
 * with shiftStart, which changes only its own fields, and reaches the real event through getEvent.
 */
package com.selrenix.rest.gui.calendar.bubble.dnd;

import com.selrenix.rest.calendar.EventTransferable;
import com.selrenix.rest.calendar.CalendarSource;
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

public class BubbleTransferable implements CalendarEvent {
	private long startTime;
	private long endTime;
	private boolean allDay;
	private String title;
	private String location2;
	private String calendarName;
	private Color color;
	private CalendarEvent sourceEvent;
	private boolean selected;
	private JComponent sourceComponent;
	private Transferable transferable;
	private String label;
	private String uid;
	
	public BubbleTransferable(Transferable transData) {
		this.transferable=transData;
		// Read failures are swallowed, leaving a copy with zero times, null texts and a zero
		// offset.
		try {
			if (this.transferable.isDataFlavorSupported(EventTransferable.EVENT_COPY_FLAVOR)) {
				EventTransferable cet=(EventTransferable) this.transferable
				.getTransferData(EventTransferable.EVENT_COPY_FLAVOR);
				this.startTime=cet.event.getStart();
				this.endTime=cet.event.getEnd();
				this.allDay=cet.event.isEntireDay();
				this.title=cet.event.getTitle();
				this.location2=cet.event.getDisplayTitle();
				this.selected=cet.showContactName;
				this.calendarName=cet.event.getDescription();
				this.color=cet.event.getBackground();
				this.sourceEvent=cet.event;
				this.sourceComponent=cet.sourceComponent;
				// The location field is set by its initializer before the constructor body runs,
				// so it already exists here.
				location.setLocation(cet.mouseOffset);
			}
		} catch (UnsupportedFlavorException e1) {
		} catch (IOException e1) {
		}
		
		// A random long turned into a string becomes the label, so each copy gets a fresh label
		// that may be negative, such as "-42".
		this.uid=new Random().nextLong()+"";
	}

	@Override
	public long getStart() {
		return startTime;
	}

	/**
	 * The duration is kept: with start 1000 and end 4600, shiftStart(2000) gives end 5600.
	 */
	public void shiftStart(long start) {
		long duration=endTime-startTime;
		this.startTime=start;
		this.endTime=start+duration;
	}

	@Override
	public long getEnd() {
		return endTime;
	}
	@Override
	public long getEndIn(TimeZone tz) {
		// All-day times are converted from DateUtils2.BASE_ZONE into tz, while timed events return
		// the stored instant unchanged.
		if (allDay) {
			return DateUtils2.convertTime(endTime, DateUtils2.BASE_ZONE, tz);
		} else return endTime;
	}
	@Override
	public long getStartIn(TimeZone tz) {
		if (allDay) {
			return DateUtils2.convertTime(startTime, DateUtils2.BASE_ZONE, tz);
		} else return startTime;
	}

	@Override
	public boolean isEntireDay() {
		return allDay;
	}
	@Override
	public String getTitle() {
		return title;
	}
	@Override
	public String getDisplayTitle() {
		return location2;
	}
	@Override
	public String getDescription() {
		return calendarName;
	}

	public CalendarEvent getEvent() {
		return sourceEvent;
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
		// Returns a new empty set on each call.
		return new HashSet<Contact>(0);
	}

	/**
	 * getCalendar therefore always returns null. The drop target reads the calendar from getEvent()
	 * instead.
	 */
	public MfCalendar getMfCalendar() {
		return null;
	}

	@Override
	public String getLabel() {
		return uid;
	}

	@Override
	public Color getBackground() {
		return color;
	}

	@Override
	public Color getForeground() {
		return null;
	}

	public JComponent getComponent() {
		return sourceComponent;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Grab offset copied from mouseOffset, which BubbleDropTargetListener takes as its drag
	 * offset.
	 */
	public Point location=new Point();

	@Override
	public boolean isDraggable() {
		return true;
	}

	@Override
	public CalendarSource getCalendar() {
		return getMfCalendar();
	}

}
