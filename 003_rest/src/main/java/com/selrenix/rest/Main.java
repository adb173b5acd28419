package com.selrenix.rest;

import com.selrenix.GUITools.UIs.Aqua.AquaDialogs;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.doccontroller.DocBaseException;
import com.selrenix.rest.gui.ErrorDialogs;
import com.selrenix.rest.gui.RestViewManager;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.license.LicenseManager;
import com.selrenix.rest.manager.DocManager;
import com.selrenix.rest.manager.PersistenceManager;
import com.selrenix.rest.manager.PreferenceStore;
import com.selrenix.rest.manager.RestFileDoc;
import com.selrenix.rest.manager.ServerManager;
import com.selrenix.rest.mfdata.RestDocument;
import com.selrenix.rest.util2.NetworkSettingsController;

import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The program's start: creates the managers in the order they need each other and opens the
 * documents of the last session, or a new one.
 */
public class Main {

	/** Names the data folder (~/rest), the preferences and the service on the server. */
	public static final String PROGRAM_NAME = "rest";
	public static final long BACKUP_INTERVAL = 5 * 60 * 1000L;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			try {
				start();
			} catch (DocBaseException ex) {
				throw new IllegalStateException(ex);
			}
		});
	}

	/**
	 * Runs on the event thread. The texts come first, as the panels read them while they are built;
	 * they are German, so dates and times are too (as HolidayCalendars.main sets it).
	 */
	public static void start() throws DocBaseException {
		Locale.setDefault(new Locale("de", "de"));
		Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
		Messages.loadBundles();
		PersistenceManager.init(PROGRAM_NAME, PersistenceManager.persistGuard);
		new RestViewManager();
		new DocManager<>();
		TrustedServerList servers = new TrustedServerList(ServerManager.getServerUrl(), PROGRAM_NAME);
		ServerManager.create(servers);
		NetworkSettingsController.create(PROGRAM_NAME);
		// The error dialog's report button opens the log window (as Extras > Log-Fenster does), which sends the log.
		ErrorDialogs.reportAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				LogSetup.silentLevel = Level.INFO;
				LogSetup.guiHandler.flush();
			}
		};
		startLicenseCheck(servers);
		PersistenceManager.loadPersistedData(PersistenceManager.LEVEL_NORMAL);
		if (ViewManager.getViews().isEmpty()) {
			ViewManager.getInstance().openDocument(new RestFileDoc(RestDocument.createNew()));
		}
		PersistenceManager.setBackupInterval(BACKUP_INTERVAL, null);
	}

	/**
	 * Checks the stored licence key with the server. A refusing answer, or none for too long, is
	 * told to the user and ends the program.
	 */
	private static void startLicenseCheck(TrustedServerList servers) {
		PreferenceStore stored = PreferenceStore.getInstance(PROGRAM_NAME, "License");
		LicenseManager licenseManager = new LicenseManager() {
			@Override
			protected void onLicenseStatus(int licenseStatus) {
				if (licenseStatus == STATUS_NOT_FOUND || licenseStatus == STATUS_WRONG_KEY
						|| licenseStatus == STATUS_OFFLINE || licenseStatus == STATUS_EXPIRED) {
					// Ends off the event thread, which the shutdown hook's save prompts still need.
					SwingUtilities.invokeLater(() -> {
						AquaDialogs.showMessage(null, Messages.formatPlain("_LizenzAbgelehntX", licenseStatus), "", JOptionPane.ERROR_MESSAGE);
						new Thread(() -> System.exit(1)).start();
					});
				}
			}
		};
		licenseManager.init(servers, null, PersistenceManager.getSessionId());
		licenseManager.setLicense(stored.getValue("LicenseKey"), -1L);
	}
}
