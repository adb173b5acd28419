package com.selrenix.rest.gui.calendar.dialog;

import com.selrenix.rest.doccontroller.DocumentChangeEvent;
import com.selrenix.rest.doccontroller.DocumentChangeListener;
import com.selrenix.rest.gui.calendar.EventTarget;
import com.selrenix.rest.gui.toggle.binding.DocumentHandle;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.calendar.Event;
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

public class EventDialog extends BaseDialog implements DocumentChangeListener {
    private ManagedDoc doc;
    public ConflictBase conflictBase;
    
    public EventDialog(Component parent, ManagedDoc doc, DocumentHandle<Contact> contact, TimeZoneSource tzs, ConflictBase.Mode m) {
        super(parent);
        
        this.doc = doc;
        
        // buildUi must run first: the listener setup and the escape binding both dereference
        // conflictBase.
        buildUi(contact, m, tzs);
        registerDocumentListener();
        bindEscapeKey();
    }
    
    private void bindEscapeKey() {
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        getRootPane().getActionMap().put("escape", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Escape resets the form before hiding; Cancel only hides and keeps the contents.
                conflictBase.reset();
                setVisible(false);
            }
        });
    }

    private void buildUi(DocumentHandle<Contact> contact, ConflictBase.Mode m, TimeZoneSource tzs) {
        GridBagLayout gridbag = new GridBagLayout();
        getContentPane().setLayout(gridbag);
        
        conflictBase = new ConflictBase(doc, contact, m, tzs);
        setBackground(conflictBase.getBackground());
        
        Colors.addToGrid(getContentPane(), gridbag, conflictBase, 0, 0, 1, 1, 0, 0,
            GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), GridBagConstraints.NORTHWEST);

        resetAndResize();
    }

    private void registerDocumentListener() {
        doc.addChangeListener(this);
        
        conflictBase.cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        conflictBase.saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only CREATE_EVENT mode adds anything, one copy per target. No targets adds
                // nothing; other modes just hide.
                if (conflictBase.getMode() == ConflictBase.Mode.CREATE_EVENT) {
                    Event en = conflictBase.getEvent();
                    conflictBase.getTargets().forEach(g -> {
                        g.addEvent(en.getTitle(), en.getStart(), en.getEnd(), en.isEntireDay(),
                                en.getCalendar(), en.isOpaque(), en.getAttendees());
                    });
                } 
                
                setVisible(false);
            }
        });
        
        // Enter in the title field only hides the dialog; the save logic is not run.
        conflictBase.titleField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        
        conflictBase.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // The dialog follows the content's preferred size whenever the content resizes.
                setSize(getPreferredSize());
            }
        });
        
        addWindowFocusListener(new WindowAdapter() {
            // Each focus gain selects the title so typing replaces it.
            public void windowGainedFocus(WindowEvent e) {
                conflictBase.titleField.requestFocusInWindow();
                conflictBase.titleField.selectAll();
            }
        });
    }

    public void setTarget(EventTarget t) {
        conflictBase.setTarget(t);
    }

    @Override
    public void docChanged(DocumentChangeEvent e) {
        // Reacts only while showing. The event must be a Data to have an id, and a null event is
        // ignored.
        if (this.isShowing()
                && conflictBase.getEvent() != null && conflictBase.getEvent() instanceof Data
                && e.affects(((Data) conflictBase.getEvent()).getId())) {
            setVisible(false);
        }
    }

    public void load(Event e, List<? extends MfCalendar> calendars) {
        conflictBase.loadEvent(e, calendars);
    }
    
    /**
     * Clears the form, then shrinks or grows the dialog to fit the cleared content.
     */
    public void resetAndResize() {
        conflictBase.reset();
        setSize(getPreferredSize());
    }
}
