/*
 * Wraps one event for drag-and-drop and clipboard transfer, along with its drop location, source
 * component and a copy flag. It offers two event flavors plus plain text. Either event flavor
 * yields a new EventTransferable built from the same fields, and the text flavor yields the
 * event's toString followed by a newline.
 */
package com.selrenix.rest.event;

import com.selrenix.rest.mfdata.calendar.Event;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;

public class EventTransferable implements Transferable {
    /**
     * Both flavors are built identically, so match treats them alike and only getTransferData's
     * identity check tells them apart.
     */
    public static final DataFlavor EVENT_FLAVOR_ALT    = new DataFlavor(Event.class, "Events for Drag&Drop and Clipboard");
    public static final DataFlavor EVENT_FLAVOR = new DataFlavor(Event.class, "Events for Drag&Drop and Clipboard");
    public Event event;
    public Point location= new Point(0,0);
    public JComponent source = null;
    public boolean copy=false;

    /** creates EventTransferable
     *@param event the event
    */
    public  EventTransferable(Event event, Point location, JComponent source, boolean copy)  {
	this.event=event;
	// setLocation copies the coordinates into this object's own Point, so later changes to the
	// caller's Point do not move it. A null location throws NullPointerException here.
	this.location.setLocation(location);
	this.source=source;
	this.copy=copy;
    }
    @Override
    public DataFlavor[] getTransferDataFlavors() {
	return new DataFlavor[]{EVENT_FLAVOR, EVENT_FLAVOR_ALT, DataFlavor.stringFlavor};
    }
    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
	return flavor.match(EVENT_FLAVOR) || 
	    flavor.match(EVENT_FLAVOR_ALT) ||
	    flavor.match(DataFlavor.stringFlavor);
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
	// Compared by identity, so only the EVENT_FLAVOR and EVENT_FLAVOR_ALT constants themselves get
	// the event payload; an equal but separate flavor object falls through.
	if (flavor == EVENT_FLAVOR) {
	    // The receiver gets a fresh wrapper whose constructor copies the location again, while the
	    // event and source references stay shared.
	    return new EventTransferable(event, location, source, copy);
	} else if (flavor == EVENT_FLAVOR_ALT) {
	    return new EventTransferable(event, location, source, copy);
	} else if (flavor.match(DataFlavor.stringFlavor)) {
	    String ret="";
	    //--- just write the string representation of the event
	    final String encoding = flavor.getParameter("encoding");
	    ret += event.toString() + "\n";
	    return ret;
	} else {
	    throw new UnsupportedFlavorException (flavor);
	}
    }
}
