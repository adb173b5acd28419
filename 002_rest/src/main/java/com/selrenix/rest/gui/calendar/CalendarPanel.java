package com.selrenix.rest.gui.calendar;

import com.selrenix.common.swing.BasePanel;
import com.selrenix.common.swing.calendar.CalendarSupport;
import com.selrenix.rest.DataChangeListener;
import com.selrenix.rest.gui.FontLibrary;
import com.selrenix.rest.gui.calendarevent.EventDialog;
import com.selrenix.rest.gui.calendar.listener.CalendarListener;
import com.selrenix.rest.gui.calendar.view.CalendarView;
import com.selrenix.rest.gui.calendar.view.RepaintTimerAction;
import com.selrenix.rest.gui.calendar.view.renderer.EventRenderer;
import com.selrenix.rest.mfdata.calendar.Event;
import com.selrenix.rest.query.CalendarQuery;
import com.selrenix.rest.event.CalendarQueryContext;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

public abstract class CalendarPanel extends BasePanel implements CalendarListener, DataChangeListener, CalendarSupport, TimeModel, CalendarQueryContext {
    
    public enum BackgroundMode {
        SEPARATE, TRANSPARENT, NONE
    }
    

    public static final Color BACKGROUND_COLOR = new Color( 232, 236, 241 );
    public static final int MIN_ROW_COUNT = 10;
    public static final int LABEL_FONT_SIZE = 14;
    /**
     * Order is top, left, bottom, right, so the right edge gets one extra pixel.
     */
    public static final Insets DEFAULT_INSETS = new Insets( 3, 3, 3, 4 );
    
    public static final int EVENT_MARGIN = 20;
    public static final int HEADER_HEIGHT = 20;
    public static final int ROW_HEIGHT = 20;
    
    public static final int TIME_LABEL_WIDTH = 12;

    public static final Font 
        HEADER_FONT = FontLibrary.headerFont(),
        BODY_FONT = FontLibrary.bodyFont();
    
    
    /**
     * Static, so every panel shares one slot height and a change affects all of them; it starts
     * equal to ROW_HEIGHT (20 px).
     */
    protected static int SLOT_HEIGHT = ROW_HEIGHT;
    
    /**
     * Fixed unit counts: 60*24*7 = 10080 minutes per week, 60*24 = 1440 minutes per day, 60*60*24
     * = 86400 seconds per day. lastRefreshTime starts at construction time.
     */
    private long 
        lastRefreshTime = System.currentTimeMillis(),
        minutesInWeek = 60*24*7, 
        minutesInDay = 60*24,
        secondsInDay = 60*60*24;
    
    /**
     * Captures the JVM default zone once, at construction; later changes to the default are not
     * picked up here.
     */
    private TimeZone timeZone = TimeZone.getDefault();
    private boolean 
        allDayVisible = false, // all day row is visible?
        showHours = true, 
        showAllDay = true;
    
    private BackgroundMode backgroundMode = BackgroundMode.SEPARATE;

    private boolean editable = false;

    // listeners
    ArrayList<CalendarView> calendarViews = new ArrayList();
    private ArrayList<ChangeListener>
        changeListeners = new ArrayList(),
        modelChangeListeners = new ArrayList(); 
    private WheelScrollHandler wheelHandler = new WheelScrollHandler(this);
    
    protected CalendarBody calendarBody;

    // Event stuff
    
    private List<Event> events = new ArrayList();
    private ArrayList<ListSelectionListener> selectionListeners = new ArrayList();
    private ArrayList<EventOverlay> overlays = new ArrayList();
    protected EventEditor editor;
    private boolean enabled = true;
    private EventDialog eventDialog;
    public Point mousePoint = new Point();
    /**
     * Until replaced, this filter's accepts returns false for every event.
     */
    private EventFilter 
            eventFilter = new EventFilter() { @Override public boolean accepts(Event e) { return false; }};

    /**
     * Built with the default zone and locale at construction, independent of the timeZone field.
     */
    private Calendar calendar = new GregorianCalendar();
    private boolean firstLayout = true;
    private boolean scrolling = false;

    // fires every 100 ms while running
    Timer repaintTimer = new Timer(100, new RepaintTimerAction(this));
    List<CalendarQuery> queries = new ArrayList();
    private Map<Class<? extends Event>, EventRenderer> renderers = new HashMap();

    public CalendarPanel() {
        // Only configures the timer; nothing here starts it.
        repaintTimer.setRepeats(true);
    }
}
