package com.selrenix.rest.gui.calendar2;

import com.selrenix.rest.CalendarListener;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.gui.calendarevent.TimeZoneSource;
import com.selrenix.tools.FontUtils;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

public class CalendarGrid extends JComponent implements CalendarListener, DocChangeListener {
    public Font font = new Font("SansSerif", Font.PLAIN, 14);
    public final static Insets INSETS = new Insets(2, 2, 2, 2);
    public final TimeZoneSource timeZoneSource;
    private List<DailyEventSplitter> rows = new ArrayList<>();
    private DailyEventSplitter lastSplitter;
    private DailyEventSplitter cachedSplitter;
    private DailyEventSplitter selectedSplitter;
    private int slotOffsets[] = new int[5];
    private int rowLimit;
    private int padding = 2;

    private int cachedValue = -1;

    /**
     * Smallest of the five slot offsets, used as the height available to every day.
     */
    public int minOffset() {
        int i = slotOffsets[0];
        for (Integer j : slotOffsets) {
            if (j < i) {
                i = j;
            }
        }
        return i;
    }

    public int contentHeight() {
        int h = 0;
        h += FontUtils.getMetrics(font).getHeight();
        h += INSETS.top + INSETS.bottom;
        return h;
    }

    public void layoutEvents() {
        calendar.setTimeZone(timeZoneSource.getTimeZone());

        int rows;
        // && binds tighter than ||, so the row count is recomputed when all three splitters are
        // null or nothing is cached yet; otherwise the cached count is reused.
        if (this.cachedSplitter == null && this.lastSplitter == null && this.selectedSplitter == null || cachedValue == -1) {
            rows = computeRowCount();
            cachedValue = rows;
        } else {
            rows = cachedValue;
        }

        int maxHeight = minOffset();
        int headerHeight = contentHeight();
        boolean isFirstPass = isFirstPass();
        // the header takes its share of the height except on the first pass
        if (!isFirstPass) {
            maxHeight -= headerHeight;
        }

        maxHeight -= 10;
        // rows are separated by one pixel
        int rowHeight = (int) Math.floor((double) (maxHeight - ((rows - 1) * 1)) / rows);
        // Example: minOffset 100, 4 rows, first pass: (90 - 3) / 4 = 21.75, floored to 21.
        rowLimit = rowHeight;
        if (!isFirstPass && rowLimit > 20) {
            rowLimit = 20;
        }

        List<DailyEventSplitter> layedout = new ArrayList<>();
        for (DailyEventSplitter s : this.rows) {
            for (CalendarEventCell c : s.cells) {
                int x1 = getTimeBounds(c.getBegin()).x + 1;
                // One millisecond is taken off the end so that an end falling exactly on a slot
                // boundary stays in the slot before it.
                int x2 = (int) getTimeBounds(c.getEnd() - 1L).getBounds().getMaxX() - 2;
                int dayIndex = getDayIndex(c.getBegin());

                // move the cell down row by row until it no longer overlaps a cell placed before it;
                // the last row takes it regardless
                for (int row = 0; ; row++) {
                    // Example: rowLimit 20, padding 2, row 2 gives y = 49 before the day offset.
                    int y = row * (rowLimit + padding) + 5;
                    if (!isFirstPass) {
                        y += headerHeight;
                    }
                    int dayOffset = 1 + getTopOffset();
                    // Each earlier day adds its slot height plus one separator pixel.
                    for (int d = 0; d < dayIndex; d++) {
                        dayOffset += slotOffsets[d] + 1;
                    }
                    y += dayOffset;

                    boolean s2 = false;
                    // Cells are only checked against splitters already placed, because a splitter
                    // joins this list after all its cells are placed.
                    for (DailyEventSplitter done : layedout) {
                        for (CalendarEventCell cl : done.cells) {
                            if (getDayIndex(cl.getBegin()) == dayIndex
                                    && (y == cl.getRange().y
                                    && ((x1 >= cl.getRange().x && x1 < cl.getBounds().getMaxX())
                                    || (x2 > cl.getRange().x && x2 <= cl.getBounds().getMaxX())))) {
                                s2 = true;
                                break;
                            }
                        }
                        if (s2) {
                            break;
                        }
                    }
                    if ((s2 == false) || (row >= rows - 1)) {
                        Rectangle r = new Rectangle(x1, y, x2 - x1, rowLimit);
                        c.setBounds(r);
                        // The range is the bounds shrunk by the cell padding on each side.
                        c.setRange(new Rectangle(
                                r.x + CalendarEventCell.PADDING.left,
                                r.y + CalendarEventCell.PADDING.top,
                                r.width - CalendarEventCell.PADDING.left - CalendarEventCell.PADDING.right,
                                r.height - CalendarEventCell.PADDING.bottom - CalendarEventCell.PADDING.top));
                        break;
                    }
                }
            }

            layedout.add(s);
        }
        repaint();
    }

    @Override
    public void invalidateLayout() {}

    public boolean isFirstPass() {
        return true;
    }
}
