package com.selrenix.rest.gui.calendar;

import com.selrenix.common.swing.calendar.CalendarSupport;
import com.selrenix.xtable.xtable.column.ColumnWidthEvent;
import com.selrenix.xtable.xtable.column.ColumnWidthListener;
import com.selrenix.xtable.xtable.layout.LayoutEvent;
import com.selrenix.xtable.xtable.layout.LayoutListener;
import com.selrenix.rest.gui.calendar.mouse.CalendarView;
import com.selrenix.rest.gui.calendar.event.CalendarListener;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A calendar component that maps pointer drags, the wheel and keys onto its time offset and view
 * location.
 */
public abstract class CalendarPanel extends com.selrenix.common.swing.BasePanel implements CalendarListener, com.selrenix.rest.Displayable, CalendarSupport, TimeModel, com.selrenix.rest.view.Viewable
{
    ArrayList<CalendarView> views = new ArrayList<CalendarView>();
    private WheelScrollHandler wheelScrollHandler = new WheelScrollHandler(this);
    protected CalendarOverlay calendarView;

    public Point location = new Point();

    /**
     * Registers every input, model and layout listener that the panel's behaviour depends on.
     */
    private void initListeners()
    {
        addSelectionListener(new ListSelectionListener()
        {
            @Override public void valueChanged(ListSelectionEvent ev)
            {
                viewLayout.refreshViews();
                for (CalendarView calendarView : views)
                {
                    calendarView.revalidate();
                }
                repaint();
            }
        });

        // Every range callback triggers the same full display update, whatever indices it carries.
        calendarModel.addCalendarSupport(new CalendarSupport()
        {
            public void onChange(int index, int end)
            {
                updateDisplay();
            }

            public void onSelect(int index, int end)
            {
                updateDisplay();
            }

            public void onNew(int index, int end)
            {
                updateDisplay();
            }

            public void onReturn(int index, int end)
            {
                updateDisplay();
            }

            public void onClass(int index, int end)
            {
                updateDisplay();
            }

            @Override public void onDone()
            {
                updateDisplay();
            }
        });
        addFlowListener(new ColumnWidthListener()
        {

            public void onSuper(ColumnWidthEvent event)
            {
            }

            public void onNew(ColumnWidthEvent flow)
            {
                returnSupport();
                updateView();
            }
        });
        addMouseWheelListener(wheelScrollHandler);

        addKeyListener(new KeyAdapter()
        {
            @Override public void keyPressed(KeyEvent evt)
            {
                // Any key other than space clears the space state, so pressing another key while
                // space is held counts as a release.
                if (evt.getKeyCode() == KeyEvent.VK_SPACE)
                {
                    setSpaceDown(true);
                }
                else
                {
                    setSpaceDown(false);
                }
            }

            @Override public void keyReleased(KeyEvent evt)
            {
                if (evt.getKeyCode() == KeyEvent.VK_SPACE)
                {
                    setSpaceDown(false);
                }
            }
        });
        addComponentListener(new ComponentAdapter()
        {

            @Override public void componentResized(ComponentEvent e)
            {
                // Bounds are refreshed before the support and view updates run.
                updateBounds(getCalendarBounds());
                returnSupport();
                updateView();
            }

            @Override public void componentShown(ComponentEvent e)
            {
                updateBounds(getCalendarBounds());
                updateView();
            }

        });
        addDeltaListener(new LayoutListener()
        {
            public void onSuper(LayoutEvent delta)
            {
                returnSupport();
            }
        });
        addChangeListener(new ChangeListener()
        {
            @Override public void stateChanged(ChangeEvent e)
            {
                repaint();
            }
        });
        addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override public void mouseMoved(MouseEvent e)
            {
                // The overlay revalidates on plain moves only while this panel has focus.
                if (isFocusOwner())
                {
                    calendarView.revalidate();
                }
                location.setLocation(e.getPoint());
            }

            // Dragging outside the calendar view scrolls vertically and shifts the time horizontally.
            @Override public void mouseDragged(MouseEvent e)
            {
                if (isDragging())
                {
                    // Drags that stay inside the calendar view are left to it and do not move this
                    // panel.
                    if (getCalendarView().getBounds().contains(e.getPoint()))
                    {
                        return;
                    }
                    if (location != null)
                    {
                        int xdiff = e.getPoint().x - location.x;
                        int ydiff = e.getPoint().y - location.y;

                        if (ydiff != 0)
                        {
                            Point viewLocation = new Point(getViewLocation());

                            // The sign is inverted, so dragging down lowers the view location's y.
                            viewLocation.y += ydiff * (-1);

                            setViewLocation(viewLocation);
                        }

                        if (xdiff != 0)
                        {
                            long time = getTimeOffset();
                            // The scale is rounded before it is multiplied by the pixel count, so
                            // every pixel moves the offset by the same whole amount. With a scale
                            // of 0.5 and xdiff of 10, this gives -10 * 30000 = -300000. The sign
                            // is flipped, so dragging right moves the offset back.
                            long minutes = (-1 * xdiff) * Math.round(getMinuteScale() * 60000.0);
                            adjustTime(time + minutes);
                        }
                        // The anchor moves to the current point after each step, so the next event
                        // applies only the new movement. Without this, the distance would add up
                        // across events.
                        location.setLocation(e.getPoint());
                    }
                }
            }
        });
        addMouseListener(new MouseAdapter()
        {
            @Override public void mousePressed(MouseEvent e)
            {
                // Each press resets the drag anchor, so a new drag measures from where it began.
                location.setLocation(e.getPoint());
            }

            @Override public void mouseEntered(MouseEvent e)
            {
                location.setLocation(e.getPoint());
                calendarView.revalidate();
            }

            @Override public void mouseExited(MouseEvent e)
            {
                location.setLocation(e.getPoint());
                calendarView.revalidate();
            }
        });
    }

    private boolean dragEnabled = true;

    public void setDragEnabled(boolean dragEnabled)
    {
        // The display updates only on a real change, so setting the same value again does nothing.
        if (this.dragEnabled != dragEnabled)
        {
            this.dragEnabled = dragEnabled;
            updateDisplay();
        }
    }

    public boolean isDragEnabled()
    {
        return dragEnabled;
    }
}
