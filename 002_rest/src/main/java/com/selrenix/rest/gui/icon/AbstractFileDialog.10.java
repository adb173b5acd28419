package com.selrenix.rest.gui.icon;

import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.address.ShortcutAction;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.ManagedWindow;
import com.selrenix.rest.lang.Messages;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Base for dialogs that list user file entries in fileTable and act on the selected rows; column 0
 * of the table model holds the entry object.
 */
public abstract class AbstractFileDialog extends JDialog implements DocChangeListener,
        ManagedWindow {
    public enum FileAction {
        OPEN,
        NEW,
        SAVE
    };

    /**
     * Starts in OPEN mode; the new button switches it to NEW.
     */
    private FileAction action = FileAction.OPEN;

    JTable fileTable;

    private JButton editButton;
    private ShortcutAction openAction;
    private ShortcutAction newAction;
    private ShortcutAction saveAction;
    JTextField nameField = new JTextField();
    JButton cancelButton = new JButton();
    JButton saveButton;
    JButton newButton;
    JButton detailsButton;
    JButton openButton;

    private JButton logoutButton = new JButton("Logout");

    // Sets up the button actions and the keyboard bindings of the file table and name field.
    private void init() {
        openAction = new ShortcutAction() {

            @Override
            protected String getLabel() {
                return Messages.translate("Oeffnen");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                beforeAction();
                int[] rowNumbers = fileTable.getSelectedRows();

                // Each selected entry is opened by its own call, in selection order; rows holding
                // anything else in column 0 are skipped.
                if (rowNumbers != null && rowNumbers.length > 0) {
                    for (int i = 0; i < rowNumbers.length; i++) {
                        Object value = fileTable.getModel().getValueAt(
                                rowNumbers[i], 0);
                        if (value != null
                                && value instanceof UserFileIndexEntry) {
                            openFile((UserFileIndexEntry) value);
                        }
                    }
                }
            }
        };
        newAction = new ShortcutAction() {

            @Override
            protected String getLabel() {
                return Messages.translate("NeueOnlineDateiErstellen");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                beforeAction();

                // Names that are empty or only whitespace are ignored; only the trimmed name is
                // passed on.
                if (!nameField.getText().trim().isEmpty()) {
                    createFile(nameField.getText().trim());
                }
            }
        };

        saveAction = new ShortcutAction() {

            @Override
            protected String getLabel() {
                return Messages.translate("NeueOnlineDateiErstellen");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                beforeAction();

                if (!nameField.getText().trim().isEmpty()) {
                    createDocument(nameField.getText().trim());
                }
            }
        };

        // This binding is in the table's focused input map, so it is checked before the table's
        // own Enter handling and runs the open action instead.
        fileTable.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "openDoc");
        fileTable.getActionMap().put("openDoc", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                beforeAction();

                openAction.actionPerformed(e);
            }
        });
        openButton.setAction(openAction);
        // Buttons are kept out of the focus cycle so focus stays on the table or name field, where
        // the Enter and Escape bindings live.
        openButton.setFocusable(false);

        logoutButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                beforeAction();

                logout();
            }
        });
        logoutButton.setFocusable(false);

        saveButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                beforeAction();

                int[] rowNumbers = fileTable.getSelectedRows();
                if (rowNumbers != null && rowNumbers.length > 0) {
                    ArrayList<UserFileIndexEntry> list = new ArrayList<UserFileIndexEntry>();
                    for (int i = 0; i < rowNumbers.length; i++) {
                        Object value = fileTable.getModel().getValueAt(
                                rowNumbers[i], 0);
                        if (value != null
                                && value instanceof UserFileIndexEntry) {
                            list.add((UserFileIndexEntry) value);
                        }
                    }
                    // All selected entries go in one call, unlike the open action, which handles
                    // them one at a time.
                    openEntries(list, false);
                }
            }
        });

        // The details button is optional; when it is null, no details action is installed.
        if (detailsButton != null) {
            detailsButton.setAction(new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Only the first selected row is used; -1 means no selection.
                    int rowNumber = fileTable.getSelectedRow();
                    if (rowNumber < 0) {
                        return;
                    }
                    Object value = fileTable.getModel().getValueAt(rowNumber, 0);
                    if (value != null && value instanceof UserFileIndexEntry) {
                        getFileManager().showDetails(((UserFileIndexEntry) value).
                                getOwnerId(),
                                ((UserFileIndexEntry) value).OnlineProjektKey,
                                ((UserFileIndexEntry) value).getLockedBy(),
                                ((UserFileIndexEntry) value).expiredDate);
                    }

                }
            });
            detailsButton.setText(getFileManager().getDetailsLabel());
        }

        newButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The mode is set before startNew runs, so startNew already sees NEW.
                action = FileAction.NEW;
                startNew();
            }
        });

        editButton.setFocusable(false);
        editButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                int rowNumber = fileTable.getSelectedRow();
                if (rowNumber >= 0) {
                    // Starts editing column 0 in place and moves focus to the editor so typing
                    // goes into the cell.
                    fileTable.editCellAt(rowNumber, 0);
                    fileTable.getEditorComponent().requestFocus();
                }
            }
        });

        nameField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                "cancelAction");
        nameField.getActionMap().put("cancelAction", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The cancel action is looked up when the key is pressed, so it can be installed
                // later in init.
                cancelButton.getAction().actionPerformed(e);
            }

        });

        cancelButton.setAction(new ShortcutAction(null, KeyStroke.getKeyStroke(
                KeyEvent.VK_ESCAPE, 0)) {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Escape does nothing while the cancel button is hidden.
                if (cancelButton.isVisible()) {
                    hideDialog();
                }
            }

            @Override
            protected String getLabel() {
                return Messages.translate("Abbrechen");
            }
        });
    }

}
