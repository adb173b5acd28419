package com.selrenix.rest.gui.calendarevent;

import com.selrenix.rest.doccontroller.DocListener;
import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.gui.calendar.CalEventListener;
import com.selrenix.rest.gui.buttons.picker.ItemFeeder;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.serialization.data.Data;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.dialog.window.AppDialog;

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

/**
 * Dialog wrapping one EventEditPanel; as a doc listener it hides itself when a document change
 * touches the event it is showing.
 */
public class EventDialog extends AppDialog implements DocListener {

    private ManagedDoc doc;
    public EventEditPanel editPanel;

    public EventDialog(Component parent, ManagedDoc doc, ItemFeeder<Contact> contacts,
            TimeZoneSource tzSource, EventEditPanel.EditMode mode) {
        super(parent);
        this.doc = doc;
        modified = false;
        // initLayout must run first: it creates editPanel, which the listener and key-binding
        // setup dereference.
        initLayout(contacts, mode, tzSource);
        initListeners();
        initKeyBindings();
    }

    private void initKeyBindings() {
        // Bind the escape key to cancel the edit and close the dialog
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        getRootPane().getActionMap().put("escape", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Escape discards the panel's pending edit before hiding, unlike the Cancel
                // button, which only hides.
                editPanel.updateView();
                setVisible(false);

            }
        });
    }

    private void initLayout(ItemFeeder<Contact> contacts,
            EventEditPanel.EditMode mode, TimeZoneSource tzSource) {
        // Set the layout of the EventDialog to a GridBagLayout
        GridBagLayout g = new GridBagLayout();
        getContentPane().setLayout(g);

        // Add the EventEditPanel to the layout
        editPanel = new EventEditPanel(doc, contacts, mode, tzSource);
        setBackground(editPanel.getBackground());
        GridBagHelper2.addToLayout(getContentPane(), g, editPanel, 0, 0, 1, 1,
                0, 0, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5),
                GridBagConstraints.NORTHWEST);

        sizeToContent();
    }

    private void initListeners() {
        // For when the cancel button is clicked
        editPanel.secondaryButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        // For when the ok button is clicked
        editPanel.primaryButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only CREATE_EVENT mode stores anything; in every other mode OK just hides the
                // dialog. The event is added once per editor from getEditors, so an empty list
                // adds nothing.
                if (editPanel.getMode() == EventEditPanel.EditMode.CREATE_EVENT) {
                    final CalendarEvent event = editPanel.getEvent();
                    editPanel.getEventSources().forEach(g
                            -> {
                        g.createEvent(event.getTitle(), event.getStart(), event.getEnd(), event.isEntireDay(), event.getCalendar(), event.isOpaque(), event.getAttendees());
                    });
                }

                setVisible(false);

            }
        });

        // For when an action is fired in the title field
        editPanel.titleField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Pressing Enter in the title field runs the OK button's add step, then closes
                // the dialog.
                if (editPanel.getMode() == EventEditPanel.EditMode.CREATE_EVENT) {
                    final CalendarEvent event = editPanel.getEvent();
                    editPanel.getEventSources().forEach(g
                            -> {
                        g.createEvent(editPanel.titleField.getText().trim(), event.getStart(), event.getEnd(), event.isEntireDay(), event.getCalendar(), event.isOpaque(), event.getAttendees());
                    });
                }
                setVisible(false);
            }
        });

        // For when the edit panel is resized
        editPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Set the size of the EventDialog to its preferred size
                setSize(getPreferredSize());
            }
        });

        addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
                // Selecting the whole title lets the user overwrite it by typing straight away.
                editPanel.titleField.requestFocusInWindow();
                editPanel.titleField.selectAll();
            }
        });
    }

    // Passes the editor on to the edit panel
    public void setEditor(CalEventListener editor) {
        editPanel.addEventSource(editor);
    }

    @Override
    public void docChanged(DocEvent dc) {
        // Hides the dialog while showing if the doc change affects the shown event
        if (isShowing()) {
            // Only events that are Data carry an id to test, so other events never trigger a hide.
            if (editPanel.getEvent() == null || !(editPanel.getEvent() instanceof Data)) {
                return;
            }
            if (dc.matchesIdIfPresent(((Data) editPanel.getEvent()).getId())) {
                setVisible(false);
            }
        }
    }

    public void setEvent(CalendarEvent event, List<? extends MfCalendar> calendars) {
        editPanel.setEvent(event, calendars);
    }

    // Cancels the edit on the panel and sets the dialog size to its preferred size
    public void sizeToContent() {
        // This resets the panel's pending edit as well as resizing, so calling it discards unsaved
        // input.
        editPanel.updateView();
        setSize(getPreferredSize());
    }
}
