package com.selrenix.rest.gui.calendar;

import com.selrenix.common.swing.calendar.CalendarSupport;
import com.selrenix.common.swing.BasePanel;
import com.selrenix.rest.CalendarListener;
import com.selrenix.rest.event.CalendarQueryContext;
import com.selrenix.rest.gui.calendar.listener.CalendarViewListener;
import com.selrenix.rest.gui.calendar.mouse.NudgeListener;
import com.selrenix.rest.gui.calendar.mouse.renderer.DayCellRenderer;
import com.selrenix.rest.mfdata.calendar.Event;
import com.selrenix.tools.CellValue;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import javax.swing.Timer;

public abstract class CalendarPanel extends BasePanel

/**
 *
 * Calendar is an orientation-specific peer of a Calendar model. This class
 * serves both horizontal (time-on-x-axis) calendars and vertical
 * (time-on-y-axis) calendars.
 *
 */
        implements CalendarViewListener, CalendarListener,
        CalendarSupport, TimeModel, CalendarQueryContext {

    public static final Insets PADDING = new Insets(3, 3, 3, 4);
    protected static int EXTRA_HEIGHT = 20;

    private Map<Class<? extends Event>, DayCellRenderer> renderers = new HashMap<Class<? extends Event>, DayCellRenderer>();

    public Point mousePoint = new Point();
    /**
     * While nudging, the timer fires every 100 ms and NudgeListener acts on this panel.
     */
    Timer nudgeTimer = new Timer(100, new NudgeListener(this));

    private boolean enlarged = true;

    /**
     * Initialize by setting header values and resources from model information.
     */
    public void init(int cols, int eventRows, Point cell) {
        // Without a factory or a matching cell, init leaves the panel unchanged.
        if (viewFactory() == null)
            return;

        if (!model.containsCell(cols, eventRows))
            return;

        setGridSize(new CellValue(cols, eventRows));

        int rowCount = grid.columns(cols);

        int columnCount = eventGrid.rows(eventRows);
        view = viewFactory().create(this, model.buildCells(rowCount, columnCount), true, rowCount, columnCount);

        view.setFont(LABEL_FONT);
        add(view);

        Rectangle g = new Rectangle();
        // locate view
        g.setLocation(toPixels(locate(cols, eventRows, CELL_PADDING)));

        // adjust for label padding
        int adjust = 7 * 2 + PADDING.left + PADDING.right;
        // Shifting right by adjust and then trimming the width by the same amount keeps the
        // measured right edge fixed. With the current padding, adjust is 7 * 2 + 3 + 4 = 21
        // pixels.
        g.translate(adjust, 0);
        g.setSize(sizer().measure(cols, eventRows, CELL_PADDING));
        g.width -= adjust;
        view.setBounds(g);

        view.setVisible(true);
        view.requestFocusInWindow();

        applyGridSize(new CellValue(cols, eventRows));

        validate();
    }

    /**
     * Start or stop mouse nudge corrections as appropriate to the mouse point.
     * Nudging runs while the mouse point is within 10 pixels of either end of
     * the time axis, and stops otherwise.
     */
    public void checkNudge() {
        Point at = mousePoint;
        // The near end is measured from the origin and the far end from the panel size, so either
        // end counts as within 10 pixels of the edge.
        boolean nudge = isHorizontal() ? ((at.x - getOrigin().x < 10
                        || at.x > (getWidth() - 10)))
                        : ((at.y - getOrigin().y < 10 || at.y > (getHeight() - 10)));
        // The timer is started or stopped only when the nudge state changes, so repeated mouse
        // moves leave a running timer alone.
        if (nudge && !nudgeTimer.isRunning())
            nudgeTimer.start();
        else if (!nudge && nudgeTimer.isRunning())
            nudgeTimer.stop();
    }

    /**
     * Stop any mouse nudge corrections.
     */
    public void stopNudge() {
        nudgeTimer.stop();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(Integer.MAX_VALUE, super.getBaseHeight());
    }

    @Override
    public Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public Dimension getMinimumSize() {
        int base = 50;
        // The minimum width is 50, or 70 with the default EXTRA_HEIGHT when enlarged.
        if (enlarged) base += EXTRA_HEIGHT;
        return new Dimension(base, super.getBaseHeight());
    }

    /**
     * Center the graphic view of the calendar at the given zoom by preferred
     * block size.
     *
     */
    public void centerAt(int blockSize) {
        Point center = new Point((int) getBounds().getCenterX(), (int) getBounds().getCenterY());
        moveTo(blockSize, center);
    }

    /**
     * Move the center at the given zoom to the given point.
     *
     */
    public void moveTo(int blockSize, Point at) {
        int pixel = isHorizontal() ? at.x : at.y;
        int v = pixel - getStartOffset();
        long time = timeAt(v);
        long shift = 0L;
        // A blockSize of 600 gives a factor of 1.0. For example, with scale 1000 and blockSize
        // 300, nt is 500 and the time is set to 1500.
        double nz = blockSize / 600.0;
        double nt = getScale() * nz;
        setTime(Math.round(nt + getScale()));
        // The shift correction runs only when nt is negative.
        if (nt < 0) shiftBy(time - (timeAt(v) - timeAt(0)));
    }

    /**
     * Install a renderer for the given type of entry that is capable of rendering it.
     *
     */
    public void putRenderer(Class c, DayCellRenderer renderer) {
        // Each event class keeps one renderer, and a later put for the same class replaces the
        // earlier one.
        renderers.put(c, renderer);
    }

}
