/*
 * Swing form that shows one CalendarEvent and lets the user edit its title, description, all-day
 * flag, start and end, attendees, opaque flag and calendar. Edits are not written to the event
 * here; each one is passed as a call to every registered CalEventListener, and updateView later
 * redraws all widgets from the event. updateView runs from the constructor, setEvent, setEditable
 * and docChanged while the panel is showing. While widgets are filled from code, the updating flag
 * makes the change listeners return early so values are not sent back. Timed events are shown in
 * the zone from TimeZoneSource, and all-day events as UTC days whose stored end is exclusive.
 */
package com.selrenix.rest.gui.calendarevent;

import com.github.lgooddatepicker.components.DatePicker;
import com.github.lgooddatepicker.components.TimePicker;
import com.github.lgooddatepicker.optionalusertools.DateChangeListener;
import com.github.lgooddatepicker.optionalusertools.TimeChangeListener;
import com.github.lgooddatepicker.zinternaltools.DateChangeEvent;
import com.github.lgooddatepicker.zinternaltools.TimeChangeEvent;
import com.google.common.collect.Lists;
import com.selrenix.rest.Tickable;
import com.selrenix.rest.util.ContactUtils;
import com.selrenix.rest.doccontroller.DocListener;
import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.gui.calendar.CalEventListener;
import com.selrenix.rest.gui.datepicker.PickerButton;
import com.selrenix.rest.gui.datepicker.PlaceholderLabel;
import com.selrenix.rest.gui.textfield.GuardedTextBox;
import com.selrenix.rest.gui.dropdown.DropdownButton;
import com.selrenix.rest.gui.buttons.picker.ItemModel;
import com.selrenix.rest.gui.buttons.picker.ItemFeeder;
import com.selrenix.rest.gui.buttons.picker.SelectionListener;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.calendar.BlockingTimesCalendar;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.JavaVersion;
import com.selrenix.tools.TimeUtils;
import com.selrenix.tools.gui.PlaceholderTextField;
import com.selrenix.tools.swing.icon.ColorIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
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

import org.junit.Assert;

public class EventEditPanel
extends JPanel
implements Tickable, DocListener {

	/**
	 * Document this panel registers with as a DocListener in addListeners; may be null, in which
	 * case docChanged is never hooked up.
	 */
	private ManagedDoc doc;

	public JLabel titleLabel;
	public PlaceholderTextField titleField;
	public JLabel descrLabel;
	public PlaceholderTextField descrField;
	public JCheckBox allDayBox;

	public JLabel startLabel;
	public DatePicker startDatePicker;
	public TimePicker startTimePicker;

	public JLabel endLabel;
	public DatePicker endDatePicker;
	public TimePicker endTimePicker;

	public JLabel calendarLabel;
	public JComboBox calendarCombo;

	public JButton secondaryButton;
	public JButton primaryButton;

	public JLabel attendeesLabel;
	public DropdownButton<Contact> attendeesButton;

	public JCheckBox opaqueCheckBox;

	/**
	 * Event being shown; null means an empty, disabled form. Set only through setEvent, and read
	 * by the anonymous listeners and the attendee item model.
	 */
	private CalendarEvent event;

	/**
	 * Calendars offered in calendarCombo; the combo is shown only when this has more than one
	 * entry.
	 */
	private List<? extends MfCalendar> calendars;

	/**
	 * Receivers of every edit request. Order of registration is the order of notification, and
	 * duplicates are not filtered.
	 */
	private List<CalEventListener> eventSources = new ArrayList<CalEventListener>();

	/**
	 * Source of selectable contacts for attendeesButton; passed straight to the DropdownButton.
	 */
	private ItemFeeder<Contact> selectionHost;

	private TimeZoneSource timeZoneSource;

	/**
	 * True while updateView fills widgets from code, so the action, focus and change listeners
	 * ignore the events this triggers.
	 */
	private boolean updating = false;
	private boolean editable = true;

	/**
	 * Fixed at construction; in this class it only selects the texts of the primary and secondary
	 * buttons.
	 */
	private EditMode mode;

	/**
	 * Editing an existing event or creating a new one; see updateTexts for the only visible
	 * difference.
	 */
	public enum EditMode {

		EDIT_EVENTS,
		CREATE_EVENT;

	}

	/**
	 * Widgets must exist before listeners attach and texts are set, so the four steps below must
	 * keep this order.
	 */
	public EventEditPanel(
			ManagedDoc doc2,
			ItemFeeder<Contact> invitees,
			EditMode editMode,
			TimeZoneSource timeZoneSource) {

		super();

		this.doc = doc2;
		this.selectionHost = invitees;
		this.timeZoneSource = timeZoneSource;
		this.mode = editMode;

		buildUi();
		addListeners();
		updateTexts();
		updateView();

	}

	private void buildUi() {

		if(JavaVersion.useWhiteBackground())
			setBackground(Color.white);

		titleLabel = new JLabel();
		titleLabel.setHorizontalAlignment(JLabel.RIGHT);
		titleField = new GuardedTextBox(20);
		titleField.setFont(titleField.getFont().deriveFont(Font.BOLD, 16f));

		descrLabel = new JLabel();
		descrLabel.setHorizontalAlignment(JLabel.RIGHT);
		descrField = new GuardedTextBox(20);
		descrField.setBorder(new JTextField().getBorder());

		allDayBox = new JCheckBox();
		allDayBox.setOpaque(false);

		startLabel = new JLabel();
		startLabel.setHorizontalAlignment(JLabel.RIGHT);
		startDatePicker = PickerButton.create();
		startTimePicker = new PlaceholderLabel();

		endLabel = new JLabel();
		endLabel.setHorizontalAlignment(JLabel.RIGHT);
		endDatePicker = PickerButton.create();
		endTimePicker = new PlaceholderLabel();

		attendeesLabel = new JLabel();
		// The item model reads the current event on each call, so the dropdown follows setEvent
		// without being rebuilt; no event yields an empty list.
		attendeesButton = new DropdownButton<Contact>(
				selectionHost,
				new ItemModel<Contact>() {

					@Override
					public List<? extends Contact> getItems() {
						if(event != null)
							return Lists.newArrayList(event.getAttendees());
						else
							return Lists.newArrayList();
					}

					@Override
					public String getLabel(Contact o) {
						return ContactUtils.getPrimaryName(o);
					}

					@Override
					public Icon getIcon(Contact o) {
						return null;
					}
				});

		opaqueCheckBox = new JCheckBox();
		opaqueCheckBox.setSelected(true);
		opaqueCheckBox.setOpaque(false);

		calendarLabel = new JLabel();
		calendarCombo = new JComboBox();

		secondaryButton = new JButton();
		primaryButton = new JButton();
		primaryButton.setDefaultCapable(true);
		if(getRootPane() != null)
			getRootPane().setDefaultButton(primaryButton);

		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);

		calendarCombo.setPrototypeDisplayValue("Kalender 123 ldfksa");
		// Items that are a CalendarSource show their name plus a colour square 4 pixels smaller
		// than the label's preferred height; other values keep the default text.
		calendarCombo.setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(
					JList list,
					Object value,
					int index,
					boolean isSelected,
					boolean cellHasFocus) {

				Component component = super.getListCellRendererComponent(
						list,
						value,
						index,
						isSelected,
						cellHasFocus);

				if(component instanceof JLabel
						&& value instanceof CalendarSource) {

					JLabel label = (JLabel) component;
					CalendarSource eventSource = (CalendarSource) value;
					label.setText(eventSource.getName());
					label.setIcon(new ColorIcon(
							eventSource.getColor(),
							false,
							label.getPreferredSize().height - 4,
							label.getPreferredSize().height - 4));

				}

				return component;

			}

		});

		// Every add call places its component relative to this base value, so changing it shifts
		// the whole grid together.
		int label = 0;
		GridBagHelper2.add(
				this,
				layout,
				titleField,
				label,
				0,
				3,
				1,
				0,
				0,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2),
				GridBagConstraints.WEST);

		GridBagHelper2.add(
				this,
				layout,
				descrField,
				label,
				2,
				3,
				1,
				0,
				0,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2),
				GridBagConstraints.WEST);

		GridBagHelper2.add(
				this,
				layout,
				allDayBox,
				label,
				5,
				3,
				1,
				1,
				0,
				GridBagConstraints.NONE,
				new Insets(25, 0, 2, 2),
				GridBagConstraints.WEST);

		GridBagHelper2.add(
				this,
				layout,
				startLabel,
				label,
				6,
				1,
				1,
				0,
				0,
				GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2),
				GridBagConstraints.WEST);

		GridBagHelper2.add(
				this,
				layout,
				startDatePicker,
				label + 1,
				6,
				1,
				1,
				0,
				0,
				GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2),
				GridBagConstraints.WEST);

		GridBagHelper2.add(
				this,
				layout,
				startTimePicker,
				label + 2,
				6,
				1,
				1,
				1,
				0,
				GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2),
				GridBagConstraints.WEST);

		GridBagHelper2.add(
				this,
				layout,
				endLabel,
				label,
				7,
				1,
				1,
				0,
				0,
				GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2),
				GridBagConstraints.WEST);

		GridBagHelper2.add(
				this,
				layout,
				endDatePicker,
				label + 1,
				7,
				1,
				1,
				0,
				0,
				GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2),
				GridBagConstraints.WEST);

		GridBagHelper2.add(
				this,
				layout,
				endTimePicker,
				label + 2,
				7,
				1,
				1,
				1,
				0,
				GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2),
				GridBagConstraints.WEST);

		GridBagHelper2.add(
				this,
				layout,
				attendeesLabel,
				label,
				8,
				1,
				1,
				0,
				0,
				GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2),
				GridBagConstraints.WEST);

		GridBagHelper2.add(
				this,
				layout,
				attendeesButton,
				label + 1,
				8,
				2,
				1,
				0,
				0,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2),
				GridBagConstraints.WEST);

		GridBagHelper2.add(
				this,
				layout,
				opaqueCheckBox,
				label + 1,
				9,
				2,
				1,
				0,
				0,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2),
				GridBagConstraints.WEST);

		GridBagHelper2.add(
				this,
				layout,
				calendarCombo,
				label,
				11,
				3,
				1,
				0,
				0,
				GridBagConstraints.NONE,
				new Insets(10, 2, 2, 25),
				GridBagConstraints.WEST);

		GridBagHelper2.add(
				this,
				layout,
				secondaryButton,
				label,
				12,
				1,
				1,
				0,
				0,
				GridBagConstraints.NONE,
				new Insets(25, 2, 2, 2),
				GridBagConstraints.WEST);

		GridBagHelper2.add(
				this,
				layout,
				primaryButton,
				label + 1,
				12,
				2,
				1,
				0,
				0,
				GridBagConstraints.NONE,
				new Insets(25, 2, 2, 2),
				GridBagConstraints.EAST);

	}

	private void addListeners() {

		if(doc != null)
			doc.addDocChangeListener(this);

		// Clicking anywhere on the panel's background moves focus to the title and selects its
		// text.
		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {

				titleField.requestFocusInWindow();
				titleField.selectAll();

			};

		});

		// Title is sent when focus leaves the field and again on Enter; applyTitle skips the call
		// when the text is unchanged.
		titleField.addFocusListener(new java.awt.event.FocusAdapter() {

			@Override
			public void focusLost(java.awt.event.FocusEvent evt) {

				applyTitle();

			}

		});

		titleField.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {

				applyTitle();

			}

		});

		// Description is sent only on focus loss, since this field has no action listener.
		descrField.addFocusListener(new java.awt.event.FocusAdapter() {

			@Override
			public void focusLost(java.awt.event.FocusEvent evt) {

				applyDescription();

			}

		});

		// Notifies sources with the shown event as a one-element list through onEventsChanged;
		// nothing is sent when no event is set.
		secondaryButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {

				deleteEvent();

			}

		});

		// The all-day box and all four pickers share one handler, so every change recomputes both
		// start and end from the widgets.
		allDayBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {

				updateTimes();

			}

		});

		startDatePicker.addDateChangeListener(new DateChangeListener() {

			@Override
			public void dateChanged(DateChangeEvent newDate) {

				updateTimes();

			}

		});

		startTimePicker.addTimeChangeListener(new TimeChangeListener() {

			@Override
			public void timeChanged(TimeChangeEvent newTime) {

				updateTimes();

			}

		});

		endDatePicker.addDateChangeListener(new DateChangeListener() {

			@Override
			public void dateChanged(DateChangeEvent newDate) {

				updateTimes();

			}

		});

		endTimePicker.addTimeChangeListener(new TimeChangeListener() {

			@Override
			public void timeChanged(TimeChangeEvent newTime) {

				updateTimes();

			}

		});

		attendeesButton.addSelectionListener(new SelectionListener<Contact>() {

			// A copy of the current attendees is changed and the whole new set is sent; the
			// event's own collection is left alone. Being a set, adding a present contact or
			// removing an absent one sends the unchanged set.
			@Override
			public void onItemAdded(Contact item) {

				if(event != null) {

					Set<Contact> attendees = new HashSet<Contact>(event.getAttendees());
					attendees.add(item);

					eventSources.forEach(source ->
					source.onEventContactsChanged(event, attendees));

				}

			}

			@Override
			public void onItemRemoved(Contact item) {

				if(event != null) {

					Set<Contact> attendees = new HashSet<Contact>(event.getAttendees());
					attendees.remove(item);

					eventSources.forEach(source ->
					source.onEventContactsChanged(event, attendees));

				}

			}

		});

		// Sends the box's new state to every source on each click.
		opaqueCheckBox.addActionListener(e ->
		eventSources.forEach(source ->
		source.onEventFlagChanged(event, opaqueCheckBox.isSelected())));

		calendarCombo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {

				// removeAllItems, addItem and setSelectedItem in updateView fire action events;
				// this guard keeps them from being read as a user move.
				if(updating)
					return;

				Object obj = calendarCombo.getSelectedItem();
				// Identity comparison: a move is sent only when the chosen item is a
				// CalendarSource other than the event's current calendar object.
				if(obj instanceof CalendarSource
						&& EventEditPanel.this.event != null
						&& EventEditPanel.this.event.getCalendar() != obj) {

					CalendarSource eventSource = (CalendarSource) obj;
					// Start, end and all-day flag are passed unchanged, so only the calendar
					// differs between the old and new placement.
					eventSources.forEach(source ->
					source.moveEvent(
							EventEditPanel.this.event,
							EventEditPanel.this.event.getStart(),
							EventEditPanel.this.event.getEnd(),
							EventEditPanel.this.event.isEntireDay(),
							EventEditPanel.this.event.getCalendar(),
							eventSource,
							false));

				}

			}
		});

	}

	public void addEventSource(CalEventListener source) {

		this.eventSources.add(source);

	}

	/**
	 * Redraws only on an actual change, because updateView also rebuilds the calendar combo.
	 */
	public void setEditable(boolean editable) {

		if(this.editable != editable) {

			this.editable = editable;
			updateView();

		}

	}

	public boolean isEditable() {

		return editable;

	}

	private void deleteEvent() {

		if(event != null)
			eventSources.forEach(source -> source.onEventsChanged(Arrays.asList(event)));

	}

	/**
	 * Text is trimmed before comparing, so "  Meeting " against a stored "Meeting" sends nothing.
	 */
	private void applyTitle() {

		if(updating)
			return;

		// Get value and normalize it
		String value = titleField.getText().trim();
		if(event != null
				&& !event.getTitle().equals(value))
			eventSources.forEach(source -> source.onEventTitleChanged(event, value));

	}

	private void applyDescription() {

		if(updating)
			return;

		// Get value and normalize it
		String value = descrField.getText().trim();
		if(event != null
				&& !event.getDescription().equals(value))
			eventSources.forEach(source -> source.onEventTextChanged(event, value));

	}

	/**
	 * Works out new start and end in epoch milliseconds from the widgets, keeps end after start,
	 * and sends moveEvent only when something differs. Assumes event is set, as the pickers it
	 * reads are enabled only then.
	 */
	private void updateTimes() {

		if(updating)
			return;

		long start, end;
		TimeZone timeZone = timeZoneSource.getTimeZone();

		// A mismatch between the stored flag and the box means the user just toggled it, so the
		// times come from the stored event rather than from the pickers.
		if(event.isEntireDay()
				!= allDayBox.isSelected()) {

			// User switched from entire day to custom time or vice versa
			if(allDayBox.isSelected()) {

				// Turning all-day on: the local days holding the start and end become UTC
				// midnights, and end moves one day later so the stored end is exclusive.
				start = TimeUtils.toMillis(
						TimeUtils.toLocalDate(event.getStart(), timeZone),
						timeZone,
						TimeUtils.UTC);
				end = TimeUtils.nextDay(TimeUtils.toMillis(
						TimeUtils.toLocalDate(event.getEnd(), timeZone),
						timeZone,
						TimeUtils.UTC));

			} else {

				// Turning all-day off: the stored UTC days are converted into the configured zone
				// with TimeUtils; end first steps back one day to undo the exclusive end.
				start = TimeUtils.toMillis(
						TimeUtils.convertZone(event.getStart(), TimeUtils.UTC, timeZone),
						10,
						8,
						timeZone);
				end = TimeUtils.toMillis(
						TimeUtils.convertZone(TimeUtils.previousDay(event.getEnd()), TimeUtils.UTC, timeZone),
						10,
						20,
						timeZone);

			}

		} else if(allDayBox.isSelected()) {

			// Convert from local to utc
			start = startDatePicker.getDate().atTime(0, 0).
					atOffset(ZoneOffset.UTC).toInstant().toEpochMilli();
			// Adding one day makes the end exclusive; an end picker showing day D stores midnight
			// UTC of D+1.
			end = endDatePicker.getDate().atTime(0, 0).
					atOffset(ZoneOffset.UTC).plusDays(1).toInstant().toEpochMilli();
			Assert.assertTrue(TimeUtils.isValid(start));
			Assert.assertTrue(TimeUtils.isValid(end));

		} else {

			// Timed case: picker date and time are read as wall-clock values in the configured
			// zone.
			start = startDatePicker.
					getDate().
					atTime(startTimePicker.getTime()).
					atZone(timeZone.toZoneId()).
					toInstant().
					toEpochMilli();
			end = endDatePicker.
					getDate().
					atTime(endTimePicker.getTime()).
					atZone(timeZone.toZoneId()).
					toInstant().
					toEpochMilli();

		}

		// An unchanged start means the end was edited, so an invalid range is repaired by moving
		// the start; otherwise the end is moved. Example, timed: start 10:00, end 11:00, user sets
		// start to 12:00; start differs and is past end, so end becomes 12:15.
		if(start == event.getStart()) {

			if(end <= start) {

				if(allDayBox.isSelected())
					start = TimeUtils.previousDay(end);
				else
					start = end - 15 * 60 * 1000;

			}

		} else {

			if(start >= end) {

				if(allDayBox.isSelected())
					end = TimeUtils.nextDay(start);
				else
					end = start + 15 * 60 * 1000;

			}

		}

		// Last check after the repairs above: any range still not positive is stretched to 15
		// minutes after start.
		if(start >= end) {

			// For same times pad at least for 15 minutes
			end = start + 15 * 60 * 1000;

		}

		// Sends nothing when flag, start and end all match the event, so repeated picker events
		// for the same value do not cause moves.
		if(event.isEntireDay() != allDayBox.isSelected()
				|| event.getStart() != start
				|| event.getEnd() != end) {

			final long finalStart = start;
			final long finalEnd = end;
			// Same calendar is passed as both old and new, so this is a pure time change.
			eventSources.forEach(source ->
			source.moveEvent(
					event,
					finalStart,
					finalEnd,
					allDayBox.isSelected(),
					event.getCalendar(),
					event.getCalendar(),
					false));

		}

	}

	public CalendarEvent getEvent() {

		return event;

	}

	/**
	 * Replaces the event and calendar list and redraws at once; the list is kept by reference and
	 * read again on later redraws.
	 */
	public void setEvent(CalendarEvent event, List<? extends MfCalendar> calendars) {

		this.event = event;
		this.calendars = calendars;

		updateView();

	}

	public void updateView() {

		// Needs an event and agreement from every source; with no sources registered, allMatch is
		// true and any non-null event counts as editable.
		boolean allSourcesAccept =
				event != null
				&& eventSources.stream().allMatch(source -> source.isEventEditable(event));

		// The opaque box shows only for non-blocking calendars and only once the event has
		// attendees.
		opaqueCheckBox.setVisible(
				event != null
				&& event.getCalendar() != null
				&& !(event.getCalendar() instanceof BlockingTimesCalendar)
				&& !event.getAttendees().isEmpty());
		attendeesLabel.setVisible(event != null
				&& event.getCalendar() != null
				&& !(event.getCalendar() instanceof BlockingTimesCalendar));
		attendeesButton.setVisible(event != null
				&& event.getCalendar() != null
				&& !(event.getCalendar() instanceof BlockingTimesCalendar));

		titleField.setEnabled(event != null);
		// Text fields stay enabled whenever an event is set so their text can be read and
		// selected, but accept typing only when editing is allowed.
		titleField.setEditable(editable
				&& event != null
				&& allSourcesAccept);
		descrField.setEnabled(event != null);
		descrField.setEditable(editable
				&& event != null
				&& allSourcesAccept);
		allDayBox.setEnabled(event != null
				&& allSourcesAccept
				&& editable);
		startDatePicker.setEnabled(event != null
				&& allSourcesAccept
				&& editable);
		endDatePicker.setEnabled(event != null
				&& allSourcesAccept
				&& editable);
		startTimePicker.setEnabled(event != null
				&& allSourcesAccept
				&& editable);
		endTimePicker.setEnabled(event != null
				&& allSourcesAccept
				&& editable);
		opaqueCheckBox.setEnabled(event != null
				&& allSourcesAccept
				&& editable);
		attendeesButton.setEnabled(event != null
				&& allSourcesAccept
				&& editable);

		// The calendar choice is offered only when editing is allowed and there is more than one
		// calendar to begin with.
		if(calendars != null
				&& calendars.size() > 1
				&& allSourcesAccept
				&& editable) {

			updating = true;
			try {

				calendarCombo.removeAllItems();
				// Only calendars every source accepts are listed; if one or none remains, label
				// and combo are hidden below.
				for(MfCalendar calendar : calendars)
					if(eventSources.stream().allMatch(source -> source.isCalendarEditable(calendar)))
						calendarCombo.addItem(calendar);
				calendarCombo.setSelectedItem(event.getCalendar());

			} finally {

				updating = false;

			}

			calendarLabel.setVisible(calendarCombo.getItemCount() > 1);
			calendarCombo.setVisible(calendarCombo.getItemCount() > 1);

		} else {

			calendarLabel.setVisible(false);
			calendarCombo.setVisible(false);

		}

		secondaryButton.setVisible(event != null
				&& allSourcesAccept
				&& editable);

		if(event != null) {

			updating = true;
			try {

				titleField.setText(event.getTitle());
				descrField.setText(event.getDescription());

				allDayBox.setSelected(event.isEntireDay());
				if(event.isEntireDay()) {

					// Show as UTC
					startDatePicker.setDate(Instant.ofEpochMilli(event.getStart()).atOffset(ZoneOffset.UTC).toLocalDate());
					endDatePicker.setDate(Instant.ofEpochMilli(event.getEnd()).atOffset(ZoneOffset.UTC).toLocalDate().minusDays(1));
					startTimePicker.setVisible(false);
					endTimePicker.setVisible(false);

				} else {

					// Render in configured time zone
					TimeZone zone = timeZoneSource.getTimeZone();
					// Timed values are converted into the configured zone, so the shown dates can
					// differ from the UTC dates.
					startDatePicker.setDate(Instant.ofEpochMilli(event.getStart()).atZone(zone.toZoneId()).toLocalDate());
					endDatePicker.setDate(Instant.ofEpochMilli(event.getEnd()).atZone(zone.toZoneId()).toLocalDate());
					startTimePicker.setTime(Instant.ofEpochMilli(event.getStart()).atZone(zone.toZoneId()).toLocalTime());
					endTimePicker.setTime(Instant.ofEpochMilli(event.getEnd()).atZone(zone.toZoneId()).toLocalTime());
					startTimePicker.setVisible(true);
					endTimePicker.setVisible(true);

				}

				opaqueCheckBox.setSelected(event.isOpaque());

			} finally {

				updating = false;

			}

			// Called after updating is reset; the button reads the attendees again through the
			// item model.
			attendeesButton.updateText();

		}

		// Visibility of several rows changes above, so layout is redone before repainting.
		revalidate();
		repaint();

	}

	@Override
	public void updateTexts() {

		titleLabel.setText(Messages.translate("Titel") + ":");
		titleField.setPlaceholder(Messages.translate("Titel"));
		descrLabel.setText(Messages.translate("Beschreibung") + ":");
		descrField.setPlaceholder(Messages.translate("BeschreibungHinzufuegen"));
		allDayBox.setText(Messages.translate("Ganztaegig"));
		startLabel.setText(Messages.translate("Beginn") + ":");
		endLabel.setText(Messages.translate("Ende") + ":");
		opaqueCheckBox.setText(Messages.translate("EreignisErzeugtSperrzeiten"));
		attendeesLabel.setText(Messages.translate("Teilnehmer") + ":");
		calendarLabel.setText(Messages.translate("Kalender"));

		if(mode == EditMode.CREATE_EVENT) {

			primaryButton.setText(Messages.translate("Erstellen"));
			secondaryButton.setText(Messages.translate("Abbrechen"));

		} else {

			primaryButton.setText(Messages.translate("Fertig"));
			secondaryButton.setText(Messages.translate("Loeschen"));

		}

	}

	@Override
	public void docChanged(DocEvent controller) {

		if(isShowing())
			updateView();

	}

	public EditMode getMode() {

		return mode;

	}

	/**
	 * Returns a copy, so callers cannot add or remove sources through it.
	 */
	public List<CalEventListener> getEventSources() {

		return new ArrayList<CalEventListener>(eventSources);

	}

}
