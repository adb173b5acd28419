/*
 * Adapts calendar event columns to a grid model whose rows come from the settings' column list. In
 * separate mode, row 0 is a separator and every later row maps to column index minus one.
 * Subclasses supply the calendar collections and their base offsets, and getPosition combines
 * these with findCollectionIndex to place each row. Registered decorations are only re-applied
 * when notifyDecorations is called.
 */
package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.events.CalendarColumn;
import com.selrenix.rest.mfdata.calendar.CalendarCollection;
import com.selrenix.tools.Cell;
import com.selrenix.ui.grid.GridOrientation;
import com.selrenix.ui.grid.model.GridDecoration;
import com.selrenix.ui.grid.model.GridModel;

import java.util.ArrayList;
import java.util.List;

public abstract class EventLayout extends GridModel {

   /**
    * Read by almost every method, and its columns list is accessed directly, so replacing it
    * through setSettings changes all later row counts, positions and names at once.
    */
   private LayoutSettings settings;
   private ArrayList<GridDecoration> decorations = new ArrayList<>();


   public abstract int getCollectionCount();

   public abstract int getPositionOffset(int collectionIndex);

   public abstract CalendarCollection getCollection(int collectionIndex);

   public abstract boolean matchesColumn(CalendarColumn column);

   public EventLayout(LayoutSettings settings) {
      this.settings = settings;
   }

   public List<Integer> getFixedPositions() {
      return null;
   }

   // Each collection takes one row per calendar, plus one more unless its events are fixed in place.
   public int findCollectionIndex(int userIndex) {
      int result = 0;
      int count = this.getCollectionCount();

      for(int i = 0; i < count; ++i) {
         CalendarCollection item = this.getCollection(i);
         result += item.getCalendars().size();
         if(!item.hasFixedEventPositioning()) {
            ++result;
         }

         if(userIndex < result) {
            return i;
         }
      }

      // Reached when userIndex lies past every collection's rows or there are no collections.
      return -1;
   }

   public void setSettings(LayoutSettings settings) {
      this.settings = settings;
   }

   public void notifyDecorations() {
      // The for-each loop over an ArrayList fails fast, so a decoration's apply must not add or
      // remove decorations while this loop runs.
      for(GridDecoration decoration : this.decorations) {
         decoration.apply();
      }

   }

   @Override
   public void addDecoration(GridDecoration decoration) {
      this.decorations.add(decoration);
   }

   public void removeDecoration(GridDecoration decoration) {
      // Removes the first element equal to the argument; a decoration that was never added leaves
      // the list unchanged.
      this.decorations.remove(decoration);
   }

   public int getSeparatorCount() {
      return this.settings.getMode() == LayoutSettings.Mode.SEPARATE?1:0;
   }

   public int getExpandedCount() {
      return this.settings.isExpanded()?1:0;
   }

   @Override
   public int getPosition(int index) {
      // A negative last position means none has been stored, so the position is computed as for
      // any other row.
      if(this.settings.getOrientation() == GridOrientation.FIXED && index == this.settings.getFixedIndex() && this.settings.getLastPosition() >= 0) {
         return this.settings.getLastPosition();
      } else {
         int userIndex = index;
         if(this.settings.getMode() == LayoutSettings.Mode.SEPARATE) {
            // Row 0 is the separator and takes the layout's first offset; every other row is
            // shifted down by one before collections are searched.
            if(index == 0) {
               return this.settings.getLayout().getFirstOffset();
            }

            --userIndex;
         }

         int collectionIndex = this.findCollectionIndex(userIndex);
         if(collectionIndex == -1) {
            // Rows beyond all collections get 20, the same value getMinHeight returns.
            return 20;
         } else {
            CalendarColumn userColumn = this.getColumn(userIndex);
            CalendarCollection collection = this.getCollection(collectionIndex);
            int offset = this.getPositionOffset(collectionIndex);
            // Fixed collections use their base offset as is. Otherwise a row that has a column
            // gets 20, and a row without one steps back 20 per calendar: offset 100 with 3
            // calendars gives 100 - 60 = 40.
            return collection.hasFixedEventPositioning()?offset:(userColumn != null?20:offset - collection.getCalendars().size() * 20);
         }
      }
   }

   public void onSizeChanged(int width, int height) {}

   public int getTotalCount() {
      int col = this.getColumnCount();
      // Adds the separator row, so the count matches the row indices that getPosition accepts.
      col += this.settings.getMode() == LayoutSettings.Mode.SEPARATE?1:0;
      return col;
   }

   public CalendarColumn getColumn(int index) {
      // Indices at or beyond the list size give null rather than failing; getPosition and
      // isPositionFixed depend on that null.
      return index >= this.settings.columns.size()?null:this.settings.columns.get(index);
   }

   public int indexOfColumn(CalendarColumn column) {
      return this.settings.columns.indexOf(column);
   }

   public int getColumnCount() {
      return this.settings.columns.size();
   }

   public int getColumnsPerRow() {
      return this.settings.isExpanded()?2:1;
   }

   @Override
   public int getStartX(int index) {
      // With width 400, padding 10 and scale size 16: when expanded, column 0 starts at 10 and any
      // other column at 400 - 10 - 48 = 342. When collapsed, every column starts at 400 - 32 =
      // 368.
      return this.settings.isExpanded()?(index == 0?this.settings.getPadding():this.settings.getWidth() - this.settings.getPadding() - this.settings.getScale().getSize() * 3):this.settings.getWidth() - this.settings.getScale().getSize() * 2;
   }

   public void onPositionChanged(int col, int row) {}

   public int getColumnSpan(int row) {
      return 1;
   }

   public int getMaxWidth(int calendarColIndex) {
      return Integer.MAX_VALUE;
   }

   public int getMinHeight(int calendarColIndex) {
      return 20;
   }

   public int getMaxHeight(int calendarColIndex) {
      return Integer.MAX_VALUE;
   }

   @Override
   public Object getColumnName(int calendarColIndex, int columnIndex) {
      // Only the first grid column shows a name, and only when expanded; the separator row yields
      // null through getVisibleColumn.
      if(columnIndex == 0 && this.settings.isExpanded()) {
         CalendarColumn column = this.getVisibleColumn(calendarColIndex);
         if(column != null) {
            return column.getName();
         }
      }

      return null;
   }

   public void onBind(Object value, int col, int row) {}

   public Cell createCell(int index, int calendarColIndex) {
      return null;
   }

   public boolean isFixed() {
      return false;
   }

   public boolean isPositionFixed(int index) {
      // Collapsed layouts and the separator row are never fixed, while a row past the last column
      // counts as fixed.
      if(!this.settings.isExpanded()) {
         return false;
      } else {
         int userIndex = index;
         if(this.settings.getMode() == LayoutSettings.Mode.SEPARATE) {
            if(userIndex == 0) {
               return false;
            }

            --userIndex;
         }

         CalendarColumn userColumn = this.getColumn(userIndex);
         return userColumn == null?true:userColumn.hasFixedEventPositioning();
      }
   }

   public boolean isSeparated(int index) {
      return false;
   }

   public boolean isSelected(int col, int row) {
      return false;
   }

   public boolean isVisibleAt(int column, int index) {
      // Only the first grid column of an expanded layout can be visible.
      if(this.settings.isExpanded() && index == 0) {
         return this.hasColumnBefore(column);
      } else {
         return false;
      }
   }

   public boolean hasColumnBefore(int column) {
      // Looks up column - 1 directly, without the separator shift used by getVisibleColumn.
      return column == 0?false:this.getColumn(column - 1) != null;
   }

   @Override
   public boolean hasVisibleColumn(int index, int calendarColIndex) {
      // Also accepts negative calendar column indices, not just 0.
      if(this.settings.isExpanded() && calendarColIndex <= 0) {
         return this.getVisibleColumn(index) != null;
      } else {
         return false;
      }
   }

   // In separate mode the first row is the separator and has no column.
   public CalendarColumn getVisibleColumn(int index) {
      if(this.settings.getMode() == LayoutSettings.Mode.SEPARATE) {
         if(index == 0) {
            return null;
         }

         --index;
      }

      return this.getColumn(index);
   }
}
