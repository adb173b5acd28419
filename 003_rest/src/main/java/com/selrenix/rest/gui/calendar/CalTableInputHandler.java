/*
 * Turns trackpad pinches and mouse-wheel events into zoom or scroll requests on one CalTable.
 * Pinches zoom around the pointer when it is over the table, and otherwise zoom without an anchor.
 */
package com.selrenix.rest.gui.calendar;

import de.guigarage.gestures.GestureMagnificationEvent;
import de.guigarage.gestures.GestureMagnificationListener;

import java.awt.Point;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import com.selrenix.tools.OsUtils;

public class CalTableInputHandler
	implements GestureMagnificationListener, MouseWheelListener {

	/**
	 * Pixels per wheel unit, so a unit scroll of 3 units gives 42.
	 */
	public static final int SCROLL_STEP = 14;

	private CalTable cal;

	public CalTableInputHandler(CalTable cal) {
		this.cal = cal;
	}

	public void magnify(GestureMagnificationEvent me) {
		Point p = cal.getMousePosition(true);
		if(p != null) {
			// The magnification is negated and scaled by 600, so a magnification of 0.1 gives -60.
			cal.zoomAround(
				(int)Math.round(me.getMagnification() * -1.0 * 600.0),
				p);
		} else {
			cal.zoom((int)Math.round(me.getMagnification() * -1.0 * 600.0));
		}
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		int changeAmount = 0;
		if(e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			changeAmount = Math.round(e.getUnitsToScroll() * SCROLL_STEP);
		} else {
			changeAmount = Math.round(e.getScrollAmount() * e.getWheelRotation());
		}

		// A horizontal table without Shift, or a vertical one with Shift, takes the zoom path,
		// which needs a modifier key; otherwise the wheel scrolls.
		if(
			(cal.isHorizontal() && !e.isShiftDown()) ||
			(!cal.isHorizontal() && e.isShiftDown()))
		{
			// Zoom only with Cmd (on Mac) or Ctrl held down
			if(OsUtils.isMac() && e.isMetaDown() || e.isControlDown()) {
				cal.zoomAround(changeAmount, e.getPoint());
			}
		} else {
			cal.scrollByPixels(changeAmount);
		}
	}
}
