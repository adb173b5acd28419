/*
 * Paints a month view as a grid of seven day columns by rowCount week rows, under a navigation
 * child and a weekday header band, and places calendar events as bars inside the week rows. The
 * field calendar holds the first shown day. setDate moves it to the start of the week that holds
 * the first of a month and calls refresh. refresh aligns the time zone, resizes the grid from the
 * component size, reloads events from the BubbleSource's selected calendar into DailyEventSplitter
 * objects, and gives each of their cells a slot. Painting, tooltips, hit tests and drag and drop
 * all read the column widths, row heights and cell bounds that refresh and resizing compute, while
 * a separate events list acts as the selection.
 */
package com.selrenix.rest.gui.calendar2;

import com.selrenix.rest.Tickable;
import com.selrenix.rest.doccontroller.DocListener;
import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.calendar.EventDisplayer;
import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.gui.calendar.CalendarFormats;
import com.selrenix.rest.gui.calendar.CalEventListener;
import com.selrenix.rest.gui.calendar.EventLayoutUtils;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.gui.calendar.nav.CalendarLayout;
import com.selrenix.rest.gui.calendar.interaction.BubbleSource;
import com.selrenix.rest.gui.calendar.label.EventLabelPainter;
import com.selrenix.rest.gui.calendarevent.EventDialog;
import com.selrenix.rest.gui.calendarevent.EventEditPanel;
import com.selrenix.rest.gui.calendarevent.TimeZoneSource;
import com.selrenix.rest.gui.drag.DragImageListener;
import com.selrenix.rest.gui.drag.GridDropListener;
import com.selrenix.rest.gui.buttons.picker.ItemFeeder;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.CalendarUtils;
import com.selrenix.tools.DateSettings;
import com.selrenix.tools.DateUtils;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.graphics.ColorPalette;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Graphics;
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

/**
 * Implements DocListener so that a document change reloads and lays out the events again; the
 * Tickable hook tick does nothing.
 */
public class CalendarGrid extends JComponent implements Tickable, DocListener {
	public static final int ROW_HEIGHT = 300;
	// Week days in display order, Monday first
	public static final List<Integer> DAYS = Arrays.asList(new Integer[]{Calendar.MONDAY,
			Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY,
			Calendar.SUNDAY });

	/**
	 * Used for grid lines, the weekday header and day numbers while the grid is disabled;
	 * setDisabledColor replaces it.
	 */
	public Color gridColor = ColorPalette.shade(70);
	/**
	 * Grid line color while enabled; setEnabledColor replaces it.
	 */
	public Color lineColor = ColorPalette.shade(210);
	public static final Color BACKGROUND = Color.white;
	public Color textColor = Color.darkGray;
	public Color borderColor = Color.lightGray;
	public Color headerColor = Color.darkGray;
	public Color selectionColor = Color.blue;
	public static final Color EVENT_TEXT = Color.black;

	public static final int MIN_DURATION = 1;

	public static final Stroke THIN_STROKE = new BasicStroke(1);
	public Font labelFont = new Font("SansSerif", Font.PLAIN, 14);
	public Font smallFont = new Font("SansSerif", Font.BOLD, 10);
	public Font titleFont = new Font("SansSerif", Font.BOLD, 14);
	public static final Insets PADDING = new Insets(2, 2, 2, 2);
	public static final int HEADER_HEIGHT = 30;
	public static final int TIME_COLUMN_WIDTH = 15;
	private ManagedDoc managedDoc;
	private BubbleSource source;
	/**
	 * First day shown, in the top-left cell. Every date-to-pixel mapping counts whole days from
	 * this instant, and setDate moves it.
	 */
	private Calendar calendar = Calendar.getInstance(DateSettings.DEFAULT_ZONE);
	/**
	 * Selected events, not the loaded ones. containsEvent compares them by identity to mark bars,
	 * and the delete key binding hands them to the editor.
	 */
	private List<CalendarEvent> events = new ArrayList<CalendarEvent>();
	private ArrayList<ListSelectionListener> selectionListeners = new ArrayList<ListSelectionListener>();

	private CalEventListener eventEditor;
	public final TimeZoneSource timeZoneSource;
	/**
	 * Number of week rows. setDate sets it to 6, which fits any month: the first of the month sits
	 * at most 6 columns in, and 6 + 31 = 37 days fit in 42 cells.
	 */
	private int rowCount = 2;
	private List<CalendarEventCell> cells = new ArrayList<CalendarEventCell>();
	private CalendarEventCell viewSettings;
	private CalendarEventCell hoverCell;
	boolean dragging = false;
	private CalendarEventCell pressedCell;
	private CalendarEventCell selectedCell;
	private CalendarEventCell targetCell;

	private int[] columnWidths = new int[7];
	private int gap = 5;
	/**
	 * Replaced by updateGridSizes with an array of rowCount entries; getBoundsOf and layoutEvents
	 * index it by week row.
	 */
	private int[] rowHeights = new int[5];
	private CalendarLayout layout;
	private int scrollOffset;
	private int zoomLevel = 2;
	private static final int MIN_EVENT_HEIGHT = 20;
	private static final int MIN_COLUMN = 1;
	private static final int MAX_OVERLAP = 5;
	private boolean showWeekends = true;
	private boolean showTimeline = true;
	private EventDialog eventDialog;

	public EventDragHandler dragHandler;
	private TimelineMouseHandler timelineMouseHandler;
	private int selectedIndex = - 1;
	private boolean editable = true;
	private boolean visible = true;
	private boolean compact = false;
	private boolean hovering = false;

	private List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	/**
	 * The fields must be assigned before setupSelection runs, because its call to setDate can
	 * trigger refresh, which reads layout, source and timeZoneSource.
	 */
	public CalendarGrid(BubbleSource source, ManagedDoc doc, CalEventListener editor,
			ItemFeeder<Contact> selection, final TimeZoneSource timeZone, boolean compact) {
		this.source = source;
		this.eventEditor = editor;
		this.timeZoneSource = timeZone;
		this.managedDoc = doc;
		this.compact = compact;
		setupSelection(selection);
		setupListeners();
		setupLayout();
		setupBounds();

	}

    public Color foreground = Color.darkGray;
    public Color background = Color.lightGray;
    public Font font = new Font("SansSerif", Font.PLAIN, 14);
    public Font headerFont = new Font("SansSerif", Font.BOLD, 10);
    private TimelineMouseHandler mouseHandler;

    private void setupSelection(ItemFeeder<Contact> contactSelectionHost) {
        calendar.setTimeZone(timeZoneSource.getTimeZone());
        setOpaque(true);
        // Any non-null text registers the component with the tooltip manager, so that
        // getToolTipText(MouseEvent) is asked for the text under the mouse; the text set here is
        // never shown for a cell.
        setToolTipText("asldfjk");
        eventDialog = new EventDialog(this, managedDoc, contactSelectionHost, timeZoneSource, EventEditPanel.EditMode.EDIT_EVENTS);
        eventDialog.setEditor(eventEditor);
        dragHandler = new EventDragHandler(this);
        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
        String anchorPref = compact ? "small" : "small";
        // The navigation child has to exist before setDate, because refresh calls its
        // updateMonthText and getHeaderHeight reads its height.
        this.layout = new CalendarLayout(this);
        GridBagHelper2.add(this, layout, this.layout, 0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NONE, new Insets(6, 5, 0, 0), GridBagConstraints.NORTHEAST);
        tick();
        // Passing false means no change event is fired while the grid is being built.
        setDate(System.currentTimeMillis(), false);
    }

    private void setupListeners() {
        if (managedDoc != null) {
            managedDoc.addDocChangeListener(this);
        }
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Grid sizes must be recomputed first, because layoutEvents derives each cell's
                // bounds from columnWidths and rowHeights through getBoundsOf.
                updateGridSizes();
                layoutEvents();
            }
        });
        // Repaints on every selection change, so bars redraw with the selected flag that
        // containsEvent supplies.
        addSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                repaint();
            }
        });
        mouseHandler = new TimelineMouseHandler(this);
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
    }

    private void setupLayout() {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Backspace and Delete fire while focus is on this
        // grid or on any child, such as the navigation child.
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "deleteEvent");
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteEvent");
        getActionMap().put("deleteEvent", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Does nothing without an editor or with an empty selection; otherwise hands over
                // a copy of the selected events.
                if (eventEditor != null && !getEvents().isEmpty()) {
                    eventEditor.onEventsChanged(getEvents());
                }
            }
        });
    }

    public int getHeaderHeight() {
        // Height of the navigation child, which is not the same as getHeaderOffset, the fixed band
        // above the first grid line.
        return layout.getHeight();
    }

    public void addChangeListener(ChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    public void fireChangeEvent() {
        // Iterates over a copy, so a listener can add or remove listeners during notification
        // without a ConcurrentModificationException.
        for (Iterator it = (new ArrayList<ChangeListener>(changeListeners)).iterator(); it.hasNext(); ) {
            ChangeListener changeListener = (ChangeListener) it.next();
            changeListener.stateChanged(new ChangeEvent(this));
        }
    }

    public void setEditable(boolean editable) {
        if (this.editable != editable) {
            this.editable = editable;
        }
    }

    public boolean isEditable() {
        return editable;
    }

    public void setForegroundColor(Color foreground) {
        this.foreground = foreground;
    }

    public void setBackgroundColor(Color background) {
        this.background = background;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public void setEventFont(Font font) {
        this.font = font;
    }

    public void setHeaderFont(Font headerFont) {
        this.headerFont = headerFont;
    }

    public static final Stroke gridStroke = new BasicStroke(1);

    // -----------------------------------------------------------------------
    private DailyEventSplitter dailySplitter;
    private DailyEventSplitter monthSplitter;

    private boolean showLabels = true;

    // --------------------------------------------------------
    public void setSelectionColor(Color selectionColor) {
        this.selectionColor = selectionColor;
    }

    public void setEnabledColor(Color enabledColor) {
        this.lineColor = enabledColor;
    }

    public void setDisabledColor(Color disabledColor) {
        this.gridColor = disabledColor;
    }

    private void setupBounds() {
        DragImageListener listener = new DragImageListener(this);
        // Lets a drag gesture on the grid start a copy or move, handled by DragImageListener.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
            this, DnDConstants.ACTION_COPY_OR_MOVE, listener);

        GridDropListener dropListener = new GridDropListener(this);
        // The DropTarget constructor attaches itself to this component, so no reference needs to
        // be kept.
        new DropTarget(this, dropListener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the navigation child's enabled state in step with the grid.
        layout.setEnabled(enabled);
    }

    public boolean isCompact() {
        return compact;
    }
    // -------------------------------------------------------------------

    /**
     * Update column widths and row heights according to the component size
     */
    private void updateGridSizes() {
        // Reallocated so that its length follows rowCount. Call this after any rowCount change and
        // before painting or layout, or week rows past the old length would index out of range.
        // rowCount must be at least 1.
        rowHeights = new int[rowCount];

        // 8 one-pixel column lines, rowCount + 1 one-pixel row lines
        int width = (getWidth() - 8) / 7;
        // Height below the header band. With labels shown the band is 30 + 15 = 45 pixels.
        int height = getHeight() - (showLabels ? 30 : 0) - 15;
        // Example: component height 402 gives 357; with 6 rows, (357 - 7) / 6 = 58 per row.
        int rowHeight = (height - ((rowCount + 1) * 1)) / rowCount;

        Arrays.fill(columnWidths, width);
        Arrays.fill(rowHeights, rowHeight);

        // last column and row take the remainder
        columnWidths[6] = getWidth() - 8 - (6 * width);
        // Continuing the height example, the last row gets 350 - 5 * 58 = 60. The heights plus the
        // rowCount + 1 lines then fill the height exactly.
        rowHeights[rowCount - 1] = height - ((rowCount + 1) * 1) - ((rowCount - 1) * rowHeight);
    }

    public ManagedDoc getDoc() {
        return managedDoc;
    }

    @Override
    public Dimension getMaximumSize() {
        // Compact grids are capped at 120 square; otherwise there is no limit.
        return compact ? new Dimension(120, 120) : new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public Dimension getPreferredSize() {
        return compact ? new Dimension(140, 140) : new Dimension(300, 300);
    }

    @Override
    public Dimension getMinimumSize() {
        return compact ? new Dimension(125, 125) : new Dimension(300, 300);
    }

    public int[] getColumnWidths() {
        return columnWidths;
    }

    @Override
    public void paintComponent(Graphics g0) {
        // Paint order: background and lines, then weekday names and day numbers, then event bars
        // drawn translucent on top.
        super.paintComponent(g0);
        Graphics2D g = (Graphics2D) g0;
        drawBackground(g);
        drawWeekdayHeader(g);
        drawDayNumbers(g0);
        drawEvents(g);
    }

    public DailyEventSplitter getMonthSplitter() {
        return monthSplitter;
    }

    public DailyEventSplitter getDailySplitter() {
        return dailySplitter;
    }

    private int getHeaderOffset() {
        // A 30 pixel band for the navigation row when labels are shown, plus a 15 pixel band for
        // weekday names.
        return (showLabels ? 30 : 0) + 15;
    }

    private void drawBackground(Graphics2D g) {
        if (isOpaque()) {
            // -- clear background
            g.setColor(BACKGROUND);
            // The constructor makes the grid opaque, so this fill normally runs.
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        int top = getHeaderOffset();

        // draw the border lines
        if (isEnabled()) {
            g.setColor(lineColor);
        } else {
            g.setColor(gridColor);
        }
        g.setStroke(gridStroke);
        int x = 0;

        // -- print out the lines for columns
        for (int i = 0; i < 7; i++) {
            // Each step moves one pixel for the line plus one column width. With 100-pixel
            // columns, lines fall at x = 0, 101, 202, and the eighth line is drawn after the last
            // column.
            g.drawLine(x, top, x, getHeight());
            x += 1 + columnWidths[i];
            if (i == 6) {
                g.drawLine(x, top, x, getHeight());
            }
        }

        // -- print out the lines for rows
        int y = getHeaderOffset();
        for (int i = 0; i < rowCount; i++) {
            g.drawLine(0, y, getWidth(), y);
            // Same stepping for rows, starting at the header offset and ending with the line after
            // the last row.
            y += 1 + rowHeights[i];
            if (i == rowCount - 1) {
                g.drawLine(0, y, getWidth(), y);
            }
        }
    }

    public int getMonth() {
        // The first day of a month on or after the grid start is the shown month, because leading
        // cells can belong to the previous month.
        Calendar cal = (Calendar) calendar.clone();
        cal.setTimeInMillis(getFirstDayOfMonthInMillis());
        return cal.get(Calendar.MONTH);
    }

	// the color for the day numbers that match the current month
	public Color currentMonthColor = Color.darkGray;

	// the color for the day numbers that do not match the current month
	public Color otherMonthColor = Color.lightGray;

	// the color to highlight today
	public Color highlightColor = Color.blue;

	// the font for day numbers
	public Font dayFont = new Font("SansSerif", Font.PLAIN, 14);

	public static final Insets cellPadding = new Insets(2, 2, 2, 2);

	// the day event splitters
	private List<DailyEventSplitter> dayEvents = new ArrayList<DailyEventSplitter>();

	boolean isEditing = false;

	// when set, the weekday header is drawn lower
	private boolean wrapHeader = true;

	// smaller day number font
	private boolean compactMode = false;

	private void drawDayNumbers(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		Calendar cal = (Calendar) calendar.clone();
		long endMillis = getEndTimeInMillis();
		final int month = getMonth();

		if (compactMode)
			g2.setFont(dayFont.deriveFont(9f));
		else
			g2.setFont(dayFont.deriveFont(12f));
		// anti-alias the text
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		final TimeZone tzone = timeZoneSource.getTimeZone();
		final CalendarFormats formatter = CalendarFormats.getInstance(tzone);
		// Visits every cell date from the grid start up to 7 * rowCount days later, one calendar
		// day at a time.
		while (cal.getTimeInMillis() < endMillis) {
			Rectangle b = getBoundsOf(cal.getTimeInMillis());
			String s = formatter.tagMonthView.format(cal.getTime());

			if (isEnabled()) {
				if (cal.get(Calendar.MONTH) == month)
					g2.setColor(currentMonthColor);
				else
					g2.setColor(otherMonthColor);

				// Today's highlight wins over the month color, but only while the grid is enabled.
				if (com.selrenix.tools.DateUtils.isSameDay(System.currentTimeMillis(), cal.getTimeInMillis(), tzone)) {
					g2.setColor(highlightColor);
				}
			} else {
				g2.setColor(gridColor);
			}

			FontMetrics fm = g2.getFontMetrics();
			// isFirstPass always returns true, so day numbers are centered in their cell.
			if (isFirstPass())
				g2.drawString(s, b.x + (b.width - fm.stringWidth(s)) / 2,
						b.y + (b.height - fm.getHeight()) / 2 + fm.getAscent());
			else
				g2.drawString(s, (int) (b.getBounds().getMaxX() - fm.stringWidth(s) - cellPadding.right),
						(int) (b.getY()) + cellPadding.top + fm.getAscent());

			// Resets the style to plain after each day, keeping the derived size.
			g2.setFont(g2.getFont().deriveFont(Font.PLAIN));

			cal.add(Calendar.DATE, 1);
		}
	}

	private void drawWeekdayHeader(Graphics g) {
		Calendar calendar = (Calendar) this.calendar.clone();
		g.setFont(headerFont);

		if (isEnabled())
			g.setColor(headerColor);
		else
			g.setColor(gridColor);

		FontMetrics fm = g.getFontMetrics();

		// make sure our calendar is set right
		calendar.setTimeInMillis(this.calendar.getTimeInMillis());

		// Centers the text vertically in the 15 pixel weekday band. Example: font height 13 and
		// ascent 10 give (15 - 13) / 2 + 10 = 11. With wrapHeader on, 30 is added to clear the
		// navigation band, giving 41.
		int ypos = 0 + (15 - fm.getHeight()) / 2 + fm.getAscent();
		if (wrapHeader) {
			ypos += 30;
		}

		CalendarFormats formatter = CalendarFormats.getInstance(timeZoneSource.getTimeZone());

		int col = 1;
		// Names are formatted from the grid start walking forward one day per column, so they
		// always match the dates below, whatever firstDayOfWeek holds.
		for (int i = 0; i < 7; i++) {
			String s = formatter.weekday.format(calendar.getTime());
			g.drawString(s, col + (columnWidths[i] - fm.stringWidth(s)) / 2, ypos);

			calendar.add(Calendar.DATE, 1);

			col += columnWidths[i] + 1;
		}
	}

	private void drawEvents(Graphics2D g2) {
		// Event bars are drawn at 70 percent opacity, so grid lines and day numbers show through.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
		boolean alignRight = !isFirstPass();

		// Loaded splitters come first, then hover or selected ones that are not already among
		// them. The contains check keeps a splitter from being painted twice.
		List<DailyEventSplitter> painted = new ArrayList<DailyEventSplitter>(splitters);
		for (DailyEventSplitter extra : dayEvents) {
			if (!painted.contains(extra)) {
				painted.add(extra);
			}
		}
		for (DailyEventSplitter day : painted) {

			boolean isSelectedDay = false;
			if (selectedCell != null) {
				// A bar gets the selected-day look when it belongs to the same event as
				// selectedCell, unless an edit is in progress.
				if (selectedCell.getEvent() == day.getEvent() && !isEditing)
					isSelectedDay = true;
			}

			for (CalendarEventCell cell : day.cells) {
				// only cells with bounds that reach into the visible width are drawn
				if (cell.getBounds() != null && cell.getBounds().x <= (getWidth())
						&& (cell.getBounds().x + cell.getSize().width >= 0)) {
					EventLabelPainter.getInstance().drawEventLabel(g2, cell, alignRight, false, containsEvent(cell.getEvent()), false, false, false,
							isSelectedDay);
				}
			}
		}

		// Restores full opacity so that later painting by Swing is not faded.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
	}

	@Override
	public String getToolTipText(MouseEvent ev) {
		CalendarEventCell cell = getCellAt(ev.getPoint());

		// Returning null shows no tooltip over empty areas.
		if (cell != null)
			return cell.getTooltip(timeZoneSource.getTimeZone());

		return null;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int numWeeks) {
		// Only stores the count; updateGridSizes or refresh must run before painting or layout, or
		// rowHeights will not match.
		this.rowCount = numWeeks;
	}

	private int firstDayOfWeek = Calendar.MONDAY;

	private CalendarEventCell eventCell;
	private DailyEventSplitter hoverEvent;
	private DailyEventSplitter selectedEvent;

	// Snaps the point to the nearer edge of its day column; a point in the right half maps to the next day.
	public long findTimeAt(Point p) {
		// Example with 100-pixel columns: x = 160 lies in the right half of column 1, which spans
		// 102 to 201. Column 1 fails 160 < 152, and column 2 passes 160 < 253, so x snaps to 303,
		// which getTimeAt maps to column 2, the next day's start.
		Point snapPoint = new Point(p);
		boolean snapped = false;
		for (int i = 0, x0 = 1; i < 7; i++) {
			if (snapPoint.x < x0 + columnWidths[i] / 2) {
				snapPoint.x = x0 + columnWidths[i];
				snapped = true;
				break;
			} else {
				x0 += 1 + columnWidths[i];
			}
		}

		long time = getTimeAt(snapPoint);
		if (time == -1) {
			return -1;
		}

		// Not snapped only in the right half of the last column. One calendar day is then added,
		// which gives the first day of the next week row and can lie at or past the grid end.
		if (!snapped) {
			Calendar cal = DateUtils.toCalendar(time, timeZoneSource.getTimeZone());
			cal.add(Calendar.DATE, 1);
			time = cal.getTimeInMillis();
		}
		return time;
	}

	public long getTimeAt(Point p) {
		// Returns -1 outside the component or in the header band; callers test for this value.
		if (p.x < 0 || p.y < 0 || p.x >= getWidth() || p.y >= getHeight()) {
			return -1;
		}
		if (p.y < getHeaderOffset()) {
			return -1;
		}

		Calendar cal = (Calendar) calendar.clone();

		int col0 = 0;
		// The divider pixel after a column counts for that column. After updateGridSizes the final
		// boundary equals getWidth, so every in-range x finds a column.
		for (int i = 0, x0 = 1; i < 7; i++) {
			x0 += columnWidths[i] + 1;
			if (p.x < x0) {
				col0 = i;
				break;
			}
		}

		int row0 = 0;
		// Same search for rows; the final boundary equals getHeight, so every y below the header
		// finds a row.
		for (int i = 0, y0 = 1 + getHeaderOffset(); i < rowCount; i++) {
			y0 += rowHeights[i] + 1;
			if (p.y < y0) {
				row0 = i;
				break;
			}
		}

		// Adds calendar days rather than milliseconds, so the result is the start of that cell's
		// day even across daylight saving changes.
		cal.add(Calendar.DATE, row0 * 7 + col0);
		return cal.getTimeInMillis();
	}

	public Rectangle getBoundsOf(long time) {
		// Returns null for times before the grid start and, after the loop, for times past the
		// last cell.
		if (time < calendar.getTimeInMillis()) {
			return null;
		}
		Calendar cal = (Calendar) calendar.clone();
		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < 7; col++) {
				// Advances to the end of the current cell. The first cell whose end lies after
				// time is the one that holds it, and its origin is summed from the widths and
				// heights before it.
				cal.add(Calendar.DATE, 1);
				if (time < cal.getTimeInMillis()) {
					int x = 1;
					int y = 1 + getHeaderOffset();
					for (int i = 0; i < row; i++) {
						y += rowHeights[i] + 1;
					}
					for (int j = 0; j < col; j++) {
						x += columnWidths[j] + 1;
					}
					return new Rectangle(x, y, columnWidths[col], rowHeights[row]);
				}
			}
		}
		return null;
	}

	public int getRowOf(long time) {
		Calendar cal = (Calendar) calendar.clone();
		// Returns -1 before the grid start, and also past the last week row.
		if (time < cal.getTimeInMillis()) {
			return -1;
		}
		for (int row = 0; row < rowCount; row++) {
			cal.add(Calendar.DATE, 7);
			if (time < cal.getTimeInMillis()) {
				return row;
			}
		}
		return -1;
	}

	public int getWeekDay(int column) {
		// Example: with firstDayOfWeek MONDAY at index 0, column 6 gives DAYS.get(6), Sunday. The
		// wrap keeps the index within 0 to 6 for other start days.
		int c = column + DAYS.indexOf(firstDayOfWeek);
		if (c >= 7) {
			c -= 7;
		}
		return DAYS.get(c);
	}

	public int getColumn(int weekDay) {
		// Example: with a SUNDAY start, MONDAY gives 0 - 6 = -6, which wraps to column 1.
		int col = DAYS.indexOf(weekDay) - DAYS.indexOf(firstDayOfWeek);
		if (col < 0) {
			col += 7;
		}
		return col;
	}

	public long getFirstDayOfMonthInMillis() {
		Calendar cal = (Calendar) calendar.clone();
		// Walks forward a day at a time, at most six steps from a grid start that setDate
		// produced.
		while (cal.get(Calendar.DAY_OF_MONTH) != 1) {
			cal.add(Calendar.DATE, 1);
		}
		return cal.getTimeInMillis();
	}

	public long getBaseTimeInMillis() {
		return calendar.getTimeInMillis();
	}

	public long getEndTimeInMillis() {
		Calendar cal = (Calendar) calendar.clone();
		// Uses Calendar.add, so the end is 7 * rowCount calendar days later, not a fixed count of
		// milliseconds.
		cal.add(Calendar.DATE, 7 * rowCount);
		return cal.getTimeInMillis();
	}

	public void setHoverEvent(DailyEventSplitter event) {
		if (event == null) {
			// Drops the previous hover splitter from the extra painted set and adds the new one,
			// so at most one hover entry stays there.
			dayEvents.remove(hoverEvent);
		} else {
			dayEvents.remove(hoverEvent);
			dayEvents.add(event);
		}
		hoverEvent = event;
	}

	public void setSelectedEvent(DailyEventSplitter event) {
		// Clearing removes the previous selection from the extra painted set; a non-null value is
		// added to it.
		if (event == null) {
			dayEvents.remove(selectedEvent);
		} else {
			dayEvents.add(event);
		}
		selectedEvent = event;
	}

	public DailyEventSplitter getHoverEvent() {
		return hoverEvent;
	}

	public DailyEventSplitter getSelectedEvent() {
		return selectedEvent;
	}

	public CalendarEventCell getEventCell() {
		return eventCell;
	}

	public void setEventCell(CalendarEventCell eventCell) {
		this.eventCell = eventCell;
	}

	public TimelineMouseHandler getMouseHandler() {
		return mouseHandler;
	}

    private BubbleSource callback;
    private List<DailyEventSplitter> splitters = new ArrayList<DailyEventSplitter>();
    private DailyEventSplitter splitter;
    boolean dirty = false;
    private int rows = 5;
    private boolean enabled = true;

    public CalendarLayout getCalendarLayout() {
        return layout;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public DailyEventSplitter getSplitter() {
        return splitter;
    }

    public boolean isGridEnabled() {
        return enabled;
    }

    public void setGridEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Moves the grid to the month of the given timestamp. The grid starts at the beginning of the
     * week that holds the first day of that month.
     */
    public void setDate(long timestamp, boolean useTransition) {
        // The calendar is built in the source's current zone, so "first of the month" is judged in
        // that zone.
        Calendar calendar = CalendarUtils.createCalendar(timestamp, timeZoneSource.getTimeZone());
        calendar.set(Calendar.DAY_OF_MONTH, 1); // make it the first of the month
        CalendarUtils.normalize(calendar);
        // go back to the beginning of the week
        calendar.add(Calendar.DAY_OF_MONTH, -1 * getColumn(calendar.get(Calendar.DAY_OF_WEEK)));
        // An unchanged start skips the refresh and the change event.
        if (this.calendar.getTimeInMillis() != calendar.getTimeInMillis()) {
            this.calendar.setTimeInMillis(calendar.getTimeInMillis());
            CalendarUtils.normalize(this.calendar);
            // Always six rows after a move, see rowCount.
            rowCount = 6;
            if (useTransition) {
                fireChangeEvent();
            }
            refresh();
        }
    }

    public BubbleSource getCallback() {
        return source;
    }

    /**
     * Load the events
     */
    public void loadEvents() {
        final long end = getEndTimeInMillis();
        splitters.clear();
        // With no selected calendar, splitters stay empty and no bars are laid out or painted.
        if (source.getSelectedCalendar() == null) {
            return;
        }
        final TimeZone timeZone = timeZoneSource.getTimeZone();
        Collection<CalendarEvent> finalEvents = source.getSelectedCalendar().getEvents(getBaseTimeInMillis(),
                end, timeZone, new EventDisplayer() {
                    @Override
                    public ZeroDurationStrategy getZeroDurationStrategy() {
                        // Events of zero length are delivered as whole-day events.
                        return ZeroDurationStrategy.AS_ENTIRE_DAY;
                    }

                    @Override
                    public Document getDocument() {
                        return source.getDocument();
                    }
                });
        long start = getBaseTimeInMillis();
        long endTime = getEndTimeInMillis();
        int row = 0;
        Iterator<CalendarEvent> iterator = finalEvents.iterator();
        // The counter limits next() calls to the collection size.
        while (row < finalEvents.size()) {
            CalendarEvent event = iterator.next();
            long evStart = event.getStartIn(timeZone);
            long evEnd = event.getEndIn(timeZone);
            // Keeps events that overlap the half-open range from grid start to grid end; one
            // ending exactly at the grid start is skipped.
            if (evStart < endTime && evEnd > start) {
                DailyEventSplitter eventSplitter = new DailyEventSplitter(event, this);
                splitters.add(eventSplitter);
            }
            row++;
        }
        // Sorted order decides which splitter claims a slot first in layoutEvents and which one
        // wins the hit tests below.
        Collections.sort(splitters, new Comparator<DailyEventSplitter>() {
            @Override
            public int compare(DailyEventSplitter o1, DailyEventSplitter o2) {
                return EventLayoutUtils.compareEvents(o1.getEvent(), o2.getEvent(), timeZone, 0L);
            }
        });
    }

    public DailyEventSplitter getSplitterAt(Point point) {
        // Returns the first splitter in sorted order that has a cell containing the point.
        for (DailyEventSplitter splitter : splitters) {
            for (CalendarEventCell cell : splitter.cells) {
                if (cell.getBounds().contains(point)) {
                    return splitter;
                }
            }
        }
        return null;
    }

    public DailyEventSplitter getSplitterForEvent(CalendarEvent event) {
        for (DailyEventSplitter splitter : splitters) {
            if (splitter.getEvent() == event) {
                return splitter;
            }
        }
        return null;
    }

    public DailyEventSplitter getSplitterForCell(CalendarEventCell cell) {
        for (DailyEventSplitter splitter : splitters) {
            if (splitter.cells.contains(cell)) {
                return splitter;
            }
        }
        return null;
    }

    public CalendarEventCell getSelectableCellAt(Point point) {
        for (DailyEventSplitter splitter : splitters) {
            for (CalendarEventCell cell : splitter.cells) {
                // Only draggable cells count here, unlike getCellAt.
                if (cell.getBounds() != null && cell.getBounds().contains(point) && cell.isDraggable()) {
                    return cell;
                }
            }
        }
        return null;
    }

    public CalendarEventCell getCellAt(Point point) {
        for (DailyEventSplitter splitter : splitters) {
            for (CalendarEventCell cell : splitter.cells) {
                if (cell.getBounds() != null && cell.getBounds().contains(point)) {
                    return cell;
                }
            }
        }
        return null;
    }

    public final static Insets INSETS = new Insets(2, 2, 2, 2);
    private DailyEventSplitter lastSplitter;
    private DailyEventSplitter cachedSplitter;
    private DailyEventSplitter selectedSplitter;
    private int slotOffsets[] = new int[5];
    private int rowLimit;
    private int padding = 2;

    private int cachedValue = -1;

    public int minOffset() {
        // Smallest row height, taken from the copy of rowHeights that layoutEvents makes.
        int i = slotOffsets[0];
        for (Integer j : slotOffsets) {
            if (j < i) {
                i = j;
            }
        }
        return i;
    }

    public int contentHeight() {
        int h = 0;
        // Example: a font 17 pixels high plus the 2 + 2 insets gives 21.
        h += FontUtils.getMetrics(font).getHeight();
        h += INSETS.top + INSETS.bottom;
        return h;
    }

    public void layoutEvents() {
        // Changes the zone without shifting the instant, unlike applyZone, which keeps the
        // wall-clock time.
        calendar.setTimeZone(timeZoneSource.getTimeZone());

        int rows;
        // && binds tighter than ||, so the row count is recomputed when all three splitter fields
        // are null or when no count is cached yet.
        if (this.cachedSplitter == null && this.lastSplitter == null && this.selectedSplitter == null || cachedValue == -1) {
            rows = computeRowCount();
            cachedValue = rows;
        } else {
            rows = cachedValue;
        }

        // Slots are sized against the shortest week row, so every row uses the same slot height.
        slotOffsets = Arrays.copyOf(rowHeights, rowHeights.length);
        int maxHeight = minOffset();
        int headerHeight = contentHeight();
        boolean isFirstPass = isFirstPass();
        // the header takes its share of the height except on the first pass
        if (!isFirstPass) {
            maxHeight -= headerHeight;
        }

        // Leaves a 10 pixel margin.
        maxHeight -= 10;
        // rows are separated by one pixel
        int rowHeight = (int) Math.floor((double) (maxHeight - ((rows - 1) * 1)) / rows);
        rowLimit = rowHeight;
        // Caps slots at 20 pixels when the header is shown; isFirstPass returns true, so this
        // never applies.
        if (!isFirstPass && rowLimit > 20) {
            rowLimit = 20;
        }

        List<DailyEventSplitter> layedout = new ArrayList<>();
        for (DailyEventSplitter s : this.splitters) {
            for (CalendarEventCell c : s.cells) {
                // Ends are exclusive, so end - 1 finds the cell of the last moment. The bar runs
                // from one pixel inside the start day's left edge to two pixels before the end
                // day's right edge.
                int x1 = getBoundsOf(c.getEffectiveStart()).x + 1;
                int x2 = (int) getBoundsOf(c.getEnd() - 1L).getBounds().getMaxX() - 2;
                // Week row of the bar's start, used both to place it and to choose its neighbours.
                int dayIndex = getRowOf(c.getEffectiveStart());

                // move the cell down row by row until it no longer overlaps a cell placed before it;
                // the last row takes it regardless
                for (int row = 0; ; row++) {
                    // Example: rowLimit 15 and padding 2 put slots 0, 1 and 2 at 5, 22 and 39
                    // pixels below the week row's top.
                    int y = row * (rowLimit + padding) + 5;
                    if (!isFirstPass) {
                        y += headerHeight;
                    }
                    // Top of week row dayIndex. Row 0 with a 45 pixel header starts at 46.
                    int dayOffset = 1 + getHeaderOffset();
                    for (int d = 0; d < dayIndex; d++) {
                        dayOffset += slotOffsets[d] + 1;
                    }
                    y += dayOffset;

                    boolean overlaps = false;
                    for (DailyEventSplitter done : layedout) {
                        for (CalendarEventCell cl : done.cells) {
                            // A clash needs the same week row, the same slot y, and either end x1
                            // or x2 falling inside the earlier cell's span.
                            if (getRowOf(cl.getEffectiveStart()) == dayIndex
                                    && (y == cl.getLocation().y
                                    && ((x1 >= cl.getLocation().x && x1 < cl.getBounds().getMaxX())
                                    || (x2 > cl.getLocation().x && x2 <= cl.getBounds().getMaxX())))) {
                                overlaps = true;
                                break;
                            }
                        }
                        if (overlaps) {
                            break;
                        }
                    }
                    if ((overlaps == false) || (row >= rows - 1)) {
                        Rectangle r = new Rectangle(x1, y, x2 - x1, rowLimit);
                        c.setBounds(r);
                        // Label bounds are the bar inset by CalendarEventCell.PADDING on each
                        // side.
                        c.setLabelBounds(new Rectangle(
                                r.x + CalendarEventCell.PADDING.left,
                                r.y + CalendarEventCell.PADDING.top,
                                r.width - CalendarEventCell.PADDING.left - CalendarEventCell.PADDING.right,
                                r.height - CalendarEventCell.PADDING.bottom - CalendarEventCell.PADDING.top));
                        break;
                    }
                }
            }

            // Added only after all its cells are placed, so cells of one splitter are never tested
            // against each other.
            layedout.add(s);
        }
        repaint();
    }

    @Override
    public void tick() {}

    public boolean isFirstPass() {
        // Fixed at true: day numbers are centered, labels are not right-aligned, and layout
        // ignores the header height.
        return true;
    }

    public int computeRowCount() {
        List<CalendarEventCell> list = new ArrayList<>();
        for (DailyEventSplitter daily : splitters) {
            list.addAll( daily.cells );
        }
        // Largest number of cells that overlap one another, which becomes the slot count in
        // layoutEvents.
        return EventLayoutUtils.countMaxOverlap(list, timeZoneSource.getTimeZone(), 0L);
    }

    public EventDialog getEventDialog() {
        return eventDialog;
    }

    public CalendarSource getEventSource() {
        // Returns the source's target calendar, which can differ from the selected calendar that
        // loadEvents reads.
        return source.getTargetCalendar();
    }

    public void setEvents( Collection<CalendarEvent> evts) {
        events.clear();
        events.addAll(evts);
        // Every change to the selection notifies listeners, and one of them repaints the grid.
        fireSelectionChanged();
    }

    public void addEvent(CalendarEvent event) {
        events.add(event);
        fireSelectionChanged();
    }

    public void removeEvent( CalendarEvent event) {
        events.remove(event);
        fireSelectionChanged();
    }

    public void clearEvents() {
        events.clear();
        fireSelectionChanged();
    }

    public void fireSelectionChanged() {
        // The indexes -1, -1 carry no range; listeners should read the selection through
        // getEvents.
        ListSelectionEvent event = new ListSelectionEvent(this, -1, -1, false);
        for (ListSelectionListener listener : selectionListeners) {
            listener.valueChanged(event);
        }
    }

    public void hideLayout() {
        layout.setVisible(false);
    }

    public List<CalendarEvent> getEvents() {
        ArrayList<CalendarEvent> list = new ArrayList<>();
        list.addAll(events);
        // Returns a copy, so callers cannot change the selection without firing events.
        return list;
    }

    public void addSelectionListener(ListSelectionListener listener) {
        selectionListeners.add(listener);
    }

    public boolean containsEvent(CalendarEvent event) {
        for (CalendarEvent candidate : events) {
            // Identity, not equals, so an equal but distinct event object does not count as
            // selected.
            if( candidate==event) {
                return true;
            }

        }
        return false;
    }

    public void showDialog(CalendarEventCell item) {

        getEventDialog().setEvent(item.getEvent(), null);
        Point origin = item.getLocation();
        // Converts the cell's location to screen coordinates in place, then moves the bounds there
        // so the dialog can be placed next to the bar.
        SwingUtilities.convertPointToScreen(origin, this);
        Rectangle bounds = item.getBounds();
        bounds.setLocation(origin);

        getEventDialog().showAt(bounds, -10, null);

        // Editability is set after showAt and before sizing, so sizeToContent measures the panel
        // in its final mode.
        getEventDialog().editPanel.setEditable(editable);
        getEventDialog().sizeToContent();
        getEventDialog().setVisible(true);

    }

    public boolean isEmpty() {
        return events.isEmpty();
    }

    public CalEventListener getEventEditor() {
        return eventEditor;
    }

    public void setSplitter( DailyEventSplitter splitter) {
        this.splitter = splitter;
    }

    public void setDailySplitter( DailyEventSplitter dailySplitter ) {
        this.dailySplitter = dailySplitter;
    }

    @Override
    public void docChanged(DocEvent event) {

        // Reload before layout, because layoutEvents works on the splitters that loadEvents
        // rebuilds.
        loadEvents();
        layoutEvents();

        repaint();

    }

    public boolean isActive() {
        return active;
    }

    private boolean active = true;

    private boolean showTime = true;

	private boolean highlight = true;
	
	private boolean selected = false;
	
	// Moves the calendar to the source's zone, keeping the same wall-clock time.
	private void applyZone() {
	    TimeZone zone = timeZoneSource.getTimeZone();
	    // Converts only when the zone really changed, so repeated calls do not shift the time.
	    if (!calendar.getTimeZone().equals(zone)) {
	        long ts = com.selrenix.tools.TimeUtils.convert(calendar.getTimeInMillis(), calendar.getTimeZone(), zone);
	        
	        calendar.setTimeZone(zone);
	        calendar.setTimeInMillis(ts);
	    }
	}
	
	public void setHighlight(boolean value) 
	{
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
	    // The zone is aligned first, so that month text, grid dates and loaded events all use the
	    // current zone.
	    applyZone();
	    layout.updateMonthText();
	    
	    // Sizes must match rowCount before layoutEvents calls getBoundsOf; loadEvents only needs
	    // the grid start and end.
	    updateGridSizes();
        loadEvents();
        layoutEvents();
	}
	

}
