/*
 * Lays out and paints calendar event cells along a time axis that runs horizontally or vertically,
 * depending on the panel. relayout drives the work: layoutCellsInTime builds new cells from the
 * holder's calendar sources, and updateCells stacks them into rows (or fixed positions) and sets
 * their bounds. After that, layoutTextBounds sizes each label area against its neighbours and
 * removeOutside drops cells that lie off the component. A change listener on the panel reruns this
 * pipeline on every panel change, and the mouse, drag-gesture and drop handlers share the hovered,
 * selected, pressed and dragged cell fields. paintComponent draws the cell list
 * semi-transparently, then draws the dragged and pressed cells on top with bounds recomputed from
 * their current times.
 */
package com.selrenix.rest.gui.calendar.mouse;

import com.google.common.collect.Iterables;
import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.event.EventTag;
import com.selrenix.rest.gui.calendar.Anchor;
import com.selrenix.rest.gui.calendar.CalendarPanel;
import com.selrenix.rest.gui.calendar.EventLayoutUtils;
import com.selrenix.rest.gui.dnd.DragImageListener;
import com.selrenix.rest.gui.dnd.DropHandler;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.calendar.EventHolder;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.swing.icons.ColorIcon;
import com.selrenix.tools.swing.menu.StyledPopupMenu;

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

public class CalendarView extends JComponent {
   
   public static final Dimension DEFAULT_SIZE = new Dimension(80, 40);
   
   public static final Font defaultFont = new JLabel().getFont().deriveFont(Font.PLAIN, 11.0f);
   /**
    * Not final because the static initializer replaces it with a semi-condensed variant, as it
    * does for the three fonts below; defaultFont keeps its normal width.
    */
   public static Font boldFont = new JLabel().getFont().deriveFont(Font.BOLD, 11.0f);
   public static Font smallFont = new JLabel().getFont().deriveFont(Font.PLAIN, 9.0f);
   public static Font titleFont = new JLabel().getFont().deriveFont(Font.PLAIN, 11.0f);
   public static Font timeFont = new JLabel().getFont().deriveFont(Font.PLAIN, 9.0f);
   public static final int HOUR_HEIGHT = 600;
   public static final int SLOT_MINUTES = 60;
   public static final int GAP = 3;
   public static final int HEADER_HEIGHT = 15;
   /**
    * Upper bound for eventHeight in layoutCells, and its value until the first layout runs.
    */
   public static final int MAX_ROW_HEIGHT = 35;
   public static final int PADDING = 4;
   /**
    * The panel supplies time zone, pixel conversions, orientation, renderers and the event editor,
    * and every layout step reads it.
    */
   public CalendarPanel panel;
   public CalendarMouseHandler mouseListener;
   /**
    * Source of the calendars and events shown; when it reports isVisible, rows come from its event
    * order instead of overlap stacking.
    */
   protected EventHolder calendars;
   /**
    * Rebuilt on every relayout and kept in sort order; list order is paint order, and the hit
    * tests scan it backwards so later (topmost) cells win.
    */
   protected List<CalendarEventCell> cells;
   protected CalendarEventCell hovered;
   protected CalendarEventCell selected;
   protected boolean dragging;
   /**
    * Painted last with bounds taken from its own start and end, so it appears above the dragged
    * cell.
    */
   protected CalendarEventCell pressed;
   /**
    * While set, layoutCellsInTime reuses this instance for its event, so drag state survives a
    * relayout; paintComponent skips it in the main loop and draws it on top.
    */
   protected CalendarEventCell dragged;
   protected CalendarEventCell resizing;
   protected ResizeCursorHandler resizeCursor;
   /**
    * Kept so removeListeners can unregister the same instance that installListeners added.
    */
   protected ChangeListener changeListener;
   
   /**
    * Thickness of one row across the time axis, recomputed by layoutCells; margin is the gap
    * between rows and is reset to 4 on each layout.
    */
   protected int eventHeight;
   protected int margin;
   
   static {
      // The semi-condensed width narrows text so more of a title fits inside a short cell.
      Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
      map.put(TextAttribute.WIDTH, TextAttribute.WIDTH_SEMI_CONDENSED);
      boldFont = boldFont.deriveFont(map);
      smallFont = smallFont.deriveFont(map);
      titleFont = titleFont.deriveFont(map);
      timeFont = timeFont.deriveFont(map);
   }

   /**
    * Order matters: the mouse and cursor handlers must exist before installListeners registers
    * them, the panel must be assigned before its change listener is added, and the initialize hook
    * runs last so subclasses see a fully wired view.
    */
   public CalendarView(
      final CalendarPanel panel,
      final EventHolder calendars
   ) {
      this.eventHeight = CalendarView.MAX_ROW_HEIGHT;
      this.margin = 4;
      this.cells = new ArrayList<CalendarEventCell>();
      this.dragging = false;
      this.mouseListener = new CalendarMouseHandler(this);
      this.resizeCursor = new ResizeCursorHandler(this);
      this.panel = panel;
      this.calendars = calendars;
      this.configure();
      this.installListeners();
      this.installDragAndDrop();
      this.initialize();
   }

   private void configure() {
      // Non-opaque so whatever the panel paints behind shows through; the cells themselves are
      // drawn at 0.7 alpha.
      this.setOpaque(false);
      // Setting any tooltip text registers the component with Swing's ToolTipManager; the text
      // actually shown comes from getToolTipText(MouseEvent).
      this.setToolTipText("asldfjk");
   }

   /**
    * Drag gestures are recognised for copy or move and handed to DragImageListener; constructing
    * the DropTarget attaches DropHandler to this component as its drop target.
    */
   private void installDragAndDrop() {
      final DragImageListener dragHandler = new DragImageListener(this);
      DragSource.getDefaultDragSource()
         .createDefaultDragGestureRecognizer(
            this,
            DnDConstants.ACTION_COPY_OR_MOVE,
            dragHandler
         );
      final DropHandler dropTarget = new DropHandler(this);
      new DropTarget(this, dropTarget);
   }

   private void installListeners() {
      this.addMouseListener(this.mouseListener);
      this.addMouseMotionListener(this.mouseListener);
      // On each panel change the cells are rebuilt and repainted, then the cursor is refreshed for
      // the last press point: a plain cursor update when nothing is dragged, a resize-state update
      // during a drag.
      this.changeListener = new ChangeListener() {
         @Override
         public void stateChanged(final ChangeEvent e) {
            CalendarView.this.relayout();
            CalendarView.this.repaint();
            if (CalendarView.this.dragged == null) {
               CalendarView.this.resizeCursor.updateCursor(CalendarView.this.mouseListener.pressPoint);
            }
            else {
               CalendarView.this.resizeCursor.updateResizeState(CalendarView.this.mouseListener.pressPoint);
            }
         }
      };
      this.panel.addChangeListener(this.changeListener);
   }

   /**
    * Call this when the view is discarded; otherwise the panel keeps notifying, and referencing,
    * this view.
    */
   public void removeListeners() {
      this.panel.removeChangeListener(this.changeListener);
   }

   public EventHolder getCalendars() {
      return this.calendars;
   }

   /**
    * Returns the first source in the holder that is both part of the panel's event layout and
    * editable, or null when no source qualifies.
    */
   public CalendarSource getEventSource(final Point point) {
      for (final CalendarSource calendar : this.calendars.getEvents()) {
         if (this.getPanel().getEventLayout().hasEvent(calendar) && this.getPanel().getEventEditor().isCalendarEditable(calendar)) {
            return calendar;
         }
      }
      return null;
   }

   public CalendarPanel getPanel() {
      return this.panel;
   }

   public long getStartTime() {
      return this.panel.getLastUpdate();
   }

   public long getEndTime() {
      return this.panel.getRangeEnd();
   }

   public double getHourWidth() {
      return this.panel.getWindowMinutes();
   }

   public double getDayWidth() {
      return this.panel.getMinutesPerPixel();
   }

   public double getColumnWidth() {
      return this.panel.getPixelsPerHour();
   }

   public double getRowHeight() {
      return this.panel.getPixelsPerDay();
   }

   public double getPixelsPerMinute() {
      return this.panel.getScale();
   }

   public TimeZone getTimeZone() {
      return this.panel.getTimeZone();
   }

   public List<CalendarEventCell> getCells() {
      return this.cells;
   }

   public CalendarEventCell getHovered() {
      return this.hovered;
   }

   public CalendarEventCell getDragged() {
      return this.dragged;
   }

   public CalendarEventCell getSelected() {
      return this.selected;
   }

   public void setSelected(final CalendarEventCell selected) {
      this.selected = selected;
   }

   public boolean isDragging() {
      return this.dragging;
   }

   public void setDragging(final boolean dragging) {
      this.dragging = dragging;
   }

   public CalendarEventCell getPressed() {
      return this.pressed;
   }

   public void setPressed(final CalendarEventCell pressed) {
      this.pressed = pressed;
   }

   public CalendarEventCell getActiveCell() {
      return this.dragged;
   }

   public int getEventHeight() {
      return this.eventHeight;
   }

   public int getMargin() {
      return this.margin;
   }

   /**
    * Collects events before (or after) the given time, widening the search range step by step
    * until no further overlapping events are found or maxCount is reached.
    */
   public ArrayList<CalendarEvent> getEventsBefore(final long time, final boolean beforeCellStart, final long range, final int count, final int maxCount) {
      // Example of the windows: time 1000, range 300 and beforeCellStart gives 700..1000, and a
      // continuation call starts at 699, giving 399..699; going forward, 1000..1300 continues from
      // 1301.
      final ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
      long from;
      long to;
      if (beforeCellStart) {
         from = time - range;
         to = time;
      }
      else {
         from = time;
         to = time + range;
      }
      events.addAll(this.calendars.getEvents(from, to, this.getTimeZone(), this.panel));
      // Collects only events strictly outside time (ending before it, or starting after it);
      // events that reach across time just move maxTime.
      final ArrayList<CalendarEvent> eventsBefore = new ArrayList<CalendarEvent>();
      if (!events.isEmpty()) {
         long maxTime;
         if (beforeCellStart) {
            // maxTime tracks the far edge of the chain of overlapping events found so far: the
            // earliest start when searching backwards, the latest end when searching forwards.
            EventLayoutUtils.sortByEnd(events, this.getTimeZone());
            maxTime = events.get(0).getStartIn(this.getTimeZone());
         }
         else {
            EventLayoutUtils.sortByStart(events, this.getTimeZone());
            maxTime = events.get(0).getEndIn(this.getTimeZone());
         }
         for (int i = 0; i < events.size(); ++i) {
            final CalendarEvent event = events.get(i);
            final long eventStart = event.getStartIn(this.getTimeZone());
            final long eventEnd = event.getEndIn(this.getTimeZone());
            if (beforeCellStart) {
               if (eventEnd >= time) {
                  if (eventStart < maxTime) {
                     maxTime = eventStart;
                  }
               }
               else {
                  // An event that ends at or before the chain's earliest start no longer overlaps
                  // the chain, so the scan stops there.
                  if (eventEnd <= maxTime) {
                     break;
                  }
                  eventsBefore.add(event);
                  if (eventStart < maxTime) {
                     maxTime = eventStart;
                  }
               }
            }
            else if (eventStart <= time) {
               if (eventEnd > maxTime) {
                  maxTime = eventEnd;
               }
            }
            else {
               // Mirror of the backward case: an event starting at or after the chain's latest end
               // breaks the chain.
               if (eventStart >= maxTime) {
                  break;
               }
               eventsBefore.add(event);
               if (eventEnd > maxTime) {
                  maxTime = eventEnd;
               }
            }
         }
         boolean continueSearching = false;
         // The chain has run past the edge of this window, so events further out may still overlap
         // it.
         if (beforeCellStart && maxTime < from) {
            continueSearching = true;
         }
         else if (!beforeCellStart && maxTime > to) {
            continueSearching = true;
         }
         if (continueSearching) {
            // The limit is checked before the next window is fetched, so one window can push the
            // total past maxCount; for example, count 0 with 18 found and maxCount 20 still
            // recurses.
            final int totalCount = count + eventsBefore.size();
            if (totalCount < maxCount) {
               long nTime;
               if (beforeCellStart) {
                  nTime = from - 1L;
               }
               else {
                  nTime = to + 1L;
               }
               eventsBefore.addAll(this.getEventsBefore(nTime, beforeCellStart, range, totalCount, maxCount));
               return eventsBefore;
            }
         }
         return eventsBefore;
      }
      return eventsBefore;
   }

   public CalendarEventCell getCellAt(final Point point) {
      return this.findCellAt(point, false);
   }

   public CalendarEventCell findCellAt(final Point point, final boolean includeTitle) {
      // Backward scan so the cell painted last, which lies on top, is found first; label areas
      // count only with includeTitle, and non-draggable cells are never returned.
      for (int i = this.cells.size() - 1; i >= 0; --i) {
         final CalendarEventCell cell = this.cells.get(i);
         if ((cell.bounds.contains(point) || (cell.labelBounds != null && includeTitle && cell.labelBounds.contains(point))) && cell.isDraggable()) {
            return cell;
         }
      }
      return null;
   }

   public CalendarEventCell getOverlappingCell(final Rectangle toCheck, final boolean checkAnchor, final CalendarEventCell excluded) {
      // Same topmost-first scan as findCellAt; the excluded cell and any cell that
      // isSelectableCell accepts are skipped, and with checkAnchor a cell's label area counts as
      // part of it.
      for (int i = this.cells.size() - 1; i >= 0; --i) {
         final CalendarEventCell cell = this.cells.get(i);
         if (cell != excluded) {
            if (!this.isSelectableCell(cell)) {
               if (cell.bounds.intersects(toCheck) || (checkAnchor && cell.labelBounds != null && cell.labelBounds.intersects(toCheck))) {
                  return cell;
               }
            }
         }
      }
      return null;
   }

   protected int getMinHeight() {
      // Space subtracted from the available extent in layoutCells before it is divided among rows.
      return 15;
   }

   protected void layoutCells() {
      int positionCount = 0;
      // With a visible holder the row count comes from its sort order; otherwise it is the largest
      // number of cells overlapping at once, using the 28800000 ms margin.
      if (this.calendars.isVisible()) {
         positionCount = this.calendars.getSortOrder();
      }
      else {
         positionCount = EventLayoutUtils.countMaxOverlap(this.cells, this.panel.getTimeZone(), 28800000L);
      }
      // The extent across the time axis: width when time runs vertically, height when it runs
      // horizontally.
      final double availableWidth = !this.panel.isHorizontal()
         ? this.getWidth() - this.getMinHeight() - this.margin
         : this.getHeight() - this.getMinHeight() - 2;
      // Example: horizontal, height 200 and 3 rows gives floor(183 / 3) = 61, minus 4 = 57, capped
      // to 35; a count of zero with positive space yields infinity, which the int cast and the cap
      // turn into 35.
      this.eventHeight = (int)Math.floor(availableWidth / positionCount);
      this.eventHeight -= 4;
      this.margin = 4;
      if (this.eventHeight > CalendarView.MAX_ROW_HEIGHT) {
         this.eventHeight = CalendarView.MAX_ROW_HEIGHT;
      }
   }

   public int getEventHeightFor(final int position) {
      // Offset of a row's leading edge; with eventHeight 35 and margin 4, position 2 gives 2 * 39
      // + 2 = 80.
      return position * (this.eventHeight + this.margin) + this.margin / 2;
   }

   public void relayout() {
      // Cells must exist before updateCells sets their bounds, label sizing needs those bounds and
      // the neighbours' bounds, and off-screen removal uses the final geometry.
      this.layoutCellsInTime();
      this.beforeCellLayout();
      this.updateCells(this.cells);
      this.layoutTextBounds(this.cells);
      this.removeOutside();
      this.repaint();
   }

   /** Hook for subclasses, called before the cells are positioned. */
   public void beforeCellLayout() {
   }

   public void layoutCellsInTime() {
      this.cells.clear();
      final TimeZone timeZone = this.panel.getTimeZone();
      // The window runs from the time at pixel 0 to the end time, widened by 28800000 ms on each
      // side, so events only partly visible still get cells.
      final long startTime = this.panel.toMillis(0) - 28800000L;
      final long endTime = this.getEndTime() + 28800000L;
      // Hash sets merge an event returned by several sources into one cell.
      final HashSet<CalendarEvent> events = new HashSet<CalendarEvent>();
      final HashSet<CalendarEvent> selectableEvents = new HashSet<CalendarEvent>();
      for (final CalendarSource calendar : this.calendars.getEvents()) {
         if (this.panel.getEventLayout().hasEvent(calendar)) {
            final Collection<CalendarEvent> eventsBetween = calendar.getEvents(startTime, endTime, timeZone, this.panel);
            events.addAll(eventsBetween);
            // Only events from EventTag sources are remembered as highlighted; others are still
            // laid out.
            if (!(calendar instanceof EventTag)) {
               continue;
            }
            selectableEvents.addAll(eventsBetween);
         }
      }
      // In overlap-stacking mode, events running past either edge may overlap events further out
      // that affect row assignment, so up to 20 chained events are added on each side, searched in
      // monthMargin steps.
      if (!events.isEmpty() && !this.calendars.isVisible()) {
         if (EventLayoutUtils.getEarliestStart(events, timeZone) < startTime) {
            final long monthMargin = 2764800000L;
            events.addAll(this.getEventsBefore(startTime, true, monthMargin, 0, 20));
         }
         if (EventLayoutUtils.getLatestEnd(events, timeZone) > endTime) {
            final long monthMargin = 2764800000L;
            events.addAll(this.getEventsBefore(endTime, false, monthMargin, 0, 20));
         }
      }
      for (final CalendarEvent event : events) {
         if (this.dragged != null && this.dragged.getEvent() == event) {
            this.cells.add(this.dragged);
         }
         else {
            final CalendarEventCell cell = new CalendarEventCell(event, false, false, timeZone);
            if (selectableEvents.contains(event)) {
               cell.setHighlighted(true);
            }
            this.cells.add(cell);
         }
      }
      // Sorted before updateCells, which places cells greedily in this order.
      EventLayoutUtils.sortCells(this.cells, timeZone, 28800000L);
   }

   public void updateCells(final Collection<CalendarEventCell> weekCells) {
      final TimeZone timeZone = this.panel.getTimeZone();
      // Refreshes eventHeight and margin first, since row offsets below depend on them.
      this.layoutCells();
      final ArrayList<CalendarEventCell> cells = new ArrayList<CalendarEventCell>();
      final double rows = (double) this.panel.getAvailableSize() / this.panel.getMaxSpan();
      for (final CalendarEventCell cell : weekCells) {
         final CalendarEventCell actual = cell;
         // Position and lengths are measured along the time axis in the panel's toMinutes units;
         // the clipped length uses the end with a minimum length applied, while the full length
         // uses the real end and is at least 4.
         final int position = this.panel.toMinutes(cell.getStartIn(timeZone));
         int length = this.panel.toMinutes(cell.getEndWithMinLength(28800000L)) - position;
         int fullLength = this.panel.toMinutes(cell.getEndIn(timeZone)) - position;
         if (fullLength < 4) {
            fullLength = 4;
         }
         int y = 0;
         if (!this.calendars.isVisible()) {
            // find the first row in which no already placed cell overlaps this time span
            int yFactor = 0;
            boolean positionTaken;
            do {
               positionTaken = false;
               y = yFactor * (this.eventHeight + this.margin) + this.margin / 2;
               for (final CalendarEventCell test : cells) {
                  if (y != (this.panel.isHorizontal() ? test.getLocation().y : test.getLocation().x)) {
                     continue;
                  }
                  if (!this.panel.isHorizontal()) {
                     if ((position < test.getLocation().y || !(position < test.getClipBounds().getMaxY())) && (position + length <= test.getLocation().y || !(position + length <= test.getClipBounds().getMaxY()))) {
                        continue;
                     }
                     positionTaken = true;
                  }
                  else {
                     if ((position < test.getLocation().x || !(position < test.getClipBounds().getMaxX())) && (position + length <= test.getLocation().x || !(position + length <= test.getClipBounds().getMaxX()))) {
                        continue;
                     }
                     positionTaken = true;
                  }
                  break;
               }
               ++yFactor;
            } while (positionTaken);
         }
         else {
            // A visible holder fixes each event's row by its event order instead of searching for
            // a free row.
            y = this.getEventHeightFor(this.calendars.getEventOrder(actual.getEvent()));
         }
         // Trimming one unit leaves a gap: a cell from 100 to 160 gets extent 59 and ends before a
         // neighbour that starts at 160.
         --fullLength;
         --length;
         // The time axis maps to x when horizontal and to y when vertical; the row offset takes
         // the other coordinate.
         if (this.panel.isHorizontal()) {
            actual.setClipBounds(new Rectangle(position, y, length, this.eventHeight));
            actual.setBounds(new Rectangle(position, y, fullLength, this.eventHeight));
         }
         else {
            actual.setClipBounds(new Rectangle(y, position, this.eventHeight, length));
            actual.setBounds(new Rectangle(y, position, this.eventHeight, fullLength));
         }
         cells.add(actual);
      }
   }

   public void layoutTextBounds(final Collection<CalendarEventCell> weekCells) {
      final FontMetrics boldFontMetrics = GridBagHelper2.getFontMetrics(CalendarView.boldFont);
      final FontMetrics timeFontMetrics = GridBagHelper2.getFontMetrics(CalendarView.titleFont);
      // Iterates the view's own cell list; each text box is the clip bounds inset by the cell
      // padding.
      for (final CalendarEventCell cell : this.cells) {
         final Rectangle textBounds = new Rectangle(cell.getClipBounds());
         final Rectangle rectangle = textBounds;
         rectangle.x += CalendarEventCell.PADDING.left;
         final Rectangle rectangle2 = textBounds;
         rectangle2.y += CalendarEventCell.PADDING.top;
         final Rectangle rectangle3 = textBounds;
         rectangle3.width -= CalendarEventCell.PADDING.left + CalendarEventCell.PADDING.right;
         final Rectangle rectangle4 = textBounds;
         rectangle4.height -= CalendarEventCell.PADDING.top + CalendarEventCell.PADDING.bottom;
         final int titleWidth = boldFontMetrics.stringWidth(cell.isHighlightedState() ? cell.getDisplayTitle() : cell.getTitle());
         // Time text and item icons count only for editable cells; the 6 adds spacing when icons
         // are present.
         final int timeTextWidth = cell.isEditable() ? timeFontMetrics.stringWidth(cell.getTimeString()) : 0;
         int timeIconWidth = cell.isEditable() ? cell.getItemsSize().width : 0;
         if (cell.isEditable() && timeIconWidth > 0) {
            timeIconWidth += 6;
         }
         int minBoundWidth = Integer.max(titleWidth, Integer.max(timeTextWidth + timeIconWidth, 0));
         cell.setLabelBounds(textBounds);
         // When the text does not fit, the label may extend past the cell up to its required
         // width.
         if (minBoundWidth > textBounds.width) {
            // shrink the text area until it no longer runs into a neighbouring cell
            final Rectangle possibleBounds = new Rectangle(textBounds.x, textBounds.y, minBoundWidth, textBounds.height);
            // Each overlapping neighbour trims the label to end PADDING.right before that
            // neighbour's x; example: x 100, needed 80, neighbour at 150, right padding 2 gives
            // width 48. A width of zero or less ends the loop, since Rectangle.intersects reports
            // no intersection for empty rectangles.
            for (CalendarEventCell overlappingCell = this.getOverlappingCell(possibleBounds, true, cell); overlappingCell != null; overlappingCell = this.getOverlappingCell(possibleBounds, true, cell)) {
               possibleBounds.width = overlappingCell.getBounds().x - possibleBounds.x - CalendarEventCell.PADDING.right;
            }
            cell.setLabelBounds(possibleBounds);
         }
         else {
            // Text that fits shrinks the label to the width it actually needs.
            textBounds.width = minBoundWidth;
            cell.setLabelBounds(textBounds);
         }
      }
   }

   public void removeOutside() {
      // Backward index loop so that removing a cell does not shift the cells still to be checked.
      for (int i = this.cells.size() - 1; i >= 0; --i) {
         final CalendarEventCell cell = this.cells.get(i);
         // A cell is kept when its location lies within the component and its clip bounds end at
         // or after 0 on both axes.
         if ((cell.getLocation().x <= this.getWidth() && cell.getLocation().y <= this.getHeight() && cell.getClipBounds().getMaxX() >= 0.0) && cell.getClipBounds().getMaxY() >= 0.0) {
            continue;
         }
         this.cells.remove(i);
      }
   }

   public int getPositionFromPoint(final Point point) {
      // Row index from the cross-axis coordinate divided by the row pitch; y 85 with eventHeight
      // 35 and margin 4 gives floor(85 / 39) = 2, and points before the first row clamp to 0.
      int startIndex = (int)Math.floor((double)(this.getPanel().isHorizontal() ? point.y : point.x) / (this.getEventHeight() + this.getMargin()));
      if (startIndex < 0) {
         startIndex = 0;
      }
      return startIndex;
   }

   public Point getPointFromPosition(final Point point) {
      // Snaps the cross-axis coordinate to the start of the row under the point and keeps the
      // time-axis coordinate; row 2 maps to offset 80 in the example above.
      final int position = this.getEventHeightFor(this.getPositionFromPoint(point));
      return (this.getPanel().isHorizontal() ? new Point(point.x, position) : new Point(position, point.y));
   }

   @Override
   public void paintComponent(final Graphics g) {
      final Graphics2D g2 = (Graphics2D)g;
      // All cells are drawn at 70 percent opacity over whatever lies behind.
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
      for (final CalendarEventCell cell : this.cells) {
         // Only cells overlapping the visible span of the time axis are drawn.
         if ((this.panel.isHorizontal()) ? (cell.getLocation().x <= this.getWidth() && cell.getLocation().x + cell.getSize().width >= 0) : (cell.getLocation().y <= this.getHeight() && cell.getLocation().y + cell.getSize().height >= 0)) {
            if (this.dragged == cell) {
               continue;
            }
            boolean pressRepaint = false;
            // Matching is by event identity, so the selected event's cell is drawn pressed even
            // after a relayout created a new cell for it; during a drag this is suppressed.
            if (this.selected != null && this.selected.getEvent() == cell.getEvent() && !this.isDragging()) {
               pressRepaint = true;
            }
            this.panel.getRenderer(cell).drawEventLabel(g2, cell, true, this.panel.getSettings().matchesEvent(cell.getEvent()), this.panel.containsEvent(cell.getEvent()), false, false, false, pressRepaint);
         }
      }
      // The dragged cell's geometry follows its drag times rather than the layout; day-rounded
      // drags use the panel's zone-based conversion.
      if (this.dragged != null && this.dragged.anchor != Anchor.NONE) {
         if (this.panel.isHorizontal()) {
            if (this.dragged.isRoundToDay()) {
               this.dragged.bounds.x = this.panel.toMinutesInZone(this.dragged.getStartTime());
            }
            else {
               this.dragged.bounds.x = this.panel.toMinutes(this.dragged.getStartTime());
            }
            // Duration is cut to whole minutes by long division before scaling, so 90.5 minutes at
            // 0.5 pixels per minute gives 45.
            this.dragged.bounds.width = (int)Math.round((this.dragged.getEndTime() - this.dragged.getStartTime()) / 1000L / 60L * this.getPixelsPerMinute());
         }
         else {
            if (this.dragged.isRoundToDay()) {
               this.dragged.bounds.y = this.panel.toMinutesInZone(this.dragged.getStartTime());
            }
            else {
               this.dragged.bounds.y = this.panel.toMinutes(this.dragged.getStartTime());
            }
            this.dragged.bounds.height = (int)Math.round((this.dragged.getEndTime() - this.dragged.getStartTime()) / 1000L / 60L * this.getPixelsPerMinute());
         }
         this.dragged.updateBounds();
         this.panel.getRenderer(this.dragged).drawEventLabel(g2, this.dragged, true, this.panel.getSettings().matchesEvent(this.dragged.getEvent()), true, true, false, false, false);
      }
      // Same recomputation for the pressed cell, from its own start and end and its whole-day
      // flag, then drawn last.
      if (this.pressed != null) {
         if (this.panel.isHorizontal()) {
            if (this.pressed.isEntireDay()) {
               this.pressed.bounds.x = this.panel.toMinutesInZone(this.pressed.getStart());
            }
            else {
               this.pressed.bounds.x = this.panel.toMinutes(this.pressed.getStart());
            }
            this.pressed.bounds.width = (int)Math.round((this.pressed.getEnd() - this.pressed.getStart()) / 1000L / 60L * this.getPixelsPerMinute());
         }
         else {
            if (this.pressed.isEntireDay()) {
               this.pressed.bounds.y = this.panel.toMinutesInZone(this.pressed.getStart());
            }
            else {
               this.pressed.bounds.y = this.panel.toMinutes(this.pressed.getStart());
            }
            this.pressed.bounds.height = (int)Math.round((this.pressed.getEnd() - this.pressed.getStart()) / 1000L / 60L * this.getPixelsPerMinute());
         }
         this.pressed.updateBounds();
         this.panel.getRenderer(this.pressed).drawEventLabel(g2, this.pressed, true, this.panel.getSettings().matchesEvent(this.pressed.getEvent()), true, false, false, true, false);
      }
      // Restores full opacity, since Swing goes on to paint the border and children with this same
      // Graphics.
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
   }

   /** Hook for subclasses, called at the end of construction. */
   public void initialize() {
   }

   @Override
   public String getToolTipText(final MouseEvent event) {
      final CalendarEventCell cell = this.getCellAt(event.getPoint());
      // Returning null shows no tooltip where no draggable cell lies under the mouse.
      if (cell == null || cell.getEvent() == null) {
         return null;
      }
      return cell.getTooltip(this.getTimeZone());
   }
   
   void showPopup(final Point point, final CalendarEventCell cell) {
      if (cell == null) {
         return;
      }
      final JPopupMenu popup = new StyledPopupMenu();
      // Nothing is shown for events the editor does not allow editing, since the popup is built
      // and shown only inside this branch.
      if (this.panel.getEventEditor().isEventEditable(cell.getEvent())) {
         popup.add(new JMenuItem(new AbstractAction(Messages.translate("Bearbeiten")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
               // The edit action rechecks with the panel before opening the dialog for the cell.
               if (CalendarView.this.panel.isCellSelectable(cell)) {
                  CalendarView.this.panel.openEventDialog(cell);
               }
            }
         }));
         popup.add(new JMenuItem(new AbstractAction(Messages.translate("Loeschen")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
               // Delete passes a one-event list to the editor's change handler.
               CalendarView.this.panel.getEventEditor().onEventsChanged(Arrays.asList(new CalendarEvent[] { cell.getEvent() }));
            }
         }));
         popup.add(new JSeparator());
         final JMenu calendarMenu = new JMenu(Messages.translate("Kalender"));
         // Lists only visible calendars that the editor reports as editable; choosing one moves
         // the event there and keeps its start, end and whole-day flag.
         for (final MfCalendar calendar : (Iterable<MfCalendar>) (Iterable) Iterables.filter(this.panel.getVisibleCalendars(), candidate -> this.isSelectableCalendar(candidate))) {
            final JRadioButtonMenuItem calendarMenuItem = new JRadioButtonMenuItem(new AbstractAction(calendar.getName(), new ColorIcon(calendar.getColor())) {
               @Override
               public void actionPerformed(final ActionEvent e) {
                  CalendarView.this.panel.getEventEditor().moveEvent(cell.getEvent(), cell.getEvent().getStart(), cell.getEvent().getEnd(), cell.isEntireDay(), cell.getEvent().getCalendar(), calendar, false);
               }
            });
            // The radio item for the event's current calendar, matched by identity, starts
            // selected.
            if (calendar == cell.getCalendar()) {
               calendarMenuItem.setSelected(true);
            }
            calendarMenu.add(calendarMenuItem);
         }
         // The calendar submenu is added only when at least one calendar qualified.
         if (calendarMenu.getMenuComponentCount() > 0) {
            popup.add(calendarMenu);
         }
         popup.show(this, point.x, point.y);
      }
   }

   /** Cells for which this returns true are ignored by the overlap check; none by default. */
   public boolean isSelectableCell(final CalendarEventCell cell) {
      return false;
   }

   /**
    * Filter for the calendar submenu in showPopup.
    */
   private boolean isSelectableCalendar(final MfCalendar calendar) {
      return this.panel.getEventEditor().isCalendarEditable(calendar);
   }

}
