/*
 * A popup dialog holding one EventInspector. It hides itself on cancel or delete, ok, Enter in the
 * title field, Escape, or a document change matching the shown event. In create mode, ok first
 * passes the shown event's title, times, all-day flag, calendar, blocking flag and attendees to
 * every listener's createEvent. The dialog resizes to its preferred size when the inspector
 * resizes, and gives the title field focus whenever the window gains focus.
 */
package com.selrenix.rest.gui.calendar.inspector;

import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.doccontroller.DocListener;
import com.selrenix.rest.gui.buttons.picker.ItemFeeder;
import com.selrenix.rest.gui.calendar.CalEventListener;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.serialization.data.Data;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.gui.popup.PopupDialog;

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
 * Frame to show the EventInspector as a popup window.
 */
public class EventInspectorFrame extends PopupDialog implements DocListener {
	
   private ManagedDoc managedDoc;
   public EventInspector inspector;

   /**
    * createComponents must run before bindListeners, which uses the inspector's buttons. mdoc is
    * registered without a null check, so it must not be null.
    */
   public EventInspectorFrame(final Component invoker, final ManagedDoc mdoc, final ItemFeeder<Contact> attendeesFeeder, EventInspector.Mode mode) {
      super(invoker);
      managedDoc = mdoc;
      createComponents(attendeesFeeder, mode);
      bindListeners();
      bindEscapeKey();
   }

   /**
    * Escape rewrites the widgets from the event, discarding uncommitted input, and then hides the
    * dialog.
    */
   private void bindEscapeKey() {
      // Forward the escape key to the inspector
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
         .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
      getRootPane().getActionMap().put("escape", new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            inspector.refreshView();
            EventInspectorFrame.this.setVisible(false);
         }
      });
   }

   private void createComponents(final ItemFeeder<Contact> attendeesFeeder, EventInspector.Mode mode) {
      GridBagLayout gbl = new GridBagLayout();
      getContentPane().setLayout(gbl);
      inspector = new EventInspector(managedDoc, attendeesFeeder, mode);
      // Takes the inspector's background, which is white on macOS.
      setBackground(inspector.getBackground());
      FontUtils.addComponent(getContentPane(), gbl, inspector, 0,0,1,1,0,0,GridBagConstraints.BOTH, new Insets(5,5,5,5), GridBagConstraints.NORTHWEST);
      refresh();
   }

   private void bindListeners() {
      managedDoc.addDocChangeListener(this);

      // Hides the dialog. The inspector's own listener on the same button separately reports the
      // event to listeners.
      inspector.deleteButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setVisible(false);
         }
      });
      inspector.okButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent actionEvent) {
            // In create mode the values come from the inspector's current event, not from the
            // widgets.
            if (inspector.getMode() == EventInspector.Mode.CREATE_EVENT) {
               CalendarEvent e = inspector.getEvent();
               inspector.getListeners().forEach( listener ->
                  listener.createEvent(
                        e.getTitle(),
                        e.getStart(),
                        e.getEnd(),
                        e.isEntireDay(),
                        e.getCalendar(),
                        e.isOpaque(),
                        e.getAttendees() ));
            }
            setVisible(false);
         }
      });
      // Enter in the title hides the dialog. The inspector's own listener commits the title on the
      // same Enter.
      inspector.titleField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setVisible(false);
         }
      });
      // Visibility changes in the inspector change its size, so the dialog is resized to fit.
      inspector.addComponentListener(new ComponentAdapter() {
         public void componentResized(ComponentEvent ce) {
            setSize(getPreferredSize());
         }
      });
      // Request keyboard focus for the title field when the window gains focus.
      addWindowFocusListener(new WindowAdapter() {
         public void windowGainedFocus(WindowEvent e) {
            // Selecting the title lets typing replace it at once.
            inspector.titleField.requestFocusInWindow();
            inspector.titleField.selectAll();
         }
      });
   }

   public void addListener(CalEventListener listener) {
      inspector.addListener(listener);
   }

   @Override
   public void docChanged(DocEvent event) {
      // When the displayed event is affected, close the inspector
      if (isShowing()
            && inspector.getEvent() != null
            && inspector.getEvent() instanceof Data
            && event.matchesIdIfPresent(((Data) inspector.getEvent()).getId())) {

         setVisible(false);
      }
   }

   /**
    * Only forwards to the inspector; the dialog size is updated separately by refresh or by the
    * resize listener.
    */
   public void setEvent(CalendarEvent e, List<? extends MfCalendar> possibleCalendarsToMove) {
      inspector.setEvent(e, possibleCalendarsToMove);
   }

   /**
    * Refreshes the inspector and sizes the window to fit it. It is also called once during
    * construction.
    */
   public void refresh() {
      inspector.refreshView();
      setSize(getPreferredSize());
   }
}
