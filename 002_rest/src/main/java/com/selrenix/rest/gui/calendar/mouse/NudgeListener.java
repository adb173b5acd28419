/*
 * Shifts the calendar panel's anchor by 30 toward whichever edge the stored mouse point is near,
 * on each action event.
 */
package com.selrenix.rest.gui.calendar.mouse;

import com.selrenix.rest.gui.calendar.CalendarPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Scrolls the calendar panel when the mouse position is close to one of its edges.
 */
public class NudgeListener implements ActionListener
{

	private CalendarPanel panel;

	public NudgeListener(CalendarPanel calendarPanel)
	{
		panel = calendarPanel;
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		if(panel.isHorizontal())
		{
			// The leading edge is measured from the view origin, so an offset of 5 gives -30; the
			// trailing test compares against the panel's width or height.
			if(panel.mousePoint.x - panel.getViewOrigin().x < 10)
				panel.shiftAnchor(-30);
			else
			if(panel.mousePoint.x > panel.getWidth() - 10)
				panel.shiftAnchor(30);
		} else
		if(panel.mousePoint.y - panel.getViewOrigin().y < 10)
			panel.shiftAnchor(-30);
		else
		if(panel.mousePoint.y > panel.getHeight() - 10)
			panel.shiftAnchor(30);
	}
}
