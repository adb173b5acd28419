package com.selrenix.rest.gui.calendar.bubble;

import com.google.common.base.Strings;
import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.calendar.entries.ContactEntry;
import com.selrenix.rest.gui.calendar.ResizeMode;
import com.selrenix.rest.gui.calendar.bubble.paint.BubblePainter2;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.util.ConflictRenderer;
import com.selrenix.rest.util.EventFormatter;
import com.selrenix.tools.DateUtils2;
import com.selrenix.tools.FontUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Instances of this class represent events that show up in the Cal Panel as bubbles.
 * <p>
 * This class is meant to be either a proxy for a MfEvent or an object off its own that shows up only during editing
 * operations.
 */
public class EventBubble implements CalendarEvent {

    /**
     * Insets of the text inside the bubble; layoutText offsets the text bounds by the left and top
     * values.
     */
    public static final Insets PADDING = new Insets(2, 4, 2, 4);
    /**
     * Pixels between the time text and the conflict labels in layoutText.
     */
    public static final int CONFLICT_GAP = 6;

    private int zOrder;

    /**
     * Non-null if the instance represents a MfEvent
     */
    private CalendarEvent event;

    /**
     * Area taken by the bubble in the calpane
     */
    protected Rectangle bounds;

    /**
     * Area reserved for the bubble
     */
    protected Rectangle reservedArea;

    /**
     * Area where the bubble shows the text
     */
    protected Rectangle textBounds;

    /**
     * The following attributes are used only during edits (creations, drags etc.)
     */
    CalendarSource calendar = null;
    /**
     * Edit-only bubbles (event null) take their times, calendar and entire-day flag from these
     * fields; entire-day times are held in MUTC.
     */
    boolean entireDay = false;
    long startTime = 0;
    long endTime = 0;
    boolean startOverridden = false;
    boolean endOverridden = false;
    long startOverride = 0;
    long endOverride = 0;
    private boolean creating = false;
    private boolean dropping = false;
    private boolean resizing = false;

    ResizeMode resizeMode = ResizeMode.NONE;

    /**
     * Set by the constructor; they square off the left or right end in the bubble shapes.
     */
    boolean startsEarlier = false;
    boolean endsLater = false;

    /**
     * Used to convert and format the displayed times.
     */
    TimeZone timeZone;

    private Color color = null;
    private boolean showFilmName = false;

    private boolean showAsConflict = false;

    /**
     * setConflicts copies into this list and getConflicts returns a copy.
     */
    private List<ContactEntry> conflicts = new ArrayList<>();

    /**
     * Constructor for when representing a MF event.
     *
     * @param startsEarlier States whether the event started before the current time range
     * @param endsLater     States whether the event ends after the end of the current time range
     */
    public EventBubble(CalendarEvent event, boolean startsEarlier, boolean endsLater, TimeZone argTimeZone) {
        this.event = event;
        this.startsEarlier = startsEarlier;
        this.endsLater = endsLater;
        timeZone = argTimeZone;
    }

    public void setColor(Color overWriteColor) {
        this.color = overWriteColor;
    }

    public void setShowAsConflict(boolean showAsConflict) {
        this.showAsConflict = showAsConflict;
    }

    public boolean isShowAsConflict() {
        return showAsConflict;
    }
    public Color getColor() {
        return this.color;
    }

    public int getZOrder() {
        return zOrder;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public CalendarEvent getEvent() {
        return event;
    }

    public void setEvent(MfEvent event) {
        this.event = event;
    }

    @Override
    public CalendarSource getCalendar() {
        if (event == null) {
            return null;
        }
        return event.getCalendar();
    }

    /**
     * gets the absolute top left corner position of the event
     */
    public Point getLocation() {
        if (bounds == null) {
            return null;
        }
        return bounds.getLocation();
    }

    /**
     * sets the top left corner of the bubble.
     */
    public void setLocation(Point location) {
        if (bounds == null) {
            bounds = new Rectangle();
        }
        bounds.setLocation(location);
    }

    /**
     * Throws NullPointerException while bounds is unset, unlike the other getters, which return
     * null.
     */
    public Dimension getSize() {
        return bounds.getSize();
    }

    public void setSize(Dimension size) {
        if (bounds == null) {
            bounds = new Rectangle();
        }
        bounds.setSize(size);
    }

    /**
     * Returns a copy, so changing it does not move the bubble.
     */
    public Rectangle getBounds() {
        if (bounds == null) {
            return null;
        }
        return new Rectangle(bounds);
    }

    /**
     * Returns the reserved area for the {@code EventBubble}
     *
     * @return the reservedArea
     */
    public Rectangle getReservedArea() {
        if (reservedArea == null) {
            return null;
        }
        return new Rectangle(reservedArea);
    }

    /**
     * Sets the reserved area for the {@code EventBubble}
     *
     * @param reservedAreaBounds the reservedArea to set
     */
    public void setReservedArea(Rectangle reservedAreaBounds) {
        // Stores the given rectangle itself, so later changes to it by the caller change this
        // bubble; setBounds does the same.
        reservedArea = reservedAreaBounds;
    }

    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    public boolean isFilmNameShown() {
        return showFilmName;
    }

    /**
     * Rounded rectangle with 4-pixel corners; a continuing side gets a square strip 4 pixels wide
     * over its corners, e.g. x 10 to 14 for a bubble at x=10.
     */
    public Shape getBubbleShape() {
        int corner = 4;
        int triangleSize = 0;
        Shape rr = new RoundRectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height, corner, corner);
        Area shape = new Area(rr);
        if (startsEarlier) {
            Polygon poly = new Polygon();
            poly.addPoint(bounds.x, bounds.y);
            poly.addPoint(bounds.x + corner, bounds.y);
            poly.addPoint(bounds.x + corner, bounds.y + bounds.height);
            poly.addPoint(bounds.x, bounds.y + bounds.height);
            shape.add(new Area(poly));
        }
        if (endsLater) {
            Polygon poly = new Polygon();
            poly.addPoint(bounds.x + bounds.width - corner, bounds.y);
            poly.addPoint(bounds.x + bounds.width, bounds.y);
            poly.addPoint(bounds.x + bounds.width, bounds.y + bounds.height);
            poly.addPoint(bounds.x + bounds.width - corner, bounds.y + bounds.height);
            shape.add(new Area(poly));
        }
        return shape;
    }

    private Shape getScaledBubbleShape() {
        // Corner size follows the height: a 20-pixel-high bubble gets 5-pixel corners and end
        // strips.
        int corner = bounds.height / 4;
        int triangleSize = 0;
        Shape rr = new RoundRectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height, corner, corner);
        Area shape = new Area(rr);
        if (startsEarlier) {
            Polygon poly = new Polygon();
            poly.addPoint(bounds.x, bounds.y);
            poly.addPoint(bounds.x + corner, bounds.y);
            poly.addPoint(bounds.x + corner, bounds.y + bounds.height);
            poly.addPoint(bounds.x, bounds.y + bounds.height);
            shape.add(new Area(poly));
        }
        if (endsLater) {
            Polygon poly = new Polygon();
            poly.addPoint(bounds.x + bounds.width - corner, bounds.y);
            poly.addPoint(bounds.x + bounds.width, bounds.y);
            poly.addPoint(bounds.x + bounds.width, bounds.y + bounds.height);
            poly.addPoint(bounds.x + bounds.width - corner, bounds.y + bounds.height);
            shape.add(new Area(poly));
        }
        return shape;
    }

    public String getTimeText() {
        // No time text when isEntireDay() is true or the edit is entire-day.
        if (isEntireDay() || isEntireDayDuringEdit()) {
            return "";
        }
        long startTimeToDisplay = 0;
        // While resizing, the edited startTime is shown so the text follows the drag.
        if (isResizing()) {
            startTimeToDisplay = startTime;
        } else {
            startTimeToDisplay = getStart();
        }
        // Short time style of the default locale, in the bubble's time zone.
        DateFormat shortTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        shortTimeFormat.setTimeZone(timeZone);
        return shortTimeFormat.format(startTimeToDisplay);
    }

    @Override
    public long getStart() {
        // Edit-only bubbles answer from their edit fields here and in getEnd.
        if (event == null) {
            return startTime;
        }
        return event.getStart();
    }

    @Override
    public long getEnd() {
        if (event == null) {
            return endTime;
        }
        return event.getEnd();
    }

    /**
     * Returns the date and time at which this entry ends in the given time zone
     *
     * @param tz the time zone for which the end time is going to be returned
     */
    @Override
    public long getEndIn(TimeZone tz) {
        if (event == null) {
            // Entire-day edit times are in MUTC and are converted into tz; timed ones are returned
            // as they are.
            if (entireDay) {
                return DateUtils2.convertTime(endTime, DateUtils2.MUTC, tz);
            }
            return endTime;
        }
        return event.getEndIn(tz);
    }

    @Override
    public long getStartIn(TimeZone tz) {
        if (event == null) {
            if (entireDay) {
                return DateUtils2.convertTime(startTime, DateUtils2.MUTC, tz);
            }
            return startTime;
        }
        return event.getStartIn(tz);
    }

    @Override
    public boolean isEntireDay() {
        if (event == null) {
            return false;
        }
        return event.isEntireDay();
    }

    @Override
    public String getTitle() {
        if (event == null) {
            return "";
        }
        return event.getTitle();
    }

    @Override
    public String getDisplayTitle() {
        if (event == null) {
            return "";
        }
        return event.getDisplayTitle();
    }

    @Override
    public String getDescription() {
        if (event == null) {
            return "";
        }
        return event.getDescription();
    }

    @Override
    public boolean isOpaque() {
        if (event == null) {
            return false;
        }
        return event.isOpaque();
    }

    @Override
    public Set<Contact> getAttendees() {
        if (event == null) {
            // Callers get an empty set rather than null for edit-only bubbles.
            return new HashSet<>(0);
        }
        return event.getAttendees();
    }

    /**
     * Returns the space needed to show the conflicts
     */
    public Dimension computeConflictSpace() {
        // Widths add up and the height is the tallest label: labels of 30x12 and 40x14 give 70x14;
        // no conflicts give 0x0.
        Dimension spaceForConflicts = new Dimension(0, 0);
        for (ContactEntry conflict : getConflicts()) {
            Dimension conflictDimension = BubblePainter2.measureText(conflict.getLabel(), BubblePanel.bubbleTimeFont, true);
            spaceForConflicts.width += (conflictDimension.width);
            spaceForConflicts.height = Integer.max(spaceForConflicts.height, conflictDimension.height);
        }
        return spaceForConflicts;
    }

    /**
     * This method is responsible to layout the text of the bubble. The width of the text bounds is the larger of the
     * space occupied by the title and the space occupied by the time plus the conflicts.
     */
    public void layoutText() {
        int titleWidth = 0;
        int timeWidth = 0;
        // We compute the maximum size between time and title
        String str = shouldShowFilmName() ? getDisplayTitle() : getTitle();
        if (str != null) {
            titleWidth = FontUtils.getMetrics(BubblePanel.bubbleTitleFont).stringWidth(str);
        }
        String timeStr = getTimeText();
        // Time width counts only for editable bubbles, which excludes edit-only ones.
        if (timeStr != null && isEditable()) {
            timeWidth = FontUtils.getMetrics(BubblePanel.bubbleTimeFont).stringWidth(timeStr);
        }
        // We compute additional space for the conflicts
        Dimension spaceForConflicts = computeConflictSpace();
        if (spaceForConflicts.width > 0) {
            // Example: time 40 wide plus conflicts 30 wide gives 40 + 6 + 30 = 76, so an 80-wide
            // title still sets the width.
            timeWidth += (CONFLICT_GAP + spaceForConflicts.width);
        }
        // we take the largest of timeWidth and titleWidth
        int biggerWidth = titleWidth > timeWidth ? titleWidth : timeWidth;
        // Requires bounds to be set; the text box spans the full bubble height from the top-left
        // padding.
        textBounds = new Rectangle(bounds.x + PADDING.left, bounds.y + PADDING.top, biggerWidth, bounds.height);
    }

    public void setTextBounds(Rectangle textBounds) {
        if (textBounds == null) {
            this.textBounds = null;
        } else {
            // Better set a copy
            this.textBounds = new Rectangle(textBounds);
        }
    }

    public Rectangle getTextBounds() {
        if (textBounds == null) {
            return null;
        }
        return new Rectangle(textBounds);
    }

    @Override
    public String getLabel() {
        // Needs a wrapped event; an edit-only bubble throws NullPointerException here.
        return event.getLabel();
    }

    public ResizeMode getResizeMode() {
        return resizeMode;
    }

    public void setResizeMode(ResizeMode resizingMode) {
        this.resizeMode = resizingMode;
    }

    public String getEmptyText() {
        return "";
    }

    @Override
    public boolean isDraggable() {
        // Edit-only bubbles can be dragged but are not editable.
        if (event == null) {
            return true;
        }
        return event.isDraggable();
    }

    @Override
    public boolean isEditable() {
        if (event == null) {
            return false;
        }
        return event.isEditable();
    }

    @Override
    public Color getBackground() {
        if (event == null) {
            // An edit-only bubble needs setCalendarDuringEdit called first.
            return calendar.getColor();
        }
        return event.getBackground();
    }

    @Override
    public Color getForeground() {
        if (event == null) {
            return null;
        }
        return event.getForeground();
    }

    public boolean isStartsEarlier() {
        return startsEarlier;
    }

    public boolean isEndsLater() {
        return endsLater;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public CalendarSource getCalendarDuringEdit() {
        return calendar;
    }

    public boolean isEntireDayDuringEdit() {
        return entireDay;
    }

    /**
     * Returns the start time to display: the override if one is set, the event's start in the bubble's time zone
     * outside of edits, and the start time set during the edit otherwise.
     */
    public long getDisplayStartTime() {
        // An override set through setStartOverride wins in every state; nothing in this class
        // clears it.
        if (startOverridden) {
            return startOverride;
        }
        // Outside creating, resizing and dropping, the time comes from getStartIn, which uses the
        // wrapped event when there is one.
        if (!creating && !resizing && !dropping) {
            return getStartIn(timeZone);
        } else {
            if (isEntireDayDuringEdit()) {
                return DateUtils2.convertTime(startTime, DateUtils2.MUTC, timeZone);
            }
            return startTime;
        }
    }

    /**
     * Returns the end time to display: the override if one is set, the event's end in the bubble's time zone outside
     * of edits, and the end time set during the edit otherwise.
     */
    public long getDisplayEndTime() {
        if (endOverridden) {
            return endOverride;
        }
        if (!creating && !resizing && !dropping) {
            return getEndIn(timeZone);
        } else {
            if (isEntireDayDuringEdit()) {
                return DateUtils2.convertTime(endTime, DateUtils2.MUTC, timeZone);
            }
            return endTime;
        }
    }

    public boolean isCreating() {
        return creating;
    }

    public void setEntireDayDuringEdit(boolean entireDayDuringEdit) {
        entireDay = entireDayDuringEdit;
    }

    public void setEndTimeDuringEdit(long endTimeDuringEdit) {
        // Zero skips the check; otherwise, when isEntireDay() is true, a time that is not MUTC
        // throws IllegalArgumentException and endTime is left unchanged.
        if (endTimeDuringEdit != 0) {
            if (isEntireDay()) {
                Calendar mutcCalendar = DateUtils2.toCalendar(endTimeDuringEdit, DateUtils2.MUTC);
                if (!DateUtils2.isMutc(mutcCalendar)) {
                    throw new IllegalArgumentException("Time to set must be MUTC");
                }
            }
        }
        endTime = endTimeDuringEdit;
    }

    public void setStartTimeDuringEdit(long startTimeDuringEdit) {
        // Same rule as setEndTimeDuringEdit.
        if (startTimeDuringEdit != 0) {
            if (isEntireDay()) {
                Calendar mutcCalendar = DateUtils2.toCalendar(startTimeDuringEdit, DateUtils2.MUTC);
                if (!DateUtils2.isMutc(mutcCalendar)) {
                    throw new IllegalArgumentException("Time to set must be MUTC");
                }
            }
        }
        startTime = startTimeDuringEdit;
    }

    /**
     * Enforces the minimum spaces to be reserved per bubble
     */
    public long enforceMinDuration(long minTimeForReservedArea) {
        // Returns an end time, not a duration: start 9:00, end 9:05 and a 15-minute minimum give
        // 9:15.
        long end = getDisplayEndTime();
        long start = getDisplayStartTime();
        if (end - start < minTimeForReservedArea) {
            return start + minTimeForReservedArea;
        } else {
            return end;
        }
    }

    public boolean isDropping() {
        return dropping;
    }

    public void setCreating(boolean creating) {
        this.creating = creating;
    }

    public void setDropping(boolean dropping) {
        this.dropping = dropping;
    }

    public boolean isResizing() {
        return resizing;
    }

    public void setResizing(boolean resizing) {
        this.resizing = resizing;
    }

    public void setStartOverride(long time) {
        startOverride = time;
        startOverridden = true;
    }

    public void setEndOverride(long time) {
        endOverride = time;
        endOverridden = true;
    }

    public void setCalendarDuringEdit(CalendarSource calendarDuringEdit) {
        calendar = calendarDuringEdit;
    }

    public void setShowFilmName(boolean showFilmObjectName) {
        showFilmName = showFilmObjectName;
    }

    public boolean shouldShowFilmName() {
        return showFilmName;
    }

    public void setConflicts(List<ContactEntry> conflicts) {
        // Copies the entries, so later changes to the caller's list do not reach the bubble; a
        // null list throws after the old entries are cleared.
        this.conflicts.clear();
        this.conflicts.addAll(conflicts);
    }

    public List<ContactEntry> getConflicts() {
        return new ArrayList<>(conflicts);
    }

    /**
     * Returns an html formatted {@code String} representing the event
     */
    public String getTooltipHtml(TimeZone tz) {
        // Returns null for edit-only bubbles and when the formatted event is blank.
        if (getEvent() == null) {
            return null;
        }
        String eventStr = EventFormatter.toHtml(getEvent(), true, tz);
        if (Strings.isNullOrEmpty(eventStr.trim())) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<html>");
        sb.append(eventStr);
        // Conflicts follow the event text after two line breaks.
        if (!conflicts.isEmpty()) {
            sb.append("<br/><br/>");
            sb.append(ConflictRenderer.renderConflicts(conflicts, tz));
        }
        sb.append("</html>");
        return sb.toString();
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}
