package com.selrenix.rest.gui.calendar2;

import com.selrenix.rest.CalendarListener;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.calendar.DateFormatter;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.gui.calendar.EventLayoutUtils;
import com.selrenix.rest.gui.calendarevent.TimeZoneSource;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import javax.swing.JComponent;

// Calendar grid that draws the day numbers, the weekday header and the events.
public class CalendarGrid extends JComponent implements CalendarListener, DocChangeListener {

	// the color for the day numbers that match the current month
	public Color currentMonthColor = Color.darkGray;

	// the color for the day numbers that do not match the current month
	public Color otherMonthColor = Color.lightGray;

	// the header color
	public Color headerColor = Color.darkGray;

	// the color to highlight today
	public Color highlightColor = Color.blue;

	// the font for day numbers
	public Font dayFont = new Font("SansSerif", Font.PLAIN, 14);

	// the font for weekday headers
	public Font headerFont = new Font("SansSerif", Font.BOLD, 10);

	/**
	 * Keeps right-aligned day numbers off the right and top edges of their cell.
	 */
	public static final Insets cellPadding = new Insets(2, 2, 2, 2);

	// timezone source
	public final TimeZoneSource timeZoneSource;

	private int rowCount = 2;

	// the day event splitters
	private List<DailyEventSplitter> dayEvents = new ArrayList<DailyEventSplitter>();

	// the selected event cell
	private CalendarEventCell selectedCell = null;

	/**
	 * While editing, no day is marked as the selected day.
	 */
	boolean isEditing = false;

	// column widths of the weekday header
	private int[] columnWidths = new int[7];

	// when set, the weekday header is drawn lower
	private boolean wrapHeader = true;

	// smaller day number font
	private boolean compactMode = false;

	private void drawDayNumbers(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		// The view calendar is cloned so stepping through the days does not move the view itself.
		Calendar cal = (Calendar) viewCalendar.clone();
		long endMillis = getEndMillis();
		final int month = getCurrentMonth();

		if (compactMode)
			g2.setFont(dayFont.deriveFont(9f));
		else
			g2.setFont(dayFont.deriveFont(12f));
		// anti-alias the text
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		final TimeZone tzone = timeZoneSource.getTimeZone();
		final DateFormatter formatter = DateFormatter.forTimeZone(tzone);
		while (cal.getTimeInMillis() < endMillis) {
			Rectangle b = getDayBounds(cal.getTimeInMillis());
			String s = formatter.dayOfMonthFormat.format(cal.getTime());

			if (isEnabled()) {
				if (cal.get(Calendar.MONTH) == month)
					g2.setColor(currentMonthColor);
				else
					g2.setColor(otherMonthColor);

				// Today's number takes the highlight color over the month color, but only while
				// the grid is enabled.
				if (com.selrenix.tools.DateUtils.isSameDay(System.currentTimeMillis(), cal.getTimeInMillis(), tzone)) {
					g2.setColor(highlightColor);
				}
			} else {
				g2.setColor(disabledColor);
			}

			FontMetrics fm = g2.getFontMetrics();
			if (isCentered())
				g2.drawString(s, b.x + (b.width - fm.stringWidth(s)) / 2,
						b.y + (b.height - fm.getHeight()) / 2 + fm.getAscent());
			else
				g2.drawString(s, (int) (b.getBounds().getMaxX() - fm.stringWidth(s) - cellPadding.right),
						(int) (b.getY()) + cellPadding.top + fm.getAscent());

			g2.setFont(g2.getFont().deriveFont(Font.PLAIN));

			cal.add(Calendar.DATE, 1);
		}
	}

	private void drawWeekdayHeader(Graphics g) {
		Calendar calendar = (Calendar) viewCalendar.clone();
		g.setFont(headerFont);

		if (isEnabled())
			g.setColor(headerColor);
		else
			g.setColor(disabledColor);

		FontMetrics fm = g.getFontMetrics();

		// make sure our calendar is set right
		calendar.setTimeInMillis(viewCalendar.getTimeInMillis());

		// Centers the label in a 15-pixel strip; with height 13 and ascent 10 the baseline is at
		// 11, or 41 when the header wraps.
		int ypos = 0 + (15 - fm.getHeight()) / 2 + fm.getAscent();
		if (wrapHeader) {
			ypos += 30;
		}

		DateFormatter formatter = DateFormatter.forTimeZone(timeZoneSource.getTimeZone());

		// Columns start one pixel in and advance by width plus one, leaving a one-pixel gap; with
		// widths of 40 the labels are centered in cells starting at 1, 42 and 83.
		int col = 1;
		// The seven labels start from the view calendar's day, so the header follows the grid's
		// first weekday.
		for (int i = 0; i < 7; i++) {
			String s = formatter.weekdayFormat.format(calendar.getTime());
			g.drawString(s, col + (columnWidths[i] - fm.stringWidth(s)) / 2, ypos);

			calendar.add(Calendar.DATE, 1);

			col += columnWidths[i] + 1;
		}
	}

	private void drawEvents(Graphics2D g2) {
		// Events are painted at 70% opacity over the grid.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
		boolean alignRight = !isCentered();

		for (DailyEventSplitter day : dayEvents) {

			boolean isSelectedDay = false;
			if (selectedCell != null) {
				if (selectedCell.getDate() == day.getDate() && !isEditing)
					isSelectedDay = true;
			}

			for (CalendarEventCell cell : day.cells) {
				// only cells with bounds that reach into the visible width are drawn
				if (cell.getBounds() != null && cell.getBounds().x <= (getWidth())
						&& (cell.getBounds().x + cell.getSize().width >= 0)) {
					EventLayoutUtils.getInstance().paint(g2, cell, alignRight, false, getEventStyle(cell.getDate()), false, false, false,
							isSelectedDay);
				}
			}
		}

		// Restores full opacity so anything painted later with this Graphics is not translucent.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
	}

	@Override
	public String getToolTipText(MouseEvent ev) {
		// Returning null shows no tooltip when the pointer is not over an event.
		CalendarEventCell cell = getCellAt(ev.getPoint());

		if (cell != null)
			return cell.getToolTipText(timeZoneSource.getTimeZone());

		return null;
	}

	public int getRowCount() {
		return rowCount;
	}

	/**
	 * Only stores the count; nothing is repainted here.
	 */
	public void setRowCount(int numWeeks) {
		this.rowCount = numWeeks;
	}

}
