package com.selrenix.rest.gui.calendar;

import com.selrenix.common.swing.BasePanel;
import com.selrenix.common.swing.calendar.CalendarSupport;
import com.selrenix.rest.gui.calendar.listener.CalendarListener;
import com.selrenix.rest.mfdata.calendar.CalendarCollection;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Area;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import javax.swing.UIManager;

/**
 * Abstract panel that paints calendar data.
 */
public abstract class CalendarPanel extends BasePanel 
implements 
CalendarListener,
com.selrenix.rest.RestComponent,
CalendarSupport,
TimeModel,
com.selrenix.rest.event.CalendarQueryContext {
  
  public enum BackgroundMode { SEPARATE, TRANSPARENT, NONE }
  
  private TimeZone timeZone = TimeZone.getDefault();
  
  private boolean vertical = false; //vs. horizontal
  private boolean translateEnabled = true;
  private BackgroundMode backgroundMode = BackgroundMode.SEPARATE;
  
  // Model Data
  protected CalendarView view;
  private Calendar calendar = new GregorianCalendar();

  public void paintBackground(Graphics2D g) {
    g.setColor(new Color(255, 255, 255));
    g.fillRect(0, 0, getWidth(), getHeight());
    // The background is filled first so the weekend bands are painted over it.
    paintEventBlocks(g);
  }


  public void paintRows(Graphics2D g) {
    g.setColor(getView().getGridColor());
    
    if (isHorizontal()) {
      // In SEPARATE mode row 0 is left for the background, so counting starts at 1.
      int i = (getBackgroundMode() == BackgroundMode.SEPARATE) ? 1 : 0;
      for (int j = 0; j < getCollections().size(); j++) {
        CalendarCollection collection = getCollections().get(j);
        
        // Each collection takes one row per calendar, one fewer when its events have fixed
        // positions, and the separator goes under its last row.
        i += collection.getCalendars().size() + ((collection.hasFixedEventPositioning()) ? -1 : 0);
        g.fillRect(0, (int) getEventBounds(i, 1).getBounds().getMaxY() - 1, getWidth(), 1);
        // Moves past the row just measured so the next collection starts on a fresh row.
        i++;
      }
    }
    else {
      for (int i = 0; i < rowModel.getRowCount(); i++) {
        g.fillRect(
            getRowX(i) - getOrigin().x - getView().getInset(),
            0,
            getView().getRowWidth(),            
            getHeight());
      }
    }
  }
  
  public void paintTimeIndicator(Graphics2D g) {
    // limit drawing to the clip region
    Shape clip = g.getClip();
    Area rootClip = new Area(g.getClip());
    
    rootClip.intersect(new Area(getClipRegion()));
    g.setClip(rootClip);
    
    int timePosition = getTimePosition(System.currentTimeMillis());
    Point translation = new Point();

    if (vertical) {
      translation.x = getSelectionOffset();
    }
    else {
      translation.y = getSelectionOffset();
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
    // The stroke and translation are reset so later painters get the usual one-pixel, untranslated
    // state.
    g.setStroke(new BasicStroke(1f));
    g.translate(-translation.x, -translation.y);
    
    // The original clip is restored so later painting is not limited to the clip region.
    g.setClip(clip);
  }
  
  public void paintEventBlocks(Graphics2D g) {
    // Weekend shading is drawn only when translation is enabled and the scale is at least 8.0.
    if (!translateEnabled || (getScale() < 8.0)) {
      return;
    }
    
    Point translation = new Point();
    
    if (vertical) {
      translation.x = getSelectionOffset();
    }
    else {
      translation.y = getSelectionOffset();
    }
    
    g.translate(translation.x, translation.y);
    int EVENT_PADDING = getView().getHeaderHeight();
    int EVENT_INSET = getView().getRowWidth();
    
    
    calendar.setTimeZone(timeZone);
    // Starting before position 0 lets a weekend day that begins outside the view still be shaded.
    calendar.setTimeInMillis(toMillis(-150));
    com.selrenix.tools.DateUtils.normalize(calendar);
    
    long end = getEndMillis();
    while (calendar.getTimeInMillis() < end) {
      int week = calendar.get(Calendar.DAY_OF_WEEK);
      if ((week == Calendar.SATURDAY) || (week == Calendar.SUNDAY)) {
        // shade the weekend day
        int position = getTimePosition(calendar.getTimeInMillis());
        // The date is advanced before the end is measured, so the band runs from this day's start
        // to the next day's start.
        calendar.add(Calendar.DATE, 1);
        
        int offset = getTimePosition(calendar.getTimeInMillis());
        
        g.fillRect(vertical ?   position : backgroundMode == BackgroundMode.SEPARATE ? view.getHeaderHeight() + EVENT_INSET : 0,
                       vertical ? (backgroundMode == BackgroundMode.SEPARATE ? view.getHeaderHeight() + EVENT_PADDING : 0) : position,
                       vertical ? (offset - position) : getWidth() - (backgroundMode == BackgroundMode.SEPARATE ? view.getHeaderHeight() - EVENT_INSET : 0),
                       vertical ? getHeight() - (backgroundMode == BackgroundMode.SEPARATE ? view.getHeaderHeight() - EVENT_PADDING : 0) : (offset - position));
      }
      else {
        // Every branch advances one day, so the loop always reaches the end time.
        calendar.add(Calendar.DATE, 1);
      }
    }
    
    g.translate(-translation.x, -translation.y);
  }

  
}
