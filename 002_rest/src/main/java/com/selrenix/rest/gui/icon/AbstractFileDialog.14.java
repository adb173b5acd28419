package com.selrenix.rest.gui.icon;

import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.ManagedWindow;
import com.selrenix.rest.lang.LanguageManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

public abstract class AbstractFileDialog extends JDialog implements
		DocChangeListener, ManagedWindow {

	public enum FileAction {
		OPEN, NEW, SAVE
	};

	JButton openButton;
	JButton newButton;
	JButton saveButton;
	JButton renameButton;
	JButton previewButton;

	private JButton logoutButton = new JButton("Logout");

	private FileAction mode = FileAction.OPEN;

	JTable fileTable;
	private FileTableModel fileTableModel;
	private JButton deleteButton;

	JTextField pathField;
	JTextField nameField = new JTextField();

	private boolean busy = false;
	private boolean ready = true;

	/**
	 * Set text fields and buttons states from the dialog state and the
	 * selected file
	 */
	void updateButtonStates() {
		// While busy or not ready every control except preview is disabled; preview visibility
		// stays as it was.
		if (busy || !ready) {
			if (openButton != null)
				openButton.setEnabled(false);
			if (saveButton != null)
				saveButton.setEnabled(false);
			if (renameButton != null)
				renameButton.setEnabled(false);
			if (deleteButton != null)
				deleteButton.setEnabled(false);
			if (newButton != null)
				newButton.setEnabled(false);
			if (logoutButton != null)
				logoutButton.setEnabled(false);
			if (pathField != null)
				pathField.setEnabled(false);
		} else {

			if (pathField != null)
				pathField.setEnabled(true);
			if (newButton != null)
				newButton.setEnabled(true);
			if (logoutButton != null)
				logoutButton.setEnabled(true);
			if (!fileTable.getSelectionModel().isSelectionEmpty()) {

				if (openButton != null)
					openButton.setEnabled(true);

				if (saveButton != null)
					saveButton.setEnabled(true);

				// Column 0 of the model holds the index entry for the row.
				UserFileIndexEntry entry = (UserFileIndexEntry) fileTableModel
						.getValueAt(fileTable.getSelectedRow(), 0);

				// files with a version above 499 cannot be opened
				boolean blocked = false;
				// Version 0 or below skips this check and leaves the open button enabled as set
				// above; only versions of 500 and up block opening.
				if (entry != null && entry.fileVersion > 0) {
					if (entry.fileVersion > 499) {
						openButton.setEnabled(false);
						blocked = true;
					} else {
						String buttonText = LanguageManager
								.getLabel("Oeffnen");
						openButton.setText(buttonText);
						openButton.setEnabled(true);
					}
				}

				// Rename, delete and preview are offered only when isDirectory accepts the
				// selected entry.
				if (isDirectory((Object) entry)) {
					if (renameButton != null)
						renameButton.setEnabled(true);
					if (deleteButton != null)
						deleteButton.setEnabled(true);
					if (previewButton != null) {
						// Preview is hidden rather than disabled when opening is blocked or the
						// access check rejects the entry.
						if (blocked
								|| !getAccessChecker().checkAccess(entry)) {
							previewButton.setVisible(false);
						} else
							previewButton.setVisible(true);
					}
				} else {

					if (renameButton != null)
						renameButton.setEnabled(false);

					if (deleteButton != null)
						deleteButton.setEnabled(false);

					if (previewButton != null)
						previewButton.setVisible(false);

				}

				// In NEW and SAVE modes the name text is selected so typing replaces it.
				if (mode != FileAction.OPEN) {
					nameField.selectAll();
				}

			} else {
				// Without a selection, new, logout and the path field stay enabled.
				if (openButton != null)
					openButton.setEnabled(false);

				if (renameButton != null)
					renameButton.setEnabled(false);

				if (saveButton != null)
					saveButton.setEnabled(false);

				if (deleteButton != null)
					deleteButton.setEnabled(false);

			}
		}
	}

}
