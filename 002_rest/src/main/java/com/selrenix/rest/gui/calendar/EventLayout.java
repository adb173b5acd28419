/*
 * Provides the table row model for a calendar panel. Each row maps to an entry in the panel's
 * calendars list, and the SEPARATE background mode puts a legend row at row 0 that shifts every
 * calendar row down by one. Subclasses supply the event holder groups and their offsets.
 * getCollectionIndex walks those groups to place a row, and getRowHeight combines that group with
 * the row's calendar. Sizes, fixed cells and title cells are read from the panel's current
 * settings on every call, so they follow the panel as it changes.
 */
package com.selrenix.rest.gui.calendar;

import com.selrenix.xtable.xtable.model.RowListener;
import com.selrenix.xtable.xtable.model.RowModel;
import com.selrenix.xtable.xtable.EResizeType;
import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.mfdata.calendar.EventHolder;
import com.selrenix.tools.CellValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class EventLayout extends RowModel {
    private CalendarPanel calendarPanel;
    private ArrayList<RowListener> rowListeners = new ArrayList<>();


    public EventLayout(CalendarPanel calendarPanel) {
        this.calendarPanel = calendarPanel;
    }

    public List<Integer> getSpanPositions() {
        return null;
    }

    /**
     * An index at or past the list size gives null rather than an exception, and callers treat
     * null as a row beyond the calendars.
     */
    public CalendarSource getEvent(int index) {
        if (index >= this.calendarPanel.calendars.size()) {
            return null;
        }

        return this.calendarPanel.calendars.get(index);
    }

    public abstract int getCollectionCount();

    public abstract int getCollectionOffset(int collectionIndex);

    public abstract EventHolder getCollection(int index);

    public abstract boolean hasEvent(CalendarSource calendar);

    /**
     * Groups are laid end to end, and each one covers its event count plus one more row when
     * hidden. For example, a visible group of 3 and a hidden group of 2 end at 3 and 6, so row 4
     * gives 1 and row 6 gives -1.
     */
    public int getCollectionIndex(int row) {
        int j = 0;
        int i = getCollectionCount();
        for (int k = 0; k < i; k++) {
            EventHolder holder = getCollection(k);
            j += holder.getEvents().size();
            if (!holder.isVisible())
                j++;
            if (row < j) {
                return k;
            }
        }
        return -1;
    }

    public void setPanel(CalendarPanel calendarPanel) {
        this.calendarPanel = calendarPanel;
    }

    /**
     * Only this method calls rowsChanged, so listeners learn of changes only when it is invoked.
     * They are told in the order they were added.
     */
    public void updateSupports() {
        Iterator<RowListener> iterator = this.rowListeners.iterator();
        while (iterator.hasNext()) {
            RowListener listener = iterator.next();
            listener.rowsChanged();
        }
    }

    @Override
    public void addRowListener(RowListener listener) {
        this.rowListeners.add(listener);
    }

    public void removeSupport(RowListener listener) {
        this.rowListeners.remove(listener);
    }

    /**
     * The one header row in SEPARATE mode is the legend row that the row-mapping methods skip.
     */
    public int getHeaderRowCount() {
        if (calendarPanel.getBackgroundMode() == CalendarPanel.BackgroundMode.SEPARATE)
            return 1;
        return 0;
    }

    public int getLeftColumnCount() {
        if (calendarPanel.isDisplayEnabled()) {
            return 1;
        }

        return 0;
    }

    @Override
    public int getRowHeight(int row) {
        // A row being resized with a non-negative size uses the live resize size. This check
        // compares the raw table row, before the legend row is removed.
        if ((this.calendarPanel.getResizeType() == EResizeType.ROWS) && (row == this.calendarPanel.getResizeIndex())
                && (this.calendarPanel.getResizeSize() >= 0)) {
            return this.calendarPanel.getResizeSize();
        }

        int i = row;
        if (this.calendarPanel.getBackgroundMode() == CalendarPanel.BackgroundMode.SEPARATE) {
            if (row == 0) {
                return this.calendarPanel.getCalendarView().getLegendSize();
            }
            i--;
        }

        // -1 means the row lies past every group, so it falls back to height 20.
        int j = getCollectionIndex(i);
        if (j == -1)
            return 20;
        CalendarSource calendar = getEvent(i);
        EventHolder holder = getCollection(j);
        int k = getCollectionOffset(j);
        // A visible group's rows take the group offset. In a hidden group, rows with a calendar
        // get 20, and any other row gets the offset less 20 per event, so offset 100 with 3 events
        // gives 40.
        if (holder.isVisible())
            return k;
        if (calendar != null)
            return 20;
        return k - holder.getEvents().size() * 20;
    }

    public void setRowHeight(int row, int height) {
    }

    /**
     * The total is one row per calendar, plus the legend row in SEPARATE mode.
     */
    public int getTotalRowCount() {
        if (this.calendarPanel.getBackgroundMode() == CalendarPanel.BackgroundMode.SEPARATE) {
            return getEventCount() + 1;
        }
        return getEventCount();
    }

    public int indexOfEvent(CalendarSource calendar) {
        return this.calendarPanel.calendars.indexOf(calendar);
    }

    public int getEventCount() {
        return this.calendarPanel.calendars.size();
    }

    public int getFixedColumnCount() {
        if (this.calendarPanel.isDisplayEnabled())
            return 2;
        return 1;
    }

    @Override
    public int getColumnWidth(int column) {
        if (this.calendarPanel.isDisplayEnabled()) {
            if (column == 0)
                return this.calendarPanel.getHeaderSize();
            // The name column is the header size wide. The content column takes the rest of the
            // panel width less three spacings, or two spacings when there is no name column.
            return this.calendarPanel.getWidth() - this.calendarPanel.getHeaderSize() - this.calendarPanel.getTableLayout().getSpacing() * 3;
        }

        return this.calendarPanel.getWidth() - this.calendarPanel.getTableLayout().getSpacing() * 2;
    }

    public void onPlace(int column, int width) {
    }

    public int getSpan(int row) {
        return 1;
    }

    public int getMaxSpan(int row) {
        return 2147483647;
    }

    public int getDefaultSpan(int column) {
        return 20;
    }

    public int getMaxWidth(int column) {
        return 2147483647;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Only column 0 shows a calendar name, and only while display is enabled.
        if ((column == 0) && (this.calendarPanel.isDisplayEnabled())) {
            CalendarSource calendar = getEventAt(row);
            if (calendar != null) {
                return calendar.getName();
            }
        }

        return null;
    }

    public void bindEvent(Object value, int row, int column) {
    }

    public CellValue getBounds(int row, int column) {
        return null;
    }

    public boolean isDraggable() {
        return false;
    }

    /**
     * The legend row is never fixed. Rows past the calendar list count as fixed, and so do visible
     * calendars.
     */
    public boolean isFixedAt(int row) {
        if (!this.calendarPanel.isDisplayEnabled())
            return false;
        int i = row;
        if (this.calendarPanel.getBackgroundMode() == CalendarPanel.BackgroundMode.SEPARATE) {
            if (row == 0) {
                return false;
            }
            i--;
        }

        CalendarSource calendar = getEvent(i);
        return (calendar == null) || (calendar.isVisible());
    }

    public boolean isMultiColumn(int column) {
        return false;
    }

    public boolean isOverlapping(int row, int column) {
        return false;
    }

    public boolean isSpanning(int row, int column) {
        if ((this.calendarPanel.isDisplayEnabled()) && (column == 0)) {
            return hasEventBefore(row);
        }

        return false;
    }

    /**
     * After the legend offset is removed, this is true exactly when the row maps to a calendar.
     */
    public boolean hasEventBefore(int row) {
        if (this.calendarPanel.getBackgroundMode() == CalendarPanel.BackgroundMode.SEPARATE) {
            if (row == 0)
                return false;
            row--;
        }
        return getEvent(row) != null;
    }

    @Override
    public boolean isCalendarTitleCell(int row, int column) {
        if ((this.calendarPanel.isDisplayEnabled()) && (column <= 0)) {
            return getEventAt(row) != null;
        }

        return false;
    }

    /**
     * The legend row maps to no calendar. Every other row loses one when the legend is present
     * before it is used as a list index.
     */
    public CalendarSource getEventAt(int row) {
        if (this.calendarPanel.getBackgroundMode() == CalendarPanel.BackgroundMode.SEPARATE) {
            if (row == 0) {
                return null;
            }
            row--;
        }

        return getEvent(row);
    }
}
