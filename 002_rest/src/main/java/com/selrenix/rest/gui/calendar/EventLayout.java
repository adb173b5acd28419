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
    private ArrayList<RowListener> calendarSupports = new ArrayList<>();


    public EventLayout(CalendarPanel paramCalendarPanel) {
        this.calendarPanel = paramCalendarPanel;
    }

    public List<Integer> getSpanPositions() {
        return null;
    }

    public CalendarSource getEvent(int paramInt) {
        // Only the upper bound is checked, so a row beyond the list gives null rather than an
        // exception.
        if (paramInt >= this.calendarPanel.calendars.size()) {
            return null;
        }

        return this.calendarPanel.calendars.get(paramInt);
    }

    public abstract int getCollectionCount();

    public abstract int getCollectionOffset(int paramInt);

    public abstract EventHolder getCollection(int paramInt);

    public abstract boolean hasEvent(CalendarSource paramEventSource);

    /**
     * Maps a row to its collection. Each collection takes one row per calendar, plus one extra row
     * unless it has fixed event positioning. For example, with 3 calendars (not fixed) then 2
     * (fixed), rows 0-3 give 0, rows 4-5 give 1, and row 6 and above give -1.
     */
    public int getCollectionIndex(int paramInt) {
        int j = 0;
        int i = getCollectionCount();
        for (int k = 0; k < i; k++) {
            EventHolder localCalendarCollection = getCollection(k);
            j += localCalendarCollection.getEvents().size();
            if (!localCalendarCollection.isVisible())
                j++;
            if (paramInt < j) {
                return k;
            }
        }
        return -1;
    }

    public void setPanel(CalendarPanel paramCalendarPanel) {
        this.calendarPanel = paramCalendarPanel;
    }

    public void updateSupports() {
        // The list's iterator fails fast, so a support that adds or removes supports during
        // update() throws ConcurrentModificationException.
        Iterator<RowListener> localItor = this.calendarSupports.iterator();
        while (localItor.hasNext()) {
            RowListener localCalendarSupport = localItor.next();
            localCalendarSupport.rowsChanged();
        }
    }

    @Override
    public void addRowListener(RowListener paramCalendarSupport) {
        this.calendarSupports.add(paramCalendarSupport);
    }

    public void removeSupport(RowListener paramCalendarSupport) {
        // Removes only the first equal entry, because addSupport accepts duplicates.
        this.calendarSupports.remove(paramCalendarSupport);
    }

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
    public int getRowHeight(int paramInt) {
        // In week view a highlighted selected row takes the highlight index before any separator
        // or collection logic runs.
        if ((this.calendarPanel.getResizeType() == EResizeType.ROWS) && (paramInt == this.calendarPanel.getResizeIndex())
                && (this.calendarPanel.getResizeSize() >= 0)) {
            return this.calendarPanel.getResizeSize();
        }

        int i = paramInt;
        // In SEPARATE mode row 0 is the separator, so the remaining rows are shifted down by one
        // before the collection lookup.
        if (this.calendarPanel.getBackgroundMode() == CalendarPanel.BackgroundMode.SEPARATE) {
            if (paramInt == 0) {
                return this.calendarPanel.getCalendarView().getLegendSize();
            }
            i--;
        }

        int j = getCollectionIndex(i);
        // A row past every collection falls back to the same default of 20 that getDefaultSpan
        // returns.
        if (j == -1)
            return 20;
        CalendarSource localEventSource = getEvent(i);
        EventHolder localCalendarCollection = getCollection(j);
        int k = getCollectionOffset(j);
        if (localCalendarCollection.isVisible())
            return k;
        if (localEventSource != null)
            return 20;
        // An empty non-fixed row sits above its calendars, 20 per calendar. For example, offset
        // 100 with 3 calendars gives 40.
        return k - localCalendarCollection.getEvents().size() * 20;
    }

    public void setRowHeight(int paramInt1, int paramInt2) {
    }

    public int getTotalRowCount() {
        // The extra row is the separator that SEPARATE mode puts at index 0.
        if (this.calendarPanel.getBackgroundMode() == CalendarPanel.BackgroundMode.SEPARATE) {
            return getEventCount() + 1;
        }
        return getEventCount();
    }

    public int indexOfEvent(CalendarSource paramEventSource) {
        return this.calendarPanel.calendars.indexOf(paramEventSource);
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
    public int getColumnWidth(int paramInt) {
        if (this.calendarPanel.isDisplayEnabled()) {
            if (paramInt == 0)
                return this.calendarPanel.getHeaderSize();
            // The second week-view column starts three slot widths plus the left padding in from
            // the right edge. For example, width 800, padding 10 and slot 30 give 700.
            return this.calendarPanel.getWidth() - this.calendarPanel.getHeaderSize() - this.calendarPanel.getTableLayout().getSpacing() * 3;
        }

        return this.calendarPanel.getWidth() - this.calendarPanel.getTableLayout().getSpacing() * 2;
    }

    public void onPlace(int paramInt1, int paramInt2) {
    }

    public int getSpan(int paramInt) {
        return 1;
    }

    public int getMaxSpan(int paramInt) {
        // Integer.MAX_VALUE leaves the span unbounded.
        return 2147483647;
    }

    public int getDefaultSpan(int paramInt) {
        return 20;
    }

    public int getMaxWidth(int paramInt) {
        return 2147483647;
    }

    @Override
    public Object getValueAt(int paramInt1, int paramInt2) {
        if ((paramInt2 == 0) && (this.calendarPanel.isDisplayEnabled())) {
            CalendarSource localEventSource = getEventAt(paramInt1);
            if (localEventSource != null) {
                return localEventSource.getName();
            }
        }

        return null;
    }

    public void bindEvent(Object paramObject, int paramInt1, int paramInt2) {
    }

    public CellValue getBounds(int paramInt1, int paramInt2) {
        return null;
    }

    public boolean isDraggable() {
        return false;
    }

    public boolean isFixedAt(int paramInt) {
        if (!this.calendarPanel.isDisplayEnabled())
            return false;
        int i = paramInt;
        if (this.calendarPanel.getBackgroundMode() == CalendarPanel.BackgroundMode.SEPARATE) {
            if (paramInt == 0) {
                return false;
            }
            i--;
        }

        CalendarSource localEventSource = getEvent(i);
        // A row with no event counts as fixed.
        return (localEventSource == null) || (localEventSource.isVisible());
    }

    public boolean isMultiColumn(int paramInt) {
        return false;
    }

    public boolean isOverlapping(int paramInt1, int paramInt2) {
        return false;
    }

    public boolean isSpanning(int paramInt1, int paramInt2) {
        if ((this.calendarPanel.isDisplayEnabled()) && (paramInt2 == 0)) {
            return hasEventBefore(paramInt1);
        }

        return false;
    }

    public boolean hasEventBefore(int paramInt) {
        if (this.calendarPanel.getBackgroundMode() == CalendarPanel.BackgroundMode.SEPARATE) {
            if (paramInt == 0)
                return false;
            paramInt--;
        }
        return getEvent(paramInt) != null;
    }

    @Override
    public boolean isCalendarTitleCell(int paramInt1, int paramInt2) {
        if ((this.calendarPanel.isDisplayEnabled()) && (paramInt2 <= 0)) {
            return getEventAt(paramInt1) != null;
        }

        return false;
    }

    public CalendarSource getEventAt(int paramInt) {
        // Row 0 is the separator in SEPARATE mode and never holds an event.
        if (this.calendarPanel.getBackgroundMode() == CalendarPanel.BackgroundMode.SEPARATE) {
            if (paramInt == 0) {
                return null;
            }
            paramInt--;
        }

        return getEvent(paramInt);
    }
}
