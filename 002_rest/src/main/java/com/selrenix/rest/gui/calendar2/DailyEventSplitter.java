/*
 * Wraps a calendar event, or stands in for one when none is given, and cuts it into per-day
 * CalendarEventCell pieces within the grid's visible range. splitIntoDays reads the grid's time
 * zone and range. It takes start and end from the wrapped event, or, once an anchor is set, from
 * the splitter's own start/end fields, converted from MUTC when utc is on. It then copies the
 * splitter's selection and flag fields onto every cell. The constructor splits only once, so after
 * changing the anchor, times or flags a caller must call splitIntoDays again. The CalendarEvent
 * getters delegate to the wrapped event and fall back to own fields or empty values while it is
 * null.
 */
package com.selrenix.rest.gui.calendar2;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.gui.calendar.Anchor;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.tools.TimeUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class DailyEventSplitter implements com.selrenix.rest.mfdata.calendar.CalendarEvent
{
	private CalendarEvent	event;	
	/**
	 * Cleared and refilled by every splitIntoDays call, with at most one cell per qualifying day,
	 * in day order.
	 */
	public List<CalendarEventCell>	cells			= new ArrayList();

	// used in place of the wrapped event while it is null
	CalendarSource				calendar		= null;
	/**
	 * Epoch millis used instead of the wrapped event's times when it is null or an anchor is set;
	 * 0 means unset.
	 */
	long		start = 0;
	long		end   = 0;
	/**
	 * When true, start and end are read as MUTC and converted to the grid's zone before splitting.
	 */
	boolean	utc      = false;

	private Anchor				anchor		= Anchor.NONE;
	private CalendarGrid			grid;
	private boolean				selected	= false;
	private boolean				continuesAfter = false;
	private boolean				focused	              = false;

	public DailyEventSplitter(CalendarEvent event,  CalendarGrid grid)
	{ 
		this.event = event;
		this.grid = grid;
		splitIntoDays();
	}

	/**
	 * 	Rebuilds the per-day cells of this event within the visible range.
	 */
	public void splitIntoDays()
	{
		cells.clear();
		// With neither an anchor nor an event there are no times to split, so cells stays empty.
		if(getAnchor() == Anchor.NONE && event == null){return;}
		TimeZone zone          = grid.timeZoneSource.getTimeZone();
		Calendar currentDate   = Calendar.getInstance(zone);
		currentDate.setTimeInMillis(grid.getBaseTimeInMillis());

		long startOfSegment;
		long rangeStart         = grid.getBaseTimeInMillis();
		long rangeEnd           = grid.getEndTimeInMillis();
		long eventStart;
		long eventEnd;

		// A set anchor makes the splitter's own start/end win even when an event is wrapped.
		if(getAnchor() != Anchor.NONE)
		{
			if(isUtc())
			{
				eventStart = TimeUtils.convertZone(getStartMillis(), TimeUtils.MUTC, zone);
				eventEnd   = TimeUtils.convertZone(getEndMillis(), TimeUtils.MUTC, zone);
			}
			else
			{
				eventStart = getStartMillis();
				eventEnd   = getEndMillis();
			}
		}
		else
		{
			eventStart = getStartIn(zone);
			eventEnd = getEndIn(zone);
		}
		
		currentDate.setTimeInMillis(eventStart);
		// Walking begins at local midnight of the event's first day, so each endOfDayInMillis
		// below falls on a midnight boundary.
		TimeUtils.truncateToDay(currentDate);
		startOfSegment = eventStart;
		// Clamp the segment start to the visible range
		if (startOfSegment < rangeStart)
		{
			startOfSegment = rangeStart;
		}

		boolean continuesPastDay = false;

		while (currentDate.getTimeInMillis() < rangeEnd)
		{
			// A cell is made only for days whose grid column for their weekday is 6; other days
			// are passed over without moving startOfSegment.
			if(grid.getColumn(currentDate.get(Calendar.DAY_OF_WEEK)) ==6)
			{
				// Days before the visible range get no cell; startOfSegment was already clamped to
				// rangeStart for them.
				if(currentDate.getTimeInMillis() >= rangeStart && currentDate.getTimeInMillis() <= rangeEnd)
				{
					// Adding a calendar day rather than a fixed 24 hours keeps the next midnight
					// right on 23- or 25-hour daylight-saving days.
					currentDate.add(Calendar.DATE, 1);
					long endOfDayInMillis = currentDate.getTimeInMillis();
					currentDate.add(Calendar.DATE, -1);
					// Example: an event from 10:00 Monday to 14:00 Wednesday, with every day
					// qualifying, gives the cells Monday 10:00 to Tuesday 00:00, Tuesday 00:00 to
					// Wednesday 00:00, and Wednesday 00:00 to 14:00. Only the first of these is
					// not flagged as clipped at its start.
					continuesPastDay = eventEnd > endOfDayInMillis;
					CalendarEventCell cell = new CalendarEventCell(event, eventStart < startOfSegment, (eventEnd > endOfDayInMillis) , zone);	// clipped at start / continues past this day
					cell.setSyncError(calendar);
					cell.setSelectedState(selected);
					cell.setDragged(focused);
					cell.setHovered(continuesAfter);
					cell.setStartTime(start);
					cell.setEndTime(end);
					cell.setRoundToDay(utc);
					cell.setSavedStart(startOfSegment);
					if(continuesPastDay)
					{
						cell.setSavedEnd(endOfDayInMillis );
					}
					else
					{
						cell.setSavedEnd(eventEnd);// this is the ending in the last day
					}
					cells.add(cell);
					if(!continuesPastDay)
					{
						// The event ends within this day, so no later day needs a cell.
						break;
					}
					// The next segment starts at this midnight, which also flags the next cell as
					// clipped at its start.
					startOfSegment = endOfDayInMillis;
				}
			}
			currentDate.add(Calendar.DATE, 1);
		}	
	}
	
	public CalendarEvent getEvent(){return event;}

	@Override
	public long getStart()
	{
		if(event == null){return start;}
		return event.getStart();
	}

	@Override
	public long getEnd()
	{
		if(event == null){return end;}
		return event.getEnd();
	}
	
	@Override
	public long getEndIn(TimeZone zone){return event.getEndIn(zone);}

	@Override
	public long getStartIn(TimeZone zone){return event.getStartIn(zone);}
	
	@Override
	public boolean isEntireDay()
	{
		if(event == null){return false;}
		return event.isEntireDay();
	}
	
	@Override
	public boolean isOpaque() {
		if(event == null){return false;}
			return (event.isOpaque());
	}
	
	@Override
	public Set<Contact> getAttendees() {
		if(event == null){return new HashSet(0);}
		return event.getAttendees();
	}

	@Override
	public String getTitle() {
		if(event == null){return "";}
		return event.getTitle();
	}

	@Override
	public String getDisplayTitle() {
		if(event == null){return "";}
		return event.getDisplayTitle();
	}

	@Override
	public String getDescription() {
		if(event == null){return "";}
		return event.getDescription();
	}

	@Override
	public String getLabel() {
		if(event == null){return "";}
		return event.getLabel();
	}

	@Override
	public CalendarSource getCalendar(){
		if(event == null) return null;
		return event.getCalendar();
	}

	@Override
	public Color getBackground() {
		// With no event the colour comes from the calendar given to setSelectedCalendar, which
		// must be set first.
		if(event == null){return calendar.getColor();}
		return event.getBackground();
	}

	@Override
	public Color getForeground() {
		if(event == null){return null;}
		return event.getForeground();
	}
	
	public Anchor getAnchor() {return anchor;}
	public void setAnchor(Anchor anchor) 
	{
		this.anchor = anchor;
	}

	
	public long getEndMillis()
	{
		return end;
	}

	public long getStartMillis() 
	{
		return start;
	}

	public boolean isUtc() 
	{
		return utc;
	}

	public void setUtc(boolean utc)
	{
		this.utc = utc;
	}
	/**
	 * For an entire-day event a non-zero start must be midnight in MUTC.
	 */
	public void setStart(long start) 
	{
		// isEntireDay is false without an event, so this check applies only to a wrapped
		// entire-day event; 0 always passes as unset.
		if(start != 0 && isEntireDay() && !  TimeUtils.isMidnight(TimeUtils.hourOf(start, TimeUtils.MUTC)))
		{
			throw new IllegalArgumentException("Time to set must be MUTC");			
		}
		this.start = start;
	}

	/**
	 * For an entire-day event a non-zero end must be midnight in MUTC.
	 */
	public void setEnd(long end) 
	{
		// Same rule as setStart: the check runs only for a wrapped entire-day event, and 0 always
		// passes.
		if(end != 0 && isEntireDay() && !  TimeUtils.isMidnight(TimeUtils.hourOf(end, TimeUtils.MUTC)))
		{
			throw new IllegalArgumentException("Time to set must be MUTC");			
		}		
		this.end = end;
	}

	public boolean isSelected()
	{
		return selected;
	}
	public void setSelectedCalendar(CalendarSource calendar)
	{
		this.calendar = calendar;
	}
	public CalendarSource getOwnCalendar()
	{
		return calendar;
	}
	/**
	 * Like the other flags, this reaches the cells only at the next splitIntoDays call.
	 */
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	public boolean isContinuesAfter() 
	{
		return continuesAfter;
	}
	public void setContinuesAfter(boolean continuesAfter) 
	{
		this.continuesAfter = continuesAfter;
	}
	public boolean isFocused() 
	{
		return focused;
	}
	public void setFocused(boolean focused) 
	{
		this.focused = focused;
	}
	@Override
	public boolean isEditable()
	{
		// Without a wrapped event the splitter is neither editable nor draggable.
		if(event == null ){return false;}
		return event.isEditable();
	}
	@Override
	public boolean isDraggable() 
	{
		if(event == null ){return false;}
		return event.isDraggable();
	}

}
