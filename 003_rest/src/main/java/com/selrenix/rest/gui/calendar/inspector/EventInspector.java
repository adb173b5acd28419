/*
 * A Swing panel that shows one calendar event: its title, description, all-day flag, start and
 * end, attendees, blocking flag and calendar. User edits are not written into the event; they are
 * reported as calls on the registered CalEventListeners, which also decide whether the event and
 * each calendar may be edited. refreshView copies the event into the widgets while the updating
 * flag is set, so the widget callbacks return early instead of reporting those programmatic
 * changes back. The commit methods read the widgets, compare the result with the event and notify
 * listeners only on a real difference. The constructor runs createComponents, bindListeners, tick
 * and refreshView in that order.
 */
package com.selrenix.rest.gui.calendar.inspector;

import com.github.lgooddatepicker.components.DatePicker;
import com.github.lgooddatepicker.components.TimePicker;
import com.github.lgooddatepicker.optionalusertools.DateChangeListener;
import com.github.lgooddatepicker.optionalusertools.TimeChangeListener;
import com.github.lgooddatepicker.zinternaltools.DateChangeEvent;
import com.github.lgooddatepicker.zinternaltools.TimeChangeEvent;
import com.google.common.collect.Lists;
import com.selrenix.rest.Tickable;
import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.doccontroller.DocListener;
import com.selrenix.rest.gui.buttons.picker.ItemFeeder;
import com.selrenix.rest.gui.buttons.picker.ItemModel;
import com.selrenix.rest.gui.buttons.picker.ItemPicker;
import com.selrenix.rest.gui.buttons.picker.SelectionListener;
import com.selrenix.rest.gui.calendar.CalEventListener;
import com.selrenix.rest.gui.calendar.datepicker.IconDatePicker;
import com.selrenix.rest.gui.calendar.datepicker.IconTimePicker;
import com.selrenix.rest.gui.textfield.GuardedTextBox;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.calendar.BlockingTimesCalendar;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.util.ContactUtils;
import com.selrenix.tools.DateUtils2;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.OsUtils;
import com.selrenix.tools.gui.PlaceholderTextField;
import com.selrenix.tools.gui.icons.CalendarIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.junit.Assert;

/**
 * Shows the attributes from a CalendarEvent.
 * CalEventListener are notified about buttons and changes.
 * The EventInspector does not modify the CalendarEvent directly.
 */
public class EventInspector extends JPanel implements Tickable, DocListener {
   /**
    * Selects the button texts in tick(): CREATE_EVENT labels ok and delete as create and cancel.
    * EventInspectorFrame also reads it to decide whether ok calls createEvent.
    */
   public enum Mode {
      EDIT_EVENTS,
      CREATE_EVENT
   }

   private ManagedDoc managedDoc;
   public JLabel titleLabel;
   public PlaceholderTextField titleField;
   public JLabel descriptionLabel;
   public PlaceholderTextField descriptionField;
   public JCheckBox allDayCheckBox;
   public JLabel startLabel;
   public DatePicker startDatePicker;
   public TimePicker startTimePicker;
   public JLabel endLabel;
   public DatePicker endDatePicker;
   public TimePicker endTimePicker;
   public JLabel calendarLabel;
   public JComboBox calendarComboBox;
   public JButton deleteButton;
   public JButton okButton;
   public JLabel attendeesLabel;
   public ItemPicker <Contact> attendeesPanel;
   public JCheckBox blockingCheckBox;

   /**
    * The event being shown. When it is null, refreshView disables the fields and the commit
    * methods and attendee callbacks do nothing.
    */
   private CalendarEvent event;
   /**
    * Candidate calendars for moving the event. The calendar combo box is filled only when there
    * are more than one and editing is allowed; null hides it.
    */
   private List<? extends MfCalendar> possibleCalendars;
   /**
    * Receives every edit, and also votes on editability through allMatch. With no listeners,
    * allMatch on the empty stream is true, so the event counts as editable.
    */
   private List<CalEventListener> listeners = new java.util.ArrayList<>();
   private ItemFeeder<Contact> attendeesFeeder;
   /**
    * Zone used to display and read timed events. All-day events are read and shown as UTC
    * midnights and do not use it.
    */
   private TimeZone timeZone = TimeZone.getDefault();
   /**
    * True while refreshView writes widgets. commitTitle, commitDescription, commitTimes and the
    * combo box listener return at once while it is set, so values copied in from the event are not
    * echoed back to listeners as edits.
    */
   private boolean updating = false;
   /**
    * Panel-wide edit switch. It is combined with the listeners' isEventEditable vote in
    * refreshView.
    */
   private boolean editable = true;
   private Mode mode;

   /**
    * The order matters: components must exist before listeners are bound and before tick sets
    * their texts. refreshView runs last so that, with no event yet, fields start disabled and the
    * calendar selection starts hidden.
    */
   public EventInspector(final ManagedDoc mdoc, ItemFeeder<Contact> attendeesFeeder, Mode mode) {
      managedDoc = mdoc;
      this.attendeesFeeder = attendeesFeeder;
      this.mode = mode;
      createComponents();
      bindListeners();
      tick();
      refreshView();
   }

   private void createComponents() {
      if (OsUtils.isMac()) {
         setBackground(Color.white);
      }
      titleLabel = new JLabel();
      titleLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      titleField = new GuardedTextBox(20);
      titleField.setFont(titleField.getFont().deriveFont(Font.BOLD, 16));
      descriptionLabel = new JLabel();
      descriptionLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      descriptionField = new GuardedTextBox(20);
      descriptionField.setBorder(new JTextField().getBorder()); // Use style of other textboxes
      allDayCheckBox = new JCheckBox();
      allDayCheckBox.setOpaque(false);
      startLabel = new JLabel();
      startLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      startDatePicker = IconDatePicker.createDefault();
      startTimePicker = new IconTimePicker();
      endLabel = new JLabel();
      endLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      endDatePicker = IconDatePicker.createDefault();
      endTimePicker = new IconTimePicker();
      attendeesLabel = new JLabel();
      // The model reads attendees from the current event on each call, so refreshText after
      // setEvent shows the new event's list. With no event it returns an empty list.
      attendeesPanel = new ItemPicker<Contact>(attendeesFeeder, new ItemModel<Contact>() {
         @Override
         public java.util.List<? extends Contact> getItems() {
            if (event != null) {
               return Lists.newArrayList(event.getAttendees());
            }
            return Lists.newArrayList();
         }

         public String getLabel(Contact item) {
            return ContactUtils.getPrimaryName(item);
         }

         public Icon getIcon(Contact item) {
            return null;
         }
      });

      blockingCheckBox = new JCheckBox();
      // Starts selected. refreshView later overwrites it from event.isOpaque().
      blockingCheckBox.setSelected(true);
      blockingCheckBox.setOpaque(false);
      calendarLabel = new JLabel();
      calendarComboBox = new JComboBox();
      deleteButton = new JButton();
      okButton = new JButton();
      okButton.setDefaultCapable(true);
      if (getRootPane() != null) {
         getRootPane().setDefaultButton(okButton);
      }

      GridBagLayout gbl = new GridBagLayout();
      setLayout(gbl);

      // A fixed prototype string sets the combo box width, so it does not depend on the calendar
      // names loaded later.
      calendarComboBox.setPrototypeDisplayValue("Kalender 123 ldfksa");
      // Renders a CalendarSource as its name plus a colour icon 4 px shorter than the label's
      // preferred height. Other values keep the default rendering.
      calendarComboBox.setRenderer(new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (c instanceof JLabel && value instanceof CalendarSource) {
               JLabel l = (JLabel) c;
               CalendarSource cal = (CalendarSource) value;
               l.setText(cal.getName());
               l.setIcon(new CalendarIcon(cal.getColor(),
                     false,
                     l.getPreferredSize().height - 4,
                     l.getPreferredSize().height - 4));
            }
            return c;
         }
      });
      // Set the layout parameters
      Insets insets = new Insets(2, 2, 2, 2);
      Insets insetsStartOfSection = new Insets(25, 0, 2, 2);
      Insets insetsStartOfSubSection = new Insets(10, 2, 2, 25);
      int anchor = GridBagConstraints.WEST;
      int anchorStartOfSection = GridBagConstraints.WEST;
      // The grid has three columns: labels in 0, date pickers in 1, time pickers in 2. Title,
      // description, all-day and calendar span all three. Row indices 1, 3, 4 and 10 hold nothing,
      // so GridBagLayout gives them no height. Column 2 has weightx 1 and takes the extra width.
      FontUtils.addComponent(this, gbl, titleField, 0, 0, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL, insets, anchor);
      FontUtils.addComponent(this, gbl, descriptionField, 0, 2, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL, insets, anchor);
      FontUtils.addComponent(this, gbl, allDayCheckBox, 0, 5, 3, 1, 1, 0, GridBagConstraints.NONE, insetsStartOfSection, anchorStartOfSection);
      FontUtils.addComponent(this, gbl, startLabel, 0, 6, 1, 1, 0, 0, GridBagConstraints.NONE, insets, anchor);
      FontUtils.addComponent(this, gbl, startDatePicker, 1, 6, 1, 1, 0, 0, GridBagConstraints.NONE, insets, anchor);
      FontUtils.addComponent(this, gbl, startTimePicker, 2, 6, 1, 1, 1, 0, GridBagConstraints.NONE, insets, anchor);
      FontUtils.addComponent(this, gbl, endLabel, 0, 7, 1, 1, 0, 0, GridBagConstraints.NONE, insets, anchor);
      FontUtils.addComponent(this, gbl, endDatePicker, 1, 7, 1, 1, 0, 0, GridBagConstraints.NONE, insets, anchor);
      FontUtils.addComponent(this, gbl, endTimePicker, 2, 7, 1, 1, 1, 0, GridBagConstraints.NONE, insets, anchor);
      FontUtils.addComponent(this, gbl, attendeesLabel, 0, 8, 1, 1, 0, 0, GridBagConstraints.NONE, insets, anchor);
      FontUtils.addComponent(this, gbl, attendeesPanel, 1, 8, 2, 1, 0, 0, GridBagConstraints.HORIZONTAL, insets, anchor);
      FontUtils.addComponent(this, gbl, blockingCheckBox, 1, 9, 2, 1, 0, 0, GridBagConstraints.HORIZONTAL, insets, anchor);
      FontUtils.addComponent(this, gbl, calendarComboBox, 0, 11, 3, 1, 0, 0, GridBagConstraints.NONE, insetsStartOfSubSection, anchor);

      // The buttons sit in row 12 with a 25 px top gap. ok spans columns 1–2 and is anchored east,
      // so it sits at the right edge.
      FontUtils.addComponent(this, gbl, deleteButton, 0, 12, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(25, 2, 2, 2), anchor);
      FontUtils.addComponent(this, gbl, okButton, 1, 12, 2, 1, 0, 0, GridBagConstraints.NONE, new Insets(25, 2, 2, 2), GridBagConstraints.EAST);


   }

   private void bindListeners() {
      // Listen to DocListener
      if (managedDoc != null) {
         // managedDoc may be null. In that case the panel gets no document changes and refreshes
         // only through setEvent, setEditable or setTimeZone.
         managedDoc.addDocChangeListener(this);
      }
      // Focus the title field on click
      addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent me) {
            // The title text is selected so that typing replaces it.
            titleField.requestFocusInWindow();
            titleField.selectAll();
         }
      });
      // The title is committed both on focus loss and on Enter. commitTitle skips unchanged text,
      // so both firing for one edit notifies listeners once. The description commits on focus loss
      // only.
      titleField.addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            commitTitle();
         }
      });
      titleField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            commitTitle();
         }
      });
      descriptionField.addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            commitDescription();
         }
      });
      // Reports the shown event to listeners through onEventsChanged. EventInspectorFrame
      // additionally hides its window on this button.
      deleteButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            notifyDelete();
         }
      });
      // Every date, time and all-day control goes through commitTimes, which recomputes both start
      // and end from all the widgets. setSelected in refreshView fires no action event, so it does
      // not trigger this.
      allDayCheckBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent actionEvent) {
            commitTimes();
         }
      });
      startDatePicker.addDateChangeListener(new DateChangeListener() {
         public void dateChanged(DateChangeEvent event) {
            commitTimes();
         }
      });
      startTimePicker.addTimeChangeListener(new TimeChangeListener() {
         public void timeChanged(TimeChangeEvent event) {
            commitTimes();
         }
      });
      endDatePicker.addDateChangeListener(new DateChangeListener() {
         public void dateChanged(DateChangeEvent event) {
            commitTimes();
         }
      });
      endTimePicker.addTimeChangeListener(new TimeChangeListener() {
         public void timeChanged(TimeChangeEvent event) {
            commitTimes();
         }
      });
      attendeesPanel.addListener(new SelectionListener<Contact>() {
         @Override
         public void onItemAdded(Contact item) {
            if (event != null) {
               // A new set is built from the event's attendees plus the item; the event's own list
               // is left alone. Listeners get the whole new set, and a contact already present is
               // not duplicated.
               Set<Contact> newAttendees = new HashSet<>(event.getAttendees());
               newAttendees.add(item);
               listeners.forEach(listener -> listener.onEventContactsChanged(event, newAttendees));
            }
         }

         @Override
         public void onItemRemoved(Contact contact) {
            if (event != null) {
               Set<Contact> newAttendees = new HashSet<>(event.getAttendees());
               newAttendees.remove(contact);
               listeners.forEach(listener -> listener.onEventContactsChanged(event, newAttendees));
            }
         }
      });
      // Reports the checkbox state as the event's flag. This has no null check, so listeners
      // receive event as it is, null included.
      blockingCheckBox.addActionListener(e -> listeners.forEach(listener -> listener.onEventFlagChanged(event, blockingCheckBox.isSelected())));
      calendarComboBox.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent actionEvent) {
            // addItem and setSelectedItem in refreshView fire action events on a JComboBox, so
            // this guard is what prevents a spurious move.
            if (updating) return;

            Object o = calendarComboBox.getSelectedItem();
            if (o instanceof CalendarSource
                  && event != null && event.getCalendar() != o) {
               CalendarSource dstCalendar = (CalendarSource) o;
               // Moves the event with unchanged start, end and all-day flag; only the calendar
               // changes. The check above compares calendars by identity.
               listeners.forEach(listener -> listener.moveEvent(event, event.getStart(), event.getEnd(), event.isEntireDay(), event.getCalendar(), dstCalendar, false));
            }
         }
      });
   }

   /**
    * Listeners are kept in order of adding and are not checked for duplicates.
    */
   public void addListener(CalEventListener listener) {
      listeners.add(listener);
   }

   /**
    * Refreshes only on an actual change of the flag.
    */
   public void setEditable(boolean editable) {
      if (this.editable != editable) {
         this.editable = editable;
         refreshView();
      }
   }

   public boolean isEditable() {
      return editable;
   }

   private void notifyDelete() {
      if (event != null) {
         List<CalendarEvent> deleted = Arrays.asList(event);
         listeners.forEach(listener -> listener.onEventsChanged(deleted));
      }
   }

   /**
    * Compares trimmed field text with the title. For example, a field holding " Meeting " against
    * the title "Meeting" sends no notification.
    */
   private void commitTitle() {
      if (updating) return;
      String newTitle = titleField.getText().trim();
      if (event != null && !event.getTitle().equals(newTitle)) {
         listeners.forEach(listener -> listener.onEventTitleChanged(event, newTitle));
      }
   }

   private void commitDescription() {
      if (updating) return;

      String newDescr = descriptionField.getText().trim();
      if (event != null && !event.getDescription().equals(newDescr)) {
         listeners.forEach(listener -> listener.onEventTextChanged(event, newDescr));
      }
   }

   /**
    * Derives new start and end in epoch milliseconds in one of four ways: switched to all-day,
    * switched from all-day, stayed all-day, or stayed timed. It then repairs an empty or reversed
    * range and notifies listeners only if something differs from the event.
    */
   private void commitTimes() {
      if (updating || event == null) return;

      long start;
      long end;
      if (event.isEntireDay() != allDayCheckBox.isSelected()) {
         // Changed all-day status, convert times
         if (allDayCheckBox.isSelected()) {
            // Changing to all-day
            start = DateUtils2.startOfDay(event.getStart(), timeZone);
            // Following the convention in refreshView, all-day bounds are kept as UTC values.
            start = DateUtils2.convert(start, timeZone, DateUtils2.UTC);
            end = DateUtils2.startOfDay(event.getEnd(), timeZone);
            end = DateUtils2.convert(end, timeZone, DateUtils2.UTC);
            // All-day events end at the start of the day after their last day, so the end moves
            // one day forward.
            end = DateUtils2.nextDay(end);
         } else {
            // Changing from all-day to normal event
            start = DateUtils2.convert(event.getStart(), DateUtils2.UTC, timeZone);
            start = DateUtils2.setField(start, 10, 8, timeZone);
            // All day events end one day later
            end = DateUtils2.previousDay(event.getEnd());
            end = DateUtils2.convert(end, DateUtils2.UTC, timeZone);
            end = DateUtils2.setField(end, 10, 20, timeZone);
         }
      } else {
         if (allDayCheckBox.isSelected()) {
            // Was all-day and stayed all-day, get days
            // Start date
            start = startDatePicker.getDate()
                  .atTime(0, 0)
                  .atOffset(ZoneOffset.UTC)
                  .toInstant()
                  .toEpochMilli();

            // End date
            // All day events on one day end one day later
            end = endDatePicker.getDate()
                  .atTime(0, 0)
                  .atOffset(ZoneOffset.UTC)
                  .plusDays(1)
                  .toInstant()
                  .toEpochMilli();

            // JUnit's assertTrue throws AssertionError if either bound is not a UTC midnight.
            Assert.assertTrue(DateUtils2.isMidnightUtc(start));
            Assert.assertTrue(DateUtils2.isMidnightUtc(end));

         } else {
            // Get times
            start = startDatePicker.getDate()
                  .atTime(startTimePicker.getTime())
                  .atZone(timeZone.toZoneId())
                  .toInstant()
                  .toEpochMilli();
            end = endDatePicker.getDate()
                  .atTime(endTimePicker.getTime())
                  .atZone(timeZone.toZoneId())
                  .toInstant()
                  .toEpochMilli();
         }
      }
      // If the start is unchanged and the end was moved to or before it, the start is pulled back
      // instead. That is one day for all-day events and 900000 ms (15 minutes) otherwise. Example:
      // start 10:00 with end set to 09:00 gives start 08:45.
      if (start == event.getStart()) {
         // Beginn gleich geblieben
         if (end <= start) {
            // Ende was zu weit vorgezogen!  Nun auf eine Viertelstunde davor setzen
            if (allDayCheckBox.isSelected()) {
               start = DateUtils2.previousDay(end);
            } else {
               start = end - 900000L;
            }
         }

      } else if (start >= end) {
         // Ende entweder gleich geblieben, oder verschoben
         if (allDayCheckBox.isSelected()) {
            end = DateUtils2.nextDay(start);
         } else {
            end = start + 900000L;
         }

      }
      // Just in case...
      if (start >= end) {
         end = start + 900000L;
      }

      // Notifies only when the flag or a bound differs, so a redundant commit moves nothing.
      // Source and destination calendar are the same here.
      if (event.isEntireDay() != allDayCheckBox.isSelected()
            || event.getStart() != start
            || event.getEnd() != end) {
         long finalstart = start;
         long finalend = end;
         listeners.forEach(listener -> listener.moveEvent(event, finalstart, finalend, allDayCheckBox.isSelected(), event.getCalendar(), event.getCalendar(), false));
      }
   }

   public TimeZone getTimeZone() {
      return timeZone;
   }

   /**
    * tick and refreshView redisplay the labels and the timed-event pickers in the new zone.
    */
   public void setTimeZone(TimeZone timeZone) {
      this.timeZone = timeZone;
      tick();
      refreshView();
   }

   public CalendarEvent getEvent() {
      return event;
   }

   /**
    * Always refreshes, even for the same event. A null list of calendars hides the calendar
    * selection.
    */
   public void setEvent(CalendarEvent event, List<? extends MfCalendar> possibleCalendarsToMove) {
      this.event = event;
      this.possibleCalendars = possibleCalendarsToMove;
      refreshView();
   }

   public void refreshView() {
      // The event is editable only if every listener agrees; with no listeners it is always
      // editable.
      boolean eventeditable = (event != null) && listeners.stream()
            .allMatch(listener -> listener.isEventEditable(event));

      // The blocking option appears only for events that have attendees and whose calendar is not
      // a BlockingTimesCalendar.
      blockingCheckBox.setVisible(event != null && event.getCalendar() != null && !(event.getCalendar() instanceof BlockingTimesCalendar) && !event.getAttendees().isEmpty());

      attendeesLabel.setVisible(event != null && event.getCalendar() != null && !(event.getCalendar() instanceof BlockingTimesCalendar));
      attendeesPanel.setVisible(event != null && event.getCalendar() != null && !(event.getCalendar() instanceof BlockingTimesCalendar));

      // Text fields stay enabled whenever an event exists and are only made non-editable, so
      // read-only text can still be selected.
      titleField.setEnabled(event != null);
      titleField.setEditable(editable && event != null && eventeditable);
      descriptionField.setEnabled(event != null);
      descriptionField.setEditable(editable && event != null && eventeditable);
      allDayCheckBox.setEnabled(event != null && eventeditable && editable);
      startDatePicker.setEnabled(event != null && eventeditable && editable);
      endDatePicker.setEnabled(event != null && eventeditable && editable);
      startTimePicker.setEnabled(event != null && eventeditable && editable);
      endTimePicker.setEnabled(event != null && eventeditable && editable);

      blockingCheckBox.setEnabled(event != null && eventeditable && editable);
      attendeesPanel.setEnabled(event != null && eventeditable && editable);

      // Calendar selection is only visible when more than one calendar is available.
      if (possibleCalendars != null && possibleCalendars.size() > 1 && eventeditable && editable) {
         // Rebuilds the list on each refresh from the calendars every listener accepts for
         // editing. It is shown only if at least two remain.
         try {
            // ComboBox manipulieren ohne listener auszuführen
            updating = true;
            calendarComboBox.removeAllItems();
            for (MfCalendar calendar : possibleCalendars) {
               if (listeners.stream()
                     .allMatch(listener -> listener.isCalendarEditable(calendar))) {

                  calendarComboBox.addItem(calendar);
               }
            }
            // Selecting the event's calendar here happens under updating, so it does not trigger a
            // move.
            calendarComboBox.setSelectedItem(event.getCalendar());

         } finally {
            updating = false;
         }
         calendarLabel.setVisible(calendarComboBox.getItemCount() > 1);
         calendarComboBox.setVisible(calendarComboBox.getItemCount() > 1);
      } else {
         calendarLabel.setVisible(false);
         calendarComboBox.setVisible(false);
      }
      deleteButton.setVisible(event != null && eventeditable && editable);

      if (event != null) {
         try {
            // Felder setzen ohne listener auszuführen
            updating = true;

            titleField.setText(event.getTitle());
            descriptionField.setText(event.getDescription());
            // setSelected fires no action event, so this does not reach commitTimes.
            allDayCheckBox.setSelected(event.isEntireDay());

            if (event.isEntireDay()) {
               // All-Day-Event
               // Start date
               startDatePicker.setDate(Instant.ofEpochMilli(event.getStart()).atOffset(ZoneOffset.UTC).toLocalDate());
               // End date
               // All day events on one day end one day later
               endDatePicker.setDate(Instant.ofEpochMilli(event.getEnd()).atOffset(ZoneOffset.UTC).toLocalDate().minusDays(1));

               // Time pickers are hidden for all-day events. commitTimes then ignores them in the
               // stayed-all-day case.
               startTimePicker.setVisible(false);
               endTimePicker.setVisible(false);

            } else {

               // Normal Event
               // Get Dates
               startDatePicker.setDate(Instant.ofEpochMilli(event.getStart()).atZone(timeZone.toZoneId()).toLocalDate());
               endDatePicker.setDate(Instant.ofEpochMilli(event.getEnd()).atZone(timeZone.toZoneId()).toLocalDate());
               // Get times
               startTimePicker.setTime(Instant.ofEpochMilli(event.getStart()).atZone(timeZone.toZoneId()).toLocalTime());
               endTimePicker.setTime(Instant.ofEpochMilli(event.getEnd()).atZone(timeZone.toZoneId()).toLocalTime());
               startTimePicker.setVisible(true);
               endTimePicker.setVisible(true);
            }

            blockingCheckBox.setSelected(event.isOpaque());

         } finally {
            updating = false;
         }

         // Re-reads the attendees from the model, which now reads the current event.
         attendeesPanel.refreshText();
      }
      // Visibility changes above alter the layout, so the panel is laid out again.
      revalidate();
      repaint();
   }

   @Override
   public void tick() {
      // Aktualisiert die Texte
      titleLabel.setText(Messages.get("Titel") + ":");
      titleField.setPlaceholder(Messages.get("Titel"));
      descriptionLabel.setText(Messages.get("Beschreibung") + ":");
      descriptionField.setPlaceholder(Messages.get("BeschreibungHinzufuegen"));
      allDayCheckBox.setText(Messages.get("Ganztaegig"));
      startLabel.setText(Messages.get("Beginn") + ":");
      endLabel.setText(Messages.get("Ende") + ":");
      blockingCheckBox.setText(Messages.get("EreignisErzeugtSperrzeiten"));
      attendeesLabel.setText(Messages.get("Teilnehmer") + ":");
      calendarLabel.setText(Messages.get("Kalender"));
      if (mode == Mode.CREATE_EVENT) {
         okButton.setText(Messages.get("Erstellen"));
         deleteButton.setText(Messages.get("Abbrechen"));
      } else {
         okButton.setText(Messages.get("Fertig"));
         deleteButton.setText(Messages.get("Loeschen"));
      }
   }

   @Override
   public void docChanged(DocEvent docChangeEvent) {
      if (isShowing()) {
         refreshView();
      }
   }

   public Mode getMode() {
      return mode;
   }

   public List<CalEventListener> getListeners() {
      // Returns a copy, so callers iterating it are unaffected by later addListener calls.
      return new ArrayList<>(listeners);
   }

}
