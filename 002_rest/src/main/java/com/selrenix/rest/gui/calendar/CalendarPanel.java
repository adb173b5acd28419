/*
 * Shows calendar events in a Swing table: each event collection of an EventLayout gets its own
 * CalendarView child, placed by hand over the table's rows or columns. Time maps to pixels through
 * baseTime and a week-wide scale. lastUpdate marks where the visible window starts, and
 * spanMinutes sets its width. Keys, the mouse wheel, space-drag and the zoom methods move that
 * window and fire change listeners, which repaint the panel. A separate list of chosen events
 * drives an event dialog through selection listeners. The public init(ManagedDoc, ...) must run
 * first, because it sets tableModel, the editor, the dialog and calendarView, and every listener
 * reads them.
 */
package com.selrenix.rest.gui.calendar;

import com.selrenix.common.swing.calendar.CalendarSupport;
import com.selrenix.rest.Tickable;
import com.selrenix.rest.calendar.EventDisplayer;
import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.gui.FontLibrary;
import com.selrenix.rest.gui.calendar.listener.TimeRangeListener;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.gui.calendar.mouse.CalendarView;
import com.selrenix.rest.gui.calendar.mouse.NudgeListener;
import com.selrenix.rest.gui.calendar.label.EventLabelPainter;
import com.selrenix.rest.gui.calendarevent.EventDialog;
import com.selrenix.rest.gui.calendarevent.EventEditPanel;
import com.selrenix.rest.gui.buttons.picker.ItemFeeder;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.calendar.BlockingTimesCalendar;
import com.selrenix.rest.mfdata.calendar.EventHolder;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.tools.CellValue;
import com.selrenix.tools.GMTUtil;
import com.selrenix.tools.compute;
import com.selrenix.xtable.xtable.PositionCache;
import com.selrenix.xtable.xtable.column.ColumnWidthEvent;
import com.selrenix.xtable.xtable.column.ColumnWidthListener;
import com.selrenix.xtable.xtable.highlight.ActiveCellHighlighter;
import com.selrenix.xtable.xtable.highlight.SelectionHighlighter;
import com.selrenix.xtable.xtable.interaction.XTableSelectionHandler;
import com.selrenix.xtable.xtable.layout.LayoutEvent;
import com.selrenix.xtable.xtable.layout.LayoutListener;
import com.selrenix.xtable.xtable.model.GridModel;
import com.selrenix.xtable.xtable.selection.SelectionModel;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Abstract table that hosts the calendar views and paints a weekend background, row separators, a
 * current-time line and a centred date label on top of them; a subclass must supply what stays
 * abstract and may override createView and refreshLayout.
 */
public abstract class CalendarPanel extends CalTable implements TimeRangeListener, Tickable, CalendarSupport, TimeModel, EventDisplayer {
    /**
     * SEPARATE reserves the first row or column for the background and legend, so layoutViews and
     * paintRows start at index 1; any mode but NONE gets the overlay added above the views when
     * updateLayout rebuilds them.
     */
    public enum BackgroundMode {
        SEPARATE, TRANSPARENT, NONE
    }
    
    /**
     * Same RGB value as DEFAULT_BACKGROUND further down.
     */
    public static final Color BACKGROUND_COLOR = new Color( 232, 236, 241 );
    public static final int MIN_ROW_COUNT = 10;
    public static final int LABEL_FONT_SIZE = 14;
    public static final Insets DEFAULT_INSETS = new Insets( 3, 3, 3, 4 );
    
    public static final int EVENT_MARGIN = 20;
    public static final int HEADER_HEIGHT = 20;
    public static final int ROW_HEIGHT = 20;
    
    public static final int TIME_LABEL_WIDTH = 12;

    /**
     * Both fonts are fetched from FontLibrary once, when the class loads, and are shared by every
     * panel.
     */
    public static final Font 
        HEADER_FONT = FontLibrary.getIconButtonFont(),
        BODY_FONT = FontLibrary.getLabelFont();
    
    /**
     * Static, so any change to it affects every CalendarPanel instance at once.
     */
    protected static int SLOT_HEIGHT = ROW_HEIGHT;
    
    /**
     * getScale divides the available size by minutesInWeek, so the pixel conversions in toMinutes
     * and toMillis always assume a week-wide scale; with 1008 px available the scale is 0.1 px per
     * minute.
     */
    private long 
        lastRefreshTime = System.currentTimeMillis(),
        minutesInWeek = 60*24*7, 
        minutesInDay = 60*24,
        secondsInDay = 60*60*24;
    
    private TimeZone timeZone = TimeZone.getDefault();
    private boolean 
        allDayVisible = false, // all day row is visible?
        showHours = true, 
        showAllDay = true;
    
    private BackgroundMode backgroundMode = BackgroundMode.SEPARATE;

    private boolean editable = false;

    // listeners
    ArrayList<CalendarView> calendarViews = new ArrayList();
    /**
     * changeListeners are called by fireStateChanged, which runs on window moves such as
     * setLastUpdate, shiftAnchor and rollTime.
     */
    private ArrayList<ChangeListener>
        changeListeners = new ArrayList(),
        modelChangeListeners = new ArrayList(); 
    /**
     * Registered as the mouse wheel listener in initListeners.
     */
    private WheelScrollHandler wheelHandler = new WheelScrollHandler(this);
    
    protected TimeGridPanel calendarBody;

    // Event stuff
    
    private List<CalendarEvent> events = new ArrayList();
    /**
     * Called by fireSelectionChanged after every change to the events list; init adds the dialog
     * listener first and initListeners adds the selection-clearing one second, so they run in that
     * order.
     */
    private ArrayList<ListSelectionListener> selectionListeners = new ArrayList();
    /**
     * Each overlay receives every setOverlayRange call, in the order the overlays were added.
     */
    private ArrayList<RangeListener> overlays = new ArrayList();
    protected CalEventListener editor;
    /**
     * When false, paintLabel returns before drawing the date label.
     */
    private boolean enabled = true;
    private EventDialog eventDialog;
    public Point mousePoint = new Point();
    /**
     * The default filter matches no event; setSettings replaces it.
     */
    private EventFilter 
            eventFilter = new EventFilter() { @Override public boolean matchesEvent(CalendarEvent e) { return false; }};

    /**
     * Scratch calendar shared by paintLabel and paintEventBlocks; each of them sets the zone and
     * time before using it, so what was left in it before does not matter.
     */
    private Calendar calendar = new GregorianCalendar();
    private boolean firstLayout = true;
    private boolean scrolling = false;

    // fires every 100 ms while running
    Timer repaintTimer = new Timer(100, new NudgeListener(this));
    List<CalendarSource> queries = new ArrayList();

    /**
     * The repaint timer is only set to repeat here; it is not started.
     */
    public CalendarPanel() {
        repaintTimer.setRepeats(true);
    }

	/**
	 * Created by initView and read by the mouse listeners and paintContent, so it is null until
	 * init has run.
	 */
	protected TimeGridPanel calendarView;

	/**
	 * Sets up the panel with its layout, editor and event dialog.
	 */
	public final void init(ManagedDoc doc, EventLayout layout, CalEventListener editor, ItemFeeder<Contact> selection, DropHandler dropHandler) {
		// No layout manager, because layoutViews places every child view with explicit setBounds
		// calls.
		setLayout(null);
		// Must be set before initListeners, which adds a row listener to tableModel, and before
		// getEventLayout is called, which casts it.
		tableModel = layout;
		this.editor = editor;

		// The dialog has to exist before the listener below is added, since that listener reads
		// eventDialog on every selection change.
		eventDialog = new EventDialog(this, doc, selection, this, EventEditPanel.EditMode.EDIT_EVENTS);
		eventDialog.setEditor(this.editor);
		// While the dialog is showing, it follows the first chosen event, or is cleared when none
		// is chosen. Its calendar choices are the visible calendars the editor reports as
		// editable, and stay empty for BlockingTimesCalendar events.
		addSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (eventDialog.isShowing()) {
					if (events.isEmpty()) {
						eventDialog.setEvent(null, null);
					} else {
						CalendarEvent event = events.get(0);
						List<MfCalendar> list = new ArrayList<>();
						if (!(event.getCalendar() instanceof BlockingTimesCalendar)) {
							list.addAll(getVisibleCalendars());
							list.removeIf(calendar -> !editor.isCalendarEditable(calendar));
						}
						eventDialog.setEvent(event, list);
					}
				}
			}
		});
		layout.setPanel(this);
		setupTable(
			layout,
			new LabelCellRenderer(),
			dropHandler,
			new SelectionHighlighter(layout),
			new ActiveCellHighlighter(layout)
		);
		// initView creates calendarView and turns auto layout off, so it must run before
		// initListeners, whose listeners dereference calendarView, and before setAutoLayout(true)
		// turns auto layout back on.
		initView();
		setInteractionHandler(new XTableSelectionHandler());
		initListeners();
		setAutoLayout(true);
		initKeyBindings();
		setKeyNavigation(true);
		// refreshLayout does nothing in this class unless a subclass overrides it; updateLayout
		// then creates one view per collection and places them all.
		refreshLayout();
		updateLayout();
	}
	/**
	 * Set up view
	 */
	private void initView() {
		setOpaque(true);
		setGridVisible(false);
		setAutoLayout(false);
		setOrientation(Orientation.VERTICAL);
		// Only single whole-row selection is allowed in the underlying table.
		selectionModel.setSelectionMode(SelectionModel.SelectionMode.ROWS, SelectionModel.SelectionRangeMode.SINGLE_SELECTION);
		calendarView = new TimeGridPanel(this);
	}

	/**
	 * Bindings use WHEN_IN_FOCUSED_WINDOW, so the keys work whenever the window has focus, even if
	 * this panel does not. Plus and Up zoom in, Minus and Down zoom out, with or without the menu
	 * shortcut modifier, and Shift picks the larger step.
	 */
	private void initKeyBindings() {
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "move_left");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "move_right");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK), "move_left_big");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK), "move_right_big");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0), "zoom_in");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoom_in");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "zoom_in");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoom_in");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK), "zoom_in_big");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0), "zoom_out");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoom_out");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "zoom_out");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoom_out");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK), "zoom_out_big");
		// Moves are given in pixels and shiftAnchor turns them into time: at 10 minutes per pixel,
		// 70 px moves the window by 700 minutes, which is 42,000,000 ms.
		getActionMap().put("move_left", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				shiftAnchor(-70);
			}
		});
		getActionMap().put("move_right", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				shiftAnchor(70);
			}
		});
		getActionMap().put("move_left_big", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				shiftAnchor(-270);
			}
		});
		getActionMap().put("move_right_big", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				shiftAnchor(270);
			}
		});
		// Zooming goes through moveTo with a block size of minus 90: 90 / 600 = 0.15, so a
		// 10080-minute window gives nt = -1512 and setSpan(8568); zoom_out with 90 gives
		// setSpan(11592).
		getActionMap().put("zoom_in", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				centerAt(-90);
			}
		});
		getActionMap().put("zoom_out", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				centerAt(90);
			}
		});
		getActionMap().put("zoom_in_big", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				centerAt(-190);
			}
		});
		getActionMap().put("zoom_out_big", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				centerAt(190);
			}
		});
	}

    /**
     * Last mouse point seen by press, enter, exit, move and drag; a drag measures its pixel delta
     * from this point.
     */
    public Point location = new Point();

    private void initListeners()
    {
        // Any change to the chosen events clears the table's own row selection, so only the events
        // list marks what is chosen, and then the views are revalidated and the panel repainted.
        addSelectionListener(new ListSelectionListener()
        {
            @Override public void valueChanged(ListSelectionEvent ev)
            {
                selectionModel.clearSelection();
                for (CalendarView calendarView : calendarViews)
                {
                    calendarView.revalidate();
                }
                repaint();
            }
        });

        // Every kind of row change leads to updateLayout, which rebuilds the views only when the
        // collections no longer match them, and lays them out again either way.
        tableModel.addRowListener(new CalendarSupport()
        {
            public void cellChanged(int index, int end)
            {
                updateLayout();
            }

            public void rowsInserted(int index, int end)
            {
                updateLayout();
            }

            public void rowsRemoved(int index, int end)
            {
                updateLayout();
            }

            public void rowsChanged(int index, int end)
            {
                updateLayout();
            }

            public void rowsMoved(int index, int end)
            {
                updateLayout();
            }

            @Override public void modelChanged()
            {
                updateLayout();
            }
        });
        // Column widths set where each view is placed and how wide it is, so the views are laid
        // out again and relaid only once the width change has finished.
        addColumnWidthTableListener(new ColumnWidthListener()
        {

            public void columnWidthChanging(ColumnWidthEvent event)
            {
            }

            public void columnWidthChanged(ColumnWidthEvent flow)
            {
                layoutViews();
                refreshViews();
            }
        });
        addMouseWheelListener(wheelHandler);

        // Holding space turns on busy mode (hand cursor, and drags pan the view); pressing any
        // other key turns it off.
        addKeyListener(new KeyAdapter()
        {
            @Override public void keyPressed(KeyEvent evt)
            {
                if (evt.getKeyCode() == KeyEvent.VK_SPACE)
                {
                    setBusy(true);
                }
                else
                {
                    setBusy(false);
                }
            }

            @Override public void keyReleased(KeyEvent evt)
            {
                if (evt.getKeyCode() == KeyEvent.VK_SPACE)
                {
                    setBusy(false);
                }
            }
        });
        addComponentListener(new ComponentAdapter()
        {

            // Resizing changes getAvailableSize, which getScale and getMinutesPerPixel divide by,
            // so the minutes-per-screen value is applied again and the views are laid out and
            // refreshed.
            @Override public void componentResized(ComponentEvent e)
            {
                setMinutesPerScreen(getMinutesPerScreen());
                layoutViews();
                refreshViews();
            }

            @Override public void componentShown(ComponentEvent e)
            {
                setMinutesPerScreen(getMinutesPerScreen());
                refreshViews();
            }

        });
        addLayoutListener(new LayoutListener()
        {
            public void layoutChanged(LayoutEvent delta)
            {
                layoutViews();
            }
        });
        // Every fireStateChanged ends in a repaint, so the time line and date label follow changes
        // to lastUpdate and referenceTime.
        addChangeListener(new ChangeListener()
        {
            @Override public void stateChanged(ChangeEvent e)
            {
                repaint();
            }
        });
        addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override public void mouseMoved(MouseEvent e)
            {
                if (isFocusOwner())
                {
                    calendarView.revalidate();
                }
                location.setLocation(e.getPoint());
            }

            // Dragging outside the calendar view scrolls vertically and shifts the time horizontally.
            @Override public void mouseDragged(MouseEvent e)
            {
                // Panning only works in busy mode, and nothing happens while the pointer is inside
                // the calendar view's bounds. The vertical delta is inverted, so dragging down by
                // 5 px scrolls up by 5.
                if (isBusy())
                {
                    if (getCalendarView().getBounds().contains(e.getPoint()))
                    {
                        return;
                    }
                    if (location != null)
                    {
                        int xdiff = e.getPoint().x - location.x;
                        int ydiff = e.getPoint().y - location.y;

                        if (ydiff != 0)
                        {
                            Point viewLocation = new Point(getScrollPosition());

                            viewLocation.y += ydiff * (-1);

                            setScrollPosition(viewLocation);
                        }

                        if (xdiff != 0)
                        {
                            long time = getLastUpdate();
                            // The product is in milliseconds: at 10 minutes per pixel one pixel is
                            // 600,000 ms, so dragging right by 3 px moves lastUpdate back by
                            // 1,800,000 ms.
                            long minutes = (-1 * xdiff) * Math.round(getMinutesPerPixel() * 60000.0);
                            setLastUpdate(time + minutes);
                        }
                        // Resetting the anchor point makes the next drag event measure only the
                        // movement since this one.
                        location.setLocation(e.getPoint());
                    }
                }
            }
        });
        addMouseListener(new MouseAdapter()
        {
            @Override public void mousePressed(MouseEvent e)
            {
                location.setLocation(e.getPoint());
            }

            @Override public void mouseEntered(MouseEvent e)
            {
                location.setLocation(e.getPoint());
                calendarView.revalidate();
            }

            @Override public void mouseExited(MouseEvent e)
            {
                location.setLocation(e.getPoint());
                calendarView.revalidate();
            }
        });
    }

    private boolean dragEnabled = true;

    /**
     * Only a real change triggers updateLayout.
     */
    public void setDragEnabled(boolean dragEnabled)
    {
        if (this.dragEnabled != dragEnabled)
        {
            this.dragEnabled = dragEnabled;
            updateLayout();
        }
    }

    public boolean isDragEnabled()
    {
        return dragEnabled;
    }

	/**
	 * Start of the visible time window in epoch milliseconds; setLastUpdate fires change listeners
	 * only when the value changes.
	 */
	private long				lastUpdate			= System.currentTimeMillis();
	// one week in minutes
	private long				windowMinutes		= 10080L;
	private boolean				busy				= false;
	
	/**
	 * The cursor is swapped at once through getActiveCursor, so it shows the busy state as soon as
	 * space is pressed or released.
	 */
	public void setBusy (boolean busy) {
		this.busy = busy;
		applyCursor (getActiveCursor ());
	}
	
    /**
     * Applies the given cursor to this panel and all its views.
     * 
     * @param cursor
     *            cursor
     */
    public void applyCursor (Cursor cursor) {
        setCursor (cursor);
        // Child views set their own cursors, so the cursor has to be passed to each of them as
        // well as the panel.
        for (CalendarView view : calendarViews)
            view.setCursor (cursor);
    }
	
    /**
     * Factory hook that updateLayout calls once per collection; a subclass can override it to
     * return a different CalendarView.
     */
    protected CalendarView createView (CalendarPanel parent, EventHolder events) {
        return new CalendarView (parent, events);
    }
    
	@Override
	public Cursor getActiveCursor () {
		if (busy) return Cursor.getPredefinedCursor (Cursor.HAND_CURSOR);
		return super.getActiveCursor ();
	}
	
	public boolean isBusy () {
		return busy;
	}
	
    public TimeGridPanel getCalendarView () {
        return calendarView;
    }

	/**
	 * Matches by identity (==), not equals, unlike removeEvent, which goes through List.remove.
	 */
	public boolean containsEvent (CalendarEvent ev) {
		for (CalendarEvent e : events)
			if (e == ev) return true;
		return false;
	}
	
	public boolean isEmpty () {
		return events.isEmpty ();
	}
	
	/**
	 * The list's contents are replaced rather than the list itself, and listeners are told once,
	 * not once per element.
	 */
	public void setEvents (Collection<CalendarEvent> events) {
		this.events.clear ();
		this.events.addAll (events);
		fireSelectionChanged ();
	}
	
	/**
	 * Duplicates are accepted; selection listeners fire after each call.
	 */
	public void addEvent (CalendarEvent event) {
		events.add (event);
		fireSelectionChanged ();
	}
	
	/**
	 * Removes only the first element equal to the event, and fires listeners even when nothing was
	 * removed.
	 */
	public void removeEvent (CalendarEvent event) {
		events.remove (event);
		fireSelectionChanged ();
	}
	
	public void clearEvents () {
		events.clear ();
		fireSelectionChanged ();
	}
	
	/**
	 * Returns a copy, so callers cannot change the chosen events without going through the methods
	 * that fire listeners.
	 */
	public List<CalendarEvent> getEvents () {
		return new ArrayList<CalendarEvent>(events);
	}
	
	public void addSelectionListener (ListSelectionListener listener) {
		selectionListeners.add (listener);
	}
	
	public void addOverlay (RangeListener overlay) {
		overlays.add (overlay);
	}
	
	public void setOverlayRange (int from, int to) {
		for (RangeListener os : overlays)
			os.onRangeChanged (from, to);
	}
	
	public long getLastUpdate () {
		return lastUpdate;
	}
	
	/**
	 * The equality check keeps repeated calls with the same value from firing listeners and
	 * repainting.
	 */
	public void setLastUpdate (long lastUpdate) {
		if (lastUpdate != this.lastUpdate) {
			this.lastUpdate = lastUpdate;
			fireStateChanged ();
		}
	}
	
	// the window covers the range with a margin of modulo on both sides
	public void setRange (long mindate, long maxdate, long modulo) {
		// For example, a two-hour range (7,200,000 ms) with a 30-minute modulo gives (7,200,000 +
		// 3,600,000) / 60000 = 180 minutes, which setSpan raises to the 1440-minute minimum. The
		// window then starts 30 minutes before mindate, overriding the recentring that setSpan
		// did.
		setSpan ((maxdate - mindate + 2 * modulo) / 60000);
		setLastUpdate (mindate - modulo);
	}
	
	public long getRangeEnd () {
		// Epoch time at the far edge of the available area, found by converting its pixel length
		// back through toMillis.
		return toMillis (getAvailableSize ()) + 1L;
	}
	
	/**
	 * Length of the time axis in pixels: with a height of 600, a grid height of 1 and the primary
	 * layout size of 20 + 2 = 22, the result is 600 - 1 - 22 = 577.
	 */
	public int getAvailableSize () {
		if (isHorizontal ())
			return getWidth () - getGridStyle ().getGridWidth () - getLayoutSize ();
		else
			return getHeight () - getGridStyle ().getGridHeight () - getLayoutSize ();
	}
	
	public long getWindowMinutes () {
		return windowMinutes;
	}
	
	public double getMinutesPerPixel () {
		// With a 10080-minute window and 1008 px this is 10 minutes per pixel; a zero available
		// size gives infinity, since the division is done in double.
		return windowMinutes / (double) getAvailableSize ();
	}
	
	public double getPixelsPerHour () {
		// Inverse of minutes per pixel, times 60: 1008 px over 10080 minutes gives 6 px per hour,
		// and the next method gives 144 px per day.
		return (1 / (windowMinutes / (double) getAvailableSize ())) * 60d;
	}
	
	public double getPixelsPerDay () {
		return (1 / (windowMinutes / (double) getAvailableSize ())) * 60d * 24d;
	}
	
	private boolean fixedPositioning = false;
	protected TimeGridPanel overlay;
	List<CalendarSource> calendars = new ArrayList<>();

	public double getScale()
   {
      // Pixels per minute for a week-wide view; when the available size is 0 the scale is 0, and
      // toMillis then divides by it.
      double scale = ((double)minutesInWeek / getAvailableSize());
      return 1.0 / scale;
   }

	public boolean isDisplayEnabled()
	{
		return displayEnabled;
	}

	/**
	 * The flag picks column 1 or 0 for horizontal views in layoutViews and turns the sidebar fill
	 * in paintContent on or off.
	 */
	public void setDisplayEnabled( boolean displayEnabled )
	{
		this.displayEnabled = displayEnabled;
		refreshViews();
		getEventLayout().updateSupports();
	}

	private boolean displayEnabled = true;

	public BackgroundMode getBackgroundMode()
	{
		return backgroundMode;
	}

	/**
	 * Only updateLayout's rebuild branch adds the overlay, so changing the mode alone neither adds
	 * nor removes it.
	 */
	public void setBackgroundMode( BackgroundMode backgroundMode )
	{
		this.backgroundMode = backgroundMode;
		refreshViews();
		getEventLayout().updateSupports();
	}

	public boolean isFixedPositioning()
	{
		return fixedPositioning;
	}

	public void refreshViews()
	{
		for( CalendarView calendarView : calendarViews )
			calendarView.relayout();
	}

	/**
	 * Rebuilds the flat calendars list with a null after each hidden collection's sources: two
	 * collections with 3 and 2 sources, the second hidden, give 3 + 2 + 1 = 6 entries. It then
	 * checks whether the views still match the collections.
	 */
	public void updateLayout()
	{
		boolean changed = false;

		int collectionCount = getEventLayout().getCollectionCount();

		calendars.clear();

		for( int i = 0; i < collectionCount; i++ )
		{
			EventHolder collection = getEventLayout().getCollection( i );

			calendars.addAll( collection.getEvents() );
			if( !collection.isVisible() )
				calendars.add( null );
		}

		// the views are rebuilt only when the collections no longer match them
		if (collectionCount != calendarViews.size() )
			changed = true;
		else
		{
			for (int i = 0; i < collectionCount; i++) {
				// Compared by identity, so a new EventHolder object counts as a change even if it
				// holds the same sources.
				if (calendarViews.get(i).getCalendars() != getEventLayout().getCollection(i)) {
					changed = true;
					break;
				}
			}
		}

		if( changed )
		{
			// Old views are detached from their listeners before they are dropped, so they stop
			// reacting to model events.
			calendarViews.forEach( CalendarView::removeListeners );
			calendarViews.clear();

			// removeAll also takes out the overlay and any editor component, which is why the
			// overlay is added again below.
			removeAll();

			for( int i = 0; i < collectionCount; i++ )
			{
            CalendarView calendarView = createView( this, getEventLayout().getCollection( i ) );
				calendarViews.add( calendarView );
				add( calendarView );
			}

			if( backgroundMode != BackgroundMode.NONE )
			{
				add( overlay  );
				// Z-order 0 puts the overlay in front of every calendar view.
				setComponentZOrder( overlay, 0 );
			}
		}

		layoutViews();
	}

	private boolean headerHidden = false; // whether to skip top panel
	private boolean scrollable = true; // whether user can scroll calendar
	private boolean dayView = true; // whether to show event day view
	protected TimeGridPanel topView; // top panel
	private boolean cellSelectable = true; // whether events can be selected
	
	// Layout child calendar views and top panel
	public void layoutViews() {
		int n = calendarViews.size();
		int row = 0;
		if (backgroundMode==BackgroundMode.SEPARATE)
			row++;
		for (int i=0; i<n; i++) {
			EventHolder collection = this.getEventLayout().getCollection(i);
			int count = collection.getEvents().size();
			int endRow = row+count+(collection.isVisible()? -1: 0);			
			CalendarView view = calendarViews.get(i);
			
			if (isHorizontal()) { // draw one large panel
				int useSmall = isDisplayEnabled()? 1: 0;
				Rectangle rect1 = getCellRect(row, useSmall);
				Rectangle rect2 = getCellRect(endRow, useSmall);
				// A horizontal view stretches from the top of its first row to the bottom of its
				// last row, in column 1 when display is enabled and column 0 otherwise.
				rect1.height = (int) (rect2.getBounds().getMaxY()-rect1.y);
				view.setBounds(rect1);
			}
			else { // use one panel for each entry
				// In vertical mode each collection gets its own column (shifted by one under
				// SEPARATE) and the single row 1 when dayView is set, row 0 otherwise.
				Point p = toViewPoint(new Point(getColumnX(i+(backgroundMode==BackgroundMode.SEPARATE? 1: 0)), getRowY(dayView? 1: 0)));
				view.setBounds(p.x, p.y, tableModel.getColumnWidth(i+(backgroundMode==BackgroundMode.SEPARATE? 1: 0)), tableModel.getRowHeight(dayView? 1: 0));
			}
			row = endRow+1;
		}
		
		// Lay out the top panel
		int inset  = getGridStyle().getGridHeight();
		getGridStyle().getGridWidth();
		// With the header shown, topView is a legend-wide column starting below the header (when
		// dayView is set); with it hidden, topView becomes a full-width strip as tall as the
		// legend at the top.
		if (backgroundMode!=BackgroundMode.NONE) {
			if (!headerHidden) {
				topView.setBounds(0, dayView? getHeaderSize()+inset: 0, topView.getLegendSize(), getHeight()-(dayView? getHeaderSize()-inset: 0));
			}
			else {
				topView.setBounds(0, 0, getWidth(), topView.getLegendSize());
			}
		}
		revalidate();
	}
		
	public EventLayout getEventLayout() {
		// Throws ClassCastException if tableModel is not an EventLayout; init stores one there.
		return (EventLayout) this.tableModel;
	}

	public CalEventListener getEventEditor() {
		return editor;
	}
	public void setEventEditor(CalEventListener editor) {
		this.editor = editor;
	}
	public boolean isScrollable() {
		return scrollable;
	}
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
	public boolean isCellSelectable(CalendarEventCell cell) {
		// Ignores the cell argument and returns one flag for the whole panel.
		return cellSelectable;
	}
	public void setCellSelectable(boolean cellSelectable) {
		this.cellSelectable = cellSelectable;
	}
	
	/**
	 * Walks every view in order, hidden collections included, and keeps each MfCalendar source
	 * once, checking duplicates with contains, which uses equals.
	 */
	public List<MfCalendar> getVisibleCalendars() {
		List<MfCalendar> ret = new ArrayList<MfCalendar>();
		for (CalendarView v : calendarViews) {
			for (CalendarSource s: v.getCalendars().getEvents()) {
				if (s instanceof MfCalendar && !ret.contains((MfCalendar) s)) {
					ret.add((MfCalendar) s);
				}
			}
		}
		return ret;
	}

    /**
     * Static and shared by all instances; getLayoutSize adds it when the panel is primary.
     */
    protected static int margin = 20;
    private long baseTime = System.currentTimeMillis();
    private boolean verticalLayout = false;
    private boolean primary = true;
    private boolean updating = false;

    /**
     * Does nothing when the cell belongs to no view. The dialog gets the event first, with null
     * calendar choices for blocking-times events, and its edit permission; only then is it placed
     * next to the cell in screen coordinates, sized to its content and shown.
     */
    public void openEventDialog(CalendarEventCell cell) {
        CalendarView view = findView(cell);
        if (view != null) {
            CalendarEvent event = cell.getEvent();

            List<MfCalendar> list = new ArrayList<>();
            if (!(event.getCalendar() instanceof BlockingTimesCalendar)) {
                list.addAll(getVisibleCalendars());
                list.removeIf(calendar -> !editor.isCalendarEditable(calendar));
            }

            getDialog().setEvent(event, (event.getCalendar() instanceof BlockingTimesCalendar) ? null : list);
            getDialog().editPanel.setEditable(getEventEditor().isEventEditable(event));

            Point point = cell.getLocation();
            // The cell's location is relative to its view, so it is converted from that view's
            // space to screen coordinates.
            SwingUtilities.convertPointToScreen(point, view);
            Rectangle rectangle = cell.getBounds();
            rectangle.setLocation(point);
            getDialog().showAt(rectangle, -10, null);
            getDialog().sizeToContent();
            getDialog().setVisible(true);
        }
    }

    public CalendarView getView(int index) {
        return calendarViews.get(index);
    }

    /**
     * Returns the first view whose cell list contains the cell, or null.
     */
    public CalendarView findView(CalendarEventCell cell) {
        for (CalendarView view : calendarViews) {
            if (view.getCells().contains(cell)) return view;
        }
        return null;
    }

    public EventDialog getDialog() {
        return eventDialog;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public void setVerticalLayout(boolean verticalLayout) {
        if (verticalLayout) {
            // Passing true always throws IllegalStateException before any state changes.
            throw new IllegalStateException("The code of this caltable does not support vertical layout anymore correctly. There may be a lot of errors!");
        }

        // With false, refreshing and relayout happen only when the flag actually differs.
        if (verticalLayout != this.verticalLayout) {
            this.verticalLayout = verticalLayout;
            refreshViews();
            getEventLayout().updateSupports();
            refreshLayout();
        }
    }

    public int getLayoutSize() {
        // The primary panel reserves the margin plus two grid lines: 20 + 2 × 1 = 22 px with a
        // 1-pixel grid; a secondary panel reserves one grid line.
        if (verticalLayout) return (primary) ? margin + getGridStyle().getGridWidth() * 2 : getGridStyle().getGridWidth();
        return (primary) ? margin + getGridStyle().getGridHeight() * 2 : getGridStyle().getGridHeight();
    }

    public int toMinutes(long millis) {
        // Minutes since baseTime, times getScale, rounded: two hours after baseTime at a scale of
        // 0.1 gives 12, the pixel offset that paintTimeIndicator draws at. Times before baseTime
        // give negative values.
        double minutes = (millis - baseTime) / 1000. / 60.;
        return (int) Math.round(minutes * getScale());
    }

    // shifts the time into this panel's time zone before scaling it
    public int toMinutesInZone(long millis) {
        return toMinutes(com.selrenix.tools.TimeUtils.convert(millis,
                com.selrenix.tools.TimeUtils.DEFAULT_ZONE,
                getTimeZone()));
    }

    public long toMillis(int minutes) {
        // Inverse of toMinutes: 12 at a scale of 0.1 is 120 minutes, so the result is baseTime +
        // 7,200,000.
        return baseTime + Math.round(minutes / getScale() * 60. * 1000.);
    }

    @Override
    public TimeZone getTimeZone() {
        return timeZone;
    }

  protected static int visibleRows = 20;

  private long anchorTime = System.currentTimeMillis();

  /**
   * The span, in minutes, that is shown from the anchor time
   */
  private long spanMinutes = 60 * 24 * 7; // default to a week span
  /**
   * Both limits clamp setSpan and setSpanAndAnchor; the setters do not check that min ≤ max, and
   * if min > max the minimum wins, because it is applied last.
   */
  private long minSpan = 60 * 24; // a day is the smallest span
  private long maxSpan = 60 * 24 * 60; // sixty days

  public void setTimeZone(TimeZone timeZone) {
    // Setting the same zone again returns early, without a refresh.
    if (this.timeZone.equals(timeZone))
      return;
    this.timeZone = timeZone;
    refreshViews();
  }

  public int getVisibleRows() {
    return CalendarPanel.visibleRows;
  }

  /**
   * Writes a static field, so it changes the visible row count for every panel.
   */
  public void setVisibleRows(int rows) {
    CalendarPanel.visibleRows = rows;
  }

  public void setSpan(long minutes) {
    if (minutes > maxSpan)
      minutes = maxSpan;
    if (minutes < minSpan)
      minutes = minSpan;

    // Despite its name, endTime is the midpoint of the current window: lastUpdate plus half the
    // old span, in milliseconds.
    long endTime = getLastUpdate() + spanMinutes / 2 * 60 * 1000;

    if (spanMinutes != minutes) {
      spanMinutes = minutes;

      // Keep the middle of the old span in the middle of the new span
      setLastUpdate(endTime - spanMinutes / 2 * 60 * 1000);

      // Only secondary listeners are told here; setLastUpdate has already told the main change
      // listeners if the start moved.
      fireSecondaryStateChanged();
    }
  }

  public void setSpanAndAnchor(long mins, long anchor) {
    if (mins > maxSpan)
      mins = maxSpan;
    if (mins < minSpan)
      mins = minSpan;

    // The anchor becomes the window start through setLastUpdate; secondary listeners fire when
    // either value differs.
    if (spanMinutes != mins || anchor != anchorTime) {
      spanMinutes = mins;
      setLastUpdate(anchor);
      fireSecondaryStateChanged();
    }

  }

  public long getMinSpan() {
    return minSpan;
  }

  public void setMinSpan(long minSpan) {
    this.minSpan = minSpan;
  }

  public long getMaxSpan() {
    return maxSpan;
  }

  public void setMaxSpan(long maxSpan) {
    this.maxSpan = maxSpan;
  }

  public void shiftAnchor(int amount) {
    // At 10 minutes per pixel, 270 px is 162,000,000 ms. The product is cast to int, so shifts
    // beyond the int range are clamped by the cast. The extra fireStateChanged runs even when the
    // shift rounds to zero.
    setLastUpdate(getLastUpdate() + (int) (getMinutesPerPixel() * amount * 60.0 * 1000.0));
    fireStateChanged();
  }

    public static final Color DEFAULT_BACKGROUND = new Color(232, 236, 241);
    protected static int SIDEBAR_WIDTH = 20;

    /**
     * Time that paintLabel starts from when it picks the date to show; updateReferenceTime moves
     * it.
     */
    private long referenceTime = System.currentTimeMillis();

    private ArrayList<ChangeListener> secondaryListeners = new ArrayList<ChangeListener>();

    // Moves the reference time so that a range lying outside the visible one comes into view.
    public void updateReferenceTime(long start,long end) {
        long rangeStart = getLastUpdate();
        long endTime = getRangeEnd();
        long d = endTime - rangeStart; 
        long currentD = end - start;
        // A range fully inside the window, or one covering both ends, leaves referenceTime as it
        // is. So does a range that overlaps only one edge, since no branch below matches it.
        if (start >= rangeStart && end <= endTime) {
            return;
        }
        if (start < rangeStart && end > endTime) {
           // too big, sorry
            return;
        }
        if (start < rangeStart && end < rangeStart) {
            // The margin is 20 px worth of time, with minutes per pixel truncated to int: at 10
            // minutes per pixel that is 12,000,000 ms, and below 1 minute per pixel the margin
            // becomes 0.
            referenceTime = start - 20 * (int) getMinutesPerPixel() * 60000L;
            fireStateChanged();
            return;
        }
        if (start > endTime && end > endTime) {
            // Puts the range's end one visible width after referenceTime, plus the same 20-pixel
            // margin.
            referenceTime = end - d + 20 * (int) getMinutesPerPixel() * 60000L;
            fireStateChanged();
            return;
        }
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        changeListeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        changeListeners.remove(l);
    }
    
    public void addSecondaryListener(ChangeListener l) {
        secondaryListeners.add(l);
    }

    /**
     * Notifies listeners in the order they were added, iterating the live list, so a listener must
     * not add or remove change listeners during the call or the iterator throws
     * ConcurrentModificationException.
     */
    public void fireStateChanged() {
        ChangeEvent changeEvent = new ChangeEvent(this);
        for (ChangeListener l : changeListeners) {
            l.stateChanged(changeEvent);
        }
    }

    public void fireSecondaryStateChanged() {
        ChangeEvent changeEvent = new ChangeEvent(this);
        for (ChangeListener l : secondaryListeners) {
            l.stateChanged(changeEvent);
        }
    }

    @Override
    public void paint(Graphics g) {
        // The children are painted first, so the time line and date label drawn after them sit on
        // top of the calendar views.
        super.paint(g);
        paintTimeIndicator((Graphics2D) g);
        paintLabel((Graphics2D) g);

        Graphics2D g2 = (Graphics2D) g;
    }

    protected void paintContent(Graphics g,PositionCache d) {
    }

    /**
     * Font, color, composite and antialiasing set on g here stay set after return.
     */
    protected void paintLabel(Graphics2D g) {
        if (enabled == false) {
            return;
        }

        // The label rule uses windowMinutes, not spanMinutes: 10080 minutes is 604,800,000 ms,
        // under the 50-day limit, so the short-span branch runs.
        long diff = getWindowMinutes() * 60L * 1000L;
        calendar.setTimeZone(timeZone);
        calendar.setTimeInMillis(referenceTime);

        CalendarFormats dateFormatter = CalendarFormats.getInstance(timeZone);

        DateFormat format;
        // spans shorter than 50 days label the next day, longer ones the next month
        if (diff < 50 * 24 * 60 * 60 * 1000L) {
            calendar.add(Calendar.DATE,1);
            com.selrenix.tools.CalendarUtils.normalize(calendar);
            // The next day is shown only if it starts within 30% of the window after
            // referenceTime; for a week that is 181,440,000 ms (50.4 hours), otherwise
            // referenceTime's own date is shown.
            if (!((calendar.getTimeInMillis() - referenceTime) < 0.3 * diff)) {
                calendar.setTimeInMillis(referenceTime);
            }

            format = dateFormatter.scrollTagMonth;
        } else {
            // For long spans the candidate is the first of the next month; only the day of month
            // is set, so the time of day from referenceTime is kept.
            calendar.add(Calendar.MONTH,1);
            calendar.set(Calendar.DAY_OF_MONTH,1);
            if (!((calendar.getTimeInMillis() - referenceTime) < 0.3 * diff)) {
                calendar.setTimeInMillis(referenceTime);
            }

            format = dateFormatter.scrollMonthYear;
        }
        
        g.setFont(HEADER_FONT);
        
        FontMetrics fm = g.getFontMetrics();
        format.setTimeZone(timeZone);
        String s = format.format(calendar.getTimeInMillis());
        g.setColor(Color.darkGray);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
        // The box size comes from a fixed 17-character sample string plus 20 px of padding rather
        // than from the label, so it stays the same size as the text changes; it is centred in the
        // panel.
        g.fillRoundRect((getWidth() - fm.stringWidth("XXXXXXXXXXXXXXXXX")) / 2-10, (getHeight() - fm.getHeight()) / 2-10,fm.stringWidth("XXXXXXXXXXXXXXXXX")+20,fm.getHeight()+20, 10,10);
        g.setColor(Color.white);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
        g.drawString(s, (getWidth() - fm.stringWidth(s)) / 2, (getHeight() - fm.getHeight()) / 2 + fm.getAscent());
        
    }

    /**
     * Painting order sets the layers: white fill and weekend shading at the back, then the grid,
     * the sidebar and, last, the row separator lines.
     */
    public void paintContent(Graphics2D g) {
        //draw backgrounds
        Shape oldClip = g.getClip();
        Area clip = new Area(g.getClip());
        clip.intersect(new Area(getContentArea()));

        // paintBackground leaves DEFAULT_BACKGROUND as the current color, and that is the color
        // the weekend blocks are filled with.
        paintBackground(g); //content that remains behind the day

        calendarView.paintGrid(g, false, true, false);

        if (isDisplayEnabled()) {
            g.setColor(compute.withAlpha(DEFAULT_BACKGROUND, 245));
            g.fillRect(0, 0, SIDEBAR_WIDTH, getHeight());
        }

        paintRows(g); //in front of the day

    }

  /**
   * This flag, not isHorizontal, decides whether the time line and weekend blocks are translated
   * along x or along y.
   */
  private boolean vertical = false; //vs. horizontal
  /**
   * When false, paintEventBlocks draws no weekend shading.
   */
  private boolean translateEnabled = true;
  
  // Model Data
  protected TimeGridPanel view;

  public void paintBackground(Graphics2D g) {
    g.setColor(new Color(255, 255, 255));
    g.fillRect(0, 0, getWidth(), getHeight());
    // paintEventBlocks does not set a color itself, so this line chooses its fill.
    g.setColor(DEFAULT_BACKGROUND);
    paintEventBlocks(g);
  }

  public void paintRows(Graphics2D g) {
    g.setColor(getGridStyle().getGridColor());
    
    if (isHorizontal()) {
      // Walks the rows with the same arithmetic as layoutViews, so each one-pixel line lands on
      // the bottom edge of a collection's last row, where its view ends.
      int i = (getBackgroundMode() == BackgroundMode.SEPARATE) ? 1 : 0;
      for (int j = 0; j < getEventLayout().getCollectionCount(); j++) {
        EventHolder collection = getEventLayout().getCollection(j);
        
        // Visible collections take one row fewer, matching endRow in layoutViews; the i++ below
        // moves to the first row of the next collection.
        i += collection.getEvents().size() + ((collection.isVisible()) ? -1 : 0);
        g.fillRect(0, (int) getCellRect(i, 1).getBounds().getMaxY() - 1, getWidth(), 1);
        i++;
      }
    }
    else {
      for (int i = 0; i < columnModel.getCount(); i++) {
        // In vertical mode a line is drawn at each column's left edge, corrected for horizontal
        // scrolling and the grid inset.
        g.fillRect(
            getColumnX(i) - getScrollPosition().x - getGridStyle().getGridInset(),
            0,
            getGridStyle().getGridWidth(),            
            getHeight());
      }
    }
  }
  
  public void paintTimeIndicator(Graphics2D g) {
    // limit drawing to the clip region
    Shape clip = g.getClip();
    Area rootClip = new Area(g.getClip());
    
    // Intersecting the clip with the content area keeps the time line out of the header and
    // margins; the original clip is restored at the end.
    rootClip.intersect(new Area(getContentArea()));
    g.setClip(rootClip);
    
    // toMinutes already returns the pixel offset for the current time, so it is drawn directly
    // after the layout-size translation.
    int timePosition = toMinutes(System.currentTimeMillis());
    Point translation = new Point();

    if (vertical) {
      translation.x = getLayoutSize();
    }
    else {
      translation.y = getLayoutSize();
    }
    
    g.translate(translation.x, translation.y);
    g.setColor(UIManager.getDefaults().getColor("List.selectionBackground"));
    
    g.setStroke(new BasicStroke(2f));
    
    if (isHorizontal()) {
      g.drawLine(timePosition, 0, timePosition, getHeight());
    }
    else {
      g.drawLine(0, timePosition, getWidth(), timePosition);
    }
    // Stroke and translation are reset so the painting that follows is not thickened or shifted.
    g.setStroke(new BasicStroke(1f));
    g.translate(-translation.x, -translation.y);
    
    g.setClip(clip);
  }
  
  public void paintEventBlocks(Graphics2D g) {
    // The scale is the available size divided by 10080, so a scale of 8 needs at least 80,640 px
    // available before any shading is drawn.
    if (!translateEnabled || (getScale() < 8.0)) {
      return;
    }
    
    Point translation = new Point();
    
    if (vertical) {
      translation.x = getLayoutSize();
    }
    else {
      translation.y = getLayoutSize();
    }
    
    g.translate(translation.x, translation.y);
    int EVENT_PADDING = getGridStyle().getGridHeight();
    int EVENT_INSET = getGridStyle().getGridWidth();
    
    calendar.setTimeZone(timeZone);
    // Starts at the time 150 pixel units before baseTime, normalized by DateUtils, and steps one
    // day at a time until the range end.
    calendar.setTimeInMillis(toMillis(-150));
    com.selrenix.tools.DateUtils.normalize(calendar);
    
    long end = getRangeEnd();
    while (calendar.getTimeInMillis() < end) {
      int week = calendar.get(Calendar.DAY_OF_WEEK);
      if ((week == Calendar.SATURDAY) || (week == Calendar.SUNDAY)) {
        // shade the weekend day
        int position = toMinutes(calendar.getTimeInMillis());
        calendar.add(Calendar.DATE, 1);
        
        int offset = toMinutes(calendar.getTimeInMillis());
        
        // In horizontal mode each block starts after the legend and inset when the mode is
        // SEPARATE, spans the width, and is offset - position pixels tall.
        g.fillRect(vertical ?   position : backgroundMode == BackgroundMode.SEPARATE ? view.getLegendSize() + EVENT_INSET : 0,
                       vertical ? (backgroundMode == BackgroundMode.SEPARATE ? view.getLegendSize() + EVENT_PADDING : 0) : position,
                       vertical ? (offset - position) : getWidth() - (backgroundMode == BackgroundMode.SEPARATE ? view.getLegendSize() - EVENT_INSET : 0),
                       vertical ? getHeight() - (backgroundMode == BackgroundMode.SEPARATE ? view.getLegendSize() - EVENT_PADDING : 0) : (offset - position));
      }
      else {
        calendar.add(Calendar.DATE, 1);
      }
    }
    
    g.translate(-translation.x, -translation.y);
  }

    public boolean isNarrow() {
        // pixelsPerDay is available / 7 for a 10080-minute window, so the panel is narrow below
        // 280 px.
        return getPixelsPerDay() < 40;
    }

    @Override
    public void setTimeMillis(long time) {
        // rangeChanged hands its second argument to setSpan as minutes, so the current window
        // length is kept.
        rangeChanged(time, windowMinutes);
    }

    /// time
    @Override
    public void rangeChanged(long time, long end) {
        // setSpan comes first because it recentres lastUpdate; the setLastUpdate call that follows
        // overrides this, so the window starts exactly at the given time.
        setSpan(end);
        setLastUpdate(time);
        refreshViews();
    }

    @Override
    public EventDisplayer.ZeroDurationStrategy getZeroDurationStrategy() {
        return EventDisplayer.ZeroDurationStrategy.DISPLAY_FOR_CALENDAR;
    }

    /**
     * Empty here; init calls it, so a subclass can override it to prepare its own layout.
     */
    @Override
    public void refreshLayout() {}

    /**
     * Position used by rollTime and computeEnd, kept separate from lastUpdate.
     */
    private long currentMillis = System.currentTimeMillis();

    // Steps by d slots when already at a slot boundary, then snaps to the start of the slot
    public void rollTime(int d) {
        // This calendar is a static object shared with TimeScrollBar, so its zone and time are set
        // again here before use.
        Calendar calendar = TimeScrollBar.scratchCalendar;
        calendar.setTimeZone(timeZone);
        calendar.setTimeInMillis(currentMillis);
        // The branch is picked by exact equality with the window length in milliseconds: the
        // default 10080 minutes gives 604,800,000 and the week branch. Any other length leaves the
        // calendar unchanged before the conversion below.
        long slot = getWindowMinutes() * 60 * 1000l;
        if (slot == 86400000L) {
            if (calendar.get(Calendar.HOUR_OF_DAY) == 0) {
                calendar.add(Calendar.DATE, d);
            }
            // Only the hour is reset, so minutes and seconds from currentMillis remain.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        } else if (slot == 604800000L) {
            // With d = 1, a time already on the first day of the week moves one week ahead, and
            // any other day snaps back to that week's first day.
            if (calendar.get(Calendar.DAY_OF_WEEK) == calendar.getFirstDayOfWeek()) {
                calendar.add(Calendar.WEEK_OF_YEAR, d);
            }
            calendar.set(Calendar.DAY_OF_WEEK,
                    calendar.getFirstDayOfWeek());
        } else if (slot == 2764800000L) {
            if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                calendar.add(Calendar.MONTH, d);
            }
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else if (slot == 31536000000L) {
            if (calendar.get(Calendar.DAY_OF_YEAR) == 1) {
                calendar.add(Calendar.YEAR, d);
            }
            calendar.set(Calendar.DAY_OF_YEAR, 1);
        }

        currentMillis = GMTUtil.from(calendar.getTimeInMillis(), timeZone);
        fireStateChanged();
    }

    public void shiftBack() {
        // Centres the window on now: with 10080 minutes the start is 302,400,000 ms before the
        // current time.
        setLastUpdate(System.currentTimeMillis() - getWindowMinutes() * 60 * 1000l / 2);
    }

    @Override
    public long getSpanMillis() {
        // Returns an absolute time, currentMillis plus half the window, not a duration.
        return computeEnd();
    }
    
    public long computeEnd(){
        return currentMillis + getWindowMinutes() * 60 * 1000l / 2;
    }

    public long getSlotMillis() {
        return getWindowMinutes() * 60 * 1000l;
    }

    /// selection listener
    public void fireSelectionChanged() {
        // Indexes of -1 mark a change to the whole list rather than a range.
        ListSelectionEvent event = new ListSelectionEvent(this, -1, -1, false);
        for (ListSelectionListener l : selectionListeners) {
            l.valueChanged(event);
        }
    }

    public EventFilter getSettings() {
        return eventFilter;
    }

    public void setSettings(EventFilter settings) {
        this.eventFilter = settings;
    }

    /**
     * Matches by identity and returns the first cell found, searching views in order, or null.
     */
    public CalendarEventCell findCell(CalendarEvent event) {
        for (CalendarView calendarView : calendarViews) {
            for (CalendarEventCell cell : calendarView.getCells()) {
                if (cell.getEvent() == event) {
                    return cell;
                }
            }
        }
        return null;
    }

    /**
     * Only MfEvent cells are checked, and ids are compared ignoring case; a null id matches
     * nothing, since equalsIgnoreCase(null) is false.
     */
    public CalendarEventCell findCellById(String id) {
        for (CalendarView calendarView : calendarViews) {
            for (CalendarEventCell cell : calendarView.getCells()) {
                if (cell.getEvent() instanceof MfEvent) {
                    if (((MfEvent) cell.getEvent()).getId().equalsIgnoreCase(id)) {
                        return cell;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same values as DEFAULT_INSETS; its left and right sides go into the editor offset in init.
     */
    public static final Insets PADDING = new Insets(3, 3, 3, 4);
    protected static int EXTRA_HEIGHT = 20;

    /**
     * Keyed by exact class: getRenderer looks up the event's runtime class, so a subclass of a
     * registered class gets the default painter.
     */
    private Map<Class<? extends CalendarEvent>, EventLabelPainter> renderers = new HashMap<Class<? extends CalendarEvent>, EventLabelPainter>();

    /**
     * A javax.swing.Timer repeats by default, so once checkNudge starts it this fires every 100 ms
     * until stopped.
     */
    Timer nudgeTimer = new Timer(100, new NudgeListener(this));

    /**
     * Adds EXTRA_HEIGHT to the minimum width that getMinimumSize reports.
     */
    private boolean enlarged = true;

    /**
     * Initialize by setting header values and resources from model information.
     */
    public void init(int cols, int eventRows, Point cell) {
        // Returns without doing anything when there is no editor factory or the cell cannot be
        // edited. The first argument goes through rowModel and the second through columnModel.
        if (getCellEditorFactory() == null)
            return;

        if (!tableModel.isCellEditable(cols, eventRows))
            return;

        setEditingCell(new CellValue(cols, eventRows));

        int rowCount = rowModel.toModelIndex(cols);

        int columnCount = columnModel.toModelIndex(eventRows);
        editorComponent = getCellEditorFactory().createEditor(this, tableModel.getValueAt(rowCount, columnCount), true, rowCount, columnCount);

        editorComponent.setFont(LABEL_FONT);
        add(editorComponent);

        Rectangle g = new Rectangle();
        // locate view
        g.setLocation(toViewPoint(getCellLocation(cols, eventRows, positionCache)));

        // adjust for label padding
        int adjust = 7 * 2 + PADDING.left + PADDING.right;
        g.translate(adjust, 0);
        g.setSize(getCellGeometry().getCellSize(cols, eventRows, positionCache));
        g.width -= adjust;
        editorComponent.setBounds(g);

        editorComponent.setVisible(true);
        editorComponent.requestFocusInWindow();

        setFocusedCell(new CellValue(cols, eventRows));

        // The editor was added to a panel with no layout manager, so its bounds come from the
        // setBounds call above and validate only makes it usable.
        validate();
    }

    /**
     * Start or stop mouse nudge corrections as appropriate to the mouse point.
     * Nudging runs while the mouse point is within 10 pixels of either end of
     * the time axis, and stops otherwise.
     */
    public void checkNudge() {
        // mousePoint must be kept up to date by the caller. With a width of 800, x = 795 is past
        // the 10-pixel trailing edge and starts nudging. The leading side is measured from the
        // view origin.
        Point at = mousePoint;
        boolean nudge = isHorizontal() ? ((at.x - getViewOrigin().x < 10
                        || at.x > (getWidth() - 10)))
                        : ((at.y - getViewOrigin().y < 10 || at.y > (getHeight() - 10)));
        // Checking isRunning avoids restarting a running timer, which would reset its delay.
        if (nudge && !nudgeTimer.isRunning())
            nudgeTimer.start();
        else if (!nudge && nudgeTimer.isRunning())
            nudgeTimer.stop();
    }

    /**
     * Stop any mouse nudge corrections.
     */
    public void stopNudge() {
        nudgeTimer.stop();
    }

    @Override
    public Dimension getPreferredSize() {
        // An unbounded preferred width makes layouts give the panel as much width as they can; the
        // height follows the content.
        return new Dimension(Integer.MAX_VALUE, super.getContentHeight());
    }

    @Override
    public Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public Dimension getMinimumSize() {
        int base = 50;
        if (enlarged) base += EXTRA_HEIGHT;
        return new Dimension(base, super.getContentHeight());
    }

    /**
     * Center the graphic view of the calendar at the given zoom by preferred
     * block size.
     *
     */
    public void centerAt(int blockSize) {
        // The zoom is anchored at the centre of this component's bounds.
        Point center = new Point((int) getBounds().getCenterX(), (int) getBounds().getCenterY());
        moveTo(blockSize, center);
    }

    /**
     * Move the center at the given zoom to the given point.
     *
     */
    public void moveTo(int blockSize, Point at) {
        int pixel = isHorizontal() ? at.x : at.y;
        int v = pixel - getLayoutSize();
        long time = toMillis(v);
        long shift = 0L;
        // A blockSize of 600 gives a factor of 1.0. For example, with a window of 1000 minutes and
        // blockSize 300, nt is 500 and the span is set to 1500.
        double nz = blockSize / 600.0;
        double nt = getWindowMinutes() * nz;
        setSpan(Math.round(nt + getWindowMinutes()));
        if (nt < 0) setLastUpdate(time - (toMillis(v) - toMillis(0)));
    }

    /**
     * Install a renderer for the given type of entry that is capable of rendering it.
     *
     */
    public void putRenderer(Class c, EventLabelPainter renderer) {
        // Registering the same class again replaces its earlier painter.
        renderers.put(c, renderer);
    }

	// Falls back to the default renderer when none is registered for the event's class.
	public EventLabelPainter getRenderer(CalendarEventCell cell) {
		// A cell with a null event also gets the default painter.
		CalendarEvent e = cell.getEvent();
		if (e != null) {
			Class clazz = e.getClass();
			if (this.renderers.containsKey(clazz))
				return this.renderers.get(clazz);
		}
		return EventLabelPainter.getInstance();
	}
	
	/**
	 * Exposes the same EventLayout as tableModel, seen as a GridModel.
	 */
	public GridModel getSupport() {
		return getEventLayout();
	}
	
}
