/*
 * Hosts one EventInspector in a dialog and turns its controls into dialog behaviour. The OK
 * button, the delete button, an action on the title field and Escape all hide the dialog. In
 * CREATE_EVENT mode, OK first passes the edited event's fields to every listener added through
 * setTarget. The dialog also listens to its ManagedDoc and hides itself when a change matching the
 * shown event arrives, while load hands the inspector an event and the calendar list.
 */
package com.selrenix.rest.gui.calendar.dialog;

import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.doccontroller.DocListener;
import com.selrenix.rest.gui.buttons.picker.ItemFeeder;
import com.selrenix.rest.gui.calendar.CalEventListener;
import com.selrenix.rest.gui.calendar.inspector.EventInspector;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.serialization.data.Data;
import com.selrenix.tools.Colors;
import com.selrenix.tools.ui.dialog.BaseDialog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class EventDialog extends BaseDialog implements DocListener {
    private ManagedDoc doc;
    public EventInspector conflictBase;
    
    public EventDialog(Component parent, ManagedDoc doc, ItemFeeder<Contact> contact, TimeZoneSource tzs, EventInspector.Mode m) {
        super(parent);
        
        this.doc = doc;
        
        // buildUi must run first, because the listener wiring and the Escape binding both
        // dereference conflictBase, which buildUi creates.
        buildUi(contact, m, tzs);
        registerDocumentListener();
        bindEscapeKey();
    }
    
    private void bindEscapeKey() {
        // Binding at WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus; the
        // action refreshes the inspector's view before hiding the dialog.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        getRootPane().getActionMap().put("escape", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                conflictBase.refreshView();
                setVisible(false);
            }
        });
    }

    private void buildUi(ItemFeeder<Contact> contact, EventInspector.Mode m, TimeZoneSource tzs) {
        GridBagLayout gridbag = new GridBagLayout();
        getContentPane().setLayout(gridbag);
        
        conflictBase = new EventInspector(doc, contact, m);
        // The time zone is read from tzs only once, here at construction.
        conflictBase.setTimeZone(tzs.getTimeZone());
        // Matching the dialog background to the inspector's gives the 5-pixel insets around it the
        // same colour.
        setBackground(conflictBase.getBackground());
        
        Colors.addToGrid(getContentPane(), gridbag, conflictBase, 0, 0, 1, 1, 0, 0,
            GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), GridBagConstraints.NORTHWEST);

        // Refreshes the inspector before sizing, so the first size fits its initial content.
        resetAndResize();
    }

    private void registerDocumentListener() {
        // Registering this dialog makes docChanged run on every document change, including while
        // the dialog is hidden.
        doc.addDocChangeListener(this);
        
        conflictBase.deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        conflictBase.okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only CREATE_EVENT mode notifies listeners; in other modes OK just hides the
                // dialog. Each listener gets the event's fields as separate arguments, not the
                // event object.
                if (conflictBase.getMode() == EventInspector.Mode.CREATE_EVENT) {
                    CalendarEvent en = conflictBase.getEvent();
                    conflictBase.getListeners().forEach(g -> {
                        g.createEvent(en.getTitle(), en.getStart(), en.getEnd(), en.isEntireDay(),
                                en.getCalendar(), en.isOpaque(), en.getAttendees());
                    });
                } 
                
                setVisible(false);
            }
        });
        
        conflictBase.titleField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        
        // Whenever the inspector is resized, the dialog resizes to its preferred size so the
        // window follows the content.
        conflictBase.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                setSize(getPreferredSize());
            }
        });
        
        addWindowFocusListener(new WindowAdapter() {
            // Focusing the title field and selecting its text lets typing replace the existing
            // title at once.
            public void windowGainedFocus(WindowEvent e) {
                conflictBase.titleField.requestFocusInWindow();
                conflictBase.titleField.selectAll();
            }
        });
    }

    /**
     * Adds t to the inspector's listeners, which the OK button notifies in CREATE_EVENT mode.
     */
    public void setTarget(CalEventListener t) {
        conflictBase.addListener(t);
    }

    @Override
    public void docChanged(DocEvent e) {
        // Closes only a visible dialog whose event is a Data object with an id the DocEvent
        // matches; other events are never closed by document changes.
        if (this.isShowing()
                && conflictBase.getEvent() != null && conflictBase.getEvent() instanceof Data
                && e.matchesIdIfPresent(((Data) conflictBase.getEvent()).getId())) {
            setVisible(false);
        }
    }

    public void load(CalendarEvent e, List<? extends MfCalendar> calendars) {
        conflictBase.setEvent(e, calendars);
    }
    
    /**
     * Refreshes first, so the preferred size reflects the inspector's current content; buildUi
     * also calls this.
     */
    public void resetAndResize() {
        conflictBase.refreshView();
        setSize(getPreferredSize());
    }
}
