package com.selrenix.rest.gui.calendar;

import com.selrenix.common.swing.BasePanel;
import com.selrenix.common.swing.calendar.CalendarSupport;
import com.selrenix.rest.CalendarRangeListener;
import com.selrenix.rest.event.CalendarQueryContext;
import com.selrenix.rest.gui.calendar.listener.CalendarListener;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.gui.calendar.mouse.CalendarView;
import com.selrenix.rest.mfdata.calendar.Event;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.tools.GMTUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class CalendarPanel extends BasePanel implements
		CalendarListener, CalendarRangeListener,
        CalendarSupport, TimeModel, CalendarQueryContext {

    ArrayList<CalendarView> calendarViews = new ArrayList<>();
    private ArrayList<ListSelectionListener> selectionListeners = new ArrayList<>();

    public boolean isNarrow() {
        return getRowHeight() < 40;
    }

    @Override
    public void setStartTime(long time) {
        setRange(time, windowMinutes);
    }

    /// time
    @Override
    public void setRange(long time, long end) {
        setEndMillis(end);
        setStartMillis(time);
        refresh();
    }

    @Override
    public CalendarQueryContext.ZeroDurationStrategy getZeroDurationStrategy() {
        return CalendarQueryContext.ZeroDurationStrategy.DISPLAY_FOR_CALENDAR;
    }

    @Override
    public void calendarChanged() {}

    private long currentMillis = System.currentTimeMillis();

    private      long     windowMinutes        = 7 * 24 * 60; // one week
    private      TimeZone timeZone             = TimeZone.getDefault();

    // Steps by d slots when already at a slot boundary, then snaps to the start of the slot
    public void rollTime(int d) {
        // The calendar is shared, so its time zone is set again on every call before any fields
        // are read.
        Calendar calendar = SharedCalendar.calendar;
        calendar.setTimeZone(timeZone);
        calendar.setTimeInMillis(currentMillis);
        // The long literal makes the product long: a 365-day slot is 31,536,000,000 ms, which is
        // beyond int range.
        long slot = getSlotMinutes() * 60 * 1000l;
        // Only four slot lengths move the time: 1 day, 7 days, 32 days (month stepping) and 365
        // days (year stepping). Any other slot leaves the fields unchanged.
        if (slot == 86400000L) {
            // Steps by d only when already on a boundary. Otherwise this call just snaps back to
            // the start of the current slot.
            if (calendar.get(Calendar.HOUR_OF_DAY) == 0) {
                calendar.add(Calendar.DATE, d);
            }
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        } else if (slot == 604800000L) {
            if (calendar.get(Calendar.DAY_OF_WEEK) == calendar.getFirstDayOfWeek()) {
                calendar.add(Calendar.WEEK_OF_YEAR, d);
            }
            calendar.set(Calendar.DAY_OF_WEEK,
                    calendar.getFirstDayOfWeek());
        } else if (slot == 2764800000L) {
            if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                calendar.add(Calendar.MONTH, d);
            }
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else if (slot == 31536000000L) {
            if (calendar.get(Calendar.DAY_OF_YEAR) == 1) {
                calendar.add(Calendar.YEAR, d);
            }
            calendar.set(Calendar.DAY_OF_YEAR, 1);
        }

        currentMillis = GMTUtil.from(calendar.getTimeInMillis(), timeZone);
        notifyChanged();
    }



    public void shiftBack() {
        setStartMillis(System.currentTimeMillis() - getSlotMinutes() * 60 * 1000l / 2);
    }

    @Override
    public long getEnd() {
        return computeEnd();
    }
    
    public long computeEnd(){
        // Ends half a slot after the current time. With a one-day slot that is 43,200,000 ms, or
        // 12 hours.
        return currentMillis + getSlotMinutes() * 60 * 1000l / 2;
    }

    public long getSlotMillis() {
        return getSlotMinutes() * 60 * 1000l;
    }

    /// selection listener
    public void fireSelectionChanged() {
        // Indices of -1 report a change without naming any row range.
        ListSelectionEvent event = new ListSelectionEvent(this, -1, -1, false);
        for (ListSelectionListener l : selectionListeners) {
            l.valueChanged(event);
        }
    }

    public CalendarSettings getSettings() {
        return settings;
    }

    public void setSettings(CalendarSettings settings) {
        this.settings = settings;
    }

    public CalendarEventCell findCell(Event event) {
        for (CalendarView calendarView : calendarViews) {
            for (CalendarEventCell cell : calendarView.getCells()) {
                // Matches by identity, not equals(), so an equal but distinct Event is not found.
                if (cell.getEvent() == event) {
                    return cell;
                }
            }
        }
        return null;
    }

    public CalendarEventCell findCellById(String id) {
        for (CalendarView calendarView : calendarViews) {
            for (CalendarEventCell cell : calendarView.getCells()) {
                // Only MfEvent cells have ids. The id match ignores case, and the first match
                // across all views wins.
                if (cell.getEvent() instanceof MfEvent) {
                    if (((MfEvent) cell.getEvent()).getId().equalsIgnoreCase(id)) {
                        return cell;
                    }
                }
            }
        }
        return null;
    }
}
