/*
 * Wraps a calendar event (or none) as a drawable, editable cell for the mouse-driven calendar
 * view. Its event getters pass through to the wrapped event when there is one, and otherwise fall
 * back to the cell's own fields such as startTime, endTime and syncError. UI flags (selected,
 * hovered, dragged, highlighted) decide whether the effective start and end come from the event or
 * from the in-progress times being edited. Bounds must be set through setBounds, setLocation or
 * setSize before createShape or updateBounds are called, since both read bounds fields directly.
 */
package com.selrenix.rest.gui.calendar.mouse;

import com.google.common.base.Strings;
import com.selrenix.rest.calendar.entries.ContactEntry;
import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.util.EventFormatter;
import com.selrenix.rest.util.ConflictRenderer;
import com.selrenix.rest.gui.calendar.Anchor;
import com.selrenix.rest.gui.calendar.bubble.BubblePanel;
import com.selrenix.rest.gui.calendar.bubble.EventBubble;
import com.selrenix.rest.gui.calendar.bubble.paint.BubblePainter2;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.TimeUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class CalendarEventCell extends EventBubble implements CalendarEvent {
	/**
	 * Offset of the label from the cell's top-left corner; updateBounds uses only the top and left
	 * values.
	 */
	public static final Insets PADDING = new Insets(2, 4, 2, 4);
	/**
	 * Horizontal gap in pixels that updateBounds adds between the time text and the contact items.
	 */
	public static final int TEXT_GAP = 6;

	private int index;

	private CalendarEvent event;

	protected Rectangle labelBounds;
	protected Rectangle bounds;
	protected Rectangle clipBounds;

	/**
	 * Calendar source whose color getBackground returns when the cell has no event.
	 */
	CalendarSource syncError = null;

	/**
	 * When true, times without an event and effective times during editing go through
	 * TimeUtils.toEntireDay, and getTimeString returns an empty string.
	 */
	boolean roundToDay = false;
	// Set once a new cell's times were rounded, so they are not rounded twice.
	boolean adjusted = false;
	// Start/end used when there is no event, and while the cell is being modified.
	long startTime = 0, endTime = 0;

	// When set, these are returned as the effective start/end.
	boolean hasSavedStart = false, hasSavedEnd = false;
	long savedStart = 0, savedEnd = 0;

	private boolean selected = false;
	private boolean dragged = false;
	private boolean hovered = false;

	Anchor anchor = Anchor.NONE;

	/**
	 * A true flag squares off the rounded corners on that side in createShape and
	 * createCompactShape.
	 */
	boolean leftEdge = false, rightEdge = false;
	TimeZone zone;

	private Color color = null;

	private boolean highlighted = false;
	private boolean active = false;

	/**
	 * Contact entries shown next to the time and listed in the tooltip; getItems and setItems copy
	 * the contents, so callers never hold this list.
	 */
	private List<ContactEntry> items;


	/**
	 * evt may be null, in which case the getters fall back to the cell's own startTime, endTime
	 * and syncError.
	 */
	public CalendarEventCell(CalendarEvent evt, boolean leftEdge, boolean rightEdge,
			TimeZone zone) {
		super(evt, leftEdge, rightEdge, zone);
		this.items = new ArrayList<>();
		this.event = evt;
		this.leftEdge = leftEdge;
		this.rightEdge = rightEdge;
		this.zone = zone;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setActive(boolean a) {
		this.active = a;
	}

	public boolean isActive() {
		return this.active;
	}

	public Color getColor() {
		return this.color;
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public CalendarEvent getEvent() {
		return this.event;
	}

	/**
	 * Accepts only an MfEvent, although the field holds any CalendarEvent.
	 */
	public void setEvent(MfEvent event) {
		this.event = event;
	}

	@Override
	public CalendarSource getCalendar() {
		if (event == null) return null;
		return event.getCalendar();
	}

	public Point getLocation() {
		if (bounds == null) return null;
		return bounds.getLocation();
	}

	public void setLocation(Point location) {
		if (bounds == null) bounds = new Rectangle();
		bounds.setLocation(location);
	}

	public Dimension getSize() {
		// Requires bounds to be set; there is no null check here, unlike getLocation.
		return bounds.getSize();
	}

	public void setSize(Dimension size) {
		if (bounds == null) bounds = new Rectangle();
		bounds.setSize(size);
	}

	public Rectangle getBounds() {
		if (bounds == null) return null;
		// Returns a copy, so moving the result does not move the cell; setBounds, by contrast,
		// keeps the caller's rectangle itself.
		return new Rectangle(bounds);
	}

	public Rectangle getClipBounds() {
		if (clipBounds == null) return null;
		return new Rectangle(clipBounds);
	}

	public void setClipBounds(Rectangle clipBounds) {
		this.clipBounds =  clipBounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * Builds a rounded rectangle with a corner radius of 4, then adds a 4-pixel-wide strip on each
	 * flagged edge to make those corners square. For bounds (10, 20, 100, 16) with leftEdge set,
	 * the strip covers x 10 to 14 over the full height.
	 */
	public Shape createShape() {
		final int r = 4;
		RoundRectangle2D.Double coloredArea =
				new RoundRectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height, r, r);
		Area coloredAreaShape = new Area(coloredArea);

		if (leftEdge) {
			Polygon p = new Polygon();
			p.addPoint(bounds.x, bounds.y);
			p.addPoint(bounds.x + r, bounds.y);
			p.addPoint(bounds.x + r, bounds.y + bounds.height);
			p.addPoint(bounds.x, bounds.y + bounds.height);
			coloredAreaShape.add(new Area(p));
		}

		if (rightEdge) {
			Polygon p = new Polygon();
			p.addPoint(bounds.x + bounds.width - r, bounds.y);
			p.addPoint(bounds.x + bounds.width, bounds.y);
			p.addPoint(bounds.x + bounds.width, bounds.y + bounds.height);
			p.addPoint(bounds.x + bounds.width - r, bounds.y + bounds.height);
			coloredAreaShape.add(new Area(p));
		}

		return coloredAreaShape;
	 }

	private Shape createCompactShape() {
		// The radius grows with the height through integer division: a height of 16 gives 4, a
		// height of 40 gives 10, and any height below 4 gives 0, which is a plain rectangle.
		final int r = bounds.height / 4;

		RoundRectangle2D.Double coloredArea =
			new RoundRectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height, r, r);
		Area coloredAreaShape = new Area(coloredArea);

		if (leftEdge) {
			Polygon p = new Polygon();
			p.addPoint(bounds.x, bounds.y);
			p.addPoint(bounds.x + r, bounds.y);
			p.addPoint(bounds.x + r, bounds.y + bounds.height);
			p.addPoint(bounds.x, bounds.y + bounds.height);
			coloredAreaShape.add(new Area(p));
		}

		if (rightEdge) {
			Polygon p = new Polygon();
			p.addPoint(bounds.x + bounds.width - r, bounds.y);
			p.addPoint(bounds.x + bounds.width, bounds.y);
			p.addPoint(bounds.x + bounds.width, bounds.y + bounds.height);
			p.addPoint(bounds.x + bounds.width - r, bounds.y + bounds.height);
			coloredAreaShape.add(new Area(p));
		}

		return coloredAreaShape;
	}


	
	public String getTimeString() {
		// All-day and day-rounded cells show no time.
		if (isEntireDay() || isRoundToDay()) return "";
		long start = 0;
		
		// While hovered, the in-progress startTime is shown instead of the event's start, so the
		// label follows the edit; it is formatted as a short time in the cell's zone.
		if (isHovered()) {
			start = startTime;
		} else {
			start = getStart();
		}
		DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		timeFormat.setTimeZone(zone);
		return timeFormat.format(start);
	}
	
	@Override
	public long getStart() {
		if (event == null) return startTime;
		return event.getStart();
	}

	@Override
	public long getEnd() {
		if (event == null) return endTime;
		return event.getEnd();
	}

	@Override
	public long getEndIn(TimeZone zone) {
		if (event == null) {
			if (roundToDay) {
				// Without an event, a day-rounded end is converted from TimeUtils.MUTC into a
				// whole-day value for the requested zone.
				return TimeUtils.toEntireDay(endTime, TimeUtils.MUTC, zone);
			} else {
				return endTime;
			}
		}
		return event.getEndIn(zone);
	}

	@Override
	public long getStartIn(TimeZone zone) {
		if (event == null) {
			if (roundToDay) {
				return TimeUtils.toEntireDay(startTime, TimeUtils.MUTC, zone);
			} else {
				return startTime;
			}
		}
		return event.getStartIn(zone);
	}

	@Override
	public boolean isEntireDay() {
		if (event == null) return false;
		return event.isEntireDay();
	}

	@Override
	public String getTitle() {
		if (event == null) return "";
		return event.getTitle();
	}
	
	@Override
	public String getDisplayTitle() {
		if (event == null) return "";
		return event.getDisplayTitle();
	}
	
	@Override
	public String getDescription() {
		if (event == null) return "";
		return event.getDescription();
	}

	@Override
	public boolean isOpaque() {
		if (event == null) return false;
		return event.isOpaque();
	}

	@Override
	public Set<Contact> getAttendees() {
		// With no event, a new empty set is returned rather than null.
		if (event == null) return new HashSet<>(0);
		return event.getAttendees();
	}

	/**
	 * Widths of the item labels, measured in the time font, add up, while the height is the
	 * tallest label. Labels of 30x12 and 40x14 give 70x14, with no gap between them.
	 */
	public Dimension getItemsSize() {
		Dimension size = new Dimension(0, 0);
		for (ContactEntry item : getItems()) {
			Dimension itemSize = BubblePainter2.measureText(item.getLabel(), BubblePanel.bubbleTimeFont, true);
			size.width += itemSize.width;
			size.height = Integer.max(size.height, itemSize.height);
		}
		return size;
	}

/**
 * Label width is the larger of the title width and the time row. For a title of 80, a time of 35
 * and items of 50, the time row is 35+6+50=91, so the width is 91. The label height is the full
 * bounds height, not reduced by padding.
 */
public void updateBounds() {
	int titleWidth = 0;
	int timeWidth = 0;
	
	String title;
	
	// Highlighted cells measure the display title, so the label width matches the text shown in
	// that state.
	if (isHighlightedState()) {
		title = getDisplayTitle();
	} else {
		title = getTitle();
	}
	
	if (title != null) {
		FontMetrics titleFontMetrics = GridBagHelper2.getFontMetrics(BubblePanel.bubbleTitleFont);
		titleWidth = titleFontMetrics.stringWidth(title);
	}

	String time = getTimeString();
	// The time width counts only for editable events; items still add to the row even when the
	// time is not counted.
	if ((time != null) && isEditable()) {
		FontMetrics timeFontMetrics = GridBagHelper2.getFontMetrics(BubblePanel.bubbleTimeFont);
		timeWidth = timeFontMetrics.stringWidth(time);
	}
	
	Dimension itemsSize = getItemsSize();
	if (itemsSize.width > 0) {
		timeWidth += TEXT_GAP + itemsSize.width;
	}
	
	int width;
	if (titleWidth > timeWidth) {
		width = titleWidth;
	} else {
		width = timeWidth;
	}

	labelBounds = new Rectangle(bounds.x + PADDING.left,
			bounds.y + PADDING.top, width,
			bounds.height);
	}

	public void setLabelBounds(Rectangle lb) {
		// Stores a copy, so later changes to the caller's rectangle do not affect the cell.
		if (lb == null) {
			labelBounds = null;
		} else {
			this.labelBounds =  new Rectangle(lb);
		}
	}

	public Rectangle getLabelBounds() {
		if (labelBounds == null) return null;
		return new Rectangle(labelBounds);
	}

	@Override
	public String getLabel() {
		// Requires an event; unlike the other getters, there is no fallback for a null event.
		return event.getLabel();
	}

	public Anchor getAnchor() {
		return anchor;
	}

	public void setAnchor(Anchor anchor) {
		this.anchor = anchor;
	}

	public String getExtraText() {
		// Always empty here.
		return "";
	}

	@Override
	public boolean isDraggable() {
		// An event-less cell is draggable but not editable.
		if (event == null) return true;
		return event.isDraggable();
	}

	@Override
	public boolean isEditable() {
		if (event == null) return false;
		return event.isEditable();
	}

	@Override
	public Color getBackground() {
		if (event == null) return syncError.getColor();
		return event.getBackground();
	}
	
	@Override
	public Color getForeground() {
		if (event == null) return null;
		return event.getForeground();
	}

	public boolean isLeftEdge() {
		return leftEdge;
	}

	public boolean isRightEdge() {
		return rightEdge;
	}

	public CalendarSource getSyncError() {
		return syncError;
	}

	public boolean isRoundToDay() {
		return roundToDay;
	}

	public void setRoundToDay(boolean roundToDay) {
		this.roundToDay = roundToDay;
	}

	public boolean isHovered() {
		return hovered;
	}

	public void setSyncError(CalendarSource syncError) {
		this.syncError = syncError;
	}

	public void setSavedEnd(long end) {
		this.savedEnd = end;
		hasSavedEnd = true;
	}

	public void setDragged(boolean dragged) {
		this.dragged = dragged;
	}

	public boolean isDragged() {
		return dragged;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void setHovered(boolean hovered) {
		this.hovered = hovered;
	}

	public void setSavedStart(long start) {
		this.savedStart = start;
		hasSavedStart = true;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public void setStartTime(long startTime) {
		// For all-day events, a non-zero time must pass TimeUtils.isMutc after conversion, or an
		// IllegalArgumentException is thrown; 0 is always accepted.
		if (startTime != 0 && isEntireDay()
				&& !TimeUtils.isMutc(TimeUtils.toMutc(startTime, TimeUtils.MUTC))) {
			throw new IllegalArgumentException("Time to set must be MUTC");
		}
		this.startTime = startTime;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	public void setEndTime(long endTime) {
		if (endTime != 0  && isEntireDay()
				&& !TimeUtils.isMutc(TimeUtils.toMutc(endTime, TimeUtils.MUTC))) {
			throw new IllegalArgumentException("Time to set must be MUTC");
		}
		this.endTime = endTime;
	}
	
	/**
	 * The order of checks matters: a saved start wins outright; an idle cell reports the event's
	 * start (or its own) in the cell's zone; only while it is selected, hovered or dragged does
	 * the raw startTime apply, rounded to the day if roundToDay is set.
	 */
	public long getEffectiveStart() {
		if (hasSavedStart) return savedStart;
		
		if ((!selected) && (!hovered) && (!dragged)) {
			// If not being modified in any way
			return getStartIn(zone);
		}

		if (isRoundToDay()) {
			return TimeUtils.toEntireDay(startTime, TimeUtils.MUTC, zone);
		} else {
			return startTime;
		}
	}
	
	/**
	 * Mirrors getEffectiveStart for the end: a saved end, then the idle value, then endTime
	 * rounded when roundToDay is set.
	 */
	public long getEffectiveEnd() {
		if (hasSavedEnd) return savedEnd;
		
		if ((!selected) && (!hovered) && (!dragged)) {
			// If not being modified in any way
			return getEndIn(zone);
		}
		
		if (isRoundToDay()) {
			return TimeUtils.toEntireDay(endTime, TimeUtils.MUTC, zone);
		} else {
			return endTime;
		}
	}
	
	/**
	 * Stretches short or reversed spans to the minimum length. With an effective start of 1000, an
	 * end of 1500 and a minimum of 1800, the result is 2800.
	 */
	public long getEndWithMinLength(long minMillis) {
		long end = getEffectiveEnd();
		long start = getEffectiveStart();

		if ((end - start) < minMillis) {
			end = start + minMillis;
		}
		
		return end;
	}
	
	public boolean isSelectedState() {
		return selected;
	}

	public void setSelectedState(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isHighlightedState() {
		return highlighted;
	}
	
	public List<ContactEntry> getItems() {
		return new ArrayList<>(items);
	}

	public void setItems(List<ContactEntry> items) {
		// The list's contents are copied in, replacing the previous entries; the caller's list
		// itself is not kept.
		this.items.clear();
		this.items.addAll(items);
	}

	/**
	 * Returns null when there is no event or the formatted event is blank. Otherwise it wraps the
	 * event HTML in html tags, and when items exist it adds their conflict rendering after two
	 * line breaks. The zone parameter, not the field, is used.
	 */
	public String getTooltip(TimeZone zone) {
		if (getEvent() == null) return null;
		String eventTooltip = EventFormatter.toHtml(getEvent(), true, zone);
		if (Strings.isNullOrEmpty(eventTooltip.trim())) return null;
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append(eventTooltip);
		if (!items.isEmpty()) {
			sb.append("<br/>");
			sb.append("<br/>");
			sb.append(ConflictRenderer.renderConflicts(items, zone));
		}
		sb.append("</html>");
		return sb.toString();
	}
	
	public TimeZone getZone() {
		return zone;
	}
}
