package com.selrenix.rest.gui.icon;

import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.ManagedWindow;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.WindowManager;
import com.selrenix.tools.GridBagHelper2;
import java.awt.Component;
import javax.swing.JDialog;

public abstract class AbstractFileDialog extends JDialog implements
		DocChangeListener, ManagedWindow {
	ProgressPanel progressPanel;
	SyncListener syncListener;

	private void initNewFile(String name) {
		syncListener = new SyncListener(Messages.translate("ProjektSpeichernProzess"),
				20000L);
		syncListener.setCallback(new Callback() {

			@Override
			public void onProgress(SyncListener p, double progress, String text) {
				// Only the listener currently held in the field may finish the dialog, so
				// callbacks from one replaced by a later init call are ignored. Here progress
				// alone never finishes; only done or error does.
				if (syncListener != null && syncListener == p
						&& (p.isDone() || p.hasError())) {
					onFinished();
				}
			}

		});
		progressPanel = new ProgressPanel(syncListener, true, false);
		setupProgressPanel();
		// The field is assigned before the work starts, because the callback compares against it.
		createFile(name, syncListener);
	}

	private void initCreateFile(String name) {
		syncListener = new SyncListener(Messages.translate("_DateiErstellen", name),
				20000L);
		syncListener.setCallback(new Callback() {

			@Override
			public void onProgress(SyncListener p, double progress, String text) {
				// Unlike a new file, reaching full progress also counts as finished here.
				if (syncListener != null && syncListener == p
						&& (progress == 1d || p.isDone() || p.hasError())) {
					onFinished();
				}
			}

		});
		progressPanel = new ProgressPanel(syncListener, true, false);
		setupProgressPanel();
		saveFile(name, syncListener);
	}

	private void initSaveEntry(final UserFileIndexEntry entry) {
		syncListener = new SyncListener(Messages.translate("ProjektSpeichernProzess"),
				20000L);
		syncListener.setCallback(new Callback() {

			@Override
			public void onProgress(SyncListener p, double progress, String text) {
				if (syncListener != null && syncListener == p
						&& (progress == 1d || p.isDone() || p.hasError())) {
					onFinished();
				}
			}

		});
		progressPanel = new ProgressPanel(syncListener, true, false);
		setupProgressPanel();
		saveEntry(entry, syncListener);
	}

	public abstract void updateEntry(UserFileIndexEntry entry,
			SyncListener listener);

	public abstract void createFile(String name, SyncListener listener);

	public abstract void saveFile(String name, SyncListener listener);

	public abstract void saveEntry(UserFileIndexEntry entry,
			SyncListener listener);

	/**
	 * Returns null unless overridden, so callers must handle having no selection.
	 */
	public FileSelection getSelection() {
		return null;
	}

	public void initDialog() {
		WindowManager.getInstance().register(false, ViewManager.getFor(this));
		this.updateView();
	}

	/**
	 * The entry and its parent collection must be non-null.
	 */
	public void showEntry(UserFileIndexEntry entry) {
		WindowManager.getInstance().register(GridBagHelper2.wrap((Component) this),
				entry.parentCollection.getCollectionName(), entry.getType(),
				entry.name);
	}
}
