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
		DragAnchor curAnchor = null;
		CalendarEventCell calEvtCell = grid.findEventCell(p);
		if (calEvtCell != null
				&& (calEvtCell.getLeftBound() == null || grid.getVisibleArea()
						.contains(calEvtCell.getLeftBound()))) {
			// Hot zones are 3 px wide: near the left edge only for timed events, near the right
			// edge only for unselected cells.
			if ((p.x < calEvtCell.getRightBound().x + 3 && !calEvtCell
					.isEntireDay())
					|| (p.x > calEvtCell.getRightBound().getMaxX() - 3.0 && !calEvtCell
							.isSelected())) {
				curAnchor = grid.resolveAnchor(calEvtCell);
				SwingUtilities.invokeLater(() -> {grid.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));});
			}
		}
		// The cursor is reset only when the anchor changes, so plain moves inside one cell add
		// nothing to the event queue.
		if (curAnchor != grid.getCurrentAnchor()) {
			grid.setCurrentAnchor(curAnchor);
			if (grid.getCurrentAnchor() == null)
				SwingUtilities.invokeLater(() -> {grid.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));});
		}

	}

	public void mouseDragged(Point p) {
		// if mouse is outside grid
		if (p.x < 0 || p.y < 0 || p.x > grid.getWidth()
				|| p.y > grid.getHeight())
			//do nothing
			{return;}
		DragAnchor dragAnchor = grid.getDragAnchor();
		long cur = grid.toMillis(p);
		if (cur < 0)
			{return;} // point maps to no valid time

		TimeZone tz = grid.model.getTimeZone();
		// 'swap' if needed and recalculate
		if (dragAnchor.isValid()) {
			if (dragAnchor.getPosition() == Anchor.START
					&& cur > dragAnchor.getEndMillis()) {
				dragAnchor.setPosition(Anchor.END);
				cur = dragAnchor.getStartMillis();
			} else if (dragAnchor.getPosition() == Anchor.END
					&& DateUtils.addDays(cur,
							1, tz) < dragAnchor.getStartMillis()) {
				dragAnchor.setPosition(Anchor.START);
				cur = dragAnchor.getEndMillis();
			}
		}
		final long curDate = DateUtils.dayOf(cur, tz, DateUtils.DEFAULT_VALUE);
		// A timed event keeps its time of day on the new date, so a 09:30 start dropped on another
		// day stays at 09:30.
		if (!dragAnchor.isEntireDay()) { // event has time
			if (dragAnchor.getPosition() == Anchor.START) {
				final long start = dragAnchor.getStartMillis();
				cur = DateUtils.withTimeOf(curDate, start, tz);
			} else {
				final long end = dragAnchor.getEndMillis();
				cur = DateUtils.withTimeOf(curDate, end, tz);
			}
		}
		if (dragAnchor.getPosition() == Anchor.START) {
			if (dragAnchor.isStartFixed()) { // snap to start of day
				dragAnchor.setStartMillis(curDate);
			} else {
				dragAnchor.setStartMillis(cur);
			}
		} else if (dragAnchor.getPosition() == Anchor.END) {
			if (dragAnchor.isStartFixed()) {// snap to start of day
				dragAnchor.setEndMillis(curDate);
			} else {
				dragAnchor.setEndMillis(cur);
			}
		}
		grid.repaint();
	}
}
