package com.selrenix.rest.gui.calendar2;

import com.selrenix.rest.CalendarListener;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.event.CalendarQueryContext;
import com.selrenix.rest.gui.calendar.EventLayoutUtils;
import com.selrenix.rest.gui.calendarevent.TimeZoneSource;
import com.selrenix.rest.gui.calendar.month.layout.CalendarLayout;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.mfdata.calendar.Event;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.CalendarUtils;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import javax.swing.JComponent;

public class CalendarGrid extends JComponent implements CalendarListener, DocChangeListener {
    private Callback callback;
    public final TimeZoneSource timeZoneSource;
    private List<DailyEventSplitter> splitters = new ArrayList<DailyEventSplitter>();
    private DailyEventSplitter splitter;
    boolean dirty = false;
    private int rows = 5;
    private CalendarLayout layout;
    private boolean enabled = true;

    public CalendarLayout getCalendarLayout() {
        return layout;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public DailyEventSplitter getSplitter() {
        return splitter;
    }

    public boolean isGridEnabled() {
        return enabled;
    }

    public void setGridEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Moves the grid to the month of the given timestamp. The grid starts at the beginning of the
     * week that holds the first day of that month.
     */
    public void setDate(long timestamp, boolean useTransition) {
        Calendar calendar = CalendarUtils.createCalendar(timestamp, timeZoneSource.getTimeZone());
        calendar.set(Calendar.DAY_OF_MONTH, 1); // make it the first of the month
        CalendarUtils.normalize(calendar);
        // go back to the beginning of the week
        calendar.add(Calendar.DAY_OF_MONTH, -1 * weekdayOffset(calendar.get(Calendar.DAY_OF_WEEK)));
        // Work is skipped when the computed grid start is unchanged, so later calls for other days
        // of the same month neither reload events nor notify listeners.
        if (displayCalendar.getTimeInMillis() != calendar.getTimeInMillis()) {
            displayCalendar.setTimeInMillis(calendar.getTimeInMillis());
            CalendarUtils.normalize(displayCalendar);
            // Six weeks always hold a month: at most six leading days plus 31 days is 37, which
            // fits in 42.
            rows = 6;
            if (useTransition) {
                notifyDateChanged();
            }
            refreshEvents();
        }
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * Load the events
     */
    public void loadEvents() {
        final long end = getRangeEnd();
        // Splitters are cleared before the context check, so with no context the grid shows no
        // events instead of those from the previous range.
        splitters.clear();
        if (callback.getContext() == null) {
            return;
        }
        final TimeZone timeZone = timeZoneSource.getTimeZone();
        Collection<Event> finalEvents = callback.getContext().getEventsBetween(getRangeStart(),
                end, timeZone, new CalendarQueryContext() {
                    @Override
                    public ZeroDurationStrategy getZeroDurationStrategy() {
                        // Zero-duration events come back as whole-day events so they still take a
                        // cell in the month grid.
                        return ZeroDurationStrategy.AS_ENTIRE_DAY;
                    }

                    @Override
                    public Document getDoc() {
                        return callback.getDocument();
                    }
                });
        long start = getRangeStart();
        long endTime = getRangeEnd();
        int row = 0;
        Iterator<Event> iterator = finalEvents.iterator();
        // Counting up to size calls next() exactly once per returned event.
        while (row < finalEvents.size()) {
            Event event = iterator.next();
            long evStart = event.getStartIfEntireDay(timeZone);
            long evEnd = event.getEndIfEntireDay(timeZone);
            // Keeps events that overlap the half-open range [start, endTime): one ending exactly
            // at start or starting exactly at endTime is dropped.
            if (evStart < endTime && evEnd > start) {
                DailyEventSplitter eventSplitter = new DailyEventSplitter(event, this);
                splitters.add(eventSplitter);
            }
            row++;
        }
        // This order is used by every lookup below, so where cells overlap the first splitter in
        // sort order wins.
        Collections.sort(splitters, new Comparator<DailyEventSplitter>() {
            @Override
            public int compare(DailyEventSplitter o1, DailyEventSplitter o2) {
                return EventLayoutUtils.compareEvents(o1.getEvent(), o2.getEvent(), timeZone, 0L);
            }
        });
    }

    public DailyEventSplitter getSplitterAt(Point point) {
        for (DailyEventSplitter splitter : splitters) {
            for (CalendarEventCell cell : splitter.cells) {
                if (cell.getBounds().contains(point)) {
                    return splitter;
                }
            }
        }
        return null;
    }

    public DailyEventSplitter getSplitterForEvent(Event event) {
        for (DailyEventSplitter splitter : splitters) {
            // Matches by identity, so an equal but separate Event object is not found.
            if (splitter.getEvent() == event) {
                return splitter;
            }
        }
        return null;
    }

    public DailyEventSplitter getSplitterForCell(CalendarEventCell cell) {
        for (DailyEventSplitter splitter : splitters) {
            if (splitter.cells.contains(cell)) {
                return splitter;
            }
        }
        return null;
    }

    public CalendarEventCell getSelectableCellAt(Point point) {
        for (DailyEventSplitter splitter : splitters) {
            for (CalendarEventCell cell : splitter.cells) {
                // Cells without bounds are skipped, and the search goes on past unselectable cells
                // to a selectable one underneath.
                if (cell.getBounds() != null && cell.getBounds().contains(point) && cell.isSelectable()) {
                    return cell;
                }
            }
        }
        return null;
    }

    public CalendarEventCell getCellAt(Point point) {
        for (DailyEventSplitter splitter : splitters) {
            for (CalendarEventCell cell : splitter.cells) {
                if (cell.getBounds() != null && cell.getBounds().contains(point)) {
                    return cell;
                }
            }
        }
        return null;
    }
}
