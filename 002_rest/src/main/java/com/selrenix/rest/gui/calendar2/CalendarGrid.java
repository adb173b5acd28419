package com.selrenix.rest.gui.calendar2;

import com.selrenix.rest.CalendarListener;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.calendar.EventEditor;
import com.selrenix.rest.gui.calendarevent.EventDialog;
import com.selrenix.rest.gui.calendarevent.TimeZoneSource;
import com.selrenix.rest.gui.calendar.grid.layout.CalendarLayout;
import com.selrenix.rest.gui.calendar.view.ViewSettings;
import com.selrenix.rest.gui.dropdown.SelectionHost;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.calendar.Event;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.tools.DateSettings;
import com.selrenix.tools.graphics.ColorPalette;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

/**
 * Swing component that receives both calendar and document change notifications.
 */
public class CalendarGrid extends JComponent implements CalendarListener, DocChangeListener {

	public static final int ROW_HEIGHT = 300;
	// Week days in display order, Monday first
	public static final List<Integer> DAYS = Arrays.asList(new Integer[]{Calendar.MONDAY,
			Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY,
			Calendar.SUNDAY });

	public Color gridColor = ColorPalette.shade(70);
	public Color lineColor = ColorPalette.shade(210);
	/**
	 * The static final colors are shared by all grids. The public instance colors can be set per
	 * grid.
	 */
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
	/**
	 * One Insets instance is shared by every grid. Its fields are public and mutable, so a change
	 * here reaches all grids.
	 */
	public static final Insets PADDING = new Insets(2, 2, 2, 2);
	public static final int HEADER_HEIGHT = 30;
	public static final int TIME_COLUMN_WIDTH = 15;
	private ManagedDoc document;
	private ItemSource source;
	/**
	 * This calendar starts in DateSettings.DEFAULT_ZONE, not in the zone given to the constructor.
	 */
	private Calendar calendar = Calendar.getInstance(DateSettings.DEFAULT_ZONE);
	private List<Event> events = new ArrayList<Event>();
	private ArrayList<ListSelectionListener> selectionListeners = new ArrayList<ListSelectionListener>();

	private EventEditor editor;
	/**
	 * Set once in the constructor and never reassigned.
	 */
	public final TimeZoneSource zone;
	private int rowCount = 2;
	private List<CalendarEventCell> cells = new ArrayList<CalendarEventCell>();
	private ViewSettings viewSettings;
	private CalendarEventCell hoverCell;
	boolean dragging = false;
	private CalendarEventCell pressedCell;
	private CalendarEventCell selectedCell;
	private CalendarEventCell targetCell;

	/**
	 * One width per week day, matching the seven entries in DAYS.
	 */
	private int[] dayWidths = new int[7];
	private int gap = 5;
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
	private GridModel gridModel;
	/**
	 * Starts at -1, which is outside any valid list index.
	 */
	private int selectedIndex = - 1;
	private boolean editable = true;
	private boolean visible = true;
	private boolean compact = false;
	private boolean hovering = false;

	private List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	/**
	 * Fields are assigned first, so source, editor, zone, document and compact are already set
	 * when the four setup calls run. The setup calls run in this fixed order.
	 */
	public CalendarGrid(ItemSource source, ManagedDoc doc, EventEditor editor,
			SelectionHost<Contact> selection, final TimeZoneSource timeZone, boolean compact) {
		this.source = source;
		this.editor = editor;
		this.zone = timeZone;
		this.document = doc;
		this.compact = compact;
		setupSelection(selection);
		setupListeners();
		setupLayout();
		setupBounds();

	}

}
