/*
 * Scroll bar along the table's time axis whose value is the table's start date in minutes since
 * the epoch. Moving the bar sets the table's start date, while table change and range-change
 * events, resizing and mouse release push the table's dates back into the bar through
 * refreshValues. The shared updating flag stops each direction from re-triggering the other.
 * Painting adds a red line at the current time.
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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.selrenix.tools.DateUtils2;

public class TimeScrollBar extends JScrollBar {

	public static final long SCROLL_SPAN = 5529600000L;

	public static final long SCROLL_RANGE = 5529600000L;

	private CalTable table;

	/**
	 * True while one side is pushing values into the other; the listeners return early while it is
	 * set.
	 */
	private boolean updating = false;

	/**
	 * creates a new time scroll bar
	 * @param table
	 */
	public TimeScrollBar(CalTable table) {
		super();
		this.table = table;

		updateOrientation();

		addListeners();

		refreshValues();
	}

	private void updateOrientation() {
		if (table.isHorizontal()) {
			setOrientation(SwingConstants.HORIZONTAL);
		} else {
			setOrientation(SwingConstants.VERTICAL);
		}
	}

	private void addListeners() {

		addAdjustmentListener(new AdjustmentListener() {

			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				if (updating) {
					return;
				}

				try {
					updating = true;

					// Converts minutes back to milliseconds; the long literals keep the product
					// from overflowing int, since minutes since the epoch times 60,000 exceeds int
					// range.
					table.setStartDate(e.getValue() * 60L * 1000L);
				} finally {
					updating = false;
				}
			}
		});

		// update the value to ensure it is a valid value
		table.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				if (updating) {
					return;
				}

				refreshValues();
			}
		});

		table.addRangeChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {

				if (updating) {
					return;
				}

				refreshValues();
			}
		});

		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				refreshValues();
			}
		});

		addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				table.setShowScrollDate(true);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// While the mouse is pressed the table shows the scroll date; releasing it hides
				// the date and recenters the bar's range on the new start.
				table.setShowScrollDate(false);
				table.repaint();
				refreshValues();
			}
		});

	}

	/**
	 * Shared by all instances, so refreshValues sets its time zone before each use.
	 */
	static Calendar scratchCalendar = new GregorianCalendar();

	/**
	 * refresh all scroll bar's values from the current start date
	 */
	public void refreshValues() {
		try {
			updating = true;

			scratchCalendar.setTimeZone(table.getTimeZone());
			scratchCalendar.setTimeInMillis(table.getStartDate());
			// The range runs from midnight 30 days before the start date to 60 days after that
			// midnight; a start at noon on day D gives min = midnight of D-30 and max = midnight
			// of D+30.
			scratchCalendar.add(Calendar.DATE, -30);

			// clear the time fields of the minimum
			DateUtils2.clearTime(scratchCalendar);

			int min = (int) (scratchCalendar.getTimeInMillis() / 60 / 1000);

			// allow 60 days from the minimum to scroll
			scratchCalendar.add(Calendar.DATE, 60);
			int max = (int) (scratchCalendar.getTimeInMillis() / 60 / 1000);

			int val = (int) (table.getStartDate() / 1000 / 60);
			// The visible extent is the table's shown span in minutes; a 7-day span gives 10080.
			int visibleMins = (int) Math.round((table.getEndDate() - table.getStartDate()) / 60.0 / 1000.0);

			setValues(val, visibleMins, min, max);

			repaint();
		} finally {
			updating = false;
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		g.setColor(Color.red);

		int pos = 0;

		if (table.isHorizontal()) {

			// Maps minutes to pixels over the whole range: about 86400 minutes on a 1200-pixel bar
			// is roughly 0.0139 pixels per minute, and the 2-pixel marker sits at (now - min)
			// times that.
			double pixelProMinute = (double) getWidth() / (double) (getMaximum() - getMinimum());

			pos = (int) Math.round((System.currentTimeMillis() / 60 / 1000 - getMinimum()) * pixelProMinute);

			g.fillRect(pos, 0, 2, getHeight());
		} else {

			double pixelProMinute = (double) getHeight() / (double) (getMaximum() - getMinimum());

			pos = (int) Math.round((System.currentTimeMillis() / 60 / 1000 - getMinimum()) * pixelProMinute);

			g.fillRect(0, pos, getWidth(), 2);
		}

	}
}
