package com.selrenix.rest.gui.calendar2;

import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.CalendarListener;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.gui.calendarevent.TimeZoneSource;
import com.selrenix.tools.DateUtils;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import javax.swing.JComponent;

public class CalendarGrid extends JComponent implements CalendarListener, DocChangeListener {

	public static final List<Integer> WEEK_DAYS = Arrays.asList(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
			Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY);

	public final TimeZoneSource timeZoneSource;

	private int firstDayOfWeek = Calendar.MONDAY;

	private List<DailyEventSplitter> events = new ArrayList<>();
	private CalendarEventCell eventCell;
	private DailyEventSplitter hoverEvent;
	private DailyEventSplitter selectedEvent;

	private int[] columnWidths = new int[7];
	private int rowCount = 5;
	private int[] rowHeights = new int[rowCount];

	private TimelineMouseHandler mouseHandler;

	// Snaps the point to the nearer edge of its day column; a point in the right half maps to the next day.
	public long findTimeAt(Point p) {
		Point snapPoint = new Point(p);
		boolean snapped = false;
		// Snapping to x0 + width lands on the grid line after the column, which getTimeAt still
		// counts as that column.
		for (int i = 0, x0 = 1; i < 7; i++) {
			if (snapPoint.x < x0 + columnWidths[i] / 2) {
				snapPoint.x = x0 + columnWidths[i];
				snapped = true;
				break;
			} else {
				x0 += 1 + columnWidths[i];
			}
		}

		long time = getTimeAt(snapPoint);
		if (time == -1) {
			return -1;
		}

		// Only the right half of the last column falls through, so one day is added, giving the
		// next row's first day or the grid end.
		if (!snapped) {
			Calendar cal = DateUtils.toCalendar(time, timeZoneSource.getTimeZone());
			cal.add(Calendar.DATE, 1);
			time = cal.getTimeInMillis();
		}
		return time;
	}

	public long getTimeAt(Point p) {
		if (p.x < 0 || p.y < 0 || p.x >= getWidth() || p.y >= getHeight()) {
			return -1;
		}
		if (p.y < getTopMargin()) {
			return -1;
		}

		Calendar cal = (Calendar) baseCalendar.clone();

		int col0 = 0;
		// Each column is preceded by a one-pixel grid line; a point right of every column keeps
		// column 0.
		for (int i = 0, x0 = 1; i < 7; i++) {
			x0 += columnWidths[i] + 1;
			if (p.x < x0) {
				col0 = i;
				break;
			}
		}

		int row0 = 0;
		// Rows start below the top margin and a one-pixel line; a point below the last row keeps
		// row 0.
		for (int i = 0, y0 = 1 + getTopMargin(); i < rowCount; i++) {
			y0 += rowHeights[i] + 1;
			if (p.y < y0) {
				row0 = i;
				break;
			}
		}

		cal.add(Calendar.DATE, row0 * 7 + col0);
		return cal.getTimeInMillis();
	}

	public Rectangle getBoundsOf(long time) {
		if (time < baseCalendar.getTimeInMillis()) {
			return null;
		}
		Calendar cal = (Calendar) baseCalendar.clone();
		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < 7; col++) {
				// Adding calendar days keeps cell edges at the same local time across
				// daylight-saving changes; times at or after the last cell give null.
				cal.add(Calendar.DATE, 1);
				if (time < cal.getTimeInMillis()) {
					int x = 1;
					int y = 1 + getTopMargin();
					for (int i = 0; i < row; i++) {
						y += rowHeights[i] + 1;
					}
					for (int j = 0; j < col; j++) {
						x += columnWidths[j] + 1;
					}
					return new Rectangle(x, y, columnWidths[col], rowHeights[row]);
				}
			}
		}
		return null;
	}

	public int getRowOf(long time) {
		Calendar cal = (Calendar) baseCalendar.clone();
		if (time < cal.getTimeInMillis()) {
			return -1;
		}
		for (int row = 0; row < rowCount; row++) {
			// Row r covers base plus 7r up to 7(r+1) days; later times give -1.
			cal.add(Calendar.DATE, 7);
			if (time < cal.getTimeInMillis()) {
				return row;
			}
		}
		return -1;
	}

	public int getWeekDay(int column) {
		// With SUNDAY first, column 1 gives 6 + 1 - 7 = 0, which is MONDAY.
		int c = column + WEEK_DAYS.indexOf(firstDayOfWeek);
		if (c >= 7) {
			c -= 7;
		}
		return WEEK_DAYS.get(c);
	}

	public int getColumn(int weekDay) {
		// Inverse of getWeekDay: MONDAY with SUNDAY first gives 0 - 6 + 7 = column 1.
		int col = WEEK_DAYS.indexOf(weekDay) - WEEK_DAYS.indexOf(firstDayOfWeek);
		if (col < 0) {
			col += 7;
		}
		return col;
	}

	public long getFirstDayOfMonthInMillis() {
		Calendar cal = (Calendar) baseCalendar.clone();
		// If the base is already the 1st, it is returned unchanged.
		while (cal.get(Calendar.DAY_OF_MONTH) != 1) {
			cal.add(Calendar.DATE, 1);
		}
		return cal.getTimeInMillis();
	}

	public long getBaseTimeInMillis() {
		return baseCalendar.getTimeInMillis();
	}

	public long getEndTimeInMillis() {
		Calendar cal = (Calendar) baseCalendar.clone();
		// Exclusive end; with 5 rows this is the base plus 35 days.
		cal.add(Calendar.DATE, 7 * rowCount);
		return cal.getTimeInMillis();
	}

	public void setHoverEvent(DailyEventSplitter event) {
		if (event == null) {
			events.remove(hoverEvent);
		} else {
			events.add(event);
		}
		hoverEvent = event;
	}

	public void setSelectedEvent(DailyEventSplitter event) {
		if (event == null) {
			events.remove(selectedEvent);
		} else {
			events.add(event);
		}
		selectedEvent = event;
	}

	public DailyEventSplitter getSelectedEvent() {
		return selectedEvent;
	}

	public CalendarEventCell getEventCell() {
		return eventCell;
	}

	public void setEventCell(CalendarEventCell eventCell) {
		this.eventCell = eventCell;
	}

	public TimelineMouseHandler getMouseHandler() {
		return mouseHandler;
	}

}
