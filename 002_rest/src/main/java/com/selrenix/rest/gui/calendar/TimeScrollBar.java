/*
 * Scroll bar that pans a calendar view through time, with every value in minutes since the epoch.
 * Moving the bar pushes a new start time into the calendar, while calendar, span and size changes
 * pull the start and end back in through refresh. The updating flag stops these two paths from
 * echoing each other, and mouse press and release switch the calendar's dragging state.
 */
package com.selrenix.rest.gui.calendar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.selrenix.tools.CalendarUtils;

public class TimeScrollBar extends JScrollBar {
	public static final long RANGE_MILLIS = 5529600000L;
	public static final long WINDOW_MILLIS = 5529600000L;
	
	private CalendarListener calendar;
	/**
	 * Set while a change is being applied, so that the listener it fires on the other side returns
	 * at once instead of feeding the value back.
	 */
	private boolean updating = false;
	
	public TimeScrollBar(CalendarListener cpv) {
		this.calendar = cpv;
		updateOrientation();
		addListeners();
		refresh();
	}

	private void updateOrientation() {
		if ( calendar.isHorizontal() ) setOrientation(JScrollBar.HORIZONTAL);
		else setOrientation(JScrollBar.VERTICAL);
	}

	private void addListeners() {
		addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				if ( updating ) return;
				try {
					updating = true;
					// scroll bar values are minutes since the epoch
					calendar.setStartMillis(e.getValue() * 60L * 1000L);
				} finally {
					updating = false;
				}
			}
		});
		calendar.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if ( updating ) return;
				refresh();
			}
		});
		calendar.addSpanChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if ( updating ) return;
				refresh();
			}
		});
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				refresh();
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				calendar.setDragging(true);
			}
			public void mouseReleased(MouseEvent e) {
				calendar.setDragging(false);
				calendar.repaint();
				refresh();
			}
		});
	}

	/**
	 * Static scratch calendar shared by every instance; refresh sets its zone and time before each
	 * use.
	 */
	static Calendar workCalendar = new GregorianCalendar();
	
	public void refresh() {
		try {
			updating = true;
			workCalendar.setTimeZone(calendar.getTimeZone());
			workCalendar.setTimeInMillis(calendar.getStartMillis());
			// The lower bound sits 30 days before the visible start, leaving the thumb room to
			// scroll back about a month.
			workCalendar.add(Calendar.DATE, -30);
			CalendarUtils.normalize(workCalendar);
			
			int secondaryStart = Math.round(workCalendar.getTimeInMillis() / 60L / 1000L);
			// Adding 60 days to the lower bound puts the upper bound about 30 days past the start.
			workCalendar.add(Calendar.DATE, 60);
			int secondaryEnd = Math.round(workCalendar.getTimeInMillis() / 60L / 1000L);
			
			// The value is the start minute and the extent is the visible length in minutes, so a
			// one-day view gives 1440.
			super.setValues((int)Math.round((calendar.getStartMillis() / 1000 / 60)), 
					(int)(Math.round((calendar.getEndMillis() - calendar.getStartMillis()) / 60. / 1000.)), (int)secondaryStart, (int)secondaryEnd);
			repaint();
		} finally {
			updating = false;
		}
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Color.red);
		if ( calendar.isHorizontal() ) {
			double rate = (double)getWidth() / (getMaximum() - getMinimum());
			// Draws a 2-pixel red marker at the current minute, scaled by pixels per minute across
			// the range.
			g.fillRect((int)Math.round((System.currentTimeMillis() / 60 / 1000 - getMinimum()) * rate), 0, 2, getHeight());
		} else {
			double rate = (double)getHeight() / (getMaximum() - getMinimum());
			g.fillRect(0, (int)Math.round((System.currentTimeMillis() / 60 / 1000 - getMinimum()) * rate), getWidth(), 2);
		}
	}
	
}
