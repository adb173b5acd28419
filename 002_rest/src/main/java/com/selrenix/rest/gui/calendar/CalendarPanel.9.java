package com.selrenix.rest.gui.calendar;

import com.selrenix.common.swing.BasePanel;
import com.selrenix.xtable.xtable.PositionCache;
import com.selrenix.common.swing.calendar.CalendarSupport;
import com.selrenix.rest.event.CalendarQueryContext;
import com.selrenix.rest.gui.calendar.listener.CalendarListener;
import com.selrenix.tools.compute;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class CalendarPanel extends BasePanel implements CalendarListener, com.selrenix.rest.CalendarListener, CalendarSupport, TimeModel, CalendarQueryContext {

    public static final Color DEFAULT_BACKGROUND = new Color(232, 236, 241);
    protected static int SIDEBAR_WIDTH = 20;

    
    private long referenceTime = System.currentTimeMillis();
    private TimeZone timeZone = TimeZone.getDefault();
    private boolean enabled = false;

    
    private ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
    private ArrayList<ChangeListener> secondaryListeners = new ArrayList<ChangeListener>();

    protected CalendarView calendarView;

    // Moves the reference time so that a range lying outside the visible one comes into view.
    public void updateReferenceTime(long start,long end) {
        long rangeStart = rangeStart();
        long endTime = rangeEnd();
        long d = endTime - rangeStart; 
        long currentD = end - start;
        if (start >= rangeStart && end <= endTime) {
            return;
        }
        // The range is wider than the view on both sides, so no single move can show all of it.
        if (start < rangeStart && end > endTime) {
           // too big, sorry
            return;
        }
        if (start < rangeStart && end < rangeStart) {
            // Leave a margin of 20 times getMinutes() minutes before start. The cast truncates
            // getMinutes() first.
            referenceTime = start - 20 * (int) getMinutes() * 60000L;
            fireStateChanged();
            return;
        }
        if (start > endTime && end > endTime) {
            // The visible span d is kept, and the margin is taken off the far side so the range
            // lands inside the view.
            referenceTime = end - d + 20 * (int) getMinutes() * 60000L;
            fireStateChanged();
            return;
        }
    }


    @Override
    public void addChangeListener(ChangeListener l) {
        changeListeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        changeListeners.remove(l);
    }
    
    public void addSecondaryListener(ChangeListener l) {
        secondaryListeners.add(l);
    }

    public void fireStateChanged() {
        ChangeEvent changeEvent = new ChangeEvent(this);
        // Listeners run in the order they were added. Adding one from inside a callback makes the
        // loop throw ConcurrentModificationException.
        for (ChangeListener l : changeListeners) {
            l.stateChanged(changeEvent);
        }
    }

    public void fireSecondaryStateChanged() {
        ChangeEvent changeEvent = new ChangeEvent(this);
        for (ChangeListener l : secondaryListeners) {
            l.stateChanged(changeEvent);
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        setupGraphics((Graphics2D) g);
        paintLabel((Graphics2D) g);


        Graphics2D g2 = (Graphics2D) g;
    }

    protected void paintContent(Graphics g,PositionCache d) {
    }


    /**
     * This calendar is reused on every paint, so its zone and time are reset before each use.
     */
    private Calendar calendar = new GregorianCalendar();

    protected void paintLabel(Graphics2D g) {
        if (enabled == false) {
            return;
        }

        // Span in milliseconds, taking the value as minutes: 1440 gives 86,400,000 ms, one day.
        long diff = getHoursValue() * 60L * 1000L;
        calendar.setTimeZone(timeZone);
        calendar.setTimeInMillis(referenceTime);

        DateFormatter dateFormatter = DateFormatter.create(timeZone);

        DateFormat format;
        // spans shorter than 50 days label the next day, longer ones the next month
        if (diff < 50 * 24 * 60 * 60 * 1000L) {
            calendar.add(Calendar.DATE,1);
            com.selrenix.tools.CalendarUtils.normalize(calendar);
            // Keep the next day or month boundary only if it lies within 30% of the span after
            // referenceTime; otherwise label referenceTime itself. With a 10-day span, the next
            // midnight must come within 3 days.
            if (!((calendar.getTimeInMillis() - referenceTime) < 0.3 * diff)) {
                calendar.setTimeInMillis(referenceTime);
            }

            format = dateFormatter.shortFormat;
        } else {
            calendar.add(Calendar.MONTH,1);
            calendar.set(Calendar.DAY_OF_MONTH,1);
            if (!((calendar.getTimeInMillis() - referenceTime) < 0.3 * diff)) {
                calendar.setTimeInMillis(referenceTime);
            }

            format = dateFormatter.longFormat;
        }
        
        g.setFont(labelFont);
        
        FontMetrics fm = g.getFontMetrics();
        format.setTimeZone(timeZone);
        String s = format.format(calendar.getTimeInMillis());
        g.setColor(Color.darkGray);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
        // The box is sized from a fixed 17-character sample so it keeps the same size whatever the
        // label says, with 10 px of padding on each side.
        g.fillRoundRect((getWidth() - fm.stringWidth("XXXXXXXXXXXXXXXXX")) / 2-10, (getHeight() - fm.getHeight()) / 2-10,fm.stringWidth("XXXXXXXXXXXXXXXXX")+20,fm.getHeight()+20, 10,10);
        g.setColor(Color.white);
        // Restore full opacity so the text is drawn solid over the 80% box.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
        g.drawString(s, (getWidth() - fm.stringWidth(s)) / 2, (getHeight() - fm.getHeight()) / 2 + fm.getAscent());
        
    }

    public void paintBackground(Graphics2D g) {
        //draw backgrounds
        Shape oldClip = g.getClip();
        Area clip = new Area(g.getClip());
        clip.intersect(new Area(getClipArea()));

        paintGrid(g); //content that remains behind the day

        calendarView.paintDays(g, false, true, false);

        // The sidebar strip is painted after the days so it covers them, and before the events so
        // the events stay on top.
        if (isBackgroundVisible()) {
            g.setColor(compute.withAlpha(DEFAULT_BACKGROUND, 245));
            g.fillRect(0, 0, SIDEBAR_WIDTH, getHeight());
        }

        paintEvents(g); //in front of the day

    }



}
