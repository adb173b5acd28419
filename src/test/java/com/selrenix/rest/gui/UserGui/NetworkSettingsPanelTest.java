/*
 * Opens the network settings dialog from the main window's menu, turns on a manual proxy, types a
 * host and port, checks the connection, and verifies the system properties, the stored preferences
 * and that the finish button closes the panel. Each check result is read from the colour of the
 * indicator icon after the panel's executor has run everything queued before it. A second test
 * checks that both proxy helpers set java.net.useSystemProxies to false when disabling.
 */
package com.selrenix.rest.gui.UserGui;

import static com.selrenix.rest.StartedProgram.button;
import static com.selrenix.rest.StartedProgram.menuItem;
import static com.selrenix.rest.StartedProgram.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selrenix.rest.StartedProgram;
import com.selrenix.rest.manager.PreferenceStore;
import com.selrenix.rest.proxy.ProxyConfigurator;
import com.selrenix.rest.util2.ProxyConfig;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.ClassRule;
import org.junit.Test;

/** Extras > Netzwerkeinstellungen: a proxy typed in is applied, stored and the connection tested. */
public class NetworkSettingsPanelTest {

	@ClassRule
	public static StartedProgram program = new StartedProgram();

	/**
	 * Paints the icon into a 20 by 20 image and reads the pixel at (10, 10), so the icon is
	 * expected to be a solid colour there.
	 */
	private static Color color(Icon icon) {
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		icon.paintIcon(null, image.getGraphics(), 0, 0);
		return new Color(image.getRGB(10, 10));
	}

	/** The indicator once the check, which runs on the panel's one background thread, has answered. */
	private static Color checked(NetworkSettingsPanel panel) throws Exception {
		// Submitting an empty task and waiting up to 20 seconds acts as a barrier because the
		// executor runs tasks one at a time, in order. When get returns, the check queued earlier
		// has finished.
		panel.executor.submit(() -> {
		}).get(20, TimeUnit.SECONDS);
		return color(panel.httpIndicatorIcon);
	}

	/**
	 * setText alone does not trigger the field's focus-lost handling, so each focus listener is
	 * called directly, as if the user had left the field. This is where the typed value is taken
	 * over.
	 */
	private static void type(JTextField field, String text) {
		field.setText(text);
		for (FocusListener listener : field.getFocusListeners()) {
			listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
		}
	}

	@Test(timeout = 60000)
	public void aProxyIsAppliedStoredAndTheConnectionTested() throws Exception {
		onEdt(() -> menuItem(program.window(), "Extras", "Netzwerkeinstellungen").doClick());
		NetworkSettingsPanel panel = null;
		// Looks for the showing dialog whose content pane is the panel. If none is found, panel
		// stays null and the first use fails with a NullPointerException.
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane() instanceof NetworkSettingsPanel) {
				panel = (NetworkSettingsPanel) ((JDialog) w).getContentPane();
			}
		}
		// Copied into an effectively final variable so the lambdas below can use it.
		NetworkSettingsPanel settings = panel;
		assertEquals(Color.green, checked(settings));

		onEdt(() -> {
			settings.overrideSystemCheck.doClick();
			button(settings, "Proxy-Server verwenden").doClick();
			// The host is typed with surrounding spaces, and both the property and the stored
			// value are expected trimmed.
			type(settings.httpHostField, " 127.0.0.1 ");
			type(settings.httpPortField, "3128");
			settings.checkConnectionButton.doClick();
		});
		assertEquals(Color.green, checked(settings));
		assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
		// The port typed into the HTTP field is expected in the https property as well.
		assertEquals("3128", System.getProperty("https.proxyPort"));
		HashMap<String, String> stored = PreferenceStore.getInstance("rest", "ProxySettings").getValues();
		assertEquals("true", stored.get("useProxy"));
		assertEquals("127.0.0.1", stored.get("httpHost"));

		onEdt(settings.finishButton::doClick);
		assertFalse(settings.isShowing());
	}

	@Test
	public void disablingProxiesAlsoStopsTheSystemProxies() {
		// Each disable is followed by its restore, so the JVM-wide proxy properties do not carry
		// over into other tests.
		ProxyConfig.disableProxies();
		assertEquals("false", System.getProperty("java.net.useSystemProxies"));
		ProxyConfig.restoreProxies();
		ProxyConfigurator.disableProxies();
		assertEquals("false", System.getProperty("java.net.useSystemProxies"));
		ProxyConfigurator.restoreDefaults();
	}
}
