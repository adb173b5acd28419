/*
 * Wraps one calendar Event, the point it was grabbed at, the source Swing component and a boolean
 * flag so AWT drag-and-drop and clipboard transfers can carry them. A receiver asking for the
 * local event flavor gets a fresh EventTransferable holding the same four values, while the string
 * flavor yields the event's text form. Three flavors are offered, the local event flavor first.
 */
package com.selrenix.rest.events;

import com.selrenix.rest.mfdata.calendar.Event;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;

public class EventTransferable implements Transferable
{
    public static final DataFlavor eventFlavor = new DataFlavor(Event.class, "Events for Drag&Drop and Clipboard");
    /**
     * Both flavors share the representation class and name, so flavor.match treats them alike;
     * getTransferData tells them apart only by identity.
     */
    public static final DataFlavor localEventFlavor = new DataFlavor(Event.class, "Events for Drag&Drop and Clipboard");

    // Component from which the drag was started.
    public JComponent component = null;

    public Event event;
    public Point location = new Point(0, 0);

    public boolean flag = false;

    public EventTransferable(Event event, Point location, JComponent component, boolean flg)
    {
        this.event = event;
        // Copies the coordinates into this object's own Point, so later moves of the caller's
        // Point leave the stored location unchanged.
        this.location.setLocation(location);
        this.component = component;
        flag = flg;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[]{localEventFlavor, eventFlavor, DataFlavor.stringFlavor};
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor)
    {
        return flavor.match(localEventFlavor) || flavor.match(eventFlavor) || flavor.match(DataFlavor.stringFlavor);
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
        // Identity comparison: only the exact localEventFlavor instance reaches the copy branch,
        // and an equal but distinct flavor falls through to the later checks.
        if (flavor == localEventFlavor)
            return new EventTransferable(event, location, component, flag);
        else if (flavor == eventFlavor)
            return null;
        else if (flavor.match(DataFlavor.stringFlavor))
        {
            String mimeType = "";
            String charSet = flavor.getParameter("encoding");
            // The event's toString text is followed by a newline.
            return mimeType + event.toString() + "\n";
        }
        // Reached for any flavor other than the three offered, as the Transferable contract
        // requires.
        throw new UnsupportedFlavorException(flavor);
    }
}
