package com.selrenix.rest.gui.calendar;

import com.selrenix.common.swing.BasePanel;
import com.selrenix.common.swing.calendar.CalendarSupport;
import com.selrenix.rest.event.CalendarQueryContext;
import com.selrenix.rest.event.EventSource;
import com.selrenix.rest.gui.calendar.mouse.CalendarView;
import com.selrenix.rest.gui.calendar.listener.CalendarListener;
import com.selrenix.rest.mfdata.calendar.CalendarCollection;
import java.util.ArrayList;
import java.util.List;

public abstract class CalendarPanel extends BasePanel implements CalendarListener, com.selrenix.rest.CalendarListener, CalendarSupport, TimeModel, CalendarQueryContext {

	public enum BackgroundMode
	{
		SEPARATE,
		TRANSPARENT,
		NONE
	}

	/**
	 * 7 days × 24 hours × 60 minutes.
	 */
	private long minutesInWeek = 10080;
	private BackgroundMode backgroundMode = BackgroundMode.SEPARATE;
	ArrayList<CalendarView> calendarViews = new ArrayList<>();
	private boolean fixedPositioning = false;
	protected CalendarOverlay overlay;
	List<EventSource> calendars = new ArrayList<>();

	public double getScale()
   {
      // The ratio is getWeekLength() over 10080, so a week length of 5040 gives 0.5. A zero week
      // length makes the division infinite and returns 0.0.
      double scale = ((double)minutesInWeek / getWeekLength());
      return 1.0 / scale;
   }

	public boolean isDisplayEnabled()
	{
		return displayEnabled;
	}

	public void setDisplayEnabled( boolean displayEnabled )
	{
		this.displayEnabled = displayEnabled;
		refreshViews();
		getQueryContext().reload();
	}

	private boolean displayEnabled = true;

	public BackgroundMode getBackgroundMode()
	{
		return backgroundMode;
	}

	public void setBackgroundMode( BackgroundMode backgroundMode )
	{
		this.backgroundMode = backgroundMode;
		refreshViews();
		getQueryContext().reload();
	}

	public boolean isFixedPositioning()
	{
		return fixedPositioning;
	}

	public void refreshViews()
	{
		for( CalendarView calendarView : calendarViews )
			calendarView.refresh();
	}

	public void updateLayout()
	{
		boolean changed = false;

		int collectionCount = getQueryContext().getCollectionCount();

		calendars.clear();

		for( int i = 0; i < collectionCount; i++ )
		{
			CalendarCollection collection = getQueryContext().getCollection( i );

			calendars.addAll( collection.getCalendars() );
			// The list can hold nulls. One is appended after each collection without fixed event
			// positioning, so readers of calendars must allow null entries.
			if( !collection.hasFixedEventPositioning() )
				calendars.add( null );
		}

		// the views are rebuilt only when the collections no longer match them
		if (collectionCount != calendarViews.size() )
			changed = true;
		else
		{
			for (int i = 0; i < collectionCount; i++) {
				// Collections are compared by identity, so a different but equal collection object
				// still forces a rebuild.
				if (calendarViews.get(i).getCollection() != getQueryContext().getCollection(i)) {
					changed = true;
					break;
				}
			}
		}

		if( changed )
		{
			calendarViews.forEach( CalendarView::dispose );
			calendarViews.clear();

			removeAll();

			for( int i = 0; i < collectionCount; i++ )
			{
            CalendarView calendarView = createCalendarView( this, getQueryContext().getCollection( i ) );
				calendarViews.add( calendarView );
				add( calendarView );
			}

			if( backgroundMode != BackgroundMode.NONE )
			{
				add( overlay  );
				// removeAll dropped the overlay. Re-adding it at z-order 0 keeps it painted above
				// the views.
				setComponentZOrder( overlay, 0 );
			}
		}

		relayout();
	}
}
