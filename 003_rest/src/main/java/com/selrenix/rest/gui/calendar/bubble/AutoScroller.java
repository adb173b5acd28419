/*
 * Scrolls a CalTable by 30 pixels each time an action fires while the table's stored mouse
 * position lies near an edge of the scroll axis: x when the table is horizontal, y otherwise.
 */
package com.selrenix.rest.gui.calendar.bubble;

import com.selrenix.rest.gui.calendar.CalTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AutoScroller implements ActionListener {

    private CalTable table;

    public AutoScroller(CalTable table) {
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (table.isHorizontal()) {
            // For example, mouse x 105 with view origin x 100 gives 5, which is under 10, so the
            // table scrolls back.
            if (table.mousePosition.x - table.getViewOrigin().x < 10) {
                table.scrollByPixels(-30);
            } else if (table.mousePosition.x > table.getWidth() - 10) {
                table.scrollByPixels(30);
            }
        } else {
            if (table.mousePosition.y - table.getViewOrigin().y < 10) {
                table.scrollByPixels(-30);
            } else if (table.mousePosition.y > table.getHeight() - 10) {
                table.scrollByPixels(30);
            }
        }
    }
}
