/*
 * Turns mouse motion over a calendar grid into resizing of an event's start or end edge. Moves
 * check whether the pointer sits within three pixels of an editable cell's resizable edge, then
 * record that cell's splitter on the grid and switch the cursor. Drags map the point to a time and
 * move the selected splitter's anchored edge to that day. The grid holds the splitter state that
 * both methods work on.
 */
package com.selrenix.rest.gui.calendar2;

import java.awt.Cursor;
import java.awt.Point;
import java.util.TimeZone;

import javax.swing.SwingUtilities;

import com.selrenix.rest.gui.calendar.Anchor;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.tools.DateUtils;

public class EventDragHandler {
	private CalendarGrid grid;

	public EventDragHandler(CalendarGrid calendarGrid) {
		this.grid = calendarGrid;
	}

	public void mouseMoved(Point p) {
		DailyEventSplitter curAnchor = null;
		CalendarEventCell calEvtCell = grid.getSelectableCellAt(p);
		if (calEvtCell != null
				&& (calEvtCell.getEvent() == null || grid.getEventEditor()
						.isEventEditable(calEvtCell.getEvent()))) {
			// For a cell at x=100, points below 103 hit the left edge; that edge is ignored for
			// all-day cells, and the right edge is ignored for cells marked as the right edge.
			if ((p.x < calEvtCell.getBounds().x + 3 && !calEvtCell
					.isEntireDay())
					|| (p.x > calEvtCell.getBounds().getMaxX() - 3.0 && !calEvtCell
							.isRightEdge())) {
				curAnchor = grid.getSplitterForCell(calEvtCell);
				SwingUtilities.invokeLater(() -> {grid.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));});
			}
		}
		// The grid is updated only when the hovered splitter changes, and the cursor is reset only
		// once nothing is hovered.
		if (curAnchor != grid.getDailySplitter()) {
			grid.setDailySplitter(curAnchor);
			if (grid.getDailySplitter() == null)
				SwingUtilities.invokeLater(() -> {grid.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));});
		}

	}

	public void mouseDragged(Point p) {
		// if mouse is outside grid
		if (p.x < 0 || p.y < 0 || p.x > grid.getWidth()
				|| p.y > grid.getHeight())
			//do nothing
			{return;}
		DailyEventSplitter dragAnchor = grid.getSplitter();
		long cur = grid.findTimeAt(p);
		if (cur < 0)
			{return;} // point maps to no valid time

		TimeZone tz = grid.timeZoneSource.getTimeZone();
		// 'swap' if needed and recalculate
		if (dragAnchor.isSelected()) {
			if (dragAnchor.getAnchor() == Anchor.START
					&& cur > dragAnchor.getEndMillis()) {
				dragAnchor.setAnchor(Anchor.END);
				cur = dragAnchor.getStartMillis();
			} else if (dragAnchor.getAnchor() == Anchor.END
					&& DateUtils.addDays(cur,
							1, tz) < dragAnchor.getStartMillis()) {
				dragAnchor.setAnchor(Anchor.START);
				cur = dragAnchor.getEndMillis();
			}
		}
		final long curDate = DateUtils.dayOf(cur, tz, DateUtils.DEFAULT_VALUE);
		// Timed events keep their edge's time of day, so a drag only changes the date.
		if (!dragAnchor.isEntireDay()) { // event has time
			if (dragAnchor.getAnchor() == Anchor.START) {
				final long start = dragAnchor.getStartMillis();
				cur = DateUtils.withTimeOf(curDate, start, tz);
			} else {
				final long end = dragAnchor.getEndMillis();
				cur = DateUtils.withTimeOf(curDate, end, tz);
			}
		}
		if (dragAnchor.getAnchor() == Anchor.START) {
			// UTC edges store the bare day instead of a time.
			if (dragAnchor.isUtc()) { // snap to start of day
				dragAnchor.setStart(curDate);
			} else {
				dragAnchor.setStart(cur);
			}
		} else if (dragAnchor.getAnchor() == Anchor.END) {
			if (dragAnchor.isUtc()) {// snap to start of day
				dragAnchor.setEnd(curDate);
			} else {
				dragAnchor.setEnd(cur);
			}
		}
		grid.repaint();
	}
}
