/*
 * Ties a managed document to a file path and decides when it must be written back to disk. It
 * compares the controller's current version with the version recorded at the last load or store to
 * tell whether there are unsaved changes. Closing and saving ask the user whether to save, show a
 * Save As dialog when there is no path yet, and write through FileStore. The path and saved
 * version travel in the data map, and changes reported by the controller are passed on as change
 * notifications.
 */
package com.selrenix.rest.manager;

import com.selrenix.client.swing.dialogs.OptionDialogs;
import com.selrenix.rest.SClient.files.FileKeys;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.doccontroller.DocController2;
import com.selrenix.rest.doccontroller.DocumentException;
import com.selrenix.rest.storage.FileStore;
import com.selrenix.rest.text.Messages;
import com.selrenix.serialization.JsonCodec;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.errors.ErrorReporter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ManagedFileDoc<T extends Document> extends ManagedDoc<T> implements DocChangeListener {

	/**
	 * Absolute or given path of the backing file; null means never saved, which switches the
	 * title, the id and the save path to their unsaved variants.
	 */
	public String file = null;
	/**
	 * Controller version at the last load or successful store; stays -1 until load runs.
	 */
	protected long savedVersion = -1;
	/**
	 * Set only when the document is created without a file; otherwise it keeps its default of
	 * zero.
	 */
	private long creationTimestamp;

	public ManagedFileDoc() {
		super();
	}

	public ManagedFileDoc(T doc) throws DocumentException {
		init(doc, null, false, false);
	}

	public ManagedFileDoc(T doc, String file, boolean readOnly)
			throws DocumentException {
		init(doc, file, readOnly, false);
	}

	public ManagedFileDoc(T doc, String file, boolean readOnly,
			boolean keepData) throws DocumentException {
		init(doc, file, readOnly, keepData);
	}

	/**
	 * The controller must exist before the document is attached to it; with keepData, load is
	 * skipped, so savedVersion stays -1 and no change listener is registered.
	 */
	private void init(T doc, String file, boolean readOnly, boolean keepData)
			throws DocumentException {
		this.isReadOnly = readOnly;
		setDocController(createDocController());
		getDocController().document = doc;
		this.file = file;
		if (file == null)
			creationTimestamp = System.currentTimeMillis();
		if (!keepData)
			load(true);
	}

	public abstract String getFileExtension();

	@Override
	public String getTitle() {
		if (file == null) {
			return Messages.getString("OhneTitel");
		} else {
			return new File(file).getName();
		}
	}

	public String getDisplayName() {
		String t = getTitle();
		// Strips the extension plus one separator character, e.g. "plan.sdoc" with extension
		// "sdoc": 9 - 4 - 1 = 4 gives "plan".
		if (t != null && t.trim().endsWith(getFileExtension())) {
			return t.trim().substring(0,
					t.trim().length() - getFileExtension().length() - 1);
		}
		return t;
	}

	/**
	 * Prompts only for a document with no file that needs saving; choice 0 saves (ending in Save
	 * As), choice 1 discards and closes, and any other result cancels and clears isClosing.
	 */
	public boolean confirmSave() {
		if (isTemporary()) {
			return true;
		}
		if (file == null) {
			if (needsSave()) {
				String[] cancel = new String[] { Messages.getString("Sichern"),
						Messages.getString("NichtSichern"),
						Messages.getString("Abbrechen") };
				int n = OptionDialogs.showOptionDialog(
						getDialogParent(),
						Messages.getString("AenderungenSichernFrage"), "",
						1, 3,
						null, cancel, cancel[0]);
				if (n == 0) {
					return save(false);
				} else if (n == 1) {
					beforeClose();
					return true;
				} else {
					isClosing = false;
					return false;
				}
			} else {
				return true;
			}
		}
		return true;
	}

	protected void beforeClose() {
		isClosing = true;
		// Updates the persistence record before the superclass closes, so the record reflects the
		// document at close time.
		DocPersistence.update(DocPersistence
				.persistenceFor(this));
		super.close(true);
	}

	public boolean needsSave() {
		if (isTemporary())
			return false;
		// True when the controller's version is above zero and, for a document with a file, differs
		// from the saved version.
		return docc != null
				&& docc.versionInfo != null
				&& docc.versionInfo.getVersion() > 0
				&& (file == null || docc.versionInfo.getVersion() != savedVersion);
	}

	@Override
	public boolean close(boolean force) {
		// Blocks re-entrant calls while a close is already in progress.
		if (isClosing)
			return false;
		isClosing = true;
		if (isTemporary()) {
			return super.close(force);
		} else {
			try {
				if (needsSave()) {
					if (file == null) {
						// fragen ob gespeichert werden soll
						if (force) {
							super.close(force);
							return true;
						}
						String[] cancel = new String[] {
								Messages.getString("Sichern"),
								Messages.getString("NichtSichern"),
								Messages.getString("Abbrechen") };
						int n = OptionDialogs
								.showOptionDialog(
										getDialogParent(),
										Messages.getString("AenderungenSichernFrage"),
										"", 1,
										3,
										null, cancel, cancel[0]);
						// Cancel is option index 2, matching CANCEL_OPTION, and CLOSED_OPTION is
						// -1 when the dialog is dismissed; index 0 falls through to the save
						// below.
						if ((n == JOptionPane.CANCEL_OPTION)
								|| (n == JOptionPane.CLOSED_OPTION)) {
							isClosing = false;
							return false;
						} else {
							if (n == 1) {
								// nicht speichern
								super.close(force);
								return true;
							}
						}
					}
					// Without a file this is save(false), which opens Save As; if it fails or is
					// cancelled the document stays open and isClosing is reset.
					if (save(force)) {
						if (getDocController() != null)
							getDocController().removeDocChangeListener(this);
						super.close(force);
						return true;
					} else {
						isClosing = false;
						return false;
					}

				} else {
					return super.close(force);
				}
			} catch (Throwable e) {
				ErrorReporter.showError(getDialogParent(), e,
						Messages.getString("Fehler"), "");
				isClosing = false;
				return false;
			}
		}
	}

	public String getFilePath() {
		return file;
	}

	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	@Override
	public void load(boolean background) throws DocumentException {
		isLoaded = true;
		super.load(true);
		// Read after the superclass load, so a freshly loaded document counts as saved and
		// needsSave is false until the version changes.
		savedVersion = getDocController().versionInfo.getVersion();
		getDocController().addDocChangeListener(this);
		onLoaded();
	}

	/**
	 * Logs a warning and returns null on any read, parse or cast failure, so callers must handle
	 * null.
	 */
	public static ManagedDoc loadFromFile(String file) throws DocumentException {
		try {
			String str = FileUtils.readFileToString(new File(file));
			ManagedFileDoc doc = (ManagedFileDoc) JsonCodec
					.fromJson(new JSONObject(str));
			return doc;
		} catch (IOException ex) {
			Logger.getLogger(ManagedFileDoc.class.getName()).log(
					Level.WARNING, null, ex);

		} catch (JSONException ex) {
			Logger.getLogger(ManagedFileDoc.class.getName()).log(
					Level.WARNING, null, ex);
		} catch (Throwable ex) {
			Logger.getLogger(ManagedFileDoc.class.getName()).log(
					Level.WARNING, null, ex);
		}
		return null;
	}

	/**
	 * Hook for subclasses to reject a target file; saveAs is true when the path came from a
	 * dialog.
	 */
	protected boolean checkFile(File file, boolean saveAs) {
		return true;
	}

	public String getDefaultDirectory() {
		return null;
	}
	public void setDirectory(String dir) {
		
	}
	
	public boolean saveAsDialog() {
		if (isTemporary()) {
			return true;
		}
		// Temporary documents report success without writing; file and directory change only after
		// the store succeeds, so an IOException keeps the old path.
		if (isSavable(false)) {
			File f = FileStore.chooseFile(
					getDialogParent(),
					1,
					Messages.getString("SichernAls"), getFileExtension(), getDefaultDirectory());
			try {
				if (f == null)
					return false;
				if (!checkFile(f, true))
					return false;
				FileStore.store(f, this);
				savedVersion = getVersionInfo()
						.getVersion();
				PersistData per = DocPersistence.persistenceFor(this);
				if (per != null)
					DocPersistence.update(per);
				file = f.getAbsolutePath();
				notifyChanged();
				setDirectory(f.getParent());
				return true;
			} catch (IOException ex) {
				Logger.getLogger(ManagedFileDoc.class.getName()).log(
						Level.SEVERE, null, ex);
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns true without writing when the document is not savable; a forced save with no file or
	 * a failed write returns false, while an unforced one falls back to Save As.
	 */
	public boolean save(boolean force) {
		if (isSavable(force)) {
			if (file != null) {
				try {
					File f = toFile(file);
					// Passes !force as the saveAs flag, so a forced save is checked as a plain
					// overwrite.
					if (!checkFile(f, !force))
						return false;
					FileStore.store(f, this);
					savedVersion = getVersionInfo()
							.getVersion();
					// Suppressed during close to avoid notifying listeners of a document being
					// torn down.
					if (!isClosing)
						notifyChanged();
					return true;
				} catch (IOException ex) {
					Logger.getLogger(ManagedFileDoc.class.getName()).log(
							Level.SEVERE, null, ex);
				}
			}
			if (force) {
				return false;
			} else {
				return saveAsDialog();
				
			}
		} else {
			return true;
		}
	}

	@Override
	public HashMap<String, Object> getData(int fragment) {
		HashMap<String, Object> data = super.getData(fragment);
		data.put("file", file);
		data.put("savedVersion", savedVersion);
		return data;
	}

	@Override
	public void setData(HashMap<String, Object> data, int fragment) {
		super.setData(data, fragment);
		file = (String) data.get("file");
		savedVersion = (Long) data.get("savedVersion");
	}

	@Override
	public String getId() {
		// The id joins the file key and the handle id, or uses "unsaved" plus the handle id until
		// a path exists.
		if (getDocHandle() == null)
			return null;
		if (file != null) {
			return FileKeys.getFileKey(file)
					+ getDocHandle().getId();
		} else {
			return getUnsavedId();
		}
	}

	public String getUnsavedId() {
		return "unsaved" + getDocHandle().getId();
	}

	protected File toFile(String path) {
		if (path == null)
			return null;
		return new File(path);
	}

	@Override
	public void docChanged(DocController2 controller) {
		// Forwards each controller change as a managed-document notification.
		notifyChanged();
	}

	@Override
	public long getVersionDiff() {
		// Counts changes since the last save, e.g. version 7 with savedVersion 5 gives 2.
		return getVersionInfo().getVersion()
				- savedVersion;
	}

	@Override
	public long getSavedVersion() {
		return savedVersion;
	}
}
