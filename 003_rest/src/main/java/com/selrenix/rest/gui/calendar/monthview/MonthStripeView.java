/*
 * Month view kept in step with a CalTable. It gets empty calendar sources, a no-op event listener
 * and a contact search that finds nothing, so it holds no events of its own. Clicking a day makes
 * the table show that day. Scrolling the table moves the displayed month to the date at the
 * table's centre. Changing this view's month makes the table show the whole month.
 */
package com.selrenix.rest.gui.calendar.monthview;

import com.google.common.collect.Lists;
import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.calendar.EmptyCalendarSource;
import com.selrenix.rest.calendar.NoOpCalendarEventListener;
import com.selrenix.rest.gui.buttons.picker.ItemFeeder;
import com.selrenix.rest.gui.calendar.CalTable;
import com.selrenix.rest.gui.calendar.CalEventListener;
import com.selrenix.rest.gui.calendar.interaction.BubbleSource;
import com.selrenix.rest.gui.calendar.interaction.CalendarMonthView;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.DateUtils2;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MonthStripeView extends CalendarMonthView {
    private final CalTable calTable;

    /**
     * Shared by every instance; the selected calendar and the target calendar both resolve to this
     * empty source.
     */
    private static final CalendarSource dayProvider = new EmptyCalendarSource();
    private static final CalEventListener bubbleProvider = new NoOpCalendarEventListener();
    private static final ItemFeeder<Contact> contactFinder = new ItemFeeder<Contact>() {
        public List<? extends Contact> search(String searchString, Collection<? extends Contact> itemsToSkip) {
            return Lists.newArrayList();
        }
    };

    public MonthStripeView(final CalTable calTable, final ManagedDoc mdoc) {
        super(new BubbleSource() {
            public CalendarSource getSelectedCalendar() {
                return dayProvider;
            }

            public CalendarSource getTargetCalendar() {
                return dayProvider;
            }

            public Document getDocument() {
                return mdoc.getDocument();
            }
        }, mdoc, bubbleProvider, contactFinder, true);
        this.calTable = calTable;
        setupKeyBindings();
        setupDragAndDrop();
    }

    /**
     * Enables the view, sets a text margin of 10 on the table's legend, and shows a hand cursor
     * over the view.
     */
    private void setupKeyBindings() {
        this.setEnabled(true);
        calTable.getLegend().setTextMargin(10);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private void setupDragAndDrop() {
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    long dateStart = getTimeAtPoint(e.getPoint());
                    // Only positive times are used; a click at any other time is ignored.
                    if (dateStart > 0) {
                        Calendar cal = DateUtils2.toCalendar(dateStart, calTable.getTimeZone());
                        DateUtils2.clearTime(cal);
                        dateStart = cal.getTimeInMillis();
                        // The end is the next midnight in the table's zone, so the period covers
                        // exactly one calendar day. The last argument is two hours in milliseconds
                        // (7,200,000).
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        long dateEnd = cal.getTimeInMillis();
                        calTable.showPeriod(dateStart, dateEnd, TimeUnit.HOURS.toMillis(2));
                    }
                }
            }
        });

        calTable.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The date under the horizontal centre of the table decides which month is
                // displayed.
                long date = calTable.pixelToDate(calTable.getWidth() / 2);
                setDisplayedMonth(date, calTable.getTimeZone(), false);
            }
        });
        addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                GregorianCalendar cal = DateUtils2.toCalendar(getTimeMillis(), getTimeZone());
                cal.set(Calendar.DAY_OF_MONTH, 1);
                DateUtils2.clearTime(cal);
                long startDate = cal.getTimeInMillis();
                // Adding the month's day count to day 1 gives day 1 of the next month. For
                // example, in a 30-day month day 1 plus 30 days lands on day 1 of the next month,
                // so the period spans the whole month.
                cal.add(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                long endDate = cal.getTimeInMillis();

                // 86400000 milliseconds is one day.
                calTable.showPeriod(startDate, endDate, 86400000L);
            }
        });

    }
}
