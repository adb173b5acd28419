package com.selrenix.rest.gui.calendar;

import com.selrenix.common.swing.BasePanel;
import com.selrenix.common.swing.calendar.CalendarSupport;
import com.selrenix.rest.event.CalendarQueryContext;
import com.selrenix.rest.gui.calendarevent.EventDialog;
import com.selrenix.rest.gui.calendar.listener.CalendarListener;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.gui.calendar.mouse.CalendarView;
import com.selrenix.rest.mfdata.calendar.BlockingTimesCalendar;
import com.selrenix.rest.mfdata.calendar.Event;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import javax.swing.SwingUtilities;

public abstract class CalendarPanel extends BasePanel implements CalendarListener, com.selrenix.rest.CalendarChangeListener, CalendarSupport, TimeModel, CalendarQueryContext {

    /**
     * Static, so every panel shares one margin.
     */
    protected static int margin = 20;
    private long baseTime = System.currentTimeMillis();
    private TimeZone timeZone = TimeZone.getDefault();
    private boolean verticalLayout = false;
    private boolean primary = true;
    private boolean updating = false;
    ArrayList<CalendarView> views = new ArrayList<>();
    protected com.selrenix.rest.gui.calendar.EventEditor editor;
    private EventDialog dialog;

    public void openEventDialog(CalendarEventCell cell) {
        CalendarView view = findView(cell);
        if (view != null) {
            Event event = cell.getEvent();

            List<MfCalendar> list = new ArrayList<>();
            if (!(event.getCalendar() instanceof BlockingTimesCalendar)) {
                list.addAll(getCalendars());
                list.removeIf(editor::accepts);
            }

            getDialog().setEvent(event, (event.getCalendar() instanceof BlockingTimesCalendar) ? null : getCalendars());
            getDialog().inputs.setInput(getPresenter().createInput(event));

            // The point is converted to screen coordinates in place, so the dialog is placed over
            // the cell at its on-screen position.
            Point point = cell.getPoint();
            SwingUtilities.convertPointToScreen(point, view);
            Rectangle rectangle = cell.getCellBounds();
            rectangle.setLocation(point);
            getDialog().showAt(rectangle, -10, null);
            getDialog().prepareLayout();
            getDialog().setVisible(true);
        }
    }

    public CalendarView getView(int index) {
        return views.get(index);
    }

    /**
     * Returns the first view that holds the cell. If no view holds it, openEventDialog does
     * nothing.
     */
    public CalendarView findView(CalendarEventCell cell) {
        for (CalendarView view : views) {
            if (view.getCells().contains(cell)) return view;
        }
        return null;
    }

    public EventDialog getDialog() {
        return dialog;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public void setVerticalLayout(boolean verticalLayout) {
        if (!verticalLayout) {
            throw new IllegalStateException("The code of this caltable does not support vertical layout anymore correctly. There may be a lot of errors!");
        }

        if (verticalLayout != this.verticalLayout) {
            this.verticalLayout = verticalLayout;
            relayout();
            getHeaderPanel().updateHeader();
            refresh();
        }
    }

    public int getLayoutSize() {
        // A primary panel reserves the margin plus two cells along the layout axis, and a
        // secondary panel reserves one cell. With margin 20 and cell width 50 this is 120 or 50.
        if (verticalLayout) return (primary) ? margin + getCellInfo().getHeight() * 2 : getCellInfo().getHeight();
        return (primary) ? margin + getCellInfo().getWidth() * 2 : getCellInfo().getWidth();
    }

    /**
     * Minutes since baseTime, multiplied by the scale and rounded. For example, 90,000 ms after
     * baseTime at scale 2 gives 1.5 × 2 = 3. Times before baseTime give negative values.
     */
    public int toMinutes(long millis) {
        double minutes = (millis - baseTime) / 1000. / 60.;
        return (int) Math.round(minutes * getScale());
    }

    // shifts the time into this panel's time zone before scaling it
    public int toMinutesInZone(long millis) {
        return toMinutes(com.selrenix.tools.TimeUtils.convert(millis,
                com.selrenix.tools.TimeUtils.DEFAULT_ZONE,
                getTimeZone()));
    }

    /**
     * Goes the other way from getOriginMillis, not baseTime. Minutes are divided by the scale and
     * rounded to whole milliseconds, so 3 at scale 2 gives origin + 90,000 ms.
     */
    public long toMillis(int minutes) {
        return getOriginMillis() + Math.round(minutes / getScale() * 60. * 1000.);
    }

    @Override
    public TimeZone getTimeZone() {
        return timeZone;
    }

}
