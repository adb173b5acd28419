/*
 * Turns mouse-wheel movement into either zooming or anchor shifting on a calendar panel, depending
 * on the panel orientation, the shift key and a modifier key.
 */
package com.selrenix.rest.gui.calendar;

import com.selrenix.tools.JavaVersion;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class WheelScrollHandler implements MouseWheelListener {

    public static final int PIXELS_PER_UNIT = 14;

    private CalendarPanel calendarPanel;

    public WheelScrollHandler(CalendarPanel calendarPanel) {
        this.calendarPanel = calendarPanel;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        int ticks;
        if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
            // Unit scrolling is scaled to pixels: three units give 42.
            ticks = Math.round(e.getUnitsToScroll() * PIXELS_PER_UNIT);
        }
        else {
            ticks = Math.round(e.getScrollAmount() * e.getWheelRotation());
        }
        // This branch is the panel's main axis: horizontal without shift, or vertical with shift.
        if ((calendarPanel.isHorizontal() && !e.isShiftDown()) || (!calendarPanel.isHorizontal() && e.isShiftDown())) {
            // Because && binds first, control works on any platform and meta works only on macOS;
            // without either key, wheel movement on this axis is ignored.
            if (JavaVersion.isMacOs() && e.isMetaDown() || e.isControlDown()) {
                calendarPanel.moveTo(ticks, e.getPoint());
            }
        }
        else {
            // On the other axis the ticks shift the anchor whatever modifiers are held.
            calendarPanel.shiftAnchor(ticks);
        }
    }

}
