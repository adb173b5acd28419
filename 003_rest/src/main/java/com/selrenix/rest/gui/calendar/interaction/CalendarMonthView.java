/*
 * A Swing month grid that shows calendar events as translucent bubbles inside day cells and keeps
 * a list of selected events. setDisplayedMonth aligns the grid start (the calendar field) to the
 * first column of the week containing the 1st, then refreshAll recomputes cell geometry, reloads
 * events from the model into bubbleGroups and lays them out into vertical slots. paintComponent
 * draws the grid, weekday headers, day numbers and then the bubbles, all from the shared
 * dayWidths, dayHeights, calendar and bubbleGroups state. The mouse, resize, drag and drop helpers
 * read and change that state through the public getters and setters, and document changes trigger
 * a reload and relayout.
 */
package com.selrenix.rest.gui.calendar.interaction;

import com.selrenix.rest.Tickable;
import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.calendar.EventDisplayer;
import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.doccontroller.DocListener;
import com.selrenix.rest.gui.CalendarFormats;
import com.selrenix.rest.gui.buttons.picker.ItemFeeder;
import com.selrenix.rest.gui.calendar.CalEventLayout;
import com.selrenix.rest.gui.calendar.CalEventListener;
import com.selrenix.rest.gui.calendar.CalTableSettings;
import com.selrenix.rest.gui.calendar.bubble.EventBubble;
import com.selrenix.rest.gui.calendar.label.EventLabelPainter;
import com.selrenix.rest.gui.calendar.inspector.EventInspector;
import com.selrenix.rest.gui.calendar.inspector.EventInspectorFrame;
import com.selrenix.rest.gui.calendar.dragdrop.BubbleDragSource;
import com.selrenix.rest.gui.calendar.dragdrop.BubbleDropTarget;
import com.selrenix.rest.gui.calendar.navigation.MonthNavigator;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.DateUtils2;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.gui.ColorPalette;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CalendarMonthView extends JComponent implements CalTableSettings, Tickable, DocListener {
	/**
	 * Used for both the preferred and the minimum size when the view is not in navigation mode.
	 */
	public static final int DEFAULT_SIZE = 300;
	/**
	 * Monday-first reference order; getWeekdayForColumn and getColumnForWeekday work on index
	 * positions in this list, offset by the index of firstDayOfWeek.
	 */
	public static final List<Integer> WEEKDAY_ORDER = Arrays.asList(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
			Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY);

	public Color disabledTextColor = ColorPalette.gray(70);
	public Color gridColor = ColorPalette.gray(210);

	public static final Color BACKGROUND_COLOR = Color.white;
	public Color dayColor = Color.darkGray;
	public Color dayInOtherMonthColor = Color.lightGray;
	public Color weekDaysColor = Color.darkGray;
	public Color todayColor = Color.blue;

	public static final Color TEXT_COLOR = Color.black;

	public static final int BORDER_WIDTH = 1;

	public static final Stroke GRID_STROKE = new BasicStroke(1);
	public Font dayFont = new Font(Font.SANS_SERIF, Font.PLAIN, 14);
	public Font weekdayFont = new Font(Font.SANS_SERIF, Font.BOLD, 10);
	public Font monthFont = new Font(Font.SANS_SERIF, Font.BOLD, 14);
	public static final Insets DAY_PADDING = new Insets(2, 2, 2, 2);
	public static final int MONTH_HEADER_HEIGHT = 30;
	public static final int WEEKDAY_HEADER_HEIGHT = 15;
	private ManagedDoc doc;

	private BubbleSource model;
	/**
	 * Its time zone is the view's time zone, and grid methods clone it rather than moving it; only
	 * setDisplayedMonth and setTimeZone change it.
	 */
	private Calendar calendar = Calendar.getInstance(TimeZone.getDefault()); // first day shown in the grid
	/**
	 * The current selection; membership is tested by identity in containsEvent, and every change
	 * notifies the selection listeners, which repaint.
	 */
	private List<CalendarEvent> events = new ArrayList<CalendarEvent>();
	private ArrayList<ListSelectionListener> selectionListeners = new ArrayList<ListSelectionListener>();
	private CalEventListener changeHandler;

	private int firstDayOfWeek = Calendar.MONDAY;

	/**
	 * One group per event that overlaps the shown weeks, sorted in loadEvents; layoutBubbles
	 * places groups in this order, so earlier groups get the upper slots. The dropping and
	 * creating groups are appended here while they exist.
	 */
	private List<BubbleCollection> bubbleGroups = new ArrayList<BubbleCollection>();
	/**
	 * When set and copyingDraggedBubble is false, paintBubbles draws the group of this bubble's
	 * event in its removing style, because the drag is a move.
	 */
	private EventBubble draggedBubble;
	private BubbleCollection droppingBubble;
	boolean copyingDraggedBubble = false;

	private BubbleCollection resizeBubble; // the entry that's being resized
	private BubbleCollection possibleResizeBubble; // the position where
													// clicking would start a
													// resize
	private BubbleCollection creatingBubble; // the entry that's being created

	/**
	 * dayWidths always holds seven columns; dayHeights is reallocated to weekRows entries on every
	 * computeDayGeometry call.
	 */
	private int[] dayWidths = new int[7];
	/**
	 * Starts at 5 but setDisplayedMonth sets it to 6 whenever the grid moves.
	 */
	private int weekRows = 5;
	private int[] dayHeights = new int[5];

	private MonthNavigator headerPanel;

	private int bubbleHeight; // the height of an event bubble on the calendar
	private int bubbleGap = 2; // gap between bubbles

	private static final int MAX_BUBBLE_HEIGHT = 20;

	private static final int LINE_SPACING = 1;
	private static final int MARGIN = 5;
	private boolean showMonthHeader = true;
	private boolean showInspectorOnDoubleClick = true;
	private EventInspectorFrame eventInspector;
	public BubbleResizer selectionHandler;
	private BubbleMouseListener mouseHandler;

	/**
	 * -1 means not yet computed; while a resize, drop or create is in progress the cached count is
	 * reused, so the bubble height stays steady during the gesture.
	 */
	private int cachedMaxBubbles = -1;
	private boolean showToday = true;
	private boolean editable = true;
	private boolean navigationMode = false;

	private boolean showMonthAsButton = false;

	private List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	/**
	 * Fields are assigned before initialize because it registers changeHandler with the inspector
	 * and, through setDisplayedMonth and refreshAll, calls loadEvents on model, so model must not
	 * be null.
	 */
	public CalendarMonthView(BubbleSource model, ManagedDoc mdoc, CalEventListener eventChangedHandler,
			ItemFeeder<Contact> attendeesFeeder, boolean displayAsNavigation) {
		this.model = model;
		this.changeHandler = eventChangedHandler;
		this.doc = mdoc;
		this.navigationMode = displayAsNavigation;
		initialize(attendeesFeeder);
		setupListeners();
		setupKeyBindings();
		setupDragAndDrop();

	}

	private void initialize(ItemFeeder<Contact> attendeesFeeder) {
		setOpaque(true);
		// Any non-null text registers the component with Swing's tooltip manager; the text
		// actually shown comes from getToolTipText(MouseEvent).
		setToolTipText("asldfjk");
		eventInspector = new EventInspectorFrame(this, doc, attendeesFeeder, EventInspector.Mode.EDIT_EVENTS);
		eventInspector.addListener(changeHandler);
		selectionHandler = new BubbleResizer(this);

		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);

		String size = navigationMode ? "small" : "small";

		headerPanel = new MonthNavigator(this);

		// The header sits in grid cell 0,0, anchored to the north-east corner, with a top inset of
		// 6 and a left inset of MARGIN.
		FontUtils.addToLayout(this, gbl, headerPanel, 0, 0, 1, 1, 0, 1, GridBagConstraints.NONE, new Insets(6,
				MARGIN, 0, 0), GridBagConstraints.NORTHEAST);

		tick();

		// Shows the current month without notifying change listeners. At this point the component
		// may have no size yet; the resize listener recomputes geometry and relayouts once it
		// does.
		setDisplayedMonth(System.currentTimeMillis(), TimeZone.getDefault(), false);
	}

	private void setupListeners() {
		if (doc != null)
			doc.addDocChangeListener(this);
		// Cell sizes come from getWidth and getHeight, so both geometry and bubble positions must
		// be rebuilt on resize; layoutBubbles repaints at its end.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ce) {
				computeDayGeometry();
				layoutBubbles();
			}
		});

		// Repaints on selection changes because paintBubbles marks events found by containsEvent
		// as selected.
		addSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				repaint();
			}
		});
		// A single listener instance receives both button and motion events so it can keep drag
		// and hover state in one place.
		mouseHandler = new BubbleMouseListener(this);
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
	}

	private void setupKeyBindings() {
		// Backspace and Delete both map to the same action, and they fire whenever focus is on
		// this component or one of its children.
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "deleteEvent");
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteEvent");

		getActionMap().put("deleteEvent", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// delete event

				if (changeHandler != null && !getSelectedEvents().isEmpty()) {
					changeHandler.onEventsChanged(getSelectedEvents());

				}
			}
		});
	}

	public int getHeaderHeight() {
		return headerPanel.getHeight();
	}

	/**
	 * Feeds the same list as addChangeListener; both kinds of registration are notified by
	 * fireChangeEvent.
	 */
	public void addChangeListener2(ChangeListener l) {
		changeListeners.add(l);
	}

	public void fireChangeEvent() {
		// Iterates over a copy so listeners may register or remove listeners during notification;
		// each listener receives its own ChangeEvent.
		for (ChangeListener l : new ArrayList<ChangeListener>(changeListeners))
			l.stateChanged(new ChangeEvent(this));
	}

	/**
	 * Only stored; showBubbleInspector applies it to the inspector each time it opens.
	 */
	public void setEditable(boolean editable) {
		if (this.editable != editable) {
			this.editable = editable;
		}
	}

	public boolean isEditable() {
		return editable;
	}

	public void setDayColor(Color dayColor) {
		this.dayColor = dayColor;
	}

	public void setDayInOtherMonthColor(Color dayInOtherMonthColor) {
		this.dayInOtherMonthColor = dayInOtherMonthColor;
	}

	public void setWeekDaysColor(Color weekDaysColor) {
		this.weekDaysColor = weekDaysColor;
	}

	public void setDayFont(Font dayFont) {
		this.dayFont = dayFont;
	}

	public void setWeekdayFont(Font weekdayFont) {
		this.weekdayFont = weekdayFont;
	}

	public void setMonthFont(Font monthFont) {
		this.monthFont = monthFont;
	}

	public void setTodayColor(Color todayColor) {
		this.todayColor = todayColor;
	}

	public void setGridColor(Color gridColor) {
		this.gridColor = gridColor;
	}

	public void setDisabledTextColor(Color disabledTextColor) {
		this.disabledTextColor = disabledTextColor;
	}

	private void setupDragAndDrop() {
		final BubbleDragSource mtdgl = new BubbleDragSource(this);
		DragSource ds = DragSource.getDefaultDragSource();
		// The recognizer starts drags on this component for copy or move actions and passes the
		// gestures to BubbleDragSource.
		ds.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, mtdgl);

		final BubbleDropTarget mtdtl = new BubbleDropTarget(this);
		// Constructing a DropTarget with a component installs it on that component, so the local
		// reference does not need to be kept.
		DropTarget dt = new DropTarget(this, mtdtl);

	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		headerPanel.setEnabled(true);
	}

	public boolean isNavigationMode() {
		return navigationMode;
	}

	/**
	 * Splits the area below the headers into a 7 x weekRows grid, reserving 8 pixels of width and
	 * weekRows+1 border pixels of height for the lines drawn by paintGrid. The last column and the
	 * last row absorb the rounding remainder. Example: width 708, height 300, 6 rows, month header
	 * shown gives columns of 700/7 = 100. The remaining height is 300-30-15 = 255, rows are
	 * (255-7)/6 = 41, and the last row is 255-7-5*41 = 43.
	 */
	private void computeDayGeometry() {
		this.dayHeights = new int[weekRows];
		int stdDayWidth = (getWidth() - 8) / 7;
		int remainingHeight = getHeight() - (showMonthHeader ? MONTH_HEADER_HEIGHT : 0) - WEEKDAY_HEADER_HEIGHT;
		int stdDayHeight = (remainingHeight - (weekRows + 1) * BORDER_WIDTH) / weekRows;
		Arrays.fill(dayWidths, stdDayWidth);
		Arrays.fill(dayHeights, stdDayHeight);
		dayWidths[6] = getWidth() - 8 - 6 * stdDayWidth;
		dayHeights[weekRows - 1] = remainingHeight - (weekRows + 1) * BORDER_WIDTH - (weekRows - 1) * stdDayHeight;
	}

	public ManagedDoc getDoc() {
		return doc;
	}

	@Override
	public Dimension getMaximumSize() {
		// Navigation mode uses fixed small sizes; otherwise the view may grow without limit.
		if (navigationMode)
			return new Dimension(120, 120);
		else
			return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public Dimension getPreferredSize() {
		if (navigationMode)
			return new Dimension(140, 140);
		else
			return new Dimension(DEFAULT_SIZE, DEFAULT_SIZE);
	}

	@Override
	public Dimension getMinimumSize() {
		if (navigationMode)
			return new Dimension(125, 125);
		else
			return new Dimension(DEFAULT_SIZE, DEFAULT_SIZE);
	}

	public int[] getDayWidths() {
		return dayWidths;
	}

	@Override
	public void paintComponent(Graphics graphics) {
		// Order matters: paintGrid fills the background, so it must come first, and the
		// translucent bubbles are drawn last, over the numbers.
		super.paintComponent(graphics);
		Graphics2D g2 = (Graphics2D) graphics;
		paintGrid(g2);
		paintWeekdayHeaders(g2);
		paintDayNumbers(graphics);

		paintBubbles(g2);

	}

	public BubbleCollection getPossibleResizeBubble() {
		return possibleResizeBubble;
	}

	public BubbleCollection getResizeBubble() {
		return resizeBubble;
	}

	/**
	 * Example: 30 + 15 = 45 with the month header shown, and 15 without it.
	 */
	private int getGridTop() {
		int yOfFirstRow = (showMonthHeader ? MONTH_HEADER_HEIGHT : 0) + WEEKDAY_HEADER_HEIGHT;
		return yOfFirstRow;
	}

	private void paintGrid(Graphics2D g2) {
		// The background is filled only when the component is opaque; otherwise the parent shows
		// through.
		if (isOpaque()) {
			g2.setColor(BACKGROUND_COLOR);
			g2.fillRect(0, 0, getWidth(), getHeight());
		}
		int yOfFirstRow = getGridTop();

		if (isEnabled()) {
			g2.setColor(gridColor);
		} else {
			g2.setColor(disabledTextColor);
		}

		g2.setStroke(GRID_STROKE);
		// vertical lines
		int xPos = 0;
		// Draws eight vertical lines, one before each column and one after the last; with
		// 100-pixel columns they fall at x = 0, 101, 202 and so on up to 707.
		for (int col = 0; col < 7; col++) {
			g2.drawLine(xPos, yOfFirstRow, xPos, getHeight());
			xPos += BORDER_WIDTH + dayWidths[col];
			if (col == 6)
				g2.drawLine(xPos, yOfFirstRow, xPos, getHeight());

		}

		// horizontal lines
		int yPos = getGridTop();
		// Draws weekRows+1 horizontal lines spanning the full width, starting at the grid top.
		for (int row = 0; row < weekRows; row++) {
			g2.drawLine(0, yPos, getWidth(), yPos);
			yPos += BORDER_WIDTH + dayHeights[row];
			if (row == weekRows - 1) {
				g2.drawLine(0, yPos, getWidth(), yPos);
			}
		}
	}

	/**
	 * getTimeMillis finds the first 1st-of-month at or after the grid start, so this returns the
	 * displayed month even when the grid begins with trailing days of the previous month.
	 */
	public int getCurrentMonth() {
		Calendar monthCal = (Calendar) calendar.clone();
		monthCal.setTimeInMillis(getTimeMillis());
		return monthCal.get(Calendar.MONTH);

	}

	/**
	 * Walks day by day from the grid start up to the exclusive end (7*weekRows days), drawing each
	 * number inside the cell given by getDayBounds.
	 */
	private void paintDayNumbers(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;
		Calendar currCal = (Calendar) calendar.clone();

		long lastShownMidnight = getLastShownMillis();
		int currentMonth = getCurrentMonth();
		// Font size is derived from dayFont: 9 points in navigation mode and 12 otherwise,
		// whatever size dayFont itself has.
		if (navigationMode)
			g2.setFont(dayFont.deriveFont(9f));
		else
			g2.setFont(dayFont.deriveFont(12f));

		// Enable anti-aliasing for smoother rendering
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// for each day number
		while (currCal.getTimeInMillis() < lastShownMidnight) {
			Rectangle dayRect = this.getDayBounds(currCal.getTimeInMillis()); // get the day rect
			String s = CalendarFormats.monthViewDayFormat.format(currCal.getTime());
			if (isEnabled()) {
				if (currCal.get(Calendar.MONTH) == currentMonth) {
					g2.setColor(dayColor);
				} else {
					g2.setColor(dayInOtherMonthColor);
				}
				// When showToday is set, today's colour overrides the month colour; when disabled,
				// every number uses disabledTextColor.
				if (showToday && DateUtils2.isSameDay(System.currentTimeMillis(), currCal.getTimeInMillis(), getTimeZone())) {
					g2.setColor(todayColor);
				}
			} else {
				g2.setColor(disabledTextColor);
			}
			FontMetrics fm = g2.getFontMetrics();

			// Mini mode centers the number in its cell; otherwise the number is right-aligned at
			// the top of the cell, inside DAY_PADDING.
			if (isMiniDisplayMode()) {
				g2.drawString(s, dayRect.x + (dayRect.width - fm.stringWidth(s)) / 2, dayRect.y
						+ (dayRect.height - fm.getHeight()) / 2 + fm.getAscent());
			} else {
				g2.drawString(s, (int) (dayRect.getBounds().getMaxX() - fm.stringWidth(s) - DAY_PADDING.right),
						(int) dayRect.getY() + DAY_PADDING.top + fm.getAscent());
			}
			g2.setFont(g2.getFont().deriveFont(Font.PLAIN));

			currCal.add(Calendar.DATE, 1);
		}
	}

	/**
	 * The first seven grid days cover one full week starting at the first column, so formatting
	 * them yields the header labels in column order.
	 */
	private void paintWeekdayHeaders(Graphics g2) {
		Calendar currCal = (Calendar) calendar.clone();
		g2.setFont(weekdayFont);
		if (isEnabled()) {
			g2.setColor(weekDaysColor);
		} else {
			g2.setColor(disabledTextColor);
		}
		FontMetrics fm = g2.getFontMetrics();
		currCal.setTimeInMillis(calendar.getTimeInMillis());
		// Centers the text vertically in the weekday band. Example: font height 13 and ascent 10
		// give (15-13)/2+10 = 11, plus 30 when the month header is shown, so 41.
		int y = 0 + (WEEKDAY_HEADER_HEIGHT - fm.getHeight()) / 2 + fm.getAscent();
		if (showMonthHeader)
			y += MONTH_HEADER_HEIGHT;

		int xPos = BORDER_WIDTH;
		for (int i = 0; i < 7; i++) {
			String s = CalendarFormats.weekdayFormat.format(currCal.getTime());
			g2.drawString(s, xPos + (dayWidths[i] - fm.stringWidth(s)) / 2, y);
			currCal.add(Calendar.DATE, 1);
			xPos += dayWidths[i] + BORDER_WIDTH;
		}
	}

	private void paintBubbles(Graphics2D g2) {
		// All bubbles are drawn at 70% opacity so the grid and numbers stay visible beneath them;
		// full opacity is restored at the end.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .7f));

		boolean showText = !isMiniDisplayMode();
		for (BubbleCollection group : bubbleGroups) {
			boolean showAsRemoving = false;
			// A group is shown as being removed only while its event is being dragged as a move
			// rather than a copy.
			if (draggedBubble != null && draggedBubble.getEvent() == group.getEntry()) {
				if (!copyingDraggedBubble) {
					showAsRemoving = true;
				}
			}
			for (EventBubble b : group.bubbles) {
				// make sure it is inside the drawing area
				if (b.getLocation() != null && b.getLocation().x <= (getWidth())
						&& b.getLocation().x + b.getSize().width >= 0) {
					EventLabelPainter.getInstance().drawEventLabel(g2, b, showText, false, containsEvent(b.getEvent()), false,
							false, false, showAsRemoving);
				}
			}
		}
		// restore default composite
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
	}

	@Override
	public String getToolTipText(MouseEvent me) {
		EventBubble bubble = getBubbleAt(me.getPoint());
		if (bubble != null) {
			return bubble.getTooltipHtml(getTimeZone());
		} else
			return null;
	}

	public int getFirstDayOfWeek() {
		return this.firstDayOfWeek;
	}

	/**
	 * Only stores the value; the grid start in calendar is not realigned until setDisplayedMonth
	 * runs again, while the column/weekday mapping uses the new value at once.
	 */
	public void setFirstDayOfWeek(int firstDayOfWeek) {
		this.firstDayOfWeek = firstDayOfWeek;
	}

	/**
	 * Rounds a point to the nearest day boundary within its row: the left half of column c gives
	 * the start of day c, and the right half gives the start of day c+1. Example with 100-pixel
	 * columns: x=70 fails the check at column 0 (70 < 51 is false) but passes at column 1 (70 <
	 * 152). It is moved to x=202, which getTimeAtPoint maps to column 1. In the right half of the
	 * last column nothing matches, so the day under the point is taken and one day is added.
	 * Returns -1 outside the grid.
	 */
	public long getDateAtPoint(Point mouse) {
		Point translatedPoint = new Point(mouse);
		boolean found = false;
		int startXForCol = BORDER_WIDTH;
		for (int c = 0; c < 7; c++) {
			// if x is in the first half of the day's column, move it to the
			// end of the column
			if (translatedPoint.x < startXForCol + dayWidths[c] / 2) {
				translatedPoint.x = startXForCol + dayWidths[c];
				found = true;
				break;
			}
			startXForCol += BORDER_WIDTH + dayWidths[c];
		}
		long timeAtMouse = getTimeAtPoint(translatedPoint);
		if (timeAtMouse == -1)
			return -1;
		if (!found) {
			Calendar cal = DateUtils2.calendarAt(timeAtMouse, getTimeZone());
			cal.add(Calendar.DAY_OF_MONTH, 1); // then add a day
			timeAtMouse = cal.getTimeInMillis();
		}

		return timeAtMouse;

	}

	public long getTimeAtPoint(Point point) {
		// Returns -1 outside the component or in the header bands above the grid.
		if (point.x < 0 || point.y < 0 || point.x >= getWidth() || point.y >= getHeight()) {
			return -1;
		}
		if (point.y < getGridTop())
			return -1;

		Calendar currCal = (Calendar) calendar.clone();

		int column = 0;
		int endOfCol = BORDER_WIDTH;
		// Each column ends after its width plus one border, so border pixels count toward the
		// column to their left; the rows below work the same way.
		for (int i = 0; i < 7; i++) {
			endOfCol += dayWidths[i] + BORDER_WIDTH;
			if (point.x < endOfCol) {
				column = i;
				break;
			}
		}

		int row = 0;
		int endOfRow = BORDER_WIDTH + getGridTop();
		for (int i = 0; i < weekRows; i++) {
			endOfRow += dayHeights[i] + BORDER_WIDTH;
			if (point.y < endOfRow) {
				row = i;
				break;
			}
		}
		// Returns midnight of the matched cell, for example row 2, column 3 gives the grid start
		// plus 17 days.
		currCal.add(Calendar.DATE, row * 7 + column);
		return currCal.getTimeInMillis();
	}

	/**
	 * Returns the cell of the day that contains the time, or null when the time is before the grid
	 * start or at or after the exclusive end. Example with 100-pixel columns, 41-pixel rows and
	 * grid top 45: row 1, column 2 gives x = 1+2*101 = 203 and y = 1+45+42 = 88. Adding calendar
	 * days rather than fixed milliseconds keeps day lengths correct across DST changes.
	 */
	public Rectangle getDayBounds(long time) {
		if (time < calendar.getTimeInMillis()) {
			return null;
		}

		Calendar endOfDayCal = (Calendar) calendar.clone();

		for (int row = 0; row < weekRows; row++) {
			for (int col = 0; col < 7; col++) {
				endOfDayCal.add(Calendar.DATE, 1);
				if (time < endOfDayCal.getTimeInMillis()) {
					int x = BORDER_WIDTH;
					int y = BORDER_WIDTH + getGridTop();
					for (int r = 0; r < row; r++) {
						y += dayHeights[r] + BORDER_WIDTH;
					}
					for (int c = 0; c < col; c++) {
						x += dayWidths[c] + BORDER_WIDTH;
					}
					return new Rectangle(x, y, dayWidths[col], dayHeights[row]);

				}

			}
		}
		return null;
	}

	// returns -1 if time is not in the shown weeks
	public int getRowForTime(long time) {
		// Each step moves one whole week forward, so a row is found when the time is before the
		// end of that week.
		Calendar currCal = (Calendar) calendar.clone();
		if (time < currCal.getTimeInMillis()) {
			return -1;
		}
		for (int row = 0; row < weekRows; row++) {
			currCal.add(Calendar.DAY_OF_MONTH, 7);
			if (time < currCal.getTimeInMillis()) {
				return row;
			}
		}
		return -1;
	}

	/**
	 * Example: with SUNDAY first (index 6), column 0 gives index 6, which is SUNDAY, and column 1
	 * gives index 7, wrapped to 0, which is MONDAY.
	 */
	public int getWeekdayForColumn(int column) {
		int firstDayOfWeek = getFirstDayOfWeek();

		int offset = WEEKDAY_ORDER.indexOf(firstDayOfWeek);
		int weekday = column + offset;
		if (weekday >= 7) {
			weekday -= 7;
		}

		return WEEKDAY_ORDER.get(weekday);
	}

	/**
	 * Example: with SUNDAY first, MONDAY gives 0-6 = -6, wrapped to column 1; with MONDAY first,
	 * SUNDAY gives column 6.
	 */
	public int getColumnForWeekday(int weekday) {
		int weekday_index = WEEKDAY_ORDER.indexOf(weekday);
		int firstWeekday_index = WEEKDAY_ORDER.indexOf(getFirstDayOfWeek());
		int column = weekday_index - firstWeekday_index;
		if (column < 0) {
			column += 7;
		}

		return column;
	}

	@Override
	public long getTimeMillis() {
		Calendar cal = (Calendar) calendar.clone();
		// The grid starts at most six days before the 1st, so this loop stops at the displayed
		// month's 1st and returns the start unchanged when the grid begins on a 1st.
		while (cal.get(Calendar.DAY_OF_MONTH) != 1) { // get the 1st day of that
														// month
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return cal.getTimeInMillis();
	}

	public long getFirstShownMillis() {
		return calendar.getTimeInMillis();
	}

	/**
	 * Exclusive end of the shown range: 7*weekRows days after the start, which is 42 days with six
	 * rows.
	 */
	public long getLastShownMillis() {
		Calendar endCal = (Calendar) calendar.clone();
		endCal.add(Calendar.DATE, 7 * weekRows);
		return endCal.getTimeInMillis();

	}

	/**
	 * A non-null group is appended to bubbleGroups so it is hit-tested, laid out and painted like
	 * loaded events; null removes the group set earlier.
	 */
	public void setDroppingBubble(BubbleCollection droppingBubble) {

		if (droppingBubble == null) { // clear previous dropping bubble if
										// exists
			this.bubbleGroups.remove(this.droppingBubble);

		} else {
			this.bubbleGroups.add(droppingBubble);
		}
		this.droppingBubble = droppingBubble;

	}

	/**
	 * Works like setDroppingBubble, for a bubble being drawn out to create a new event.
	 */
	public void setCreatingBubble(BubbleCollection creatingBubble) {

		if (creatingBubble == null) { // clear previous creating bubble if
										// exists
			this.bubbleGroups.remove(this.creatingBubble);

		} else {
			this.bubbleGroups.add(creatingBubble);

		}
		this.creatingBubble = creatingBubble;

	}

	public BubbleCollection getCreatingBubble() {
		return creatingBubble;
	}

	public EventBubble getDraggedBubble() {
		return draggedBubble;
	}

	public void setDraggedBubble(EventBubble draggedBubble) {
		this.draggedBubble = draggedBubble;
	}

	public BubbleMouseListener getMouseHandler() {
		return mouseHandler;
	}

	public MonthNavigator getHeaderPanel() {
		return headerPanel;
	}

	public void setCopyingDraggedBubble(boolean copyingDraggedBubble) {
		this.copyingDraggedBubble = copyingDraggedBubble;
	}

	public BubbleCollection getDroppingBubble() {
		return this.droppingBubble;
	}

	@Override
	public TimeZone getTimeZone() {
		return calendar.getTimeZone();
	}

	/**
	 * Only the zone of calendar changes and its instant stays, so the grid start is not moved to
	 * midnight in the new zone until setDisplayedMonth runs.
	 */
	public void setTimeZone(TimeZone tz) {
		calendar.setTimeZone(tz);

	}

	public boolean isShowMonthHeader() {
		return this.showMonthHeader;
	}

	/**
	 * Geometry and grid top are not recomputed here; the change takes effect at the next resize or
	 * refreshAll.
	 */
	public void setShowMonthHeader(boolean showMonth) {
		this.showMonthHeader = showMonth;
	}

	@Override
	public void setTimeMillis(long time) {
		// Unlike the initial display, external navigation notifies change listeners.
		setDisplayedMonth(time, getTimeZone(), true);
	}

	/**
	 * Finds the 1st of the month in the given zone, clears the time, and steps back by that
	 * weekday's column. Example: if the 1st is a Thursday and weeks start on Monday, the column is
	 * 3, so the grid starts three days earlier, on the Monday.
	 */
	public void setDisplayedMonth(long month, TimeZone timeZone, boolean fireChangeEvent) {
		Calendar cal = DateUtils2.calendarAt(month, timeZone);
		cal.set(Calendar.DAY_OF_MONTH, 1); // start with the first day of the
											// month

		int currMonth = cal.get(Calendar.MONTH);

		DateUtils2.clearTime(cal); // drop time information. start at
									// 00:00:00.000

		int weekday = cal.get(Calendar.DAY_OF_WEEK);

		int columnOfFirstDay = getColumnForWeekday(weekday);

		cal.add(Calendar.DATE, -1 * columnOfFirstDay); // get the first day of
														// the calendar

		if (calendar.getTimeInMillis() != cal.getTimeInMillis() || calendar.getTimeZone() != timeZone) {
			calendar.setTimeZone(timeZone);
			calendar.setTimeInMillis(cal.getTimeInMillis());
			DateUtils2.clearTime(calendar);

			weekRows = 6; // hardcoded value

			// Listeners are notified before refreshAll, so they see the new grid start but the old
			// bubbles and geometry.
			if (fireChangeEvent) {
				fireChangeEvent();
			}
			refreshAll();
		}
	}

	public BubbleSource getModel() {
		return model;
	}

	/**
	 * Groups are cleared before the calendar check, so a model with no selected calendar leaves
	 * the view empty. Events are requested for the shown range with zero-duration events treated
	 * as whole days.
	 */
	public void loadEvents() {
		long midnightAfterLastShownDate = getLastShownMillis();
		bubbleGroups.clear();
		if (model.getSelectedCalendar() == null)
			return;
		Collection<? extends CalendarEvent> events = model.getSelectedCalendar().getEvents(getFirstShownMillis(),
				midnightAfterLastShownDate, getTimeZone(), new EventDisplayer() {

					@Override
					public Document getDocument() {

						return model.getDocument();
					}

					@Override
					public ZeroDurationStrategy getZeroDurationStrategy() {
						return EventDisplayer.ZeroDurationStrategy.AS_ENTIRE_DAY;
					}

				});
		long firstShownDate = getFirstShownMillis();
		long midnightAfterLastDate = getLastShownMillis();
		Iterator<? extends CalendarEvent> it = events.iterator();
		for (int i = 0; i < events.size(); i++) {
			CalendarEvent e = it.next();
			long startPTC = e.getStartIn(getTimeZone());
			long endPTC = e.getEndIn(getTimeZone());
			// Strict overlap test: an event that ends exactly at the grid start, or starts exactly
			// at the exclusive end, gets no bubble.
			if (startPTC < midnightAfterLastDate && endPTC > firstShownDate) {
				BubbleCollection newColl = new BubbleCollection(e, this);
				bubbleGroups.add(newColl);
			}
		}
		final TimeZone timeZone2 = getTimeZone();
		// Sorting fixes the placement order used by layoutBubbles, so which event gets the top
		// slot follows CalEventLayout.compareEvents.
		Collections.sort(bubbleGroups, new Comparator<BubbleCollection>() {

			@Override
			public int compare(BubbleCollection b1, BubbleCollection b2) {
				return CalEventLayout.compareEvents(b1.getEntry(), b2.getEntry(), timeZone2, 0);
			}
		});

	}

	/**
	 * Like the other hit tests below, it returns the first match in bubbleGroups order, so for
	 * overlapping bounds the earlier group wins.
	 */
	public BubbleCollection getBubbleGroupAt(Point point) {
		for (BubbleCollection coll : bubbleGroups) {
			for (EventBubble bubble : coll.bubbles) {
				if (bubble.getBounds().contains(point)) {
					return coll;

				}
			}
		}
		return null;
	}

	/**
	 * Matches by identity, not equals, so an equal but distinct event object is not found.
	 */
	public BubbleCollection getBubbleGroupFor(CalendarEvent e) {
		for (BubbleCollection coll : bubbleGroups) {
			if (coll.getEntry() == e)
				return coll;

		}
		return null;
	}

	public BubbleCollection getBubbleGroupContaining(EventBubble b) {
		for (BubbleCollection coll : bubbleGroups) {
			if (coll.bubbles.contains(b))
				return coll;

		}
		return null;
	}

	/**
	 * Same as getBubbleAt, but ignores bubbles that report themselves as not draggable.
	 */
	public EventBubble getClickableBubbleAt(Point point) {
		for (BubbleCollection coll : bubbleGroups) {
			for (EventBubble bubble : coll.bubbles) {
				if (bubble.getBounds() != null && bubble.getBounds().contains(point) && bubble.isDraggable()) {
					return bubble;

				}
			}
		}
		return null;
	}

	public EventBubble getBubbleAt(Point point) {
		for (BubbleCollection coll : bubbleGroups) {
			for (EventBubble bubble : coll.bubbles) {
				if (bubble.getBounds() != null && bubble.getBounds().contains(point)) {
					return bubble;

				}
			}
		}
		return null;
	}

	/**
	 * Layout uses the smallest row so the bubble height fits every row; only the last row can
	 * differ, and it is at least as tall as the others.
	 */
	public int getMinDayHeight() {
		int minHeightOfDay = dayHeights[0];
		for (Integer dayHeightObj : dayHeights) {

			if (dayHeightObj < minHeightOfDay) {
				minHeightOfDay = dayHeightObj;
			}
		}
		return minHeightOfDay;
	}

	public int getDayLabelHeight() {

		// Height of a number line in dayFont plus the top and bottom padding (2 + 2).
		return FontUtils.getFontMetrics(dayFont).getHeight() + DAY_PADDING.top + DAY_PADDING.bottom;
	}

	public void layoutBubbles() {
		int maxBubblesAtOnce;
		// While a resize, drop or create is in progress, the slot count computed at its start is
		// reused; otherwise it is recounted and cached.
		if (resizeBubble != null || droppingBubble != null || creatingBubble != null) {
			if (cachedMaxBubbles == -1) {
				maxBubblesAtOnce = getMaxBubblesPerDay();
				cachedMaxBubbles = maxBubblesAtOnce;

			} else {

				maxBubblesAtOnce = cachedMaxBubbles;
			}
		} else {
			maxBubblesAtOnce = getMaxBubblesPerDay();
			cachedMaxBubbles = maxBubblesAtOnce;
		}
		int usableHeightOfDay = getMinDayHeight();

		int dayLabelHeight = getDayLabelHeight();

		boolean isMiniDisplayMode = isMiniDisplayMode();
		if (!isMiniDisplayMode) {
			usableHeightOfDay -= dayLabelHeight;
		}

		usableHeightOfDay -= MARGIN * 2;

		// Splits the usable cell height into maxBubblesAtOnce slots separated by LINE_SPACING.
		// Example: row height 41, mini mode (no label), minus 2*MARGIN gives 31; for 3 bubbles
		// (31-2)/3 = 9.67, floored to 9. Outside mini mode the height is capped at 20.
		bubbleHeight = (int) Math.floor((double) (usableHeightOfDay - (maxBubblesAtOnce - 1) * LINE_SPACING)
				/ (double) maxBubblesAtOnce);
		if ((!isMiniDisplayMode) && bubbleHeight > MAX_BUBBLE_HEIGHT) {
			bubbleHeight = MAX_BUBBLE_HEIGHT;
		}

		ArrayList<BubbleCollection> alreadyPlacesBubbles = new ArrayList<BubbleCollection>();

		for (BubbleCollection bubbleColl : bubbleGroups) {
			for (EventBubble bubble : bubbleColl.bubbles) {
				// Spans from the cell of the start day to the cell of the last instant before the
				// end, so an event ending at midnight does not reach into the following day.
				Rectangle rect = getDayBounds(bubble.getDisplayStartTime());
				int startX = rect.x + BORDER_WIDTH;
				rect = getDayBounds(bubble.getDisplayEndTime() - 1);
				int endX = (int) rect.getBounds().getMaxX() - 2;

				int weekRow = getRowForTime(bubble.getDisplayStartTime());

				int possibleColumn = 0; // the column of the bubble
				int possiblePosition = 0;
				while (true) {
					// Slot y is the row top plus MARGIN plus slot*(height+gap). Example: row 1 top
					// 88 with height 9 and gap 2 puts slot 2 at 88+5+22 = 115.
					possiblePosition = possibleColumn * (bubbleHeight + bubbleGap) + MARGIN;
					if (!isMiniDisplayMode) {
						possiblePosition += dayLabelHeight;
					}

					int rowY = BORDER_WIDTH + getGridTop();
					for (int r = 0; r < weekRow; r++) {
						rowY += dayHeights[r] + BORDER_WIDTH;
					}

					possiblePosition += rowY;
					boolean positionOccupied = false;

					// A slot is taken when a bubble placed earlier in the same row sits at the
					// same y and this bubble's start or end x falls inside its horizontal span.
					for (BubbleCollection rec : alreadyPlacesBubbles) {
						for (EventBubble re : rec.bubbles) {
							if (getRowForTime(re.getDisplayStartTime()) == weekRow) {
								int rebPos = re.getLocation().y;
								if (possiblePosition == rebPos) {
									if ((startX >= re.getLocation().x && startX < re.getBounds().getMaxX())

											|| endX > re.getLocation().x && endX <= re.getBounds().getMaxX()) {
										positionOccupied = true;
										break;
									}
								}
							}
						}
						if (positionOccupied) {
							break;
						}

					}

					// The last slot is accepted even when occupied, so overflowing events stack on
					// top of each other there.
					if (!positionOccupied || possibleColumn >= maxBubblesAtOnce - 1) {
						Rectangle bounds = new Rectangle(startX, possiblePosition, endX - startX, bubbleHeight);

						bubble.setBounds(bounds);
						bubble.setTextBounds(new Rectangle(bounds.x + EventBubble.PADDING.left, bounds.y
								+ EventBubble.PADDING.top, bounds.width - EventBubble.PADDING.left
								- EventBubble.PADDING.right, bounds.height - EventBubble.PADDING.bottom
								- EventBubble.PADDING.top));
						break;
					}

					possibleColumn += 1;

				}
			}
			// A group is added only after all its bubbles are placed, so bubbles of the same group
			// are never tested against each other.
			alreadyPlacesBubbles.add(bubbleColl);
		}
		repaint();
	}

	@Override
	public void tick() {
	}

	/**
	 * Returns true unconditionally, so day numbers are centered, bubble text is hidden, no space
	 * is reserved for the day label and bubble height is not capped.
	 */
	public boolean isMiniDisplayMode() {
		return true;
	}

	/**
	 * Flattens every group, including any dropping or creating group, and lets CalEventLayout
	 * count the largest number of bubbles that coincide.
	 */
	public int getMaxBubblesPerDay() {
		List<EventBubble> allBubbles = new ArrayList<EventBubble>();
		for (BubbleCollection coll : bubbleGroups) {
			allBubbles.addAll(coll.bubbles);
		}
		return CalEventLayout.maxConcurrentBubbles(allBubbles, getTimeZone(), 0);

	}

	public boolean isShowInspectorOnDoubleClick() {
		return showInspectorOnDoubleClick;
	}

	public void setShowInspectorOnDoubleClick(boolean showEventInspectorOnDoubleClick) {
		this.showInspectorOnDoubleClick = showEventInspectorOnDoubleClick;
	}

	public EventInspectorFrame getEventInspector() {
		return this.eventInspector;
	}

	public CalendarSource getEventSettings() {
		return model.getTargetCalendar();
	}

	public void setEvents(Collection<CalendarEvent> events) {

		this.events.clear();
		this.events.addAll(events);
		this.fireSelectionChanged();
	}

	public void addEvent(CalendarEvent e) {
		this.events.add(e);
		this.fireSelectionChanged();
	}

	public void removeEvent(CalendarEvent e) {
		this.events.remove(e);
		fireSelectionChanged();
	}

	public void clearEvents() {
		this.events.clear();
		fireSelectionChanged();
	}

	public void fireSelectionChanged() {
		// Indices -1 signal that no specific range changed; listeners are expected to refresh from
		// getSelectedEvents.
		ListSelectionEvent ev = new ListSelectionEvent(this, -1, -1, false);
		for (ListSelectionListener li : selectionListeners) {
			li.valueChanged(ev);
		}

	}

	public void hideHeader() {
		headerPanel.setVisible(false);

	}

	public List<CalendarEvent> getSelectedEvents() {

		ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
		events.addAll(this.events); // so it is not a reference to the private
									// collection
		return events;
	}

	public void addSelectionListener(ListSelectionListener li) {
		selectionListeners.add(li);
	}

	/**
	 * Identity comparison, matching how groups are found in getBubbleGroupFor.
	 */
	public boolean containsEvent(CalendarEvent event) {
		for (CalendarEvent e : events) {
			if (e == event) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads the bubble's event into the shared inspector and builds the bubble's rectangle in
	 * screen coordinates to anchor it, with an offset of -10. Editability follows this view's
	 * flag, and the inspector is refreshed before it is shown.
	 */
	public void showBubbleInspector(EventBubble clickedBubble) {

		getEventInspector().setEvent(clickedBubble.getEvent(), null);
		Point location = clickedBubble.getLocation();
		SwingUtilities.convertPointToScreen(location, this);
		Rectangle bubbleRectInScreenCoords = clickedBubble.getBounds();
		bubbleRectInScreenCoords.setLocation(location);

		getEventInspector().showAt(bubbleRectInScreenCoords, -10, null);
		getEventInspector().inspector.setEditable(editable);
		getEventInspector().refresh();
		getEventInspector().setVisible(true);

	}

	public boolean hasNoEvents() {
		return events.isEmpty();
	}

	public CalEventListener getChangeHandler() {
		return changeHandler;
	}

	public void setResizeBubble(BubbleCollection resizeBubble) {
		this.resizeBubble = resizeBubble;

	}

	public void setPossibleResizeBubble(BubbleCollection possibleResizeBubble) {
		this.possibleResizeBubble = possibleResizeBubble;

	}

	@Override
	public void docChanged(DocEvent event) {
		loadEvents();
		layoutBubbles();
	}

	public boolean isShowToday() {
		return showToday;
	}

	public void setShowToday(boolean showToday) {
		// Repaints only when the value actually changes.
		if (this.showToday != showToday) {
			this.showToday = showToday;
			repaint();
		}
	}

	public void setShowMonthAsButton(boolean showMonthAsAButton) {
		// Only stored here and exposed through isShowMonthAsButton.
		this.showMonthAsButton = showMonthAsAButton;

	}

	public boolean isShowMonthAsButton() {
		return this.showMonthAsButton;
	}

	/**
	 * Geometry must be computed before layoutBubbles, which reads dayWidths and dayHeights, and
	 * events must be loaded before they can be laid out.
	 */
	public void refreshAll() {
		headerPanel.updateMonthLabel();
		computeDayGeometry();
		loadEvents();
		layoutBubbles();
	}

	@Override
	public void addChangeListener(ChangeListener li) {
		changeListeners.add(li);

	}
}
