/*
 * The main window of one ManagedDoc<RestDocument>. A CardLayout holds the week, month and contacts
 * views, and showView switches between them by the name constants. The menu bar and the search
 * field drive the other jobs. docChanged passes each document change on to the week view and to
 * contactsView.refresh. onSaveUpdate marks the title while changes are unsaved. Closing the window
 * is left to doc.close(false), because the frame's own close does nothing.
 */
package com.selrenix.rest.gui.windows;

import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.calendar.holiday.HolidayCalendars;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.DocBaseException;
import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.doccontroller.DocListener;
import com.selrenix.rest.gui.UserGui.NetworkSettingsPanel;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.calendar.DocCalTable;
import com.selrenix.rest.gui.calendar.interaction.BubbleSource;
import com.selrenix.rest.gui.calendar.interaction.CalendarMonthView;
import com.selrenix.rest.gui.contact.ContactComparator;
import com.selrenix.rest.gui.contact.ContactsView;
import com.selrenix.rest.gui.edit.RedoMenu;
import com.selrenix.rest.gui.edit.UndoMenu;
import com.selrenix.rest.gui.search.DocSearchItemsProvider;
import com.selrenix.rest.gui.search.SearchField;
import com.selrenix.rest.help.dialogs.HelpDialogs;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.DocSaveListener;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.manager.ManagedFileDoc;
import com.selrenix.rest.manager.PersistenceManager;
import com.selrenix.rest.manager.RestFileDoc;
import com.selrenix.rest.manager.ServerManager;
import com.selrenix.rest.mfdata.RestDocument;
import com.selrenix.rest.mfdata.calendar.HolidayCalendarOptions;
import com.selrenix.rest.mfdata.calendar.LabeledValue;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfCalendarCollection;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.undo.RedoMenuAction;
import com.selrenix.rest.undo.UndoMenuAction;
import com.selrenix.rest.util.ContactUtils;
import com.selrenix.rest.util.FileSaver;
import com.selrenix.serialization.DeepCopier;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.dialogs.DialogUtils;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The main window of a document: its week calendar, month and contacts, and the menu bar that
 * reaches the program's jobs.
 */
public class RestWindow extends DocWindow<ManagedDoc> implements DocListener, DocSaveListener {
	/**
	 * The card names given to views.add. showView and DocSearchItemsProvider use the same names to
	 * switch views.
	 */
	public static final String WEEK = "week", MONTH = "month", CONTACTS = "contacts";

	/**
	 * The typed handle on the document; getDocController returns the same object under the raw
	 * ManagedDoc type.
	 */
	private final ManagedDoc<RestDocument> doc;
	private final CardLayout cards = new CardLayout();
	private final JPanel views = new JPanel(cards);
	public final DocCalTable weekView;
	public final CalendarMonthView monthView;
	public final ContactsView contactsView;
	public final SearchField searchField = new SearchField(15);

	public RestWindow(ManagedDoc<RestDocument> doc) {
		super(null);
		this.doc = doc;
		// findContacts gives the week view its contact lookup, for example when attendees are
		// typed.
		weekView = new DocCalTable(doc, this::findContacts);
		// The source reads the document on every call, not once. New events go to the collection's
		// first calendar, so get(0) throws IndexOutOfBoundsException when the collection is empty.
		monthView = new CalendarMonthView(new BubbleSource() {
			public Document getDocument() {
				return doc.getDocument();
			}

			public CalendarSource getSelectedCalendar() {
				return doc.getDocument().calendars;
			}

			public CalendarSource getTargetCalendar() {
				return doc.getDocument().calendars.calendars.get(0);
			}
		}, doc, weekView.getEventChangedHandler(), this::findContacts, false);
		contactsView = new ContactsView(doc);
		views.add(weekView, WEEK);
		views.add(monthView, MONTH);
		views.add(contactsView, CONTACTS);
		setContentPane(views);
		setJMenuBar(createMenuBar());
		// The class labels use the same message keys as the categories that DocSearchItemsProvider
		// gives its results.
		searchField.addClass(Contact.class, Messages.get("Kontakte"));
		searchField.addClass(MfEvent.class, Messages.get("Kalender"));
		searchField.setItemsProvider(new DocSearchItemsProvider(this));
		// With the frame's own close disabled, the window listener below decides what closing
		// does, through doc.close(false).
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				doc.close(false);
			}
		});
	}

	/**
	 * The contacts of the document whose names hold the text, for the attendees of an event.
	 */
	private List<Contact> findContacts(String text, java.util.Collection<? extends Contact> skipped) {
		// Matches a lowercase substring of the display name and leaves out contacts in skipped.
		// For example, "an" matches both "Anna" and "Jan". An empty text matches every contact
		// that is not skipped. The result is sorted by ContactComparator.compareContacts.
		return doc.getDocument().contacts.stream()
				.filter(c -> !skipped.contains(c) && ContactUtils.getDisplayName(c).toLowerCase().contains(text.toLowerCase()))
				.sorted(new ContactComparator()::compareContacts).collect(Collectors.toList());
	}

	/**
	 * Returns the item so that a caller can disable it, as the save entries do.
	 */
	private static JMenuItem item(JMenu menu, String key, ActionListener action) {
		JMenuItem item = new JMenuItem(Messages.get(key));
		item.addActionListener(action);
		menu.add(item);
		return item;
	}

	private JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu(Messages.get("Datei"));
		item(file, "Neu", e -> newDocument());
		item(file, "Oeffnen", e -> openFile());
		// A disabled item fires no action, so these casts only run when the document is a
		// ManagedFileDoc.
		item(file, "Sichern", e -> ((ManagedFileDoc) doc).save(false)).setEnabled(doc instanceof ManagedFileDoc);
		item(file, "SichernAls", e -> ((ManagedFileDoc) doc).saveAs()).setEnabled(doc instanceof ManagedFileDoc);
		file.addSeparator();
		item(file, "OnlineDateien", e -> ServerManager.getInstance().openDocumentDialog(this));
		item(file, "NeueOnlineDateiErstellen", e -> ServerManager.getInstance().showSaveDialog(this, doc.getDocument(), doc.getTitle(), null));
		item(file, "TimeMachine", e -> PersistenceManager.showTimeMachine(this));
		file.addSeparator();
		item(file, "Schliessen", e -> doc.close(false));
		item(file, "Beenden", e -> PersistenceManager.shutdown(true));
		bar.add(file);

		UndoMenu undo = new UndoMenu(doc);
		UndoMenuAction undoAction = new UndoMenuAction(this, 1);
		undo.add(undoAction);
		RedoMenu redo = new RedoMenu(doc);
		RedoMenuAction redoAction = new RedoMenuAction(this, 1);
		redo.add(redoAction);
		JMenu edit = new JMenu(Messages.get("Bearbeiten"));
		edit.add(undo);
		edit.add(redo);
		// The undo and redo actions are brought up to date with tick each time the Edit menu
		// opens.
		edit.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				undoAction.tick();
				redoAction.tick();
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
		bar.add(edit);

		JMenu view = new JMenu(Messages.get("Ansicht"));
		item(view, "Wochenkalender", e -> showView(WEEK));
		item(view, "Monat", e -> showView(MONTH));
		item(view, "Kontakte", e -> showView(CONTACTS));
		item(view, "FeiertagskalenderHinzufuegen", e -> chooseHolidayCalendar());
		bar.add(view);

		JMenu extras = new JMenu(Messages.get("Extras"));
		item(extras, "Netzwerkeinstellungen", e -> NetworkSettingsPanel.showDialog(this));
		item(extras, "LogFenster", e -> {
			LogSetup.silentLevel = Level.INFO;
			LogSetup.guiHandler.flush();
		});
		// ServerManager.getInstance() throws if no ServerManager exists; the LoginDialog
		// constructor shows the dialog itself.
		item(extras, "Login", e -> ServerManager.getInstance().new LoginDialog(this, null, null));
		item(extras, "Abmelden", e -> ServerManager.getInstance().relogin(false, this));
		item(extras, "UserAenderung", e -> ServerManager.getInstance().showKeyBoundDialog(this));
		bar.add(extras);

		JMenu help = new JMenu(Messages.get("Hilfe"));
		item(help, "Hilfe", e -> HelpDialogs.showDialog());
		bar.add(help);
		// The glue pushes the search field to the right edge, and the maximum size keeps the field
		// from stretching past its preferred width.
		bar.add(Box.createHorizontalGlue());
		searchField.setMaximumSize(searchField.getPreferredSize());
		bar.add(searchField);
		return bar;
	}

	public void showView(String name) {
		cards.show(views, name);
	}

	/**
	 * Asks for a region and the first and last year, and adds their holidays to the document.
	 */
	private void chooseHolidayCalendar() {
		// Regions from every group are flattened into one list in the same order as the combo box
		// entries, so the selected index maps straight back to a LabeledValue.
		List<LabeledValue> regions = HolidayCalendars.getRegionsByName().values().stream().flatMap(Arrays::stream).collect(Collectors.toList());
		JComboBox<String> region = new JComboBox<>(regions.stream().map(r -> r.getValue() + " - " + r.getLabel()).toArray(String[]::new));
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Both spinners start at the current year, step by 1, and are bounded by HolidayCalendars'
		// earliest and latest years.
		JSpinner start = new JSpinner(new SpinnerNumberModel(year, HolidayCalendars.earliestYear(), HolidayCalendars.latestYear(), 1));
		JSpinner end = new JSpinner(new SpinnerNumberModel(year, HolidayCalendars.earliestYear(), HolidayCalendars.latestYear(), 1));
		// The "0" pattern shows the year as plain digits, with no grouping separator.
		start.setEditor(new JSpinner.NumberEditor(start, "0"));
		end.setEditor(new JSpinner.NumberEditor(end, "0"));
		if (JOptionPane.showConfirmDialog(this, new Object[] { region, start, end }, Messages.get("FeiertagskalenderHinzufuegen"),
				JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			// The spinner values are Integers, because the model was built from int values.
			addHolidayCalendar(regions.get(region.getSelectedIndex()), (Integer) start.getValue(), (Integer) end.getValue());
		}
	}

	/**
	 * The holidays of the region in those years become a calendar of the document, as one undoable action.
	 */
	public void addHolidayCalendar(LabeledValue region, int startYear, int endYear) {
		MfCalendar holidays = HolidayCalendars.createCalendar(new HolidayCalendarOptions(region, startYear, endYear));
		// The new calendar is added to a deep copy, so the live document only changes through the
		// submitted action. The DeepCopier records the calendar and each of its events as adds and
		// the collection as an update.
		MfCalendarCollection calendars = (MfCalendarCollection) Serializer.deepCopy(doc.getDocument().calendars);
		calendars.calendars.add(holidays);
		DeepCopier changes = new DeepCopier();
		changes.addAdd(holidays);
		holidays.events.forEach(changes::addAdd);
		changes.addUpdate(calendars);
		doc.submitAction(new BlockAction(new ActionDescr("_KalenderXHinzufuegen", holidays.getName()), changes));
	}

	private void newDocument() {
		try {
			// A new document is opened in its own window through ViewManager; this window keeps
			// its document.
			ViewManager.getInstance().openDocument(new RestFileDoc(RestDocument.createNew()));
		} catch (DocBaseException ex) {
			DialogUtils.showException(this, ex, Messages.get("Fehler"), "");
		}
	}

	private void openFile() {
		File chosen = FileSaver.chooseFile(this, FileDialog.LOAD, Messages.get("Oeffnen"), null, null);
		if (chosen == null) {
			return;
		}
		try {
			// A null result becomes a DocBaseException carrying the path, so one catch reports
			// both a missing result and a failed load.
			ManagedDoc opened = ManagedFileDoc.loadFromFile(chosen.getPath());
			if (opened == null) {
				throw new DocBaseException(chosen.getPath());
			}
			// The document is loaded before ViewManager opens a window for it.
			opened.load(true);
			ViewManager.getInstance().openDocument(opened);
		} catch (DocBaseException ex) {
			DialogUtils.showException(this, ex, Messages.get("Fehler"), "");
		}
	}

	@Override
	public ManagedDoc getDocController() {
		return doc;
	}

	@Override
	public Dimension getPreferredSize() {
		// A fixed preferred size of 1000 x 700, whatever the content's own size.
		return new Dimension(1000, 700);
	}

	@Override
	public void prepareContent() {
		setTitle(doc.getTitle());
	}

	@Override
	public void docChanged(DocEvent ev) {
		// The week model fires its change, and the week view rebuilds its stripes and repaints.
		// The contacts list is then re-read and its selection restored by id.
		weekView.getModel().fireChanged();
		weekView.refreshStripes();
		weekView.repaint();
		contactsView.refresh();
	}

	@Override
	public void onSaveUpdate(ManagedDoc managedDoc, long unsavedChanges, boolean isConnected) {
		// Example: with 3 unsaved changes the title reads "<title> *"; with 0 the marker is
		// dropped again.
		setTitle(doc.getTitle() + (unsavedChanges > 0 ? " *" : ""));
	}
}
