package com.selrenix.rest.gui.calendar;

import com.selrenix.common.swing.BasePanel;
import com.selrenix.common.swing.calendar.CalendarSupport;
import com.selrenix.xtable.xtable.model.GridModel;
import com.selrenix.rest.event.CalendarQueryContext;
import com.selrenix.rest.gui.calendar.listener.CalendarListener;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.gui.calendar.mouse.render.DayCellRenderer;
import com.selrenix.rest.mfdata.calendar.Event;
import java.util.HashMap;
import java.util.Map;

public abstract class CalendarPanel extends BasePanel implements CalendarListener,
		com.selrenix.rest.CalendarListener, CalendarSupport, TimeModel,
		CalendarQueryContext

{

	private Map<Class<? extends Event>, DayCellRenderer> renderers = new HashMap<Class<? extends Event>, DayCellRenderer>();
	
	// Falls back to the default renderer when none is registered for the event's class.
	public DayCellRenderer getRenderer(CalendarEventCell cell) {
		Event e = cell.getEvent();
		// A cell holding no event also falls through to the default renderer.
		if (e != null) {
			Class clazz = e.getClass();
			// The lookup uses the exact runtime class, so an event whose class only extends a
			// registered class gets the default renderer.
			if (this.renderers.containsKey(clazz))
				return this.renderers.get(clazz);
		}
		return DayCellRenderer.createDefault();
	}
	
	public GridModel getSupport() {
		return buildSupport();
	}
	
	public static enum BackgroundMode {
	      SEPARATE, TRANSPARENT, NONE;
	}
	
}
