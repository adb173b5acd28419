package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.CalendarChangeListener;
import com.selrenix.rest.gui.calendarevent.EventDialog;
import com.selrenix.rest.gui.calendarevent.EventEditPanel;
import com.selrenix.rest.gui.calendar.listener.CalendarListener;
import com.selrenix.rest.gui.dropdown.SelectionHost;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.calendar.BlockingTimesCalendar;
import com.selrenix.rest.mfdata.calendar.Event;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.event.CalendarQueryContext;
import com.selrenix.common.swing.BasePanel;
import com.selrenix.xtable.xtable.highlight.ActiveCellHighlighter;
import com.selrenix.xtable.xtable.highlight.SelectionHighlighter;
import com.selrenix.xtable.xtable.interaction.XTableSelectionHandler;
import com.selrenix.xtable.xtable.selection.SelectionModel;
import com.selrenix.common.swing.calendar.CalendarSupport;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for main part of timeline
 */
public abstract class CalendarPanel extends BasePanel
	implements CalendarListener, CalendarChangeListener,
	CalendarSupport, TimeModel, CalendarQueryContext {

	public enum BackgroundMode {
		SEPARATE, TRANSPARENT, NONE
	}

	protected CalendarView calendarView;
	protected EventEditor editor;
	private List<Event> events = new ArrayList<>();
	private EventDialog eventDialog;

	/**
	 * Sets up the panel with its layout, editor and event dialog.
	 */
	public final void init(ManagedDoc doc, EventLayout layout, EventEditor editor, SelectionHost<Contact> selection, DropHandler dropHandler) {
		setLayout(null);
		this.layout = layout;
		this.editor = editor;

		// The dialog must exist before the listener is added below, because the listener reads it.
		eventDialog = new EventDialog(this, doc, selection, this, EventEditPanel.EditMode.EDIT_EVENTS);
		eventDialog.setEditor(this.editor);
		addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// The dialog is refreshed only while it is showing; selection changes made while
				// it is hidden are not pushed into it.
				if (eventDialog.isShowing()) {
					// An empty selection clears the dialog by passing null for both the event and
					// the calendar list.
					if (events.isEmpty()) {
						eventDialog.setEvent(null, null);
					} else {
						// Only the first event is shown in the dialog; any further events are
						// ignored here.
						Event event = events.get(0);
						List<MfCalendar> list = new ArrayList<>();
						// Events in a BlockingTimesCalendar get an empty calendar list. Other
						// events get every calendar the editor reports as visible.
						if (!(event.getCalendar() instanceof BlockingTimesCalendar)) {
							list.addAll(getCalendars());
							// This uses the editor passed to init, not the field, so assigning
							// this.editor later does not change this filter.
							list.removeIf(calendar -> !editor.isVisible(calendar));
						}
						eventDialog.setEvent(event, list);
					}
				}
			}
		});
		// The layout is linked to this panel before the painters and components that are built
		// from it are set up.
		layout.setPanel(this);
		setupComponents(
			layout,
			new LabelCellRenderer(),
			dropHandler,
			new SelectionHighlighter(layout),
			new ActiveCellHighlighter(layout)
		);
		// initView turns interaction off, so it must run before setInteractive(true) below, or the
		// panel would end up non-interactive.
		initView();
		setHandler(new XTableSelectionHandler());
		bindHandlers();
		setInteractive(true);
		initKeyBindings();
		setAutoLayout(true);
		updateView();
		resetView();
	}
	/**
	 * Set up view
	 */
	private void initView() {
		setOpaque(true);
		setGridVisible(false);
		setInteractive(false);
		setPanelMode(Orientation.VERTICAL);
		styleSet.setStyles(SelectionModel.SelectionMode.ROWS, SelectionModel.SelectionRangeMode.SINGLE_SELECTION);
		// calendarView is created here, so updateView and resetView must run after initView.
		calendarView = new CalendarView(this);
	}

	private void initKeyBindings() {
		// WHEN_IN_FOCUSED_WINDOW makes these keys work whenever this panel's window has focus, not
		// only the panel itself.
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "move_left");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "move_right");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK), "move_left_big");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK), "move_right_big");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0), "zoom_in");
		// The menu shortcut mask is Ctrl or Command depending on the platform, so both plain and
		// modified keys zoom.
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoom_in");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "zoom_in");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoom_in");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK), "zoom_in_big");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0), "zoom_out");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoom_out");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "zoom_out");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoom_out");
		getInputMap(WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK), "zoom_out_big");
		// Negative pan values move left and negative zoom values zoom in. Shift selects the larger
		// steps.
		getActionMap().put("move_left", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pan(-70);
			}
		});
		getActionMap().put("move_right", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pan(70);
			}
		});
		getActionMap().put("move_left_big", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pan(-270);
			}
		});
		getActionMap().put("move_right_big", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pan(270);
			}
		});
		getActionMap().put("zoom_in", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				zoom(-90);
			}
		});
		getActionMap().put("zoom_out", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				zoom(90);
			}
		});
		getActionMap().put("zoom_in_big", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				zoom(-190);
			}
		});
		getActionMap().put("zoom_out_big", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				zoom(190);
			}
		});
	}
}
