package com.selrenix.rest.gui.calendar2;

import com.selrenix.rest.CalendarListener;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.calendarevent.TimeZoneSource;
import com.selrenix.rest.gui.calendar.grid.layout.CalendarLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

// Calendar grid component: time zone handling, highlight and selection state, and change listeners.
public class CalendarGrid extends JComponent implements CalendarListener, DocChangeListener
{
	private List<ChangeListener> listeners = new ArrayList<>();
	
	public final TimeZoneSource timeZoneSource;
	
	private boolean highlight = true;
	
	private CalendarLayout layout;
	
	private boolean selected = false;
	
	// Moves the calendar to the source's zone, keeping the same wall-clock time.
	private void applyZone() {
	    TimeZone zone = timeZoneSource.getZone();
	    if (!calendar.getTimeZone().equals(zone)) {
	        // The converted time is read while the calendar still holds the old zone, so this must
	        // run before setTimeZone.
	        long ts = com.selrenix.tools.TimeUtils.convert(calendar.getTimeInMillis(), calendar.getTimeZone(), zone);
	        
	        calendar.setTimeZone(zone);
	        calendar.setTimeInMillis(ts);
	    }
	}
	
	public void setHighlight(boolean value) 
	{
	    // Repaints only when the value actually changes.
	    if (highlight != value) 
	    {
	        highlight = value;
	        repaint();
	    }
	}
	
	public void setSelected(boolean selected)
	{
	    this.selected = selected;
	}
	
	public boolean isSelected()
	{
	    return selected;
	}
	
	public void refresh()
	{
	    // The zone is applied first so the layout and the rebuilt cells use the current zone.
	    applyZone();
	    layout.updateLayout();
	    
	    clearCells();
        buildCells();
        updateEvents();
	}
	
	public void addChangeListener(ChangeListener listener)
	{
	    // Duplicates are not checked, so adding a listener twice stores it twice.
	    listeners.add(listener);
	}

}
