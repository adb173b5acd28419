/*
 * Wraps one calendar event, its drag mouse offset, its source component and a display flag for
 * Swing drag-and-drop and clipboard transfer. Three flavors are offered. getTransferData picks the
 * two event flavors by object identity against the constants and the text flavor by match. It
 * returns a copied transferable, null, or the event's text followed by a newline.
 */
package com.selrenix.rest.calendar;

import com.selrenix.rest.mfdata.calendar.CalendarEvent;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;

public class EventTransferable implements Transferable {
    /**
     * Both event flavors share the representation class and description, so match treats them as
     * equal and isDataFlavorSupported cannot tell them apart; only the identity test in
     * getTransferData can.
     */
    public static final DataFlavor EVENT_REFERENCE_FLAVOR = new DataFlavor(CalendarEvent.class, "Events for Drag&Drop and Clipboard");
    public static final DataFlavor EVENT_COPY_FLAVOR = new DataFlavor(CalendarEvent.class, "Events for Drag&Drop and Clipboard");
    public CalendarEvent event = null;
    public Point mouseOffset = new Point(0, 0);
    public JComponent sourceComponent = null;
    public boolean showContactName = false;

    public EventTransferable(CalendarEvent event, Point mouseOffsetWhenDragging, JComponent sourceComponent, boolean showContactName) {
        super();
        this.event = event;
        // The coordinates are copied into this object's own Point, so later changes to the
        // caller's Point do not move it; a null offset throws NullPointerException.
        this.mouseOffset.setLocation(mouseOffsetWhenDragging);
        this.sourceComponent = sourceComponent;
        this.showContactName = showContactName;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // Ordered from most to least descriptive, as Transferable expects: event copy, then event
        // reference, then plain text.
        return new DataFlavor[]{
                EVENT_COPY_FLAVOR, EVENT_REFERENCE_FLAVOR,
                DataFlavor.stringFlavor
        };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.match(EVENT_COPY_FLAVOR) || flavor.match(EVENT_REFERENCE_FLAVOR) || flavor.match(DataFlavor.stringFlavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // This compares identity, not match: a separate DataFlavor instance equal to the copy
        // flavor falls through and, unless it matches text, ends in UnsupportedFlavorException.
        if (flavor == EVENT_COPY_FLAVOR) {
            return new EventTransferable(event, mouseOffset, sourceComponent, showContactName);
        } else if (flavor == EVENT_REFERENCE_FLAVOR) {
            return null;
        } else if (flavor.match(DataFlavor.stringFlavor)) {
            String s = "";
            flavor.getParameter("encoding");
            // TODO should query the encoding here...
            s += event.toString() + "\n";
            return s;
        }

        throw new UnsupportedFlavorException(flavor);
    }
}
