package com.selrenix.rest.gui.calendar2;

import com.selrenix.rest.CalendarListener;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.calendar.EventEditor;
import com.selrenix.rest.gui.calendarevent.EventDialog;
import com.selrenix.rest.gui.calendarevent.EventEditPanel;
import com.selrenix.rest.gui.calendarevent.TimeZoneSource;
import com.selrenix.rest.gui.calendar.view.layout.CalendarLayout;
import com.selrenix.rest.gui.dropdown.SelectionHost;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.tools.GridBagHelper2;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Swing calendar view that listens for calendar and document changes, and supports mouse handling,
 * event dragging and deleting the selected events from the keyboard.
 */
public class CalendarGrid extends JComponent implements CalendarListener, DocChangeListener {

    public final TimeZoneSource timeZoneSource;
    private ManagedDoc managedDoc;
    public Color foreground = Color.darkGray;
    public Color background = Color.lightGray;
    public Color borderColor = Color.darkGray;
    public Font font = new Font("SansSerif", Font.PLAIN, 14);
    public Font headerFont = new Font("SansSerif", Font.BOLD, 10);
    private EventEditor eventEditor;
    private EventDialog eventDialog;
    public EventDragHandler dragHandler;
    private TimelineMouseHandler mouseHandler;
    private boolean editable = true;
    private boolean compact = false;
    private CalendarLayout calendarLayout;
    private List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

    private void initComponents(SelectionHost<Contact> contactSelectionHost) {
        timeZoneView.setTimeZone(timeZoneSource.getTimeZone());
        setOpaque(true);
        setToolTipText("asldfjk");
        eventDialog = new EventDialog(this, managedDoc, contactSelectionHost, timeZoneSource, EventEditPanel.EditMode.EDIT_EVENTS);
        eventDialog.setEditor(eventEditor);
        dragHandler = new EventDragHandler(this);
        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
        String anchorPref = compact ? "small" : "small";
        calendarLayout = new CalendarLayout(this);
        // The header layout takes cell 0,0 with weightx 0 and weighty 1, inset 6 px from the top
        // and 5 px from the left.
        GridBagHelper2.add(this, layout, calendarLayout, 0, 0, 1, 1, 0.0, 1.0, 0, new Insets(6, 5, 0, 0), 12);
        revalidateLayout();
        updateTime(System.currentTimeMillis(), false);
    }

    private void addListeners() {
        // Without a document, no document-change notifications are received.
        if (managedDoc != null) {
            managedDoc.addDocChangeListener(this);
        }
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                layoutChanged();
                sizeChanged();
            }
        });
        addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                repaint();
            }
        });
        mouseHandler = new TimelineMouseHandler(this);
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
    }

    private void installKeyBindings() {
        // Backspace and Delete both fire while focus is on this component or any child of it.
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "deleteEvent");
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteEvent");
        getActionMap().put("deleteEvent", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Does nothing when no editor is set or nothing is selected.
                if (eventEditor != null && !getSelectedItems().isEmpty()) {
                    eventEditor.deleteEvents(getSelectedItems());
                }
            }
        });
    }

    /**
     * Depends on calendarLayout, which is only created in initComponents.
     */
    public int getHeaderHeight() {
        return calendarLayout.getHeight();
    }

    public void addChangeListener(ChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    public void fireChangeEvent() {
        // Iterates over a copy so a listener can add listeners during dispatch without a
        // ConcurrentModificationException. Each listener gets its own ChangeEvent.
        for (Iterator it = (new ArrayList<ChangeListener>(changeListeners)).iterator(); it.hasNext(); ) {
            ChangeListener changeListener = (ChangeListener) it.next();
            changeListener.stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * Only stores the flag; it fires no change event and requests no repaint.
     */
    public void setEditable(boolean editable) {
        if (this.editable != editable) {
            this.editable = editable;
        }
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * The colour and font setters only store the value and request no repaint.
     */
    public void setForegroundColor(Color foreground) {
        this.foreground = foreground;
    }

    public void setBackgroundColor(Color background) {
        this.background = background;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public void setEventFont(Font font) {
        this.font = font;
    }

    public void setHeaderFont(Font headerFont) {
        this.headerFont = headerFont;
    }
}
