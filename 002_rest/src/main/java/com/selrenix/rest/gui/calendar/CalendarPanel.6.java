package com.selrenix.rest.gui.calendar;

import com.selrenix.common.swing.BasePanel;
import com.selrenix.common.swing.calendar.CalendarSupport;
import com.selrenix.rest.event.EventSource;
import com.selrenix.rest.gui.calendar.listener.CalendarListener;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.gui.calendar.mouse.CalendarView;
import com.selrenix.rest.mfdata.calendar.CalendarCollection;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public abstract class CalendarPanel extends BasePanel implements CalendarListener, com.selrenix.rest.CalendarChangeListener, CalendarSupport, TimeModel, com.selrenix.rest.event.CalendarQueryContext  {
	public enum BackgroundMode {SEPARATE, TRANSPARENT, NONE}; // how to display background
	
	private boolean headerHidden = false; // whether to skip top panel
	private boolean scrollable = true; // whether user can scroll calendar
	private boolean dayView = true; // whether to show event day view
	private BackgroundMode backgroundMode = BackgroundMode.SEPARATE; // how to display background
	ArrayList<CalendarView> calendarViews = new ArrayList<CalendarView>(); // child calendar view panels
	protected TopPanel topView; // top panel
	protected EventEditor eventEditor; // event editor
	private boolean cellSelectable = true; // whether events can be selected
	
	// Layout child calendar views and top panel
	public void layoutViews() {
		int n = calendarViews.size();
		int row = 0;
		// SEPARATE mode keeps row 0 for the background, so views start at row 1.
		if (backgroundMode==BackgroundMode.SEPARATE)
			row++;
		for (int i=0; i<n; i++) {
			// Assumes layout collection i belongs to calendarViews entry i; the layout needs at
			// least as many collections as there are views.
			CalendarCollection collection = this.getEventLayout().getCollection(i);
			int count = collection.getCalendars().size();
			// A collection without fixed positioning spans one extra row: starting at row 1 with
			// three calendars, it ends at row 4 (or row 3 if fixed), and the next view starts at
			// endRow+1.
			int endRow = row+count+(collection.hasFixedEventPositioning()? -1: 0);			
			CalendarView view = calendarViews.get(i);
			
			if (isStacked()) { // draw one large panel
				int useSmall = isDense()? 1: 0;
				Rectangle rect1 = getEventBounds(row, useSmall);
				Rectangle rect2 = getEventBounds(endRow, useSmall);
				// Stretches the first row's bounds down to the bottom of the last row.
				rect1.height = (int) (rect2.getBounds().getMaxY()-rect1.y);
				view.setBounds(rect1);
			}
			else { // use one panel for each entry
				// The column shifts by one past the background column in SEPARATE mode; with
				// dayView, views start at row 1.
				Point p = toScreen(new Point(columnX(i+(backgroundMode==BackgroundMode.SEPARATE? 1: 0)), rowY(dayView? 1: 0)));
				view.setBounds(p.x, p.y, eventLayout.getEventWidth(i+(backgroundMode==BackgroundMode.SEPARATE? 1: 0)), eventLayout.getEventHeight(dayView? 1: 0));
			}
			row = endRow+1;
		}
		
		// Lay out the top panel
		int inset  = getMetrics().getInset();
		getMetrics().prepare();
		if (backgroundMode!=BackgroundMode.NONE) {
			if (!headerHidden) {
				topView.setBounds(0, dayView? getLabelHeight()+inset: 0, topView.getPreferredWidth(), getHeight()-(dayView? getLabelHeight()-inset: 0));
			}
			else {
				topView.setBounds(0, 0, getWidth(), topView.getPreferredWidth());
			}
		}
		revalidate();
	}
		
	public EventLayout getEventLayout() {
		return (EventLayout) this.eventLayout;
	}

	public EventEditor getEventEditor() {
		return eventEditor;
	}
	public void setEventEditor(EventEditor eventEditor) {
		this.eventEditor = eventEditor;
	}
	public boolean isScrollable() {
		return scrollable;
	}
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
	/**
	 * The cell is ignored; one flag covers every cell.
	 */
	public boolean isCellSelectable(CalendarEventCell cell) {
		return cellSelectable;
	}
	public void setCellSelectable(boolean cellSelectable) {
		this.cellSelectable = cellSelectable;
	}
	
	public List<MfCalendar> getVisibleCalendars() {
		List<MfCalendar> ret = new ArrayList<MfCalendar>();
		for (CalendarView v : calendarViews) {
			for (EventSource s: v.getCollection().getCalendars()) {
				// Calendars shared by several views are listed once, in first-seen order.
				if (s instanceof MfCalendar && !ret.contains((MfCalendar) s)) {
					ret.add((MfCalendar) s);
				}
			}
		}
		return ret;
	}
}
