package com.selrenix.rest.gui.calendar;

import static com.selrenix.rest.StartedProgram.find;
import static com.selrenix.rest.StartedProgram.onEdt;
import static com.selrenix.rest.StartedProgram.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.StartedProgram;
import com.selrenix.rest.gui.calendar.bubble.BubblePanel;
import com.selrenix.rest.gui.calendar.bubble.EventBubble;
import com.selrenix.rest.gui.windows.RestWindow;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.RestDocument;
import com.selrenix.rest.mfdata.calendar.HC_DE;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.undo.ActionHistory;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The calendar jobs of the main window, each run the way a user reaches them (under Xvfb). */
public class CalendarWindowTest {

	/**
	 * MINUTE is 60,000 ms and HOUR is 3,600,000 ms; the L suffix makes the products long.
	 */
	private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE;

	@BeforeClass
	public static void startViews() {
		StartedProgram.textsAndManagers();
	}

	/**
	 * Gives midnight in the JVM's default time zone, unlike the UTC helpers of the holiday tests,
	 * so times such as 09:00 added to it are local times.
	 */
	private static long day(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day);
		return cal.getTimeInMillis();
	}

	/**
	 * Dispatches a left-button event at x and at half the stripe's height, so the point lies
	 * inside the stripe whatever its size.
	 */
	private static void mouse(BubblePanel stripe, int id, int x) {
		stripe.dispatchEvent(new MouseEvent(stripe, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x,
				stripe.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
	}

	@Test(timeout = 30000)
	public void aDragInTheWeekCalendarCreatesASnappedEventWhichTheListenerMovesAndUndoPutsBack() throws Exception {
		RestDocument doc = RestDocument.createNew();
		RestWindow window = open(doc);
		MfCalendar calendar = (MfCalendar) doc.calendars.calendars.get(0);
		long monday = day(2024, Calendar.MARCH, 4);
		onEdt(() -> {
			DocCalTable table = window.weekView;
			// A whole day fits on one screen, so dateToPixel places each time used inside the
			// visible stripe.
			table.setMinutesPerScreen(24 * 60);
			table.setStartDate(monday);
			BubblePanel stripe = table.getStripe(0);
			// The drag runs from 09:05 to 10:35. The assertions expect 09:00 to 10:30, so each end
			// is snapped to the half hour.
			mouse(stripe, MouseEvent.MOUSE_PRESSED, table.dateToPixel(monday + 9 * HOUR + 5 * MINUTE));
			mouse(stripe, MouseEvent.MOUSE_DRAGGED, table.dateToPixel(monday + 10 * HOUR + 35 * MINUTE));
			mouse(stripe, MouseEvent.MOUSE_RELEASED, table.dateToPixel(monday + 10 * HOUR + 35 * MINUTE));
		});
		assertEquals(1, calendar.events.size());
		MfEvent created = calendar.events.get(0);
		assertEquals(monday + 9 * HOUR, created.start);
		assertEquals(monday + 10 * HOUR + 30 * MINUTE, created.end);

		// Moves the event two hours later within the same calendar. The start is then read back
		// from the document by id, and undoLatest must restore 09:00.
		onEdt(() -> window.weekView.getEventChangedHandler().moveEvent(created, created.start + 2 * HOUR, created.end + 2 * HOUR,
				false, calendar, calendar, false));
		assertEquals(monday + 11 * HOUR, ((MfEvent) doc.findById(created.getId())).start);
		onEdt(() -> ActionHistory.undoLatest(window.getDocController()));
		assertEquals(monday + 9 * HOUR, ((MfEvent) doc.findById(created.getId())).start);
	}

	@Test(timeout = 30000)
	public void theMonthViewShowsTheHolidaysOfItsMonthAndItsButtonsTurnTheMonth() throws Exception {
		RestWindow window = open(RestDocument.createNew());
		String[] titles = new String[2];
		onEdt(() -> {
			window.showView(RestWindow.MONTH);
			window.monthView.setTimeMillis(day(2024, Calendar.MARCH, 15));
			// Each bubble is hit at the horizontal centre of its day's cell, five pixels below the
			// cell's top, where the holiday bubble is expected.
			Rectangle womensDay = window.monthView.getDayBounds(day(2024, Calendar.MARCH, 8));
			titles[0] = window.monthView.getBubbleAt(new Point((int) womensDay.getCenterX(), womensDay.y + 5)).getTitle();
			// The next-month button moves the view one month on. The second lookup therefore finds
			// Easter Monday, and the current month ends as April.
			window.monthView.getHeaderPanel().nextButton.doClick();
			Rectangle easterMonday = window.monthView.getDayBounds(day(2024, Calendar.APRIL, 1));
			titles[1] = window.monthView.getBubbleAt(new Point((int) easterMonday.getCenterX(), easterMonday.y + 5)).getTitle();
		});
		assertEquals("Frauentag", titles[0]);
		assertEquals("Ostermontag", titles[1]);
		assertEquals(Calendar.APRIL, window.monthView.getCurrentMonth());
	}

	@Test(timeout = 30000)
	public void anAttendeeChosenInTheInspectorIsInTheEventAndItsBubbleShowsTheConflict() throws Exception {
		RestDocument doc = RestDocument.createNew();
		Contact anna = new Contact("Anna Berg");
		doc.contacts.add(anna);
		MfCalendar calendar = (MfCalendar) doc.calendars.calendars.get(0);
		long monday = day(2024, Calendar.MARCH, 4);
		MfEvent meeting = new MfEvent("Besprechung", monday + 9 * HOUR, monday + 11 * HOUR, false, calendar);
		MfEvent lunch = new MfEvent("Mittagessen", monday + 10 * HOUR, monday + 12 * HOUR, false, calendar);
		// The lunch overlaps the meeting by one hour and is opaque, with the contact as attendee.
		// Once the contact also joins the meeting, the meeting's tooltip is expected to report the
		// overlap.
		lunch.opaque = true;
		lunch.attendees.add(anna);
		calendar.events.add(meeting);
		calendar.events.add(lunch);
		RestWindow window = open(doc);
		String[] tooltip = new String[1];
		onEdt(() -> {
			DocCalTable table = window.weekView;
			table.setStartDate(monday);
			table.refreshStripes();
			table.openInspector(table.findBubbleById(meeting.getId()));
			assertTrue(table.getInspector().isVisible());
			table.getInspector().inspector.attendeesPanel.doClick();
			// The attendee button opens a popup owned by the inspector, which the test takes as
			// its first owned window.
			Window popup = table.getInspector().getOwnedWindows()[0];
			find(popup, JTextField.class).setText("Anna");
			// Typing the name filters the list. The JList left with exactly one row is the result
			// list, and a click on that row picks the contact.
			JList<?> found = find(popup, JList.class, list -> list.getModel().getSize() == 1);
			Rectangle row = found.getCellBounds(0, 0);
			found.dispatchEvent(new MouseEvent(found, MouseEvent.MOUSE_CLICKED, 0, 0, row.x + 2, row.y + 2, 1, false, MouseEvent.BUTTON1));
		});
		// The tooltip is read in a separate onEdt call, after the click's work has run, using the
		// week view's time zone.
		onEdt(() -> tooltip[0] = window.weekView.findBubbleById(meeting.getId()).getTooltipHtml(window.weekView.getTimeZone()));
		assertEquals(1, meeting.attendees.size());
		assertTrue(tooltip[0], tooltip[0].contains("Konflikte"));
		assertTrue(tooltip[0], tooltip[0].contains("Ueberschneidung von Anna Berg mit Ereignis Mittagessen"));
	}

	@Test(timeout = 30000)
	public void aHolidayCalendarAddedFromTheWindowGetsAStripeThatMarksWomensDayAndUndoes() throws Exception {
		RestDocument doc = RestDocument.createNew();
		RestWindow window = open(doc);
		EventBubble[] womensDay = new EventBubble[1];
		onEdt(() -> window.addHolidayCalendar(HC_DE.Berlin, 2024, 2024));
		onEdt(() -> {
			DocCalTable table = window.weekView;
			table.setStartDate(day(2024, Calendar.MARCH, 4));
			table.refreshStripes();
			// A new document already has two calendars, so the added holiday calendar is expected
			// at stripe index 2, the third one.
			BubblePanel stripe = table.getStripe(2);
			// The bubble is hit at noon of the holiday, 10 pixels down from the top of the stripe.
			womensDay[0] = stripe.getBubbleAt(new Point(table.dateToPixel(day(2024, Calendar.MARCH, 8) + 12 * HOUR), 10));
		});
		assertEquals(3, doc.calendars.calendars.size());
		assertEquals("Frauentag", womensDay[0].getTitle());
		ManagedDoc<?> mdoc = window.getDocController();
		onEdt(() -> ActionHistory.undoLatest(mdoc));
		assertEquals(2, doc.calendars.calendars.size());
	}
}
