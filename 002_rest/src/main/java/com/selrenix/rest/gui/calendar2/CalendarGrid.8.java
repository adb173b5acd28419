package com.selrenix.rest.gui.calendar2;

import com.selrenix.rest.event.EventSource;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.doccontroller.DocController2;
import com.selrenix.rest.CalendarListener;
import com.selrenix.rest.gui.calendarevent.EventDialog;
import com.selrenix.rest.gui.calendarevent.TimeZoneSource;
import com.selrenix.rest.gui.calendar.EventEditor;
import com.selrenix.rest.gui.calendar.EventLayoutUtils;
import com.selrenix.rest.gui.calendar.grid.layout.CalendarLayout;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.mfdata.calendar.Event;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CalendarGrid extends JComponent implements CalendarListener, DocChangeListener {
    private ItemSource itemSource;
    private List<Event> events = new ArrayList<>();

    private ArrayList<ListSelectionListener> selectionListeners = new ArrayList<>();
    private EventEditor eventEditor;

    public int layoutEvents() {
        List<Event> list = new ArrayList<>();
        // Joins the items of every splitter in list order before a single layout pass.
        for (DailyEventSplitter daily : splitters) {
            list.addAll( daily.items );
        }
        return EventLayoutUtils.layout(list, timeZoneSource.getZone(), 0L);
    }

    public boolean isGridEnabled() {
        return gridEnabled;
    }

    public void setGridEnabled(boolean gridEnabled) {
        this.gridEnabled = gridEnabled;
    }

    public EventDialog getEventDialog() {
        return eventDialog;
    }

    public EventSource getEventSource() {
        return itemSource.getEventSource();
    }

    /**
     * Replaces the whole set and fires a single notification, not one per event.
     */
    public void setEvents( Collection<Event> evts) {
        events.clear();
        events.addAll(evts);
        fireSelectionChanged();
    }

    public void addEvent(Event event) {
        events.add(event);
        fireSelectionChanged();
    }

    /**
     * Notifies listeners even when the event was not in the list.
     */
    public void removeEvent( Event event) {
        events.remove(event);
        fireSelectionChanged();
    }

    public void clearEvents() {
        events.clear();
        fireSelectionChanged();
    }

    /**
     * Sends one event with index range -1..-1, so listeners learn only that the set changed and
     * must re-read it. Listeners run synchronously, in the order they were added.
     */
    public void fireSelectionChanged() {
        ListSelectionEvent event = new ListSelectionEvent(this, -1, -1, false);
        for (ListSelectionListener listener : selectionListeners) {
            listener.valueChanged(event);
        }
    }

    public void hideLayout() {
        layout.setVisible(false);
    }

    /**
     * Returns a copy, so callers can change it without affecting the grid.
     */
    public List<Event> getEvents() {
        ArrayList<Event> list = new ArrayList<>();
        list.addAll(events);
        return list;
    }

    public void addSelectionListener(ListSelectionListener listener) {
        selectionListeners.add(listener);
    }

    /**
     * Matches only the same instance; an equal but distinct Event is not found.
     */
    public boolean containsEvent(Event event) {
        for (Event event1 : events) {
            if( event1==event) {
                return true;
            }

        }
        return false;
    }

    public void showDialog(CalendarEventCell item) {

        getEventDialog().open(item.getEvent(), null);
        // The cell origin is in this grid's coordinates; convertPointToScreen rewrites it in place
        // to screen coordinates. The bounds keep the cell's size but move to that screen origin,
        // so the dialog is placed beside the cell on screen.
        Point origin = item.getOrigin();
        SwingUtilities.convertPointToScreen(origin, this);
        Rectangle bounds = item.getBounds();
        bounds.setLocation(origin);

        getEventDialog().position(bounds, -10, null);

        getEventDialog().panel.setShowTime(showTime);
        getEventDialog().refresh();
        getEventDialog().setVisible(true);

    }

    public boolean isEmpty() {
        return events.isEmpty();
    }


    public EventEditor getEventEditor() {
        return eventEditor;
    }

    private List<DailyEventSplitter> splitters = new ArrayList<>();

    public void setSplitter( DailyEventSplitter splitter) {
        this.splitter = splitter;
    }

    private DailyEventSplitter splitter;

    public void setDailySplitter( DailyEventSplitter dailySplitter ) {
        this.dailySplitter = dailySplitter;
    }

    private DailyEventSplitter dailySplitter;

    @Override
    public void docChanged(DocController2 controller) {

        // The document is synced before events are rebuilt, and the repaint comes last so it shows
        // the new state.
        syncDocument();
        updateEvents();

        repaintGrid();

    }

    private CalendarLayout layout;
    private boolean gridEnabled = true;

    public final TimeZoneSource timeZoneSource;

    private EventDialog eventDialog;


    public boolean isActive() {
        return active;
    }

    private boolean active = true;

    private boolean showTime = true;

}
