/*
 * Shows calendar sources as a time grid on top of XTable: a moving time window (start date plus
 * minutes per screen) is mapped onto a pixel timeline, and each event collection of the
 * CalTableModel gets one BubblePanel stripe laid out over its rows. initialize must run once after
 * construction; it wires the model, the inspector, all listeners and key bindings, then builds the
 * stripes. Keys, the wheel and gesture handler, hand-drag and zoom all end in setStartDate or
 * setMinutesPerScreen, which notify the change listeners (start date) and range listeners (zoom).
 * Event selection is kept in its own list, apart from the grid's selection model, and also drives
 * the inspector. Painting puts background, weekend bands, grid, now line and an optional
 * scroll-date label around the XTable rendering.
 */
package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.Tickable;
import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.calendar.EventDisplayer;
import com.selrenix.rest.gui.CalendarFormats;
import com.selrenix.rest.gui.UiFonts;
import com.selrenix.rest.gui.buttons.picker.ItemFeeder;
import com.selrenix.rest.gui.calendar.bubble.AutoScroller;
import com.selrenix.rest.gui.calendar.bubble.BubblePanel;
import com.selrenix.rest.gui.calendar.bubble.EventBubble;
import com.selrenix.rest.gui.calendar.label.EventLabelPainter;
import com.selrenix.rest.gui.calendar.inspector.EventInspector;
import com.selrenix.rest.gui.calendar.inspector.EventInspectorFrame;
import com.selrenix.rest.gui.calendar.listener.TimeRangeListener;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.calendar.BlockingTimesCalendar;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.calendar.EventHolder;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.tools.CellValue;
import com.selrenix.tools.ColorUtils;
import com.selrenix.tools.DateUtils2;
import com.selrenix.xtable.xtable.PositionCache;
import com.selrenix.xtable.xtable.XTable;
import com.selrenix.xtable.xtable.column.ColumnWidthEvent;
import com.selrenix.xtable.xtable.column.ColumnWidthListener;
import com.selrenix.xtable.xtable.highlight.ActiveCellHighlighter;
import com.selrenix.xtable.xtable.highlight.SelectionHighlighter;
import com.selrenix.xtable.xtable.interaction.XTableSelectionHandler;
import com.selrenix.xtable.xtable.layout.LayoutEvent;
import com.selrenix.xtable.xtable.layout.LayoutListener;
import com.selrenix.xtable.xtable.model.GridModel;
import com.selrenix.xtable.xtable.model.RowListener;
import com.selrenix.xtable.xtable.selection.SelectionModel;

import de.guigarage.gestures.GestureUtilities;
import de.guigarage.gestures.GesturesNotSupportedException;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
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
 * Abstract calendar table; subclasses can supply their own stripe panels by overriding
 * createStripe.
 */
public abstract class CalTable extends XTable implements Tickable, EventDisplayer, TimeRangeListener, CalTableSettings, RowListener{

	/**
	 * Fill colour for the semi-transparent header strip in paintContent and for the weekend bands,
	 * which paintBackground sets before paintWeekends.
	 */
	public static final Color BG_COLOR = new Color(232, 236, 241);
	public static final int BORDER_GAP = 10;
	public static final int CELL_PADDING = 14;
	/**
	 * Together with CELL_PADDING this gives the left indent of an open cell editor: 14 + 3 + 4 =
	 * 21 px.
	 */
	public final static Insets CELL_INSETS = new Insets(3, 3, 3, 4);
	public static final int DEFAULT_CELL_GAP = 20;

	public static final int DEFAULT_ROW_HEIGHT = 20;
	public static final int DEFAULT_LEGEND_WIDTH = 20;

	public static final int CURSOR_HAND_TYPE = Cursor.HAND_CURSOR;

	public static final Font DATE_FONT = UiFonts.getLabelFont();
	public static final Font LABEL_FONT = UiFonts.getBaseLabelFont();

	/**
	 * Static, so setHeaderSize changes the header size of every CalTable instance at once.
	 */
	protected static int headerSize = 20;

	/**
	 * Epoch millis at pixel 0 of the timeline; it starts at construction time.
	 */
	private long startDate = System.currentTimeMillis();
	/**
	 * Always kept within [minMinutesPerScreen, maxMinutesPerScreen] by setMinutesPerScreen and
	 * setZoomAndStart. Changing the limits does not re-clamp the current value until the next set
	 * call or resize.
	 */
	private long minutesPerScreen = 10080; // one week in minutes
	private long minMinutesPerScreen = 60 * 24; // 1 day
	private long maxMinutesPerScreen = 60 * 24 * 60; // 2 months

	private TimeZone timeZone = TimeZone.getDefault();

	private boolean horizontalLayout = false;
	private boolean highlightWeekends = true;

	private boolean showHeader = true;
	private LegendType legendType = LegendType.SEPARATE;

	private boolean showScrollDate = false;

	/**
	 * One panel per model collection, in collection order, so index i here belongs to
	 * getModel().getCollection(i); layoutStripes and paintStripeSeparators depend on that
	 * alignment.
	 */
	ArrayList<BubblePanel> stripes = new ArrayList<>();
	private ArrayList<ChangeListener> changeListeners = new ArrayList<>();
	private ArrayList<ChangeListener> rangeChangeListeners = new ArrayList<>();
	private CalTableInputHandler wheelHandler = new CalTableInputHandler(this);
	protected TimeGridPanel legend;
	/**
	 * Selected calendar events, separate from the grid's row selection; containsEvent compares by
	 * identity.
	 */
	private List<CalendarEvent> selectedEvents = new ArrayList<>();
	private ArrayList<ListSelectionListener> selectionListeners = new ArrayList<>();
	private ArrayList<RangeListener> calendarMoveListeners = new ArrayList<>();
	/**
	 * Decides which calendars and events are editable and receives the inspector's changes.
	 */
	protected CalEventListener eventChangedHandler;
	private boolean showInspectorOnDoubleClick = true;
	private EventInspectorFrame inspector;

	/**
	 * Last mouse point in table coordinates, shared by hand-drag deltas and updateAutoScroll;
	 * updated on move, press, enter and exit.
	 */
	public Point mousePosition = new Point();

	/**
	 * Default filter that matches no event.
	 */
	private EventFilter asyncInformer = new EventFilter() {
		@Override
		public boolean matchesEvent(CalendarEvent event) {
			return false;
		}
	};

	/**
	 * Scratch calendar shared by paintScrollDate and paintWeekends; each resets its time zone and
	 * time before use.
	 */
	private Calendar calendar = new GregorianCalendar();
	private boolean editable = true;

	/**
	 * Whether dragging moves the timeline (with the hand cursor)
	 * instead of the bubbles
	 */
	private boolean handNavigationMode = false;

	/**
	 * Runs while the mouse is near the edge of the table
	 */
	Timer autoScrollTimer = new Timer(100, new AutoScroller(this));

	/**
	 * Flattened sources of all collections, rebuilt by rebuildStripes; after the sources of an
	 * invisible collection a null entry is added, matching the extra row layoutStripes gives such
	 * a collection.
	 */
	List<CalendarSource> displayedItems = new ArrayList<>();

	/**
	 * Cache for the bubble renderers indexed by event value type
	 */
	private Map<Class<? extends CalendarEvent>, EventLabelPainter> bubbleRenderers = new HashMap<Class<? extends CalendarEvent>, EventLabelPainter>();

	public CalTable() {
		// Repeating, so the AutoScroller fires every tick while the mouse stays near an edge; only
		// updateAutoScroll starts it.
		autoScrollTimer.setRepeats(true);
	}

	/**
	 * Order matters: the inspector exists before the selection listener that uses it, tableModel
	 * is set before setupTable, configure creates the legend that rebuildStripes adds, and auto
	 * layout is switched off during configure and back on afterwards.
	 */
	public final void initialize(ManagedDoc ctrl, CalTableModel model,
			CalEventListener argEventChangedHandler, ItemFeeder<Contact> attendeesFeeder, CalDropHandler argInnerDnDHandler) {
		setLayout(null);
		tableModel = model;
		this.eventChangedHandler = argEventChangedHandler;

		inspector = new EventInspectorFrame(this, ctrl, attendeesFeeder, EventInspector.Mode.EDIT_EVENTS);
		inspector.addListener(eventChangedHandler);
		// Only updates the inspector while it is showing. It shows the first selected event;
		// events of a blocking-times calendar get an empty move-target list, others get every
		// displayed calendar the handler reports as editable.
		addSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if(inspector.isShowing()){
					if(selectedEvents.isEmpty()){
						inspector.setEvent(null, null);
					} else {
						CalendarEvent selEvent = selectedEvents.get(0);
						List<MfCalendar> possibleCalendarsToMoveTo = new ArrayList<>();
						if(!(selEvent.getCalendar() instanceof BlockingTimesCalendar)){
							possibleCalendarsToMoveTo.addAll(getPossibleCalendars());
							possibleCalendarsToMoveTo.removeIf(cale -> !argEventChangedHandler.isCalendarEditable(cale));
						}
						inspector.setEvent(selEvent, possibleCalendarsToMoveTo);
					}
				}
			}
		});

		// The model is told its table before setupTable uses it.
		model.setTable(this);
		setupTable(model,
				new CalCellRenderer(),
				argInnerDnDHandler, // dnd handler
				new SelectionHighlighter(model), // selection highlighter
				new ActiveCellHighlighter(model)); // active cell highlighter

		configure();

		setInteractionHandler(new XTableSelectionHandler()); // set this per default
		registerListeners_();
		setAutoLayout(true);
		registerKeyBindings();
		setKeyNavigation(true); 
		// refreshLayout is overridden in this class to do nothing.
		refreshLayout();
		
		rebuildStripes();
	}
	
	/**
	 * Rows in single-selection mode; also creates the legend, so it must run before
	 * rebuildStripes.
	 */
	private void configure(){
		setOpaque(true);
		setGridVisible(false);
		setAutoLayout(false);
		setOrientation(Orientation.VERTICAL);
		selectionModel.setSelectionMode(SelectionModel.SelectionMode.ROWS, SelectionModel.SelectionRangeMode.SINGLE_SELECTION);
		legend = new TimeGridPanel(this);
	}

	/**
	 * WHEN_IN_FOCUSED_WINDOW makes these keys work anywhere in the window. Arrows scroll by pixels
	 * (shift for larger steps); plus or up zooms in and minus or down zooms out, with or without
	 * the menu shortcut key.
	 */
	private void registerKeyBindings() {
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "move_left");
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "move_right");
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK),
				"move_left_big");
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK),
				"move_right_big");

		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0), "zoom_in");
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				"zoom_in");
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "zoom_in");
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				"zoom_in");
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK), "zoom_in_big");

		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0), "zoom_out");
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				"zoom_out");
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "zoom_out");
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				"zoom_out");
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK), "zoom_out_big");

		getActionMap().put("move_left", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Moves the start date 70 pixels' worth of time earlier; at 10 minutes per pixel
				// that is 700 minutes.
				scrollByPixels(-70);
			}
		});
		getActionMap().put("move_right", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				scrollByPixels(70);
			}
		});
		getActionMap().put("move_left_big", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				scrollByPixels(-270);
			}
		});
		getActionMap().put("move_right_big", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				scrollByPixels(270);
			}
		});

		getActionMap().put("zoom_in", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// zoom divides the amount by 600, so -90 shrinks the window by 15%: a week of
				// 10080 minutes becomes 8568.
				zoom(-90);
			}
		});
		getActionMap().put("zoom_out", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				zoom(90);
			}
		});
		getActionMap().put("zoom_in_big", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// -190 shrinks by 190/600: 10080 minutes lose 3192 and become 6888.
				zoom(-190);
			}
		});
		getActionMap().put("zoom_out_big", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				zoom(190);
			}
		});
	}

	private void registerListeners_() {
		// Every event selection change clears the grid's own selection, so only event bubbles
		// appear selected, and relayouts the stripes.
		addSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				selectionModel.clearSelection();
				for(BubblePanel stripe : stripes){
					stripe.revalidate();
				}
				repaint();
			}
		});

		// Any model change calls rebuildStripes, which only recreates panels when the collections
		// changed and otherwise just lays them out again.
		tableModel.addRowListener(new RowListener() {
			public void cellChanged(int row, int col) {
				rebuildStripes();
			}

			public void rowsInserted(int firstRow, int lastRow) {
				rebuildStripes();
			}

			public void rowsRemoved(int firstRow, int lastRow) {
				rebuildStripes();
			}

			public void rowsChanged(int firstRow, int lastRow) {
				rebuildStripes();
			}

			public void rowsMoved(int firstRow, int lastRow) {
				rebuildStripes();
			}
			
			@Override
			public void modelChanged() {
				rebuildStripes();
			}
		});
		// Only the final width is acted on; intermediate widths during a resize are ignored.
		addColumnWidthTableListener(new ColumnWidthListener() {

			public void columnWidthChanged(ColumnWidthEvent event) {
				layoutStripes();
				refreshStripes();

			}

			public void columnWidthChanging(ColumnWidthEvent event) {
			}
		});
		// The same handler serves wheel and, where supported, trackpad gestures; if gesture
		// registration fails the wheel still works.
		addMouseWheelListener(wheelHandler);
		if (GestureUtilities.isSupported()) {
			try {
				GestureUtilities.registerListener(this, wheelHandler);
			} catch (GesturesNotSupportedException e1) {
			}
		}

		// Space held turns on hand navigation; any other key press, or releasing space, turns it
		// off.
		addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					setHandNavigationMode(true);
				} else {
					setHandNavigationMode(false);
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					setHandNavigationMode(false);
				}
			}
		});
		// Re-setting the current minutes re-applies the clamp, which changes the zoom only if the
		// limits moved; the relayout is needed because the timeline length, and so the pixel
		// scale, depends on the size.
		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				setMinutesPerScreen(getMinutesPerScreen());
				layoutStripes();
				refreshStripes();
			}

			@Override
			public void componentShown(ComponentEvent e) {
				setMinutesPerScreen(getMinutesPerScreen());
				refreshStripes();
			}
		});
		addLayoutListener(new LayoutListener() {

			public void layoutChanged(LayoutEvent event) {
				layoutStripes();
			}
		});
		// addChangeListener is overridden below, so this repaint runs on every
		// fireStartDateChanged.
		addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				repaint();
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				if (isFocusOwner()){
					legend.revalidate();
				}
				mousePosition.setLocation(e.getPoint());
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				// In hand mode a drag scrolls the view vertically by the inverted y delta and
				// moves the start date by the inverted x delta. Example: moving right 10 px at 10
				// minutes per pixel shifts the start 6,000,000 ms (100 minutes) earlier. Drags
				// that start over the legend are ignored.
				if (isHandNavigationMode()) {
					if (getLegend().getBounds().contains(e.getPoint())) {
						// cursor over legend...
						return;
					}
					if (mousePosition != null) {
						int moveX = e.getPoint().x - mousePosition.x;
						int moveY = e.getPoint().y - mousePosition.y;
						if (moveY != 0) {
							Point newScrollPoint = new Point(getScrollPosition());
							newScrollPoint.y = newScrollPoint.y + (-1 * moveY);
							setScrollPosition(newScrollPoint);
						}
						if (moveX != 0) {
							long newStartDate = getStartDate();
							// Minutes per pixel are converted to millis and rounded before the
							// pixel count multiplies them.
							long movePerPixels = (-1 * moveX) * Math.round((getMinutesPerPixel() * 60 * 1000));
							setStartDate(newStartDate + movePerPixels);
						}
						mousePosition.setLocation(e.getPoint());
					}
				}
			}
		});

		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				mousePosition.setLocation(e.getPoint());
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				mousePosition.setLocation(e.getPoint());
				legend.revalidate();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				mousePosition.setLocation(e.getPoint());
				legend.revalidate();
			}
		});
	}

	/**
	 * Only a real change calls rebuildStripes.
	 */
	public void setEditable(boolean canEdit) {
		if (editable != canEdit) {
			editable = canEdit;
			rebuildStripes();
		}
	}

	public boolean isEditable() {
		return editable;
	}

	public void setHandNavigationMode(boolean enabled) {
		handNavigationMode = enabled;
		applyCursor(getActiveCursor());
	}

	/**
	 * Sets the cursor on every stripe too, so the same cursor shows over the bubbles.
	 */
	public void applyCursor(Cursor cursor) {
		setCursor(cursor);
		for (BubblePanel stripe : stripes) {
			stripe.setCursor(cursor);
		}
	}

	protected BubblePanel createStripe(CalTable calTable, EventHolder calendarCollection) {
		return new BubblePanel(calTable, calendarCollection);
	}

	@Override
	public Cursor getActiveCursor() {
		if (handNavigationMode) {
			return Cursor.getPredefinedCursor(CURSOR_HAND_TYPE);
		} else {
			return super.getActiveCursor();
		}
	}

	public boolean isHandNavigationMode() {
		return handNavigationMode;
	}

	public TimeGridPanel getLegend() {
		return legend;
	}

	/**
	 * Identity check, not equals.
	 */
	public boolean containsEvent(CalendarEvent event) {
		for (CalendarEvent e : selectedEvents)
			if (e == event)
				return true;
		return false;
	}

	public boolean isSelectionEmpty() {
		return selectedEvents.isEmpty();
	}

	/**
	 * Replaces the whole selection and notifies once. addSelectedEvent allows duplicates;
	 * removeSelectedEvent removes the first equal entry; all three notify even when nothing
	 * changed.
	 */
	public void setSelectedEvents(Collection<CalendarEvent> events) {
		selectedEvents.clear();
		selectedEvents.addAll(events);
		fireSelectionChanged();
	}

	public void addSelectedEvent(CalendarEvent e) {
		selectedEvents.add(e);
		fireSelectionChanged();
	}

	public void removeSelectedEvent(CalendarEvent e) {
		selectedEvents.remove(e);
		fireSelectionChanged();
	}

	public void clearSelection() {
		selectedEvents.clear();
		fireSelectionChanged();
	}

	public List<CalendarEvent> getSelectedEvents() {
		// A copy, so callers cannot change the selection list.
		return new ArrayList<CalendarEvent>(selectedEvents);
	}

	public void addSelectionListener(ListSelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void addCalendarMoveListener(RangeListener listener) {
		calendarMoveListeners.add(listener);
	}

	/**
	 * Passes the source and target collection indices through the RangeListener callback.
	 */
	public void fireCalendarMoved(int srcCalIndex, int targetCalIndex) {
		for (RangeListener listener : calendarMoveListeners) {
			listener.onRangeChanged(srcCalIndex, targetCalIndex);
		}
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long date) {
		// Listeners are notified only when the value really changes.
		if (date != startDate) {
			startDate = date;
			fireStartDateChanged();
		}
	}

	/**
	 * Pads the period on both sides. Example: an 8-day period with 12 h padding shows 9 days
	 * (12960 minutes) starting 12 h before the period. The zoom is still clamped, and
	 * setMinutesPerScreen briefly recentres before the start is set explicitly.
	 */
	public void showPeriod(long startPeriod, long endPeriod, long timeBeforeAndAfter) {
		long timeToDisplay = endPeriod - startPeriod + (2 * timeBeforeAndAfter);
		setMinutesPerScreen(timeToDisplay / 1000 / 60);
		setStartDate(startPeriod - timeBeforeAndAfter);

	}

	public long getEndDate() {
		// Date at the far end of the timeline plus one millisecond.
		return pixelToDate(getTimelineLength()) + 1;
	}

	/**
	 * Component extent minus one grid line and the header offset; the pixel and minute conversions
	 * all divide by it, so before the component is sized they give non-finite or negative values.
	 */
	public int getTimelineLength() {
		if (horizontalLayout) {
			return getWidth() - getGridStyle().getGridWidth() - getHeaderOffset();
		} else {
			return getHeight() - getGridStyle().getGridHeight() - getHeaderOffset();
		}
	}

	public long getMinutesPerScreen() {
		return minutesPerScreen;
	}

	public double getMinutesPerPixel() {
		// Example: 10080 minutes over 1008 px gives 10 minutes per pixel, 6 pixels per hour and
		// 144 pixels per day.
		return ((double) minutesPerScreen / getTimelineLength());
	}

	public double getPixelsPerHour() {
		double minutesPerPixel = ((double) minutesPerScreen / getTimelineLength());
		double pixelsPerMinute = 1.0 / minutesPerPixel;
		return pixelsPerMinute * 60;
	}

	public double getPixelsPerDay() {
		double minutesPerPixel = ((double) minutesPerScreen / getTimelineLength());
		double pixelsPerMinute = 1.0 / minutesPerPixel;
		return pixelsPerMinute * 60 * 24;
	}

	public double getPixelsPerMinute() {
		double minutesPerPixel = ((double) minutesPerScreen / getTimelineLength());
		return 1.0 / minutesPerPixel;
	}

	public boolean isShowHeader() {
		return showHeader;
	}

	public void setShowHeader(boolean show) {
		this.showHeader = show;
		refreshStripes();
		getModel().fireChanged();
	}

	public LegendType getLegendType() {
		return legendType;
	}

	public void setLegendType(LegendType type) {
		this.legendType = type;
		refreshStripes();
		getModel().fireChanged();
	}

	public boolean isHorizontal() {
		return horizontalLayout;
	}

	/**
	 * Lets each stripe refresh its bubbles without changing stripe bounds.
	 */
	public void refreshStripes() {
		for (BubblePanel stripe : stripes){
			stripe.refreshBubbles();
		}
	}

	/**
	 * Rebuilds the calendar stripes when new calendars arrive
	 */
	public void rebuildStripes() {
		// The stripe panels are recreated only when the collection count changed or a stripe is
		// bound to a different collection instance (identity check); otherwise only the layout is
		// redone.
		int ccount = getModel().getCollectionCount();
		displayedItems.clear();
		for (int c = 0; c < ccount; c++) {
			EventHolder coll = getModel().getCollection(c);
			displayedItems.addAll(coll.getEvents());
			if (!coll.isVisible()) {
				displayedItems.add(null);
			}
		}
		boolean rebuild = false;
		if (ccount != stripes.size()) {
			rebuild = true;
		} else {
			for (int i = 0; i < ccount; i++) {
				if (stripes.get(i).getCalendarStore() != getModel().getCollection(i)) {
					rebuild = true;
					break;
				}
			}
		}
		if (rebuild) {
			// Old stripes detach their listeners before being dropped.
			stripes.forEach(BubblePanel::detachListener);
			stripes.clear();
			// Removes every child, the legend and any open cell editor included, so the legend is
			// re-added on top (z-order 0) unless the legend type is NONE.
			removeAll();
			for (int i = 0; i < ccount; i++) {
				BubblePanel stripe = createStripe(this, getModel().getCollection(i));
				stripes.add(stripe);
				add(stripe);
			}
			if(legendType!=LegendType.NONE){
				add(legend);
				setComponentZOrder(legend, 0);
			}
		}

		layoutStripes();
	}

	/**
	 * Walks the collections in row order. A visible collection takes one row per source, an
	 * invisible one an extra row. Example with a SEPARATE legend in row 0: a visible collection of
	 * 2 sources gets rows 1–2, a following invisible one with 1 source rows 3–4.
	 */
	public void layoutStripes() {
		int stripecount = stripes.size();
		int firstRowForStripe = 0;
		if (legendType == LegendType.SEPARATE) {
			firstRowForStripe++;
		}
		for (int stripeIndex = 0; stripeIndex < stripecount; stripeIndex++) {
			EventHolder calcoll = getModel().getCollection(stripeIndex);
			int lastRowForStripe = firstRowForStripe + calcoll.getEvents().size() + (calcoll.isVisible() ? -1 : 0);
			BubblePanel stripe = stripes.get(stripeIndex);
			// Horizontal: the stripe spans from the top of its first row to the bottom of its
			// last, in column 1 when the header is shown, else column 0.
			if (isHorizontal()) {
				int col = isShowHeader() ? 1 : 0;
				Rectangle rect = getCellRect(firstRowForStripe, col);
				Rectangle rect2 = getCellRect(lastRowForStripe, col);
				rect.height = (int) rect2.getBounds().getMaxY() - rect.y;
				stripe.setBounds(rect);
			} else {
				// Vertical: one stripe per column, shifted by one column for a SEPARATE legend and
				// starting at row 1 when the header is shown.
				Point loc = toViewPoint(new Point(getColumnX(stripeIndex + (legendType == LegendType.SEPARATE ? 1 : 0)),
						getRowY(showHeader ? 1 : 0)));
				stripe.setBounds(loc.x, loc.y, tableModel.getColumnWidth(stripeIndex + (legendType == LegendType.SEPARATE ? 1 : 0)),
						tableModel.getRowHeight(showHeader ? 1 : 0));
			}
			firstRowForStripe = lastRowForStripe + 1;
		}
		int gridHeight = getGridStyle().getGridHeight();
		int gridWidth = getGridStyle().getGridWidth();

		// The legend runs along the time axis: left column when vertical, full-width top band when
		// horizontal.
		if (legendType != LegendType.NONE) {
			if (!horizontalLayout) {
				legend.setBounds(0, showHeader ? (getHeaderSize() + gridHeight) : 0, legend.getLegendSize(), getHeight()
						- (showHeader ? (getHeaderSize() - gridHeight) : 0));
			} else {
				legend.setBounds(0, 0, getWidth(), legend.getLegendSize());
			}
		}
		revalidate();
	}
	
	public CalTableModel getModel(){
		return (CalTableModel)tableModel;
	}
	
	public CalEventListener getEventChangedHandler() {
		return eventChangedHandler;
	}

	public void setEventChangedHandler(CalEventListener handler) {
		this.eventChangedHandler = handler;
	}

	public boolean isHighlightWeekends() {
		return highlightWeekends;
	}

	public void setHighlightWeekends(boolean highlight) {
		this.highlightWeekends = highlight;
	}

	/**
	 * The bubble argument is not used; the same flag applies to all bubbles.
	 */
	public boolean isInspectorEnabled(EventBubble bubble) {
		return showInspectorOnDoubleClick;
	}

	public void setShowInspectorOnDoubleClick(boolean show) {
		this.showInspectorOnDoubleClick = show;
	}

	/**
	 * Distinct MfCalendar sources of all stripes, in stripe order; duplicates are dropped via
	 * List.contains, which uses equals.
	 */
	public List<MfCalendar> getPossibleCalendars() {
		List<MfCalendar> cals = new ArrayList<MfCalendar>();
		for (BubblePanel stripe : stripes) {
			EventHolder cc = stripe.getCalendarStore();
			for (CalendarSource source : cc.getEvents()) {
				if (source instanceof MfCalendar) {
					if (!cals.contains((MfCalendar) source))
						cals.add((MfCalendar) source);
				}
			}
		}
		return cals;
	}

	/**
	 * Does nothing for a bubble that no stripe holds. Blocking-times events get null as move
	 * targets here (the selection listener passes an empty list), and editability comes from the
	 * event handler. The bubble location is converted from stripe to screen coordinates on copies,
	 * so the bubble itself is not moved.
	 */
	public void openInspector(EventBubble clickedBubble) {
		BubblePanel stripe = findStripe(clickedBubble);
		if (stripe != null) {
			CalendarEvent selEvent = clickedBubble.getEvent();
			List<MfCalendar> possibleCalendarsToMoveTo = new ArrayList<>();
			if(!(selEvent.getCalendar() instanceof BlockingTimesCalendar)){
				possibleCalendarsToMoveTo.addAll(getPossibleCalendars());
				possibleCalendarsToMoveTo.removeIf(cale -> !eventChangedHandler.isCalendarEditable(cale));
			}
			getInspector().setEvent(selEvent,
					selEvent.getCalendar() instanceof BlockingTimesCalendar ? null : possibleCalendarsToMoveTo);
			getInspector().inspector.setEditable(getEventChangedHandler().isEventEditable(selEvent));
			Point location = clickedBubble.getLocation();
			SwingUtilities.convertPointToScreen(location, stripe);
			Rectangle bubbleRectInScreenCoords = clickedBubble.getBounds();
			bubbleRectInScreenCoords.setLocation(location);
			getInspector().showAt(bubbleRectInScreenCoords, -10, null);
			getInspector().refresh();
			getInspector().setVisible(true);
		}
	}

	public BubblePanel getStripe(int stripeIndex) {
		return stripes.get(stripeIndex);
	}

	public BubblePanel findStripe(EventBubble bub) {
		for (BubblePanel stripe : stripes)
			if (stripe.getBubbles().contains(bub))
				return stripe;
		return null;
	}

	public EventInspectorFrame getInspector() {
		return inspector;
	}

	public boolean isShowScrollDate() {
		return showScrollDate;
	}

	public void setShowScrollDate(boolean show) {
		this.showScrollDate = show;
	}

	public void setHorizontal(boolean horizontal) {
		// Only true is accepted; false throws IllegalStateException. Setting the same value again
		// does nothing.
		if (!horizontal)
			throw new IllegalStateException(
					"The code of this caltable does not support vertical layout anymore correctly. There may be a lot of errors!");
		if (horizontal != horizontalLayout) {
			this.horizontalLayout = horizontal;
			refreshStripes();
			getModel().fireChanged();
			refreshLayout();
		}
	}

	/**
	 * Example: header shown, headerSize 20 and grid width 1 give 20 + 2 = 22 px; with no header
	 * only the 1 px grid line counts.
	 */
	public int getHeaderOffset() {
		if (horizontalLayout) {
			if (showHeader)
				return headerSize + (getGridStyle().getGridWidth() * 2);
			return (getGridStyle().getGridWidth());
		} else {
			if (showHeader)
				return headerSize + (getGridStyle().getGridHeight() * 2);
			return getGridStyle().getGridHeight();
		}
	}

	/**
	 * Calculate determine the x coordinate for the given date and time in
	 * milliseconds for the current start date
	 * 
	 * @param date
	 *            the date and time in milliseconds
	 * @return the x coordinate for the date (depending on the current start
	 *         date)
	 */
	public int dateToPixel(long date) {
		// Example: a date 3,600,000 ms after startDate is 60 minutes; at 0.1 pixels per minute
		// that rounds to pixel 6. Dates before the start give negative pixels.
		double minutes = ((date - startDate) / 1000.0) / 60.0;
		int pixel = (int) Math.round(getPixelsPerMinute() * minutes);
		return pixel;
	}

	public int dateToPixelInZone(long date) {
		// Moves the time from the reference zone into this table's zone before mapping it.
		date = DateUtils2.convertTime(date, DateUtils2.REFERENCE_ZONE, getTimeZone());
		return dateToPixel(date);
	}

	public long pixelToDate(int pixel) {
		// Inverse of dateToPixel: pixel 6 at 0.1 pixels per minute is 60 minutes, i.e. startDate +
		// 3,600,000 ms.
		return getStartDate() + Math.round((pixel / getPixelsPerMinute()) * 60 * 1000);
	}

	@Override
	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone zone) {
		// Same zone: no bubble refresh.
		if (timeZone.equals(zone))
			return;
		this.timeZone = zone;
		refreshStripes();
	}

	public int getHeaderSize() {
		return headerSize;
	}

	public void setHeaderSize(int size) {
		// No relayout happens here.
		headerSize = size;
	}

	public void setMinutesPerScreen(long minutes) {
		// The maximum is applied before the minimum, so if min exceeds max the minimum wins.
		if (minutes > maxMinutesPerScreen) {
			minutes = maxMinutesPerScreen;
		}
		if (minutes < minMinutesPerScreen) {
			minutes = minMinutesPerScreen;
		}
		// Keeps the screen centre fixed. Example: start 0 and 10080 minutes put the centre at 5040
		// minutes; zooming to 1440 minutes moves the start to 4320 minutes. Range listeners fire
		// only when the zoom changes.
		long timeCenterOfScreen = startDate + (minutesPerScreen / 2) * 60 * 1000;
		if (minutesPerScreen != minutes) {
			minutesPerScreen = minutes;
			long newStartDate = timeCenterOfScreen - (minutes / 2) * 60 * 1000;
			setStartDate(newStartDate);
			fireRangeChanged();
		}
	}

	/**
	 * Sets zoom and start together with no recentring; start listeners fire through setStartDate
	 * if the date changed, range listeners if either value changed.
	 */
	public void setZoomAndStart(long minutes, long date) {
		if (minutes > maxMinutesPerScreen) {
			minutes = maxMinutesPerScreen;
		}
		if (minutes < minMinutesPerScreen) {
			minutes = minMinutesPerScreen;
		}
		if (minutesPerScreen != minutes || date != startDate) {
			minutesPerScreen = minutes;
			setStartDate(date);

			fireRangeChanged();
		}
	}

	public long getMinMinutesPerScreen() {
		return minMinutesPerScreen;
	}

	public void setMinMinutesPerScreen(long minutesPerScreenMinimum) {
		this.minMinutesPerScreen = minutesPerScreenMinimum;
	}

	public long getMaxMinutesPerScreen() {
		return maxMinutesPerScreen;
	}

	public void setMaxMinutesPerScreen(long minutesPerScreenMaximum) {
		this.maxMinutesPerScreen = minutesPerScreenMaximum;
	}

	public void scrollByPixels(int pixel) {
		long actDatePos = getStartDate();
		// The millisecond offset is truncated to int. fireStartDateChanged is then called again,
		// so listeners are notified even when the date did not change.
		setStartDate(actDatePos + (int) (getMinutesPerPixel() * pixel * 60 * 1000));
		fireStartDateChanged();
	}

	/**
	 * No move when the event lies fully inside the window or covers all of it, and none for events
	 * that only partly overlap. An event entirely before the window becomes its start with a
	 * margin of 20 pixels' worth of time (minutes per pixel truncated, so below 1 there is no
	 * margin); one entirely after gets its end that margin before the window end.
	 */
	public void ensureVisible(long eventStart, long eventEnd) {
		long calStart = getStartDate();
		long calEnd = getEndDate();
		long calDuration = calEnd - calStart;
		long eventDuration = eventEnd - eventStart;
		if (eventStart >= calStart && eventEnd <= calEnd)
			return;
		if (eventStart < calStart && eventEnd > calEnd)
			return;
		if (eventStart < calStart && eventEnd < calStart) {
			startDate = eventStart - (20 * (int) getMinutesPerPixel() * 60000L);
			fireStartDateChanged();

			return;
		}
		if (eventStart > calEnd && eventEnd > calEnd) {
			startDate = eventEnd - calDuration + (20 * (int) getMinutesPerPixel() * 60000L);
			fireStartDateChanged();

			return;
		}
	}

	@Override
	public void addChangeListener(ChangeListener li) {
		changeListeners.add(li);
	}

	public void removeChangeListener(ChangeListener li) {
		changeListeners.remove(li);
	}

	public void addRangeChangeListener(ChangeListener listener) {
		// Range listeners fire only on zoom changes (setMinutesPerScreen, setZoomAndStart).
		rangeChangeListeners.add(listener);
	}

	public void fireStartDateChanged() {
		ChangeEvent ev = new ChangeEvent(this);
		for (ChangeListener li : changeListeners)
			li.stateChanged(ev);
	}

	public void fireRangeChanged() {
		ChangeEvent ev = new ChangeEvent(this);
		for (ChangeListener li : rangeChangeListeners)
			li.stateChanged(ev);
	}
	
	@Override
	public void paint(Graphics g) {
		// The now line and scroll date are drawn after super.paint, so they lie above child
		// components such as the stripes.
		super.paint(g);
		paintNowLine((Graphics2D)g);
		paintScrollDate((Graphics2D) g);
		Graphics2D g2 = (Graphics2D) g;
	}

	/**
	 * Overridden to paint nothing; paintContent and the stripes draw the time grid instead.
	 */
	protected void paintCells(Graphics g, PositionCache posCache) {
	}

	/**
	 * Windows under 50 days show day and month, otherwise month and year. The label uses the next
	 * midnight (or first of next month) if that lies within the first 30% of the window, else the
	 * start date. Example: for a one-day window 30% is 7.2 h, so the next midnight is used only if
	 * the start is after 16:48; for a week it is always used.
	 */
	protected void paintScrollDate(Graphics2D g) {
		if (!showScrollDate)
			return;
		long millisPerScreen = getMinutesPerScreen() * 60 * 1000;
		calendar.setTimeZone(timeZone);
		calendar.setTimeInMillis(startDate);
		DateFormat df;
		if (millisPerScreen < 4320000000L) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			DateUtils2.toStartOfDay(calendar);
			long nextMidnight = calendar.getTimeInMillis();
			boolean nextMidnightIsVisible = (nextMidnight - startDate < 0.3 * millisPerScreen);
			if (!nextMidnightIsVisible)
				calendar.setTimeInMillis(startDate);
			df = CalendarFormats.scrollDayMonthFormat;
		} else {
			calendar.add(Calendar.MONTH, 1);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			long nextMonth = calendar.getTimeInMillis();
			boolean nextMonthIsVisible = (nextMonth - startDate < 0.3 * millisPerScreen);
			if (!nextMonthIsVisible)
				calendar.setTimeInMillis(startDate);
			df = CalendarFormats.scrollMonthYearFormat;
		}
		g.setFont(DATE_FONT);
		FontMetrics fm = g.getFontMetrics();
		String label = df.format(calendar.getTimeInMillis());
		g.setColor(Color.darkGray);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
		// The box is sized from a fixed 17-character sample and centred, so it does not change
		// size with the label.
		g.fillRoundRect((getWidth() - fm.stringWidth("XXXXXXXXXXXXXXXXX")) / 2 - 10,
				(getHeight() - fm.getHeight()) / 2 - 10, fm.stringWidth("XXXXXXXXXXXXXXXXX") + 20, fm.getHeight() + 20,
				10, 10);
		g.setColor(Color.white);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		g.drawString(label, (getWidth() - fm.stringWidth(label)) / 2, (getHeight() - fm.getHeight()) / 2
				+ fm.getAscent());
	}

	/**
	 * Layers in order: white background with weekend bands, legend daylight and grid, a
	 * semi-transparent header strip, then stripe separators, each drawn over the one before.
	 */
	public void paintContent(Graphics2D g2) {
		Shape oldClip = g2.getClip();
		Area clipArea = new Area(g2.getClip());
		clipArea.intersect(new Area(getContentArea()));
		
		paintBackground(g2);
		legend.paintDaylight(g2);
		
		legend.paintGrid(g2, false, true, false);
		
		if (isShowHeader()) {
			g2.setColor(ColorUtils.withAlpha(BG_COLOR, 245));
			g2.fillRect(0, 0, headerSize, getHeight());
		}
		
		paintStripeSeparators(g2);
	}
	
	public void paintBackground(Graphics2D g2){
		g2.setColor(new Color(255,255,255));
		g2.fillRect(0,0, getWidth(), getHeight());
		g2.setColor(BG_COLOR);
		paintWeekends(g2);
	}
	
	/**
	 * Horizontal: a 1 px line under each collection's last row, using the same row counting as
	 * layoutStripes. Vertical: a line at each column's x, shifted by the scroll position and grid
	 * inset.
	 */
	public void paintStripeSeparators(Graphics2D g){
		g.setColor(getGridStyle().getGridColor());
		if (isHorizontal()) {
			int currentRow = getLegendType() == LegendType.SEPARATE ? 1 : 0;
			for (int stripe = 0; stripe < getModel().getCollectionCount(); stripe++) {
				EventHolder collection = getModel().getCollection(stripe);
				currentRow += collection.getEvents().size() + (collection.isVisible() ? -1 : 0);
				int y = (int) getCellRect(currentRow, 1).getBounds().getMaxY() - 1;
				g.fillRect(0, y, getWidth(), 1);
				currentRow++;
			}
		} else {
			for (int i = 0; i < columnModel.getCount(); i++) {
				g.fillRect(getColumnX(i) - getScrollPosition().x - getGridStyle().getGridInset(), 0, getGridStyle().getGridWidth(), getHeight());
			}
		}
	}

	public void paintNowLine(Graphics2D g2) {

		// Clips to the content area and translates by the header offset, because dateToPixel
		// counts from the timeline start. The stroke is reset to width 1 and the translation and
		// clip restored afterwards.
		Shape oldClip = g2.getClip();
		Area clipArea = new Area(g2.getClip());
		clipArea.intersect(new Area(getContentArea()));
		g2.setClip(clipArea);
		int nowPos = dateToPixel(System.currentTimeMillis());
		Point translation = new Point();
		if (horizontalLayout) {
			translation.x = getHeaderOffset();
		} else {
			translation.y = getHeaderOffset();
		}
		g2.translate(translation.x, translation.y);
		g2.setColor(UIManager.getDefaults().getColor("List.selectionBackground"));
		g2.setStroke(new BasicStroke(2));
		if (isHorizontal()) {
			g2.drawLine(nowPos, 0, nowPos, getHeight());
		} else {
			g2.drawLine(0, nowPos, getWidth(), nowPos);
		}
		g2.setStroke(new BasicStroke(1));
		g2.translate(-translation.x, -translation.y);
		g2.setClip(oldClip);
	}

	public void paintWeekends(Graphics2D g2) {
		if(!highlightWeekends){return;}
		// Bands are skipped below 8 pixels per day; e.g. 86400 minutes (60 days) over 500 px gives
		// 8.3 and still draws them.
		if (getPixelsPerDay() < 8) {
			return;
		}

		Point translation = new Point();
		if (horizontalLayout) {
			translation.x = getHeaderOffset();
		} else {
			translation.y = getHeaderOffset();
		}
		g2.translate(translation.x, translation.y);
		int gridHeight = getGridStyle().getGridHeight();
		int gridWidth = getGridStyle().getGridWidth();

		calendar.setTimeZone(timeZone);
		// The walk starts 150 px before the visible start, at that day's midnight, so a weekend
		// that began off-screen is still filled; each Saturday and Sunday is drawn from its
		// midnight to the next.
		calendar.setTimeInMillis(pixelToDate(-150));
		DateUtils2.toStartOfDay(calendar);
		long enddate = getEndDate();
		while (calendar.getTimeInMillis() < enddate) {
			int weekday = calendar.get(Calendar.DAY_OF_WEEK);
			if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY) {
				int startDayPos = dateToPixel(calendar.getTimeInMillis());
				calendar.add(Calendar.DATE, 1);
				int endDayPos = dateToPixel(calendar.getTimeInMillis());
				// The band excludes the legend strip when the legend is SEPARATE; horizontal bands
				// span the height, vertical ones the width.
				g2.fillRect(horizontalLayout ? startDayPos : (legendType == LegendType.SEPARATE ? legend
						.getLegendSize() + gridWidth
						: 0), horizontalLayout ? (legendType == LegendType.SEPARATE ? legend.getLegendSize()
						+ gridHeight : 0) : startDayPos, horizontalLayout ? endDayPos - startDayPos : getWidth()
						- (legendType == LegendType.SEPARATE ? legend.getLegendSize() - gridWidth : 0),
						horizontalLayout ? getHeight() - (legendType == LegendType.SEPARATE ? legend.getLegendSize() - gridHeight : 0) : endDayPos - startDayPos);
			} else {
				calendar.add(Calendar.DATE, 1);
			}
		}
		g2.translate(-translation.x, -translation.y);
	}

	public boolean isDetailedView() {
		// True when a day is narrower than 40 px; a week over 1008 px gives 144, so it is false
		// there.
		return getPixelsPerDay() < 40;
	}

	@Override
	public void setTimeMillis(long time) {
		// Keeps the current zoom.
		rangeChanged(time, minutesPerScreen);
	}

	@Override
	public void rangeChanged(long startDate, long argMinutesPerScreen) {
		// setMinutesPerScreen recentres first, then setStartDate fixes the start exactly; bubbles
		// are refreshed last.
		setMinutesPerScreen(argMinutesPerScreen);
		setStartDate(startDate);
		refreshStripes();
	}

	@Override
	public ZeroDurationStrategy getZeroDurationStrategy() {
		return ZeroDurationStrategy.DISPLAY_FOR_CALENDAR;
	}

	@Override
	public void refreshLayout() {
	}

	/**
	 * Only acts for windows of exactly 1, 7, 32 or 365 days. If the start already sits on that
	 * unit's boundary (hour 0, first day of week, 1st of month, first day of year) it moves by
	 * amount units; then it snaps to the boundary. Example in week view: starting on the first day
	 * of the week, amount 1 goes to the next week; starting mid-week it snaps back to that week's
	 * first day. It uses TimeScrollBar's shared static calendar and writes startDate directly.
	 */
	public void stepDate(int amount) {
		TimeZone tz = timeZone;
		TimeScrollBar.scratchCalendar.setTimeZone(tz);
		TimeScrollBar.scratchCalendar.setTimeInMillis(startDate);
		long minPerScreen = getMinutesPerScreen() * 60 * 1000L;
		// now get the scroll date that matches the new time...
		if (minPerScreen == 86400000L) {
			if (TimeScrollBar.scratchCalendar.get(Calendar.HOUR_OF_DAY) == 0) {
				TimeScrollBar.scratchCalendar.add(Calendar.DAY_OF_MONTH, amount);
			}
			TimeScrollBar.scratchCalendar.set(Calendar.HOUR_OF_DAY, 0);
		} else if (minPerScreen == 604800000L) {
			if (TimeScrollBar.scratchCalendar.get(Calendar.DAY_OF_WEEK) == TimeScrollBar.scratchCalendar
					.getFirstDayOfWeek()) {
				TimeScrollBar.scratchCalendar.add(Calendar.WEEK_OF_YEAR, amount);
			}
			TimeScrollBar.scratchCalendar.set(Calendar.DAY_OF_WEEK, TimeScrollBar.scratchCalendar.getFirstDayOfWeek());
		} else if (minPerScreen == 2764800000L) {
			if (TimeScrollBar.scratchCalendar.get(Calendar.DAY_OF_MONTH) == 1) {
				TimeScrollBar.scratchCalendar.add(Calendar.MONTH, amount);
			}
			TimeScrollBar.scratchCalendar.set(Calendar.DAY_OF_MONTH, 1);
		} else if (minPerScreen == 31536000000L) {
			if (TimeScrollBar.scratchCalendar.get(Calendar.DAY_OF_YEAR) == 1) {
				TimeScrollBar.scratchCalendar.add(Calendar.YEAR, amount);
			}
			TimeScrollBar.scratchCalendar.set(Calendar.DAY_OF_YEAR, 1);
		}
		startDate = DateUtils2.toZoneTime(TimeScrollBar.scratchCalendar.getTimeInMillis(), tz);
		System.out.println(DateUtils2.formatTime(startDate));
		fireStartDateChanged();
	}

	public void scrollToNow() {
		// Centres the window on the current time.
		setStartDate(System.currentTimeMillis() - (getMinutesPerScreen() * 60 * 1000 / 2));
	}

	@Override
	public long getTimeMillis() {
		return getCenterTime();
	}

	public long getCenterTime() {
		return startDate + (getMinutesPerScreen() * 60 * 1000 / 2);
	}

	public long getScreenDurationMillis() {
		return getMinutesPerScreen() * 60 * 1000;
	}

	/**
	 * SEPARATE reserves its own row or column for the legend; TRANSPARENT adds the legend without
	 * shifting the stripes; NONE adds no legend.
	 */
	public enum LegendType {
		SEPARATE, TRANSPARENT, NONE
	};

	public void fireSelectionChanged() {
		// The -1 indices name no range; listeners read the selection from getSelectedEvents.
		ListSelectionEvent ev = new ListSelectionEvent(this, -1, -1, false);
		for (ListSelectionListener li : selectionListeners) {
			li.valueChanged(ev);
		}
	}

	public EventFilter getAsyncInformer() {
		return asyncInformer;
	}

	public void setAsyncInformer(EventFilter informer) {
		asyncInformer = informer;
	}

	public EventBubble findBubble(CalendarEvent event) {
		// Identity match; first hit in stripe order.
		for (BubblePanel stripe : stripes)
			for (EventBubble bubble : stripe.getBubbles())
				if (bubble.getEvent() == event)
					return bubble;
		return null;
	}

	/**
	 * Finds the bubble of the event with the given id
	 * 
	 * @param id
	 *            the event's id
	 * @return the bubble, or null if none matches
	 */
	public EventBubble findBubbleById(String id) {
		// Only MfEvent bubbles are checked, with a case-insensitive id match; the first hit in
		// stripe order is returned.
		for (BubblePanel stripe : stripes)
			for (EventBubble bubble : stripe.getBubbles())
				if (bubble.getEvent() instanceof MfEvent && ((MfEvent) bubble.getEvent()).getId().equalsIgnoreCase(id))
					return bubble;
		return null;
	}

	/**
	 * Returns silently without an editor factory or for a read-only cell. The editor gets the
	 * model value (view indices converted) and is placed over the cell, indented 21 px and
	 * narrowed by the same amount.
	 */
	public void openCellEditor(int viewRow, int viewCol, Point optMousePosition) {
		if (getCellEditorFactory() == null)
			return;
		if (!tableModel.isCellEditable(viewRow, viewCol))
			return;
		setEditingCell(new CellValue(viewRow, viewCol));
		int modelRow = rowModel.toModelIndex(viewRow);
		int modelCol = columnModel.toModelIndex(viewCol);
		editorComponent = getCellEditorFactory().createEditor(this, tableModel.getValueAt(modelRow, modelCol), true, modelRow, modelCol);
		editorComponent.setFont(DATE_FONT);
		add(editorComponent);
		Rectangle cellRect = new Rectangle();
		cellRect.setLocation(toViewPoint(getCellLocation(viewRow, viewCol, positionCache)));
		int xmin = CELL_PADDING + CELL_INSETS.left + CELL_INSETS.right;
		cellRect.translate(xmin, 0);
		cellRect.setSize(getCellGeometry().getCellSize(viewRow, viewCol, positionCache));
		cellRect.width -= xmin;
		editorComponent.setBounds(cellRect);
		editorComponent.setVisible(true);
		editorComponent.requestFocusInWindow();
		setFocusedCell(new CellValue(viewRow, viewCol));
		validate();
	}

	public void updateAutoScroll() {
		Point mouse = mousePosition;
		boolean needsAutoScrollTimer;
		if (isHorizontal()) {
			// True when the mouse is within 10 px of the start edge (relative to the view origin)
			// or of the far edge; starting or stopping only when the state differs avoids
			// restarting the timer.
			needsAutoScrollTimer = (mouse.x - getViewOrigin().x) < 10 || mouse.x > (getWidth() - 10);
		} else {
			needsAutoScrollTimer = (mouse.y - getViewOrigin().y) < 10 || mouse.y > (getHeight() - 10);
		}
		if (needsAutoScrollTimer && !autoScrollTimer.isRunning()) {
			autoScrollTimer.start();
		} else if (!needsAutoScrollTimer && autoScrollTimer.isRunning()) {
			autoScrollTimer.stop();
		}
	}

	public void stopAutoScroll() {
		autoScrollTimer.stop();
	}

	public Timer getAutoScrollTimer() {
		return autoScrollTimer;
	}

	/**
	 * Step n runs the AutoScroller n times as often as the 100 ms of step 1.
	 */
	public void setAutoScrollStep(int step) {
		// Integer division: step 3 gives 33 ms, steps above 100 give 0, and step 0 throws
		// ArithmeticException.
		autoScrollTimer.setDelay(100 / step);
	}

	@Override
	public Dimension getPreferredSize() {
		// Maximal preferred width lets the surrounding layout stretch the table; height follows
		// the content.
		return new Dimension(Integer.MAX_VALUE, super.getContentHeight());
	}

	@Override
	public Dimension getMaximumSize() {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public Dimension getMinimumSize() {
		// 50 px plus the header when it is shown.
		int minWidth = 50;
		if (showHeader)
			minWidth += headerSize;
		return new Dimension(minWidth, super.getContentHeight());
	}

	public void zoom(int changeAmount) {
		// Zooms around the centre point of the component bounds.
		zoomAround(changeAmount, new Point((int) getBounds().getCenterX(), (int) getBounds().getCenterY()));
	}

	/**
	 * Example: mouse x 322 with header offset 22 is 300 px into the timeline. zoom(-90) cuts the
	 * window by 15% around the screen centre; because the change is negative the start is then
	 * moved so the time that was at pixel 300 is at pixel 300 again. Zooming out keeps the centre
	 * instead.
	 */
	public void zoomAround(int changeAmount, Point centerWhenZoomingIn) {
		int distMouseFromLeftUpper;
		if (isHorizontal())
			distMouseFromLeftUpper = centerWhenZoomingIn.x;
		else
			distMouseFromLeftUpper = centerWhenZoomingIn.y;
		distMouseFromLeftUpper -= getHeaderOffset();
		long timeUnderMouse = pixelToDate(distMouseFromLeftUpper);
		long newMinPerScreen = 0;
		// if change is negative, amount of time shown in center is decreased
		double change = getMinutesPerScreen() * (changeAmount / 600.0);
		newMinPerScreen = Math.round(getMinutesPerScreen() + change);
		setMinutesPerScreen(newMinPerScreen);
		if (change < 0) {
			long newTimeUnderMousePos = pixelToDate(distMouseFromLeftUpper);
			long newStartTime = pixelToDate(0);
			long distanceInMillis = newTimeUnderMousePos - newStartTime;
			long startTimeWithOldTimeCentered = timeUnderMouse - distanceInMillis;
			setStartDate(startTimeWithOldTimeCentered);
		}
	}
	
	/**
	 * Add a bubble renderer for a given event type
	 * The renderer is then looked up by the class of the event
	 */
	public void registerBubbleRenderer(Class clazz, EventLabelPainter painter) {
		// Keys are exact classes; subclasses of a registered event type are not matched.
		bubbleRenderers.put(clazz, painter);
	}

	/**
	 * Lookup painter in the renderer cache; if not present, default renderer is used
	 */
	public EventLabelPainter getBubbleRenderer(EventBubble bubble) {
		// A bubble without an event, or with an unregistered class, gets the shared default
		// painter.
		CalendarEvent ev = bubble.getEvent();
		if (ev != null) {
			Class clazz = ev.getClass();
			if (bubbleRenderers.containsKey(clazz)) {
				return bubbleRenderers.get(clazz);
			}
		}
		return EventLabelPainter.getInstance();
	}

	public GridModel getTableModel() {
		// The same CalTableModel that getModel returns.
		return getModel();
	}

}
