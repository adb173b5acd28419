package com.selrenix.rest.gui.icon;

import com.selrenix.rest.SClient.Adapter.IndexEntry;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.UserFiles.UserFilesCollection;
import com.selrenix.rest.UserFiles.UserLinkedFile;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.ManagedWindow;
import com.selrenix.rest.i18n.Translations;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

// Dialog for opening, creating and saving user files.
public abstract class AbstractFileDialog extends JDialog implements DocChangeListener, ManagedWindow {

    public UserFilesCollection userFiles;
    public enum FileAction {
        OPEN, NEW, SAVE;
    }

    private FileAction mode = FileAction.OPEN;
    public AbstractFileDialog showFor(FileAction action) {
        mode = action;
        // The mode is set at once, but the action runs later on the event thread, so getMode and
        // restoreFocus already see the new mode.
        SwingUtilities.invokeLater(() -> {
            if (action == FileAction.NEW) {
                doNew();
            } else if (action == FileAction.OPEN) {
                doOpen();
            } else if (action == FileAction.SAVE) {
                doSave();
            }
        });
        return this;
    }

    public void setFileName(String fileName) {
        // A null name or one of three characters or fewer is replaced by the localized preset
        // name.
        if (fileName != null && fileName.length() > 3) {
            nameField.setText(fileName);
        } else {
            nameField.setText(Translations.localize("NeuesProjektPresetName"));
        }
        // Selecting and focusing only makes sense once the field is shown.
        if (nameField.isVisible()) {
            nameField.selectAll();
            nameField.requestFocus();
        }
    }

    public void restoreFocus() {
        // In OPEN mode the first row becomes the only selection; other modes focus the name field.
        if (mode == FileAction.OPEN) {
            table.getSelectionModel().clearSelection();
            table.getSelectionModel().setSelectionInterval(0, 0);
        } else {
            nameField.requestFocus();
        }
    }

    @Override
    public void dispose() {
        timer.stop();
        // Unregistering keeps the collection from notifying a disposed dialog.
        if (userFiles != null) {
            userFiles.removeListener(this);
        }
        super.dispose();
    }

    public FileAction getMode() {
        return mode;
    }

    private volatile boolean loading = false;

    ArrayList<UserFileIndexEntry> entries;

    // Returns the cached entries unless a reload is requested; the index is loaded asynchronously
    public ArrayList<UserFileIndexEntry> getEntries(final boolean reload) {
        // A reload, or having no cache yet, starts an asynchronous load. The current entries are
        // returned at once, or an empty list that is not cached.
        if (entries != null && !reload) {
            return entries;
        }
        if (userFiles != null) {
            userFiles.loadIndex(new SCollection.IndexCallback() {
                @Override
                public void onIndexLoaded(HashMap<String, IndexEntry> index, Exception error) {
                    Iterator<Map.Entry<String, IndexEntry>> it = index.entrySet().iterator();
                    ArrayList<UserFileIndexEntry> tmp = new ArrayList<>();
                    while (it.hasNext()) {
                        tmp.add((UserFileIndexEntry) it.next().getValue());
                    }
                    // The finished load replaces the cache and redraws the table.
                    entries = tmp;
                    if (entries != null) {
                        resetModel();
                        showItems((List<UserFileIndexEntry>) null);
                    }
                }
            });
        }
        return entries != null ? entries : new ArrayList<UserFileIndexEntry>();
    }

    protected void resetModel() {
        if (tableModel != null) {
            // The refresh is skipped while a load is flagged.
            if (!loading) {
                tableModel.refresh();
            }
        }
    }

    JTable table;
    JTextField nameField = new JTextField();

    private FileTableModel tableModel;

    private void collectVisible() {
        List<UserFileIndexEntry> tmp = new LinkedList<>();
        ArrayList<UserFileIndexEntry> notLinked = new ArrayList<>(entries);
        for (UserFileIndexEntry entry : notLinked) {
            // Linked entries backed by a UserLinkedFile are always listed. All others are listed
            // only if they are shown.
            if (entry.isLinked() && entry.getFile() != null && entry.getFile() instanceof UserLinkedFile) {
                tmp.add(entry);
            } else if (entry.isShown()) {
                tmp.add(entry);
            }
        }
        showItems(tmp);
    }

    private Timer timer;
}
