package com.selrenix.rest;

import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.gui.RestViewManager;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.windows.RestWindow;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.DocManager;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.manager.ManagedFileDoc;
import com.selrenix.rest.manager.RestFileDoc;
import com.selrenix.rest.manager.ServerManager;
import com.selrenix.rest.mfdata.RestDocument;
import com.selrenix.rest.mfdata.calendar.MfCalendar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import standin.server.StandInServer;

/**
 * The program started as Main starts it (under Xvfb), with its data in a temporary home and the
 * server stand-in on a free port: the class rule of the job tests.
 */
public class StartedProgram extends ExternalResource {
	public final TemporaryFolder home = new TemporaryFolder();
	public File serverState;
	private StandInServer server;

	public interface Step {
		void run() throws Exception;
	}

	@Override
	protected void before() throws Throwable {
		home.create();
		System.setProperty("user.home", home.getRoot().getPath());
		System.setProperty("java.util.prefs.userRoot", home.getRoot().getPath());
		serverState = new File(home.getRoot(), "server.json");
		server = new StandInServer(0, serverState);
		System.setProperty("rest.server", "http://127.0.0.1:" + server.getPort() + "/");
		onEdt(Main::start);
	}

	/** Closes the documents without questions, so the quit at the end of the run asks none. */
	@Override
	protected void after() {
		DocManager.autoSave = false;
		try {
			onEdt(() -> {
				for (Object doc : DocManager.getInstance().getAllDocs()) {
					((ManagedDoc) doc).close(true);
				}
			});
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		server.stop();
	}

	/** For the tests of the views without the whole start: the texts and the managers that the windows need. */
	public static void textsAndManagers() {
		Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
		Messages.loadBundles();
		new RestViewManager();
		new DocManager<>();
		ServerManager.create(null);
	}

	/** Opens the document in its window, as the start and Datei > Neu do. */
	public static RestWindow open(RestDocument doc) throws Exception {
		onEdt(() -> ViewManager.getInstance().openDocument(new RestFileDoc(doc)));
		return (RestWindow) ViewManager.getViews().get(ViewManager.getViews().size() - 1);
	}

	/** The window Main opened first. */
	public RestWindow window() {
		return (RestWindow) ViewManager.getViews().get(0);
	}

	/** Runs the step on the event thread and waits for it. */
	public static void onEdt(Step step) throws Exception {
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					step.run();
				} catch (Exception ex) {
					throw new IllegalStateException(ex);
				}
			});
		} catch (InvocationTargetException ex) {
			throw new AssertionError(ex.getCause());
		}
	}

	/** A new document in its own window, as Datei > Neu opens it, with an event created as a drag in the week creates it. */
	public static RestWindow newWindowWithEvent(String title, long start) throws Exception {
		onEdt(() -> menuItem((RestWindow) ViewManager.getViews().get(0), "Datei", "Neu").doClick());
		RestWindow window = (RestWindow) ViewManager.getViews().get(ViewManager.getViews().size() - 1);
		MfCalendar calendar = calendar(window);
		onEdt(() -> window.weekView.getEventChangedHandler().createEvent(title, start, start + 3600000, false, calendar, false, new java.util.HashSet<>()));
		return window;
	}

	public static MfCalendar calendar(RestWindow window) {
		return (MfCalendar) ((RestDocument) window.getDocController().getDocument()).calendars.calendars.get(0);
	}

	/** Gives the window's document a file and saves it there (Datei > Sichern). */
	public static void saveTo(RestWindow window, File file) throws Exception {
		((ManagedFileDoc) window.getDocController()).file = file.getAbsolutePath();
		onEdt(() -> menuItem(window, "Datei", "Sichern").doClick());
	}

	/** Datei > Schliessen; the window goes a moment later. */
	public static void close(RestWindow window) throws Exception {
		onEdt(() -> menuItem(window, "Datei", "Schliessen").doClick());
		while (ViewManager.getViews().contains(window)) {
			Thread.sleep(20);
		}
	}

	/** The item of a menu of the window's menu bar, both found by their texts. */
	public static JMenuItem menuItem(RestWindow window, String menu, String item) {
		JMenuBar bar = window.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu m = bar.getMenu(i);
			for (int j = 0; m != null && m.getText().equals(menu) && j < m.getItemCount(); j++) {
				if (m.getItem(j) != null && m.getItem(j).getText().equals(item)) {
					return m.getItem(j);
				}
			}
		}
		throw new AssertionError("no menu item " + menu + " > " + item);
	}

	/** The first component of the type (that meets the condition) in the container, depth first, or null. */
	@SafeVarargs
	public static <T extends Component> T find(Container container, Class<T> type, Predicate<T>... condition) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && (condition.length == 0 || condition[0].test(type.cast(child)))) {
				return type.cast(child);
			}
			T inChild = child instanceof Container ? find((Container) child, type, condition) : null;
			if (inChild != null) {
				return inChild;
			}
		}
		return null;
	}

	/** The first button with the text in the showing window, or null. */
	public static AbstractButton button(Container container, String text) {
		return find(container, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Waits up to a minute for the result that the call hands its FutureResult. */
	public static boolean done(Consumer<FutureResult> call) throws Exception {
		CompletableFuture<Boolean> result = new CompletableFuture<>();
		call.accept((ok, ex) -> result.complete(ok));
		return result.get(60, TimeUnit.SECONDS);
	}

	/** Presses the key in the field, as its key listeners hear it. */
	public static void press(JTextField field, int key) {
		KeyEvent event = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener listener : field.getKeyListeners()) {
			listener.keyPressed(event);
		}
	}

	/** Types the character in the field, as its key listeners hear it. */
	public static void type(JTextField field, char key) {
		KeyEvent event = new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key);
		for (KeyListener listener : field.getKeyListeners()) {
			listener.keyTyped(event);
		}
	}

	/**
	 * From a helper thread: clicks the button with the text in the next option dialog that shows,
	 * while the event thread waits in it; its option pane is handed on.
	 */
	public static CompletableFuture<JOptionPane> answerNextDialog(String text) {
		CompletableFuture<JOptionPane> answered = new CompletableFuture<>();
		new Thread(() -> {
			for (int tries = 0; tries < 200 && !answered.isDone(); tries++) {
				for (Window w : Window.getWindows()) {
					AbstractButton button = w instanceof JDialog && w.isShowing() ? button(w, text) : null;
					if (!answered.isDone() && button != null && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						answered.complete((JOptionPane) ((JDialog) w).getContentPane().getComponent(0));
						SwingUtilities.invokeLater(button::doClick);
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException ex) {
					return;
				}
			}
		}).start();
		return answered;
	}
}
