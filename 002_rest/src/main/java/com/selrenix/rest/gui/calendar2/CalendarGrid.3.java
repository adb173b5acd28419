package com.selrenix.rest.gui.calendar2;

import com.selrenix.rest.CalendarListener;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.drag.DragImageListener;
import com.selrenix.rest.gui.drag.GridDropListener;
import com.selrenix.rest.gui.calendar.grid.layout.CalendarLayout;
import com.selrenix.rest.manager.ManagedDoc;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.util.Arrays;
import java.util.Calendar;
import javax.swing.JComponent;

public class CalendarGrid extends JComponent implements CalendarListener, DocChangeListener {

    public static final Color backgroundColor = Color.white;
    public Color selectionColor = Color.blue;

    public static final Stroke gridStroke = new BasicStroke(1);
    public Font headerFont = new Font("SansSerif", Font.BOLD, 14);

    // -----------------------------------------------------------------------
    private ManagedDoc doc;
    private DailyEventSplitter dailySplitter;
    private DailyEventSplitter monthSplitter;

    private int[] columnWidths = new int[7];
    private int rowCount = 5;
    private int[] rowHeights = new int[rowCount];
    private CalendarLayout layout;
    private boolean showLabels = true;
    private boolean compact = false;


    // --------------------------------------------------------
    public void setHeaderFont(Font headerFont) {
        this.headerFont = headerFont;
    }

    public void setSelectionColor(Color selectionColor) {
        this.selectionColor = selectionColor;
    }

    public void setEnabledColor(Color enabledColor) {
        this.enabledColor = enabledColor;
    }

    public void setDisabledColor(Color disabledColor) {
        this.disabledColor = disabledColor;
    }


    private void initDragAndDrop() {
        DragImageListener listener = new DragImageListener(this);
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
            this, DnDConstants.ACTION_COPY_OR_MOVE, listener);

        GridDropListener dropListener = new GridDropListener(this);
        // The DropTarget constructor attaches itself to this component, so no reference is kept.
        new DropTarget(this, dropListener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        layout.setEnabled(true);
    }

    public boolean isCompact() {
        return compact;
    }
    // -------------------------------------------------------------------

    /**
     * Update column widths and row heights according to the component size
     */
    private void updateGridSizes() {
        // Reallocated on every call because rowCount may have changed. columnWidths keeps its
        // fixed length of 7.
        rowHeights = new int[rowCount];

        // 8 one-pixel column lines, rowCount + 1 one-pixel row lines
        int width = (getWidth() - 8) / 7;
        int height = getHeight() - (showLabels ? 30 : 0) - 15;
        // Integer division leaves a remainder, which the last row absorbs below. rowCount must be
        // at least 1, or this divides by zero.
        int rowHeight = (height - ((rowCount + 1) * 1)) / rowCount;

        Arrays.fill(columnWidths, width);
        Arrays.fill(rowHeights, rowHeight);

        // last column and row take the remainder
        columnWidths[6] = getWidth() - 8 - (6 * width);
        // The last column and row take the remainder. For a 300 x 300 grid with labels, columns
        // are 41 wide and the last is 300-8-246 = 46. The usable height is 255, so rows are
        // (255-6)/5 = 49 and the last is 249-196 = 53.
        rowHeights[rowCount - 1] = height - ((rowCount + 1) * 1) - ((rowCount - 1) * rowHeight);
    }

    public ManagedDoc getDoc() {
        return doc;
    }

    @Override
    public Dimension getMaximumSize() {
        return compact ? new Dimension(120, 120) : new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public Dimension getPreferredSize() {
        return compact ? new Dimension(140, 140) : new Dimension(300, 300);
    }

    @Override
    public Dimension getMinimumSize() {
        return compact ? new Dimension(125, 125) : new Dimension(300, 300);
    }

    /**
     * Returns the live array, so changes made by callers affect painting.
     */
    public int[] getColumnWidths() {
        return columnWidths;
    }

    @Override
    public void paintComponent(Graphics g0) {
        super.paintComponent(g0);
        Graphics2D g = (Graphics2D) g0;
        drawBackground(g);
        drawLines(g);
        // Events paint over the grid, and the selection paints last so it stays visible on top.
        paintEvents(g0);
        drawSelection(g);
    }

    public DailyEventSplitter getMonthSplitter() {
        return monthSplitter;
    }

    public DailyEventSplitter getDailySplitter() {
        return dailySplitter;
    }

    /**
     * Must match the header height subtracted in updateGridSizes, or the lines and cells drift
     * apart.
     */
    private int getHeaderOffset() {
        return (showLabels ? 30 : 0) + 15;
    }

    private void drawBackground(Graphics2D g) {
        if (isOpaque()) {
            // -- clear background
            g.setColor(backgroundColor);
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        int top = getHeaderOffset();

        // draw the border lines
        if (isEnabled()) {
            g.setColor(enabledColor);
        } else {
            g.setColor(disabledColor);
        }
        g.setStroke(gridStroke);
        int x = 0;

        // -- print out the lines for columns
        for (int i = 0; i < 7; i++) {
            g.drawLine(x, top, x, getHeight());
            // Each step covers a one-pixel line plus its column. The extra line after column 6
            // closes the right edge, so 8 lines are drawn in all.
            x += 1 + columnWidths[i];
            if (i == 6) {
                g.drawLine(x, top, x, getHeight());
            }
        }

        // -- print out the lines for rows
        int y = getHeaderOffset();
        for (int i = 0; i < rowCount; i++) {
            g.drawLine(0, y, getWidth(), y);
            y += 1 + rowHeights[i];
            if (i == rowCount - 1) {
                g.drawLine(0, y, getWidth(), y);
            }
        }
    }

    public int getMonth() {
        // Cloned so that setting the time does not disturb the shared calendar. The month returned
        // is zero-based.
        Calendar cal = (Calendar) currentCalendar.clone();
        cal.setTimeInMillis(getViewTimeMillis());
        return cal.get(Calendar.MONTH);
    }
}
