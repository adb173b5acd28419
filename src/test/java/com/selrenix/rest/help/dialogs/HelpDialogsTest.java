/*
 * Opens the help window from the Hilfe menu of the running program. It checks links, the back and
 * forward toolbar buttons, search highlighting, zoom and a callback link. A second test runs
 * HelpBuilder.main in a fresh working directory and reads the help.json and PDF it writes. Each
 * page is identified by the text of its first h1.
 */
package com.selrenix.rest.help.dialogs;

import static com.selrenix.rest.StartedProgram.answerNextDialog;
import static com.selrenix.rest.StartedProgram.find;
import static com.selrenix.rest.StartedProgram.menuItem;
import static com.selrenix.rest.StartedProgram.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.StartedProgram;
import com.selrenix.rest.help.HelpBuilder;
import com.selrenix.rest.help.HelpWindow;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xhtmlrenderer.swing.LinkListener;

/** Hilfe > Hilfe shows the help pages (links, back and forward, search, zoom, callback links); HelpBuilder.main builds them. */
public class HelpDialogsTest {

	@ClassRule
	public static StartedProgram program = new StartedProgram();

	/**
	 * Reads the first h1 of the panel's current document; on a page without one, item(0) returns
	 * null and the call throws a NullPointerException.
	 */
	private static String heading(HelpWindow.HelpPanel page) {
		return page.getDocument().getElementsByTagName("h1").item(0).getTextContent();
	}

	@Test(timeout = 60000)
	public void theHelpWindowNavigatesSearchesZoomsAndCallsBack() throws Exception {
		onEdt(() -> menuItem(program.window(), "Hilfe", "Hilfe").doClick());
		HelpWindow help = HelpDialogs.helpView;
		HelpWindow.HelpPanel page = find(help.window, HelpWindow.HelpPanel.class);
		JToolBar bar = find(help.window, JToolBar.class);
		assertEquals("Hilfe", heading(page));

		onEdt(() -> help.navigateTo("Hilfe_Kalender.xhtml"));
		assertEquals("Kalender", heading(page));
		// The toolbar's first component acts as back and its second as forward, as the headings
		// before and after each click show.
		onEdt(((JButton) bar.getComponent(0))::doClick);
		assertEquals("Hilfe", heading(page));
		onEdt(((JButton) bar.getComponent(1))::doClick);
		assertEquals("Kalender", heading(page));

		JTextField search = find(bar, JTextField.class);
		onEdt(() -> {
			search.setText("Streifen");
			search.postActionEvent();
		});
		// The search wraps the hit in a span with class highlight, found here as the document's
		// first span.
		Element found = (Element) page.getDocument().getElementsByTagName("span").item(0);
		assertEquals("Streifen", found.getTextContent());
		assertEquals("highlight", found.getAttribute("class"));

		onEdt(page::incrementFontSize);
		// One incrementFontSize step is expected to give a font scale of 1.2, within 0.001.
		assertEquals(1.2f, page.getSharedContext().getTextRenderer().getFontScale(), 0.001f);

		// Picks the LinkListener from the panel's mouse listeners and calls linkClicked directly
		// with a callback: URI. That link opens a dialog, and its message is checked.
		LinkListener links = (LinkListener) page.getMouseTrackingListeners().stream().filter(l -> l instanceof LinkListener).findFirst().get();
		CompletableFuture<JOptionPane> callback = answerNextDialog("OK");
		onEdt(() -> links.linkClicked(page, "callback:showDialog1"));
		assertEquals("Dialog anzeigen", callback.get(10, TimeUnit.SECONDS).getMessage());
	}

	@Test(timeout = 60000)
	public void helpBuilderMainBuildsHelpJsonAndThePdfFromTheHelpPages() throws Exception {
		File workingDir = program.home.newFolder("helpbuild");
		String before = System.getProperty("user.dir");
		// The output lands under workingDir, so user.dir is pointed there for the run and restored
		// in finally, even if main throws.
		System.setProperty("user.dir", workingDir.getPath());
		try {
			HelpBuilder.main(new String[0]);
		} finally {
			System.setProperty("user.dir", before);
		}
		File built = new File(workingDir, "src/com/selrenix/rest/help");
		JSONObject language = new JSONObject(Files.readString(new File(built, "help.json").toPath())).getJSONArray("languages").getJSONObject(0);
		assertEquals("DE", language.getString("langCode"));
		JSONObject first = language.getJSONArray("helpLinks").getJSONObject(0);
		assertEquals("Hilfe", first.getString("name"));
		assertEquals("Hilfe_Kalender.xhtml", first.getJSONArray("helpChilds").getJSONObject(0).getString("link"));
		// A PDF file starts with the bytes "%PDF"; ISO-8859-1 maps each byte to one char, so the
		// check sees them unchanged.
		assertTrue(new String(Files.readAllBytes(new File(built, "DE_firstdoc.pdf").toPath()), "ISO-8859-1").startsWith("%PDF"));
	}
}
