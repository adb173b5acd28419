/*
 * Runs the online jobs through the ServerManager singleton, with two extra sessions, annaElsewhere
 * and bert, acting as other users. The class setup waits for all three connections, registers both
 * accounts and logs each session in. Each test then polls with waitFor or blocks on a
 * CompletableFuture until the server side has acted. All tests share sm and these sessions, so a
 * test that logs sm in as another user leaves it that way; saveOnline logs anna in again when
 * needed.
 */
package com.selrenix.rest.manager;

import static com.selrenix.rest.StartedProgram.button;
import static com.selrenix.rest.StartedProgram.done;
import static com.selrenix.rest.StartedProgram.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.Main;
import com.selrenix.rest.StartedProgram;
import com.selrenix.rest.SClient.Adapter.AccessRights;
import com.selrenix.rest.SClient.Adapter.IndexEntry;
import com.selrenix.rest.SClient.Adapter.RestUserAdapter;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SDocCollection;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.Message.UnInviteYouMessage;
import com.selrenix.rest.SClient.http.QueuedApacheClient;
import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.gui.ValidatedTextField;
import com.selrenix.rest.gui.UserGui.OnlineFileChooser;
import com.selrenix.rest.gui.UserGui.ProgressTask;
import com.selrenix.rest.gui.filter.PasswordFilter;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.RestDocument;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.serialization.Serializer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The online jobs as the program runs them: its start (Main) with the ServerManager, against the
 * server stand-in, with two more clients built as the program builds its own (a second session of
 * anna, and bert).
 */
public class OnlineJobsTest {

	@ClassRule
	public static StartedProgram program = new StartedProgram();

	/**
	 * Both accounts use the same password.
	 */
	private static final String ANNA = "anna@example.org", BERT = "bert@example.org", PASS = "Geheim-123";
	private static ServerManager sm;
	private static QueuedApacheClient annaClient;
	/**
	 * annaElsewhere runs on annaClient, a second session of the anna account apart from sm's own;
	 * bert is the guest in the sharing test.
	 */
	private static RestUserAdapter annaElsewhere, bert;

	@BeforeClass
	public static void start() throws Exception {
		sm = ServerManager.getInstance();
		TrustedServerList annaServers = new TrustedServerList(ServerManager.getServerUrl(), Main.PROGRAM_NAME);
		TrustedServerList bertServers = new TrustedServerList(ServerManager.getServerUrl(), Main.PROGRAM_NAME);
		annaClient = new QueuedApacheClient(annaServers);
		QueuedApacheClient bertClient = new QueuedApacheClient(bertServers);
		annaElsewhere = new RestUserAdapter(annaClient, annaServers);
		bert = new RestUserAdapter(bertClient, bertServers);
		// The connections come up by themselves, so the setup waits for all three before
		// registering; waitFor fails the run after one minute.
		waitFor(() -> sm.isConnected() && annaClient.getConnectionState().isOnline() && bertClient.getConnectionState().isOnline());
		// Both accounts are registered through bert's adapter; each session then logs in on its
		// own adapter.
		assertTrue(done(r -> bert.registerUser(r, ANNA, PASS, "Anna", "Berg")));
		assertTrue(done(r -> bert.registerUser(r, BERT, PASS, "Bert", "Brun")));
		assertTrue(done(r -> annaElsewhere.login(r, ANNA, PASS)));
		assertTrue(done(r -> bert.login(r, BERT, PASS)));
	}

	/** The login dialog marks an empty user name, registers and logs in, the next start logs in by itself; the password and the user name change; logging out forgets the login. */
	@Test
	public void anAccountIsMadeKeptLoggedInGivenANewPasswordAndLoggedOut() throws Exception {
		String carla = "carla@example.org";
		// The dialog is built on the event thread and returned through the local onEdt, which
		// passes back the Callable's result.
		ServerManager.LoginDialog login = onEdt(() -> sm.new LoginDialog(null, null, null));
		// an untouched, empty user name is refused and marked as such
		SwingUtilities.invokeAndWait(() -> button(login, Messages.get("NeuenBenutzerErstellen")).doClick());
		// The user-name field is the JTextField that is not a JPasswordField; the filter is needed
		// because JPasswordField is a subclass of JTextField.
		assertFalse(((ValidatedTextField) find(login, JTextField.class, f -> !(f instanceof JPasswordField))).getChecker().isAcceptable());
		SwingUtilities.invokeAndWait(() -> {
			find(login, JTextField.class, f -> !(f instanceof JPasswordField)).setText(carla);
			find(login, JPasswordField.class, f -> true).setText("Carla-Alt-1");
			button(login, Messages.get("NeuenBenutzerErstellen")).doClick();
		});
		// Registration answers asynchronously, so the test waits for the success text in
		// messageLabel before logging in.
		waitFor(() -> Messages.get("BenutzerWurdeErfolgreichAngelegt").equals(login.messageLabel.getText()));
		// The login button is matched by its label padded with two spaces on each side.
		SwingUtilities.invokeAndWait(() -> button(login, "  " + Messages.get("Login") + "  ").doClick());
		// hasSavedCredentials is awaited as well, since startsAgainAs needs tryAutoLogin to find
		// them.
		waitFor(() -> sm.isLoggedIn() && carla.equals(sm.getUserName()) && sm.hasSavedCredentials());

		// the session ends; the next start logs in with the stored credentials
		startsAgainAs(carla);

		SwingUtilities.invokeAndWait(() -> sm.showKeyBoundDialog(null));
		ServerManager.KeyBoundDialog account = (ServerManager.KeyBoundDialog) window(ServerManager.KeyBoundDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// The empty text field gets a name, and the password checkbox is clicked before the
			// password fields are read. The fields are then taken in order as the old and the new
			// password.
			find(account, JTextField.class, f -> !(f instanceof JPasswordField) && f.getText().isEmpty()).setText("Carla");
			find(account, JCheckBox.class, b -> b.getText().equals(Messages.get("PasswordAendern"))).doClick();
			find(account, JCheckBox.class, b -> b.getText().equals(Messages.get("ExtraEmail"))).setSelected(false);
			List<JPasswordField> fields = all(account, JPasswordField.class);
			fields.get(0).setText("Carla-Alt-1");
			fields.get(1).setText("Carla-Neu-2");
			button(account, Messages.get("AenderungenSpeichern")).doClick();
		});
		// The dialog's first JLabel is read as its status line.
		waitFor(() -> Messages.get("BenutzerWurdeGeaendert").equals(find(account, JLabel.class, l -> true).getText()));
		// the next start logs in by itself with the new password
		startsAgainAs(carla);

		// and, after a change of the user name alone, under the new name
		String carla2 = "carla2@example.org";
		SwingUtilities.invokeAndWait(() -> sm.showKeyBoundDialog(null));
		ServerManager.KeyBoundDialog renamed = (ServerManager.KeyBoundDialog) window(ServerManager.KeyBoundDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// Only the user name changes: the field still holding the current name is found by its
			// text.
			find(renamed, JTextField.class, f -> carla.equals(f.getText())).setText(carla2);
			find(renamed, JCheckBox.class, b -> b.getText().equals(Messages.get("ExtraEmail"))).setSelected(false);
			button(renamed, Messages.get("AenderungenSpeichern")).doClick();
		});
		waitFor(() -> Messages.get("BenutzerWurdeGeaendert").equals(find(renamed, JLabel.class, l -> true).getText()));
		startsAgainAs(carla2);

		// relogin(false, null) must leave sm logged out with no stored credentials, as the wait
		// that follows checks.
		sm.relogin(false, null);
		waitFor(() -> !sm.isLoggedIn() && !sm.hasSavedCredentials());
		// The adapter is asked directly with hashed passwords: the old password must fail and the
		// new one succeed for the renamed user.
		PasswordFilter hash = new PasswordFilter(true);
		assertFalse(done(r -> sm.getUserAdapter().login(r, carla2, hashed(hash, "Carla-Alt-1"))));
		assertTrue(done(r -> sm.getUserAdapter().login(r, carla2, hashed(hash, "Carla-Neu-2"))));
	}

	/** The session ends; the next start logs in by itself as that user. */
	private static void startsAgainAs(String user) throws Exception {
		// The adapter's logout ends the session but keeps the stored credentials, which
		// tryAutoLogin then uses.
		sm.getUserAdapter().logout();
		waitFor(() -> sm.getUser() == null);
		assertTrue(sm.tryAutoLogin());
		waitFor(() -> sm.isLoggedIn() && user.equals(sm.getUserName()));
	}

	/** A local document saved online is listed, renamed, opened and deleted in the online file chooser. */
	@Test
	public void aLocalDocumentSavedOnlineIsListedRenamedOpenedAndDeleted() throws Exception {
		RestDocument local = RestDocument.createNew();
		ManagedOnlineDoc<RestDocument> saved = saveOnline(local, "Reise");
		assertEquals("Reise", saved.getTitle());
		// The online copy keeps the first calendar's id from the local document.
		assertEquals(((MfCalendar) local.calendars.calendars.get(0)).getId(), ((MfCalendar) saved.getDocument().calendars.calendars.get(0)).getId());
		// renamed while open, just after an edit: the document keeps the edit and shows the new name
		RestDocument open = saved.getDocument();
		// The edit is made on a Serializer copy of the calendar and applied as an update action.
		MfCalendar edited = (MfCalendar) Serializer.copy(saved.getDocument().calendars.calendars.get(0));
		edited.name = "Ausflug";
		SwingUtilities.invokeAndWait(() -> saved.applyAction(BlockAction.fromUpdate(edited, new ActionDescr("DatenSpeichern"))));

		// saveOnline disposed older choosers before saving, and window() returns the last showing
		// match.
		OnlineFileChooser chooser = (OnlineFileChooser) window(OnlineFileChooser.class);
		JTable files = find(chooser, JTable.class, t -> true);
		// The table fills asynchronously, so the test waits for the row before editing it.
		waitFor(() -> row(files, "Reise") >= 0);
		SwingUtilities.invokeAndWait(() -> {
			// Editing column 0 and stopping the cell editor commits the new name, which must reach
			// both the listing and the open document's title.
			files.editCellAt(row(files, "Reise"), 0);
			((JTextField) files.getEditorComponent()).setText("Urlaub");
			files.getCellEditor().stopCellEditing();
		});
		waitFor(() -> row(files, "Urlaub") >= 0 && "Urlaub".equals(saved.getTitle()));
		// The rename keeps the same document object, so the edit made just before it is still
		// there.
		assertSame(open, saved.getDocument());
		assertEquals("Ausflug", ((MfCalendar) saved.getDocument().findById(edited.getId())).name);
		saved.close(true);
		// The entry carries the file's suid, which is used for opening and deleting it.
		UserFileIndexEntry entry = (UserFileIndexEntry) files.getValueAt(row(files, "Urlaub"), 0);

		ProgressTask opening = new ProgressTask("", 20000);
		chooser.openFileWithProgress(entry, opening);
		waitFor(opening::isCompleted);
		// The opened document is found among all managed docs by matching its UserFilesUID to the
		// entry's suid.
		ManagedDoc<RestDocument> opened = docs().stream().filter(d -> d instanceof RestOnlineDoc && entry.getSuid().equals(((RestOnlineDoc) d).UserFilesUID)).findFirst().get();
		assertEquals("Urlaub", opened.getTitle());
		opened.close(true);

		chooser.deleteEntries(new ArrayList<>(List.of(entry)), true);
		// Deletion is checked against the server's listing of the user's files, not the table: the
		// count for that suid must reach 0.
		waitFor(() -> count(sm.getUserFiles(), e -> e.getSuid().equals(entry.getSuid())) == 0);
	}

	/** An edit of an online document reaches anna's other session; opened anew, the document gets that session's edit live and reopens with it with the saved session. */
	@Test
	public void anOnlineEditReachesTheOtherSessionAndTheDocumentReopens() throws Exception {
		ManagedOnlineDoc<RestDocument> made = saveOnline(RestDocument.createNew(), "Dienstplan");
		SDocCollection col = made.getDocCollection();
		// anna's other session, started after the document was made, opens it too
		assertTrue(done(r -> annaElsewhere.login(r, ANNA, PASS)));
		// Loads the document's collection into the second session by its parent collection and
		// suid; collection() waits at most 60 seconds for the callback.
		SDocCollection elsewhere = (SDocCollection) collection(c -> SCollection.loadCollection(c, annaClient, col.parentCollection, col.getSuid(), SDocCollection.class.getName()));
		MfCalendar renamed = (MfCalendar) Serializer.copy(made.getDocument().calendars.calendars.get(0));
		renamed.name = "Ferien";
		SwingUtilities.invokeAndWait(() -> made.applyAction(BlockAction.fromUpdate(renamed, new ActionDescr("DatenSpeichern"))));
		// The rename applied on sm's document is awaited in the second session's own copy of the
		// document.
		waitFor(() -> "Ferien".equals(((MfCalendar) elsewhere.getDocController().document.findById(renamed.getId())).name));
		made.close(true);
		CompletableFuture<ManagedOnlineDoc> opened = new CompletableFuture<>();
		sm.openOnlineDoc(col.parentCollection, col.getSuid(), made.UserFilesUID, new ProgressTask("", 20000), (d, ex) -> opened.complete(d));
		ManagedOnlineDoc<RestDocument> doc = opened.get(60, TimeUnit.SECONDS);
		// renamed is reused with a new name, so the second update targets the same calendar id.
		renamed.name = "Ferien 2";
		// The second session's collection is started before its controller takes the action, which
		// the reopened document must receive live.
		elsewhere.start();
		elsewhere.getDocController().addAction(BlockAction.fromUpdate(renamed, new ActionDescr("DatenSpeichern")));
		waitFor(() -> "Ferien 2".equals(((MfCalendar) doc.getDocument().findById(renamed.getId())).name));

		// After persistAll the document is closed, and loadPersistedData must bring it back as a
		// different RestOnlineDoc object with the same collection name.
		SwingUtilities.invokeAndWait(() -> PersistenceManager.persistAll(PersistenceManager.LEVEL_NORMAL));
		doc.close(true);
		SwingUtilities.invokeAndWait(() -> PersistenceManager.loadPersistedData(PersistenceManager.LEVEL_NORMAL));
		waitFor(() -> docs().stream().anyMatch(d -> d != doc && d instanceof RestOnlineDoc && col.getSuid().equals(((RestOnlineDoc) d).getDocCollectionName())));
		ManagedDoc<RestDocument> reopened = docs().stream().filter(d -> d != doc && d instanceof RestOnlineDoc).findFirst().get();
		assertEquals("Ferien 2", ((MfCalendar) reopened.getDocument().findById(renamed.getId())).name);
		reopened.close(true);
	}

	/** A shared document appears in bert's files; the un-invitation removes it. */
	@Test
	public void aSharedDocumentAppearsInTheGuestsFilesUntilHeIsUninvited() throws Exception {
		ManagedOnlineDoc<RestDocument> doc = saveOnline(RestDocument.createNew(), "Geteilt");
		// sm.connect can throw, so the lambda reports an exception as a failed result instead of
		// leaving done without an answer.
		assertTrue(done(r -> {
			try {
				sm.connect(r, doc, bert.getUserSuid(), AccessRights.allRights());
			} catch (Exception ex) {
				r.onResult(false, ex);
			}
		}));
		// Exactly one element entry in the guest's user collection shows that the shared document
		// has arrived.
		waitFor(() -> count(bert.getCurrentUser().userCollection, IndexEntry::isElement) == 1);
		SDocCollection col = doc.getDocCollection();
		// The un-invitation names the document's parent collection, its suid and sm's user id.
		assertTrue(done(r -> sm.unInvite(r, bert.getUserSuid(), new UnInviteYouMessage(col.parentCollection, col.getSuid(), sm.getUserId()))));
		waitFor(() -> count(bert.getCurrentUser().userCollection, IndexEntry::isElement) == 0);
		// the handled invitation and un-invitation are deleted, so no later session replays them
		waitFor(() -> count(bert.getCurrentUser().userMessages, e -> true) == 0);
		doc.close(true);
	}

	/** Asking an online document whether it is online leaves it open and on the server, where a later edit still arrives. */
	@Test
	public void askingWhetherADocumentIsOnlineKeepsItOpenAndOnTheServer() throws Exception {
		ManagedOnlineDoc<RestDocument> doc = saveOnline(RestDocument.createNew(), "Abfrage");
		SDocCollection col = doc.getDocCollection();
		assertTrue(doc.isOnline());
		MfCalendar renamed = (MfCalendar) Serializer.copy(doc.getDocument().calendars.calendars.get(0));
		renamed.name = "Nach der Frage";
		SwingUtilities.invokeAndWait(() -> doc.applyAction(BlockAction.fromUpdate(renamed, new ActionDescr("DatenSpeichern"))));
		// The edit is awaited until nothing is unsaved, before the second session loads the
		// collection.
		waitFor(() -> doc.getUnsavedCount() == 0);
		assertTrue(done(r -> annaElsewhere.login(r, ANNA, PASS)));
		SDocCollection onServer = (SDocCollection) collection(c -> SCollection.loadCollection(c, annaClient, col.parentCollection, col.getSuid(), SDocCollection.class.getName()));
		waitFor(() -> "Nach der Frage".equals(((MfCalendar) onServer.getDocController().document.findById(renamed.getId())).name));
		// The document must still be among the managed docs after being asked.
		assertTrue(docs().contains(doc));
		doc.close(true);
	}

	/** The feedback with the log is kept in the stand-in's outbox. */
	@Test
	public void feedbackWithTheLogIsKeptInTheOutbox() throws Exception {
		assertTrue(done(r -> sm.getAdapter().sendFeedback(r, ANNA, "Log: der Kalender hakt")));
		JSONArray outbox = new JSONObject(Files.readString(program.serverState.toPath())).getJSONArray("outbox");
		// The last outbox entry in the server state file is the mail just sent.
		JSONObject mail = outbox.getJSONObject(outbox.length() - 1);
		assertEquals("Feedback from: " + ANNA, mail.getString("mailSubject"));
		assertEquals("Log: der Kalender hakt", mail.getString("mailMessage"));
	}

	/** Saves the document online as Datei > Neue Online-Datei erstellen does, logged in as anna. */
	@SuppressWarnings("unchecked")
	private static ManagedOnlineDoc<RestDocument> saveOnline(RestDocument doc, String name) throws Exception {
		// Logs sm in as anna only when it is logged out or logged in as another user, as it is
		// after the account test.
		if (!sm.isLoggedIn() || !ANNA.equals(sm.getUserName())) {
			assertTrue(done(r -> sm.getUserAdapter().login(r, ANNA, PASS)));
			waitFor(sm::isLoggedIn);
		}
		// Disposes every open OnlineFileChooser first, so window(OnlineFileChooser.class) later
		// finds the one this save leaves.
		for (Window chooser : Window.getWindows()) {
			if (chooser instanceof OnlineFileChooser) {
				SwingUtilities.invokeAndWait(chooser::dispose);
			}
		}
		CompletableFuture<ManagedOnlineDoc> saved = new CompletableFuture<>();
		// The save dialog is shown on the event thread, and its callback completes the future with
		// the new online document; the wait lasts at most 60 seconds.
		SwingUtilities.invokeAndWait(() -> sm.showSaveDialog(null, doc, name, (online, ex) -> saved.complete(online)));
		return saved.get(60, TimeUnit.SECONDS);
	}

	/** The entries of the user's files, as the server lists them now, that pass the test. */
	private static long count(SCollection files, Predicate<IndexEntry> test) {
		CompletableFuture<Long> found = new CompletableFuture<>();
		// Blocks with join until loadIndex calls back; a null index counts as -1, so waits for 0
		// or 1 cannot pass while the listing fails.
		files.loadIndex((SCollection.Callback) (index, ex) -> found.complete(index == null ? -1 : index.values().stream().filter(test).count()));
		return found.join();
	}

	@SuppressWarnings("unchecked")
	private static List<ManagedDoc<RestDocument>> docs() {
		return DocManager.getInstance().getAllDocs();
	}

	/** The row of the file of that name in the chooser's table, or -1. */
	private static int row(JTable files, String name) {
		for (int i = 0; i < files.getRowCount(); i++) {
			// Compares the decoded name of each row's column-0 entry with the name.
			if (name.equals(((UserFileIndexEntry) files.getValueAt(i, 0)).getDecodedName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Wraps the checked exception of convertReverse so that the helper can be called inside a
	 * lambda.
	 */
	private static String hashed(PasswordFilter filter, String password) {
		try {
			return filter.convertReverse(password);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static Window window(Class<?> type) throws Exception {
		waitFor(() -> List.of(Window.getWindows()).stream().anyMatch(w -> type.isInstance(w) && w.isShowing()));
		// reduce((a, b) -> b) keeps the last matching window in the order that getWindows returns.
		return List.of(Window.getWindows()).stream().filter(w -> type.isInstance(w) && w.isShowing()).reduce((a, b) -> b).get();
	}

	/**
	 * Collects matches depth first; a match's own children are searched as well.
	 */
	private static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	/**
	 * Runs call on the event thread and returns its value; an exception thrown there goes into the
	 * future and comes back from get wrapped in an ExecutionException.
	 */
	private static <T> T onEdt(java.util.concurrent.Callable<T> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.complete(call.call());
			} catch (Exception ex) {
				result.completeExceptionally(ex);
			}
		});
		return result.get();
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls at most 600 × 100 ms, one minute, then checks once more so that a failure carries
		// the message.
		for (int i = 0; i < 600; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
		assertTrue("condition not reached within a minute", condition.getAsBoolean());
	}

	/**
	 * Turns a collection callback into a blocking result. Only the collection argument is kept and
	 * the exception is ignored; the wait lasts at most 60 seconds.
	 */
	private static SCollection collection(Consumer<SCollection.CollectionCallback> call) throws Exception {
		CompletableFuture<SCollection> result = new CompletableFuture<>();
		call.accept((col, ex) -> result.complete(col));
		return result.get(60, TimeUnit.SECONDS);
	}
}
