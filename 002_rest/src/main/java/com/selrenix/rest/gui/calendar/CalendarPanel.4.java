package com.selrenix.rest.gui.calendar;

import com.selrenix.common.swing.BasePanel;
import com.selrenix.common.swing.calendar.CalendarSupport;
import com.selrenix.rest.event.CalendarQueryContext;
import com.selrenix.rest.gui.calendar.listener.CalendarListener;
import com.selrenix.rest.gui.calendar.view.CalendarView;
import com.selrenix.rest.mfdata.calendar.CalendarCollection;
import com.selrenix.rest.mfdata.calendar.Event;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.swing.event.ListSelectionListener;

public abstract class CalendarPanel extends BasePanel implements CalendarListener, com.selrenix.rest.CalendarListener, CalendarSupport, TimeModel, CalendarQueryContext {
	private long				lastUpdate			= System.currentTimeMillis();
	// one week in minutes
	private long				windowMinutes		= 10080L;
	/**
     * The views of this panel; the cursor of the panel is passed on to them.
     */
    ArrayList<CalendarView> views = new ArrayList <CalendarView> ();
    /**
     * The display in this panel
     */
    protected CalendarDisplay          calendarView;
	private List<Event>			events			= new ArrayList<Event> ();
	private ArrayList<ListSelectionListener>	selectionListeners	= new ArrayList<ListSelectionListener> ();
	private ArrayList<EventOverlay>	overlays	= new ArrayList<EventOverlay> ();
	private boolean				busy				= false;
	
	public void setBusy (boolean busy) {
		this.busy = busy;
		applyCursor (getActiveCursor ());
	}
	
    /**
     * Applies the given cursor to this panel and all its views.
     * 
     * @param cursor
     *            cursor
     */
    public void applyCursor (Cursor cursor) {
        setCursor (cursor);
        // Each view carries its own cursor, so the busy cursor must be pushed to every view.
        for (CalendarView view : views)
            view.setCursor (cursor);
    }
	
    protected CalendarView createView (CalendarPanel parent, CalendarCollection events) {
        return new CalendarView (parent, events);
    }
    
	@Override
	public Cursor getActiveCursor () {
		if (busy) return Cursor.getPredefinedCursor (Cursor.HAND_CURSOR);
		return super.getActiveCursor ();
	}
	
	public boolean isBusy () {
		return busy;
	}
	
    public CalendarDisplay getCalendarView () {
        return calendarView;
    }

	public boolean containsEvent (Event ev) {
		// This matches by identity, while removeEvent goes by equals.
		for (Event e : events)
			if (e == ev) return true;
		return false;
	}
	
	public boolean isEmpty () {
		return events.isEmpty ();
	}
	
	public void setEvents (Collection<Event> events) {
		this.events.clear ();
		this.events.addAll (events);
		notifyChanged ();
	}
	
	public void addEvent (Event event) {
		events.add (event);
		notifyChanged ();
	}
	
	public void removeEvent (Event event) {
		events.remove (event);
		notifyChanged ();
	}
	
	public void clearEvents () {
		events.clear ();
		notifyChanged ();
	}
	
	public List<Event> getEvents () {
		// This returns a copy, so callers cannot change the panel's list or skip notifyChanged.
		return new ArrayList<Event>(events);
	}
	
	public void addSelectionListener (ListSelectionListener listener) {
		selectionListeners.add (listener);
	}
	
	public void addOverlay (EventOverlay overlay) {
		overlays.add (overlay);
	}
	
	public void setOverlayRange (int from, int to) {
		for (EventOverlay os : overlays)
			os.setRange (from, to);
	}
	
	public long getLastUpdate () {
		return lastUpdate;
	}
	
	public void setLastUpdate (long lastUpdate) {
		// Setting the same value again fires no time notification.
		if (lastUpdate != this.lastUpdate) {
			this.lastUpdate = lastUpdate;
			notifyTimeChanged ();
		}
	}
	
	// the window covers the range with a margin of modulo on both sides
	public void setRange (long mindate, long maxdate, long modulo) {
		// The window is set before lastUpdate, so the time notification from setLastUpdate already
		// sees the new width. Times are in milliseconds and the division truncates: a one-day
		// range with a one-hour modulo gives (86,400,000 + 7,200,000) / 60000 = 1560 minutes.
		setWindowMinutes ((maxdate - mindate + 2 * modulo) / 60000);
		setLastUpdate (mindate - modulo);
	}
	
	public long getRangeEnd () {
		return toMillis (getAvailableSize ()) + 1L;
	}
	
	public int getAvailableSize () {
		if (isVertical ())
			return getWidth () - getMargins ().getRightInset () - getBorderSize ();
		else
			return getHeight () - getMargins ().getBottomInset () - getBorderSize ();
	}
	
	public long getWindowMinutes () {
		return windowMinutes;
	}
	
	public double getMinutesPerPixel () {
		// With 10080 minutes over 1008 pixels this gives 10 minutes per pixel, which is 6 pixels
		// per hour and 144 per day. A size of zero gives Infinity here and 0 in the two methods
		// below, not an exception.
		return windowMinutes / (double) getAvailableSize ();
	}
	
	public double getPixelsPerHour () {
		return (1 / (windowMinutes / (double) getAvailableSize ())) * 60d;
	}
	
	public double getPixelsPerDay () {
		return (1 / (windowMinutes / (double) getAvailableSize ())) * 60d * 24d;
	}
	
}
