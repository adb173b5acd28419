/*
 * Draws a calendar table's events as translucent bubbles on a transparent Swing overlay and lets
 * users hover, resize, drag, drop and right-click them. On every change event from the CalTable,
 * refreshBubbles loads events for the visible span plus an eight-hour margin and may extend them
 * with searchEvents. It then packs each bubble into the first free row or column, or a fixed
 * column on a stable board, sizes its text area and drops offscreen bubbles before repainting. The
 * bubble list and the dragged, dropping and resized bubbles plus the copying flag are shared
 * state: set through setters and handlers, read by loadBubbles and paintComponent. The time axis
 * runs along x when the table is horizontal and along y otherwise, so most geometry is computed
 * twice with the axes swapped.
 */
package com.selrenix.rest.gui.calendar.bubble;

import com.google.common.collect.Iterables;
import com.selrenix.rest.calendar.CalendarMarker;
import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.gui.calendar.CalEventLayout;
import com.selrenix.rest.gui.calendar.CalTable;
import com.selrenix.rest.gui.calendar.ResizeMode;
import com.selrenix.rest.gui.calendar.bubble.dnd.BubbleDragGestureListener;
import com.selrenix.rest.gui.calendar.bubble.dnd.BubbleDropTargetListener;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.calendar.EventHolder;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.gui.icons.CalendarIcon;
import com.selrenix.tools.gui.menu.ContextMenu;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BubblePanel extends JComponent {

    public static final Dimension defaultSize = new Dimension(80, 40);

    /**
     * Plain 11-point label font; unlike the four bubble fonts below, it is final and is not
     * condensed by the static block.
     */
    public static final Font labelFont = new JLabel().getFont().deriveFont(Font.PLAIN, 11);

    /**
     * These four start as copies of the default JLabel font and are replaced with semi-condensed
     * versions by the static block, which runs after them because static initializers execute in
     * textual order.
     */
    public static Font bubbleTitleFont = new JLabel().getFont().deriveFont(Font.BOLD, 11);
    public static Font bubbleSmallFont = new JLabel().getFont().deriveFont(Font.PLAIN, 9);
    public static Font bubbleTimeFont = new JLabel().getFont().deriveFont(Font.PLAIN, 11);
    public static Font bubbleSmallTimeFont = new JLabel().getFont().deriveFont(Font.PLAIN, 9);
    public static DateFormat timeFormat;

    static {
        // One shared attribute map narrows each font to semi-condensed width while keeping its
        // family, style and size.
        Map<AttributedCharacterIterator.Attribute, Float> map = new HashMap<AttributedCharacterIterator.Attribute, Float>();
        map.put(TextAttribute.WIDTH, TextAttribute.WIDTH_SEMI_CONDENSED);
        bubbleTitleFont = bubbleTitleFont.deriveFont(map);
        bubbleSmallFont = bubbleSmallFont.deriveFont(map);
        bubbleTimeFont = bubbleTimeFont.deriveFont(map);
        bubbleSmallTimeFont = bubbleSmallTimeFont.deriveFont(map);
    }

    public static final int maxHeight = 600;

    public static final int defaultHourHeight = 60;
    public static final int margin = 3;
    public static final int headerHeight = 15;

    /**
     * Source of the calendars and events shown; its isVisible flag switches computeCellSize,
     * loadBubbles and layoutBubbles between free packing and a stable board with fixed columns.
     */
    protected EventHolder calendarStore;

    public CalTable calTable;

    /**
     * Cap that computeCellSize applies to the cross-axis thickness of a row or column.
     */
    public static final int maxCellHeight = 35;
    public static final int defaultGap = 4;

    /**
     * Starts at the cap and is recomputed on every layout; cellGap is reset to defaultGap at the
     * same time.
     */
    protected int cellSize = maxCellHeight;
    protected int cellGap = defaultGap;

    /**
     * Kept in the order produced by CalEventLayout.sortBubbles; later entries are painted over
     * earlier ones, which is why the hit tests walk the list backwards.
     */
    protected List<EventBubble> bubbles = new ArrayList<EventBubble>();

    // Used if an event is being dragged inside the same table.   
    protected EventBubble draggedBubble;

    // contains the bubble currently being dropped. 
    // this is used to move the placeholder bubble around. 
    // if set to null, no placeholders are displayed.
    protected EventBubble droppingBubble;

    /**
     * True when the current drag copies the event; while false, paintComponent shows the original
     * bubble of a dragged event as being removed.
     */
    protected boolean copying = false;

    /**
     * Bubble under interactive resize; while set, loadBubbles keeps this instance instead of a
     * fresh one and paintComponent draws it last from its edit times.
     */
    protected EventBubble resizedBubble;
    protected EventBubble hoveredBubble;
    protected EventBubble selectedBubble;

    /**
     * Its lastPoint is read by the change listener to refresh the cursor or continue a resize
     * after the table changes.
     */
    public StripeMouseHandler mouseHandler = new StripeMouseHandler(this);
    protected ResizeHandler dragger = new ResizeHandler(this);

    /**
     * Kept so detachListener can unregister the same instance from the table.
     */
    protected javax.swing.event.ChangeListener changeListener;

    /**
     * calTable must be assigned before initListeners, which registers with it; the time format is
     * set last and is shared by all panels because timeFormat is static.
     */
    public BubblePanel(CalTable calTable, EventHolder calendarStore) {
        this.calTable = calTable;
        this.calendarStore = calendarStore;
        initAppearance();
        initListeners();
        initDragAndDrop();
        initTimeFormat();
    }

    private void initAppearance() {
        // Non-opaque so the table beneath shows through around the bubbles.
        setOpaque(false);
        // Any non-null tooltip text registers the component with Swing's tooltip manager; the text
        // actually shown comes from getToolTipText(MouseEvent).
        setToolTipText("asldfjk");
    }

    private void initDragAndDrop() {
        BubbleDragGestureListener dragGestureListener = new BubbleDragGestureListener(this);

        DragSource dragSource = DragSource.getDefaultDragSource();
        // Gestures on this panel start drags that allow either a copy or a move action.
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, dragGestureListener);

        // This is registering a DropTarget on the BubblePanel, so the return value can be discarded.
        BubbleDropTargetListener dropTargetListener = new BubbleDropTargetListener(this);
        new DropTarget(this, dropTargetListener);
    }

    private void initListeners() {
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);

        // After any table change the bubbles are rebuilt, and the cursor or an active resize is
        // updated at the last known mouse point, since the content under a still pointer may have
        // moved.
        changeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                refreshBubbles();
                repaint();
                if (resizedBubble == null) {
                    dragger.updateHoverCursor(mouseHandler.lastPoint);
                } else {
                    dragger.dragResizeBubble(mouseHandler.lastPoint);
                }
            }

        };

        calTable.addChangeListener(changeListener);
    }

    /**
     * The table keeps a reference to the listener, so a discarded panel keeps being refreshed
     * until this is called.
     */
    public void detachListener() {
        calTable.removeChangeListener(changeListener);
    }


    public EventHolder getCalendarStore() {
        return calendarStore;
    }

    /**
     * Returns the first calendar, in store order, that the table both shows and allows editing, or
     * null if none qualifies.
     */
    public CalendarSource getCalendarAt(Point p) {
        for (CalendarSource cx : calendarStore.getEvents()) {
            if (getCalTable().getModel().isCalendarShown(cx)) {
                if (getCalTable().getEventChangedHandler().isCalendarEditable(cx)) {
                    return cx;
                }
            }
        }
        return null;
    }

    public CalTable getCalTable() {
        return calTable;
    }

    public long getStartDate() {
        return calTable.getStartDate();
    }

    public long getEndDate() {
        return calTable.getEndDate();
    }

    public double getStartHour() {
        return calTable.getMinutesPerScreen();
    }

    public double getEndHour() {
        return calTable.getMinutesPerPixel();
    }

    public double getHourHeight() {
        return calTable.getPixelsPerHour();
    }

    public double getDayOffset() {
        return calTable.getPixelsPerDay();
    }

    public double getPixelsPerMinute() {
        return calTable.getPixelsPerMinute();
    }

    public TimeZone getTimeZone() {
        return calTable.getTimeZone();
    }

    /**
     * Returns the live list, which every refreshBubbles call clears and refills.
     */
    public List<EventBubble> getBubbles() {
        return bubbles;
    }

    public EventBubble getHoveredBubble() {
        return hoveredBubble;
    }

    public EventBubble getResizedBubble() {
        return resizedBubble;
    }

    public EventBubble getDraggedBubble() {
        return draggedBubble;
    }

    public void setDraggedBubble(EventBubble draggedBubble) {
        this.draggedBubble = draggedBubble;
    }

    public boolean isCopying() {
        return copying;
    }

    public void setCopying(boolean copyingDraggedBubble) {
        this.copying = copyingDraggedBubble;
    }

    public EventBubble getDroppingBubble() {
        return droppingBubble;
    }

    public void setDroppingBubble(EventBubble droppingBubble) {
        this.droppingBubble = droppingBubble;
    }

    /**
     * Returns the same field as getResizedBubble.
     */
    public EventBubble getResizingBubble() {
        return resizedBubble;
    }

    public int getCellSize() {
        return cellSize;
    }

    public int getCellGap() {
        return cellGap;
    }

    /**
     * Collects events that form an unbroken chain of overlapping events leading away from
     * dateToStartSearch, one window of timeForEachQuery at a time. Events covering the start point
     * only extend the reach; each later event beginning before the current reach is added and may
     * extend it, and the first one past the reach ends the scan. If the reach passes the window,
     * the search recurses on the next window.
     */
    public ArrayList<CalendarEvent> searchEvents(long dateToStartSearch, boolean goBackInTime, long timeForEachQuery, int eventsConsideredCount, int maxEventsToConsider) {
        ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
        long startdate;
        long enddate;
        if (goBackInTime) {
            startdate = dateToStartSearch - timeForEachQuery;
            enddate = dateToStartSearch;
        } else {
            startdate = dateToStartSearch;
            enddate = dateToStartSearch + timeForEachQuery;
        }

        events.addAll(calendarStore.getEvents(startdate, enddate, getTimeZone(), calTable));


        ArrayList<CalendarEvent> eventsToReturn = new ArrayList<CalendarEvent>();
        if (!events.isEmpty()) {
            long maxDateInSearchDirection;
            if (goBackInTime) {
                CalEventLayout.sortEventsByEnd(events, getTimeZone());
                maxDateInSearchDirection = events.get(0).getStartIn(getTimeZone());
            } else {
                CalEventLayout.sortEventsByStart(events, getTimeZone());
                maxDateInSearchDirection = events.get(0).getEndIn(getTimeZone());
            }

            // traverse the array to compute the furthest date in search direction.
            for (int i = 0; i < events.size(); i++) {
                CalendarEvent e = events.get(i);
                long estart = e.getStartIn(getTimeZone());
                long eend = e.getEndIn(getTimeZone());

                // Backward search mirrors the forward one: events ending at or after the start
                // point only pull the reach earlier, and the scan stops at the first event that
                // ends at or before the reach.
                if (goBackInTime) {
                    if (eend >= dateToStartSearch) {
                        if (estart < maxDateInSearchDirection) {
                            maxDateInSearchDirection = estart;
                        }
                    } else if (eend <= maxDateInSearchDirection) {
                        //we are not in the event we are looking for
                        break;
                    } else {
                        eventsToReturn.add(e);
                        if (estart < maxDateInSearchDirection) {
                            maxDateInSearchDirection = estart;
                        }
                    }
                } else {
                    // Forward example with start 0 and window 100: events [-10,20], [15,60],
                    // [50,130] sorted by start give reach 20, then [15,60] is added with reach 60,
                    // then [50,130] with reach 130; 130 exceeds 100, so the search continues from
                    // 101.
                    if (estart <= dateToStartSearch) {
                        if (eend > maxDateInSearchDirection) {
                            maxDateInSearchDirection = eend;
                        }
                    } else if (estart >= maxDateInSearchDirection) {
                        //we are not in the event we are looking for
                        break;
                    } else {
                        eventsToReturn.add(e);
                        if (eend > maxDateInSearchDirection) {
                            maxDateInSearchDirection = eend;
                        }
                    }
                }
            }

            boolean continueSearch = false;

            // Continuing is only needed when the chain runs past the queried window; otherwise
            // every event reachable from the start has been seen.
            if (goBackInTime && maxDateInSearchDirection < startdate) {
                continueSearch = true;
            } else if (!goBackInTime && maxDateInSearchDirection > enddate) {
                continueSearch = true;
            }

            if (continueSearch) {
                // The count grows only by the events added at this level and is compared with
                // maxEventsToConsider before recursing.
                eventsConsideredCount += eventsToReturn.size();
                if (eventsConsideredCount < maxEventsToConsider) {
                    long newSearchStartDate;
                    // Stepping one millisecond past the window keeps consecutive queries from
                    // covering the same instant twice.
                    if (goBackInTime)
                        newSearchStartDate = startdate - 1;
                    else
                        newSearchStartDate = enddate + 1;
                    eventsToReturn.addAll(searchEvents(newSearchStartDate, goBackInTime, timeForEachQuery, eventsConsideredCount, maxEventsToConsider));
                    return eventsToReturn;
                }
            }
        }
        return eventsToReturn;
    }


    public EventBubble getBubbleAt(Point pos) {
        return findBubbleAt(pos, false);
    }

    /**
     * Walks from the top-most bubble down so overlapping bubbles resolve to the one painted last;
     * text bounds count only when requested and present, and a hit bubble that is not draggable is
     * passed over so one beneath can match.
     */
    public EventBubble findBubbleAt(Point pos, boolean considerTextBounds) {
        for (int index = bubbles.size() - 1; index >= 0; index--) {
            EventBubble bub = bubbles.get(index);
            if (bub.bounds.contains(pos) || bub.textBounds != null && considerTextBounds && bub.textBounds.contains(pos)) {
                if (bub.isDraggable()) {
                    return bub;
                }
            }
        }
        return null;
    }

    /**
     * Same top-down walk, but tests rectangle overlap and skips the given bubble; since
     * isDraggable as defined here returns false, every other bubble is tested.
     */
    public EventBubble findCollidingBubble(Rectangle rect, boolean considerTextBounds, EventBubble optDoNotConsiderBubble) {
        for (int index = bubbles.size() - 1; index >= 0; index--) {
            EventBubble bub = bubbles.get(index);
            if (bub != optDoNotConsiderBubble) {
                if (!isDraggable(bub)) {
                    if (bub.bounds.intersects(rect) || considerTextBounds && bub.textBounds != null && bub.textBounds.intersects(rect)) {
                        return bub;
                    }
                }
            }
        }
        return null;
    }

    protected int getHeaderHeight() {
        return headerHeight;
    }

    /**
     * Divides the cross-axis space left after the header, and two pixels or one gap, by the number
     * of rows or columns needed, then subtracts the gap. For example, a horizontal panel 200 high
     * with 3 concurrent bubbles gives floor(183 / 3) = 61, minus 4 is 57, capped at 35.
     */
    protected void computeCellSize() {
        int maxEventsAtOnce;
        if (calendarStore.isVisible()) {
            // A stable board takes the store's sort order as its column count; otherwise the count
            // is the largest number of bubbles overlapping at once, using the same eight-hour span
            // as loadBubbles and layoutBubbles.
            maxEventsAtOnce = calendarStore.getSortOrder();
        } else {
            maxEventsAtOnce = CalEventLayout.maxConcurrentBubbles(bubbles, calTable.getTimeZone(), 8 * 60 * 60 * 1000L);
        }
        cellSize = (int) Math.floor((double) ((calTable.isHorizontal() ? getHeight() - getHeaderHeight() - 2 : getWidth() - getHeaderHeight() - cellGap)) / (double) maxEventsAtOnce);
        cellSize -= defaultGap;
        cellGap = defaultGap;

        if (cellSize > maxCellHeight) {
            cellSize = maxCellHeight;
        }
    }

    /**
     * Cross-axis pixel offset of a row or column with the gap split on both sides; with cell 35
     * and gap 4, column 2 starts at 2 * 39 + 2 = 80. layoutBubbles repeats this formula inline,
     * and the two must agree for its position comparisons.
     */
    public int getColumnOffset(int column) {
        return column * (cellSize + cellGap) + cellGap / 2;
    }

    /**
     * Order matters: layout needs the freshly loaded and sorted list, text layout needs the
     * reserved areas set by layout, and offscreen removal needs the final locations.
     */
    public void refreshBubbles() {
        loadBubbles();
        onRefreshed();
        layoutBubbles(bubbles);
        layoutBubbleText(bubbles);
        removeOffscreenBubbles();
        repaint();
    }

    /**
     * Empty hook called after loading and before layout, for subclasses to adjust the bubble list.
     */
    public void onRefreshed() {
    }

    public void loadBubbles() {
        TimeZone timeZone = calTable.getTimeZone();
        bubbles.clear();
        // Eight hours are added on each side, matching the eight-hour span used for reserved areas
        // in layoutBubbles, so events just outside the view are still loaded.
        long startDate = calTable.pixelToDate(0) - 8 * 60 * 60 * 1000;
        long endDate = this.getEndDate() + 8 * 60 * 60 * 1000;


        // Sets merge events returned by several calendars; events from CalendarMarker sources are
        // also remembered so their bubbles get setShowFilmName(true).
        HashSet<CalendarEvent> events = new HashSet<CalendarEvent>();
        HashSet<CalendarEvent> eventsShowingBlockingTimes = new HashSet<CalendarEvent>();
        for (CalendarSource cal : calendarStore.getEvents()) {
            if (calTable.getModel().isCalendarShown(cal)) {
                Collection<? extends CalendarEvent> evs = cal.getEvents(startDate, endDate, timeZone, calTable);

                events.addAll(evs);
                if (cal instanceof CalendarMarker) {
                    eventsShowingBlockingTimes.addAll(evs);
                }
            }
        }

        // extend the search beyond the loaded range when events reach past it
        if (!events.isEmpty() && !calendarStore.isVisible()) {
            // Each direction queries 32-day windows and stops recursing once 20 added events have
            // been counted.
            long earliestDate = CalEventLayout.earliestStart(events, timeZone);
            if (earliestDate < startDate) {
                events.addAll(searchEvents(startDate, true, 32 * 24 * 60 * 60 * 1000L, 0, 20));
            }

            long latestDate = CalEventLayout.latestEnd(events, timeZone);
            if (latestDate > endDate) {
                events.addAll(searchEvents(endDate, false, 32 * 24 * 60 * 60 * 1000L, 0, 20));
            }

        }

        // if there is a bubble being edited, replace the freshly loaded one with the one in memory.
        for (CalendarEvent e : events) {
            // Identity, not equals, decides the match, so only the exact event object under resize
            // keeps its in-progress bubble.
            if (resizedBubble != null && resizedBubble.getEvent() == e) {
                bubbles.add(resizedBubble);
            } else {
                EventBubble b = new EventBubble(e, false, false, timeZone);

                if (eventsShowingBlockingTimes.contains(e)) {
                    b.setShowFilmName(true);
                }

                bubbles.add(b);
            }

        }

        // Sorting fixes the placement order that layoutBubbles depends on.
        CalEventLayout.sortBubbles(bubbles, timeZone, 8 * 60 * 60 * 1000L);
    }

    /**
     * Greedy packing: each bubble, in list order, takes the lowest-numbered row or column where no
     * earlier bubble's reserved span contains its start or the end of its own reserved span. The
     * reserved span comes from enforceMinDuration with eight hours, and layoutBubbleText later
     * builds the text area from it.
     */
    public void layoutBubbles(Collection<EventBubble> displayedBubbles) {
        TimeZone timeZone = calTable.getTimeZone();


        computeCellSize();

        ArrayList<EventBubble> alreadyPlacesBubbles = new ArrayList<EventBubble>();

        double minimalPixelsPerMinute = (double) calTable.getTimelineLength() / (double) calTable.getMaxMinutesPerScreen();
        int minReservedAreaInPixels = defaultGap;
        for (EventBubble bubble : displayedBubbles) {

            int timePos = calTable.dateToPixel(bubble.getStartIn(timeZone));
            // Reserved length uses the end returned by enforceMinDuration, while the drawn length
            // below uses the event's real end.
            int timeSizeWithReservedArea = calTable.dateToPixel(bubble.enforceMinDuration(8 * 60 * 60 * 1000L)) - timePos;
            int timeSizeOfBubble = calTable.dateToPixel(bubble.getEndIn(timeZone)) - timePos;

            // Very short events are drawn at least defaultGap (4) pixels long.
            if (timeSizeOfBubble < minReservedAreaInPixels) {
                timeSizeOfBubble = minReservedAreaInPixels;
            }

            // find first column that has room for this bubble
            int possibleColumn = 0;
            int possiblePosition = 0;
            if (!calendarStore.isVisible()) {
                while (true) {
                    // Same formula as getColumnOffset, so it can be compared exactly with
                    // locations set earlier in this loop.
                    possiblePosition = possibleColumn * (cellSize + cellGap) + cellGap / 2;
                    boolean positionOccupied = false;
                    for (EventBubble re : alreadyPlacesBubbles) {
                        int rebPos = (calTable.isHorizontal() ? re.getLocation().y : re.getLocation().x);
                        // Only bubbles already in the same row or column matter; the test checks
                        // whether this bubble's start or reserved end falls inside their reserved
                        // span along the time axis.
                        if (possiblePosition == rebPos) {
                            // the one thing to do for horizontal is to check the x bounds
                            if (calTable.isHorizontal()) {
                                if (timePos >= re.getLocation().x && timePos < re.getReservedArea().getMaxX()
                                        || timePos + timeSizeWithReservedArea > re.getLocation().x && timePos + timeSizeWithReservedArea <= re.getReservedArea().getMaxX()) {
                                    positionOccupied = true;
                                    break;
                                }
                            } else {
                                if (timePos >= re.getLocation().y && timePos < re.getReservedArea().getMaxY()
                                        || timePos + timeSizeWithReservedArea > re.getLocation().y && timePos + timeSizeWithReservedArea <= re.getReservedArea().getMaxY()) {
                                    positionOccupied = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (positionOccupied) {
                        possibleColumn++;
                    } else {
                        break;
                    }
                }
            } else {
                //This is a stable board, so we just find what column this bubble should be in, rather than looking for an open space in any column.
                possibleColumn = calendarStore.getEventOrder(bubble.getEvent());
                possiblePosition = getColumnOffset(possibleColumn);
            }

            // do the layout
            timeSizeOfBubble -= 1;
            timeSizeWithReservedArea -= 1;
            if (calTable.isHorizontal()) {
                bubble.setReservedArea(new Rectangle(timePos, possiblePosition, timeSizeWithReservedArea, cellSize));
                bubble.setBounds(new Rectangle(timePos, possiblePosition, timeSizeOfBubble, cellSize));
            } else {
                bubble.setReservedArea(new Rectangle(possiblePosition, timePos, cellSize, timeSizeWithReservedArea));
                bubble.setBounds(new Rectangle(possiblePosition, timePos, cellSize, timeSizeOfBubble));
            }
            alreadyPlacesBubbles.add(bubble);

        }
    }


    /**
     * Computes a text area for each bubble in the panel's list, starting from its reserved area
     * minus padding and fitting it to the widest line. Bubbles earlier in the list already hold
     * this pass's text bounds when later ones test for collisions.
     */
    public void layoutBubbleText(Collection<EventBubble> bubbles) {
        FontMetrics fm_bubble_font = FontUtils.getFontMetrics(bubbleTitleFont);
        FontMetrics fm_bubble_time_font = FontUtils.getFontMetrics(bubbleTimeFont);

        for (EventBubble bubble : this.bubbles) {
            Rectangle textRect = new Rectangle(bubble.getReservedArea());

            textRect.x += EventBubble.PADDING.left;
            textRect.y += EventBubble.PADDING.top;
            textRect.width -= EventBubble.PADDING.left + EventBubble.PADDING.right;
            textRect.height -= EventBubble.PADDING.top + EventBubble.PADDING.bottom;

            int titleWidth = fm_bubble_font.stringWidth(bubble.shouldShowFilmName() ? bubble.getDisplayTitle() : bubble.getTitle());
            // Time and conflict markers are measured only for editable bubbles; when conflicts
            // exist they add 6 pixels of spacing to the time line.
            int timeWidth = bubble.isEditable() ? fm_bubble_time_font.stringWidth(bubble.getTimeText()) : 0;
            int conflictsWidth = bubble.isEditable() ? bubble.computeConflictSpace().width : 0;
            if (bubble.isEditable()) {
                if (conflictsWidth > 0) {
                    timeWidth += 2 + 4 + conflictsWidth;
                }
            }
            int descrWidth = 0;

            int strWidth = Integer.max(titleWidth, Integer.max(timeWidth, descrWidth));

            bubble.setTextBounds(textRect);

            // Text wider than the area spills past it, then is trimmed to stop the right padding
            // short of the nearest colliding bubble; a 50 px area with 80 px of text and a
            // neighbour 60 px further on ends with width 60 minus the right padding.
            if (strWidth > textRect.width) {
                Rectangle tryTextRect = new Rectangle(textRect.x, textRect.y, strWidth, textRect.height);

                EventBubble collisionBubble = findCollidingBubble(tryTextRect, true, bubble);
                while (collisionBubble != null) {
                    tryTextRect.width = collisionBubble.getBounds().x - tryTextRect.x - EventBubble.PADDING.right;
                    collisionBubble = findCollidingBubble(tryTextRect, true, bubble);
                }
                bubble.setTextBounds(tryTextRect);
            } else {
                // Otherwise the area shrinks to the text, so it claims no unused space when other
                // bubbles test it for collisions.
                textRect.width = strWidth;
                bubble.setTextBounds(textRect);
            }
        }

    }

    /**
     * Walks backwards so removing by index does not shift entries not yet visited; a bubble goes
     * when it starts past the right or bottom edge or its reserved area ends before zero.
     */
    public void removeOffscreenBubbles() {
        for (int index = bubbles.size() - 1; index >= 0; index--) {
            EventBubble bub = bubbles.get(index);
            if (bub.getLocation().x > this.getWidth() || bub.getLocation().y > getHeight() || bub.getReservedArea().getMaxX() < 0 || bub.getReservedArea().getMaxY() < 0) {
                bubbles.remove(index);
            }
        }
    }

    /**
     * Maps a point to a row or column index by dividing the cross-axis coordinate by cell size
     * plus gap; with 35 and 4, y = 85 gives slot 2, and negative coordinates clamp to 0.
     */
    public int getSlotAt(Point loc) {
        int pos = getCalTable().isHorizontal() ? loc.y : loc.x;
        int rowOrCol = (int) Math.floor(pos / (double) (getCellSize() + getCellGap()));

        if (rowOrCol < 0) {
            rowOrCol = 0;
        }
        return rowOrCol;
    }

    /**
     * Keeps the time coordinate and moves the other one to the slot's offset, so y = 85 becomes 80
     * in the example above.
     */
    public Point snapToSlot(Point loc) {
        int rowOrCol = getSlotAt(loc);
        int xOrY = getColumnOffset(rowOrCol);

        return getCalTable().isHorizontal() ? new Point(loc.x, xOrY) : new Point(xOrY, loc.y);
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        // All bubbles are drawn at 70% opacity; the composite is reset to fully opaque at the end
        // so later painting with the same Graphics is unaffected.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));

        for (EventBubble bubble : bubbles) {
            // Skips bubbles lying wholly before or after the visible span along the time axis.
            if (calTable.isHorizontal() ? bubble.getLocation().x > this.getWidth() || bubble.getLocation().x + (bubble.getSize().width) < 0 : bubble.getLocation().y > this.getHeight() || bubble.getLocation().y + (bubble.getSize().height) < 0) {
                continue;
            }
            // The resized bubble is skipped here and drawn on top after the loop; the original of
            // a moved, not copied, dragged event is drawn as being removed.
            if (resizedBubble != bubble) {
                boolean showAsRemoving = false;
                if (draggedBubble != null && draggedBubble.getEvent() == bubble.getEvent() && !isCopying()) {
                    showAsRemoving = true;
                }
                calTable.getBubbleRenderer(bubble).drawEventLabel(g2, bubble, true, calTable.getAsyncInformer().matchesEvent(bubble.getEvent()), calTable.containsEvent(bubble.getEvent()), false, false, false, showAsRemoving);
            }
        }

        // Bounds are rebuilt from the edit times rather than the stored layout. The duration is
        // truncated to whole minutes before scaling, so 90 minutes at 1.5 pixels per minute gives
        // 135 pixels; whole-day edits are positioned with dateToPixelInZone.
        if (resizedBubble != null && resizedBubble.resizeMode != ResizeMode.NONE) {
            if (calTable.isHorizontal()) {
                if (resizedBubble.isEntireDayDuringEdit()) {
                    resizedBubble.bounds.x = calTable.dateToPixelInZone(resizedBubble.getStartTime());
                } else {
                    resizedBubble.bounds.x = calTable.dateToPixel(resizedBubble.getStartTime());
                }
                resizedBubble.bounds.width = (int) Math.round((resizedBubble.getEndTime() - resizedBubble.getStartTime()) / 1000 / 60 * getPixelsPerMinute());
            } else {
                if (resizedBubble.isEntireDayDuringEdit()) {
                    resizedBubble.bounds.y = calTable.dateToPixelInZone(resizedBubble.getStartTime());
                } else {
                    resizedBubble.bounds.y = calTable.dateToPixel(resizedBubble.getStartTime());
                }
                resizedBubble.bounds.height = (int) Math.round((resizedBubble.getEndTime() - resizedBubble.getStartTime()) / 1000 / 60 * getPixelsPerMinute());
            }
            resizedBubble.layoutText();
            calTable.getBubbleRenderer(resizedBubble).drawEventLabel(g2, resizedBubble, true, calTable.getAsyncInformer().matchesEvent(resizedBubble.getEvent()), true, true, false, false, false);
        }

        // Placeholder for a drop in progress, positioned the same way from the dropped bubble's
        // own start and end and drawn last so it appears above all others.
        if (droppingBubble != null) {
            if (calTable.isHorizontal()) {
                if (droppingBubble.isEntireDay()) {
                    droppingBubble.bounds.x = calTable.dateToPixelInZone(droppingBubble.getStart());
                } else {
                    droppingBubble.bounds.x = calTable.dateToPixel(droppingBubble.getStart());
                }
                droppingBubble.bounds.width = (int) Math.round((droppingBubble.getEnd() - droppingBubble.getStart()) / 1000 / 60 * getPixelsPerMinute());
            } else {
                if (droppingBubble.isEntireDay()) {
                    droppingBubble.bounds.y = calTable.dateToPixelInZone(droppingBubble.getStart());
                } else {
                    droppingBubble.bounds.y = calTable.dateToPixel(droppingBubble.getStart());
                }
                droppingBubble.bounds.height = (int) Math.round((droppingBubble.getEnd() - droppingBubble.getStart()) / 1000 / 60 * getPixelsPerMinute());
            }
            droppingBubble.layoutText();
            calTable.getBubbleRenderer(droppingBubble).drawEventLabel(g2, droppingBubble, true, calTable.getAsyncInformer().matchesEvent(droppingBubble.getEvent()), true, false, false, true, false);
        }
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
    }

    /**
     * Returns false here, which makes findCollidingBubble consider every bubble; subclasses can
     * override it.
     */
    public boolean isDraggable(EventBubble eventBubble) {
        return false;
    }

    /**
     * Short time style for the default locale, stored in a static field that every panel
     * construction overwrites.
     */
    public void initTimeFormat() {
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    @Override
    public String getToolTipText(MouseEvent me) {
        // Only bubbles found by getBubbleAt, and therefore draggable ones, produce a tooltip;
        // returning null shows none.
        EventBubble bubble = getBubbleAt(me.getPoint());
        if (bubble != null && bubble.getEvent() != null) {
            return bubble.getTooltipHtml(getTimeZone());
        }

        return null;
    }

    /**
     * Builds and shows a popup only for a non-null bubble whose event the table's handler reports
     * as editable; otherwise nothing appears.
     */
    @SuppressWarnings("serial")
	void showContextMenu(Point location, final EventBubble bubble) {
        if (bubble == null)
            return;
        JPopupMenu pm = new ContextMenu();
        if (calTable.getEventChangedHandler().isEventEditable(bubble.getEvent())) {

            // Bearbeiten / Edit
            javax.swing.JMenuItem editItem = new JMenuItem(new AbstractAction(Messages.get("Bearbeiten")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The inspector opens only if the table allows it for this bubble.
                    if (calTable.isInspectorEnabled(bubble)) {
                        calTable.openInspector(bubble);
                    }
                }
            });

            pm.add(editItem);

            // Löschen / Delete
            javax.swing.JMenuItem deleteItem = new JMenuItem(new AbstractAction(Messages.get("Loeschen")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The event is passed as a one-element list to the handler's onEventsChanged.
                    calTable.getEventChangedHandler().onEventsChanged(Arrays.asList(bubble.getEvent()));
                }
            });

            pm.add(deleteItem);
            pm.add(new JSeparator());

            // Kalender
            JMenu moveToCalMenu = new JMenu(Messages.get("Kalender"));
            
            // Only calendars the handler reports as editable are offered as targets; Guava's
            // filter is lazy and is evaluated as the loop iterates.
            Iterable<MfCalendar> calendarsToMove = Iterables.filter(calTable.getPossibleCalendars(), input -> calTable.getEventChangedHandler().isCalendarEditable(input));
            for (final MfCalendar cal : calendarsToMove) {
                JRadioButtonMenuItem mi = new JRadioButtonMenuItem(new AbstractAction(cal.getName(), new CalendarIcon(cal.getColor())) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Moves the event to the chosen calendar, keeping its start, end and
                        // whole-day flag.
                        calTable.getEventChangedHandler().moveEvent(bubble.getEvent(), bubble.getEvent().getStart(), bubble.getEvent().getEnd(), bubble.isEntireDay(), bubble.getEvent().getCalendar(), cal, false);
                    }
                });

                // Reference equality marks the bubble's current calendar as selected.
                if (cal == bubble.getCalendar()) {
                    mi.setSelected(true);
                }
                moveToCalMenu.add(mi);
            }

            // An empty submenu is left out.
            if (moveToCalMenu.getMenuComponentCount() > 0) {
                pm.add(moveToCalMenu);
            }

            pm.show(this, location.x, location.y);
        }
    }

}
