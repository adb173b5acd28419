/*
 * Supplies the rows of a Swing table that lists the dialog's directory entries, one entry per row,
 * and getValueAt returns the whole entry object for every column. The model listens to the
 * dialog's property changes. Directory, view, filter, hiding and selection changes clear the
 * caches and rebuild the rows, and sort events change the sort column or order and re-sort.
 * reloadEntries takes the dialog's entries, applies the text filter and sorts them with one of the
 * quicksort subclasses. If the result differs from the current rows, it swaps the list in and
 * schedules a refresh that restores the previous selection. A generation counter tags queued row
 * batches so that stale ones are dropped.
 */
package com.selrenix.rest.gui.icon;

import com.selrenix.rest.SClient.Adapter.SCollectionUserRights;
import com.selrenix.rest.SClient.User.UserSpecs;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.UserFiles.UserDirectoryFile;
import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.doccontroller.diff.DeepComparator;
import com.selrenix.rest.gui.UserGui.UserAccess;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ServerManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table model listing the entries of the file dialog's current directory.
 */
public class FileTableModel extends AbstractTableModel
        implements PropertyChangeListener {

    /**
     * Table driven by this model; its selection mode and repainting are set from here.
     */
    private final JTable table;
    private FileLoader loader = null;
    /**
     * Cache of the non-directory entries, built lazily by getFiles and reset to null by
     * clearEntries.
     */
    private Vector<UserFileIndexEntry> files = null;
    AbstractFileDialog dialog = null;

    /**
     * Rows currently shown; null means no rows at all (getRowCount returns 0).
     */
    Vector<UserFileIndexEntry> entries = null;
    /**
     * Cache of the directory elements, rebuilt on demand by getDirectories or getFiles after it is
     * reset to null.
     */
    Vector<UserDirectoryFile> directories = null;
    /**
     * Incremented on every reload; a RowBatchUpdater whose captured value no longer matches skips
     * its run.
     */
    int generation = 0;

    /**
     * Headers are translated once, when the model is created; their count sets getColumnCount.
     */
    private String[] columnNames = {
            Messages.translate("Name"),
            Messages.translate("LetzteAenderung"),
            Messages.translate("Besitzer"),
            Messages.translate("Status")
    };

    /**
     * Column classes in the same order as the headers, looked up by getColumnClass.
     */
    private Class[] columnClasses = {
            File.class,
            Date.class,
            SCollectionUserRights.class,
            UserAccess.class
    };

    /**
     * Widths in header order, for the view to apply.
     */
    public Integer[] columnWidths = { 100, 80, 50, 220 };

    /**
     * One flag per column, indexed by sortBy; a false flag reverses the sorted list, so the date
     * column shows newest first by default.
     */
    final boolean[] sortAscending = {
            true,   // by name
            false,  // by last modified date
            true,   // by creator
            true    // by status
    };

    /**
     * Index of the sort column: 0 name, 1 date (the default), 2 owner; sortEntries runs no sorter
     * for index 3.
     */
    public int sortBy = 1;

    /**
     * propertyChange compares names with ==, so senders should pass this constant itself as the
     * property name.
     */
    public static final String SORT_BY_CHANGED = "sortByChanged";

    public static final String SORT_ASCENDING_CHANGED = "sortAscendingChanged";


    /*
     * Constructor
     */
    public FileTableModel(AbstractFileDialog d, JTable table) {
        this.dialog = d;
        this.table = table;
        // Needs dialog and table to be assigned first, as it reads the one and configures the
        // other.
        updateSelectionMode();
    }

    void updateSelectionMode() {
        // Several rows may be selected only when the dialog allows it and is opening files; in any
        // other mode selection is limited to a single row.
        boolean multiselect = dialog.isMultiSelect() && dialog.getMode() == AbstractFileDialog.FileAction.OPEN;

        table.setSelectionMode(multiselect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the name column is editable, and only for rows whose entry the dialog lets the user
        // access.
        if (column == 0) {
            Object file = getValueAt(row, column);
            return dialog.canAccess(file);
        }
        return false;
    }


    /*
     * Reloads the entries when the directory, view, filter or sorting changes
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String s = event.getPropertyName();
        // Any of these changes makes the cached lists stale, so they are cleared (emptying the
        // table) before the rows are rebuilt.
        if (s == "directoryChanged"
                || s == "fileViewChanged"
                || s == "fileFilterChanged"
                || s == "FileHidingChanged") {
            clearEntries();
            reloadEntries();
        } else if (s.equals("MultiSelectionEnabledChangedProperty")) {
            updateSelectionMode();
        } else if (s == "fileSelectionChanged") {
            clearEntries();
            reloadEntries();
        }

        // A new sort column only needs a re-sort, so the caches are kept.
        if (s == SORT_BY_CHANGED) {
            this.sortBy = (Integer) event.getNewValue();
            reloadEntries();
            table.repaint();

        }
        if (s == SORT_ASCENDING_CHANGED) {
            // Updates the order flag of the current sort column; for example, with sortBy 0 and a
            // new value of false, names sort descending.
            int oldOrder = this.sortBy;
            sortAscending[oldOrder] = (Boolean) event.getNewValue();
            reloadEntries();
            table.repaint();
        }
    }


    public void clearEntries() {
        // Dropping the caches makes the next getFiles or getDirectories call rebuild them from
        // dialog.fileEntries.
        files = null;
        directories = null;
        if (entries != null) {
            int count = entries.size();
            entries = null;
            // Rows are reported deleted only if there were any; for example, 5 rows fire deletion
            // of rows 0 to 4.
            if (count > 0) {
                fireTableRowsDeleted(0, count - 1);
            }
        }
    }

    public Vector<UserDirectoryFile> getDirectories() {
        Vector<UserDirectoryFile> dirs = this.directories;
        // Built only when not cached and the dialog has entries; otherwise the cached list or null
        // is returned.
        if (dirs == null && dialog.fileEntries != null) {
            dirs = new Vector<UserDirectoryFile>();
            // Iterates over a copy, so later changes to dialog.fileEntries do not affect the loop.
            for (UserFileIndexEntry it : new Vector<UserFileIndexEntry>(dialog.fileEntries)) {
                if (it.isElement() && (it.getDataElement() instanceof UserDirectoryFile)) {
                    dirs.addElement((UserDirectoryFile) it.getDataElement());
                }
            }
            directories = dirs;
        }
        return dirs;
    }

    /*
     * Directories and files are separated
     */
    public Vector<UserFileIndexEntry> getFiles() {
        // A cached list is returned as is, without re-reading the dialog.
        Vector<UserFileIndexEntry> current = this.files;
        if (current != null) {
            return current;
        } else {
            // Rebuilds both caches in one pass and replaces the rows with an unsorted, unfiltered
            // copy of the dialog's list, without firing table events.
            files = new Vector<UserFileIndexEntry>();
            directories = new Vector<UserDirectoryFile>();
            entries = new Vector<UserFileIndexEntry>(dialog.fileEntries);
            for (int i = 0; i < entries.size(); i++) {
                UserFileIndexEntry it = entries.elementAt(i);
                // An entry counts as a directory when it is an element whose data element is a
                // UserDirectoryFile; everything else goes to files.
                if (it.isElement() && (it.getDataElement() instanceof UserDirectoryFile)) {
                    directories.addElement((UserDirectoryFile) it.getDataElement());
                } else {
                    files.addElement(it);
                }
            }
            return this.files;
        }
    }

    /*
     * Obtains the entry list from the current directory, filters and sorts
     * it and updates the table.
     */
    public void reloadEntries() {
        // With no current directory there is nothing to list, so the table is emptied.
        if (dialog.getDirectoryFile() == null) {
            clearEntries();
            return;
        }

        if (loader != null) {
            loader.interrupt();
        }
        // Bumping the generation makes any batch queued by an earlier load discard itself.
        generation++;
        ArrayList al = dialog.getEntries(false);
        // A null filter keeps every entry.
        if (filter != null) {
            al = filterEntries(al, filter);
        }
        // Local list shadowing the field, copied into a Vector because the sorters work on
        // Vectors.
        Vector entries = new Vector();
        for (UserFileIndexEntry e : (ArrayList<UserFileIndexEntry>) al) {
            entries.addElement(e);
        }
        sortEntries(entries);
        // When the reload yields the same list, no event fires, so the table keeps its rows and
        // selection untouched.
        if (!DeepComparator.deepEquals((Object) this.entries, (Object) entries)) {
            // Captured now, because the block below runs later.
            UserFileIndexEntry[] selected = dialog.selectedEntries;
            // When called on the event thread, this block runs only after the method returns, so
            // it sees the new list assigned below.
            SwingUtilities.invokeLater(() -> {
                if (table.getSelectedRow() > this.entries.size() - 1) {
                    int selectedIndex = this.entries.size() - 1;
                }
                // A full data change makes the table re-read every row and drop its selection,
                // which is why the selection is restored afterwards.
                fireTableDataChanged();
                if (selected != null) {
                    // restore the selection of the previously selected entries
                    int[] rows = new int[selected.length];
                    // Counts the selected entries still present; for example, if 2 of 3 are found,
                    // rows is cut to length 2 by copyOf.
                    int found = 0;
                    for (int i = 0; i < selected.length; i++) {
                        int match = -1;
                        // Scans every row and keeps the last match; entries no longer listed are
                        // skipped.
                        for (int j = 0; j < table.getRowCount(); j++) {
                            final UserFileIndexEntry value = (UserFileIndexEntry) table.getValueAt(j, 0);
                            if (value != null && value.equals(selected[i])) {
                                match = j;
                            }
                        }
                        if (match >= 0) {
                            rows[found++] = match;
                        }
                    }
                    ((AbstractFileDialog.RowSelectionModel) table.getSelectionModel()).selectIndices(Arrays.copyOf(rows, found));

                }
            });

            // The field changes only when the content differs.
            this.entries = entries;
        }
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Class<? extends Object> getColumnClass(int column) {
        // An out-of-range column makes List.get throw.
        return Arrays.asList(columnClasses).get(column);
    }

    @Override
    public int getRowCount() {
        if (entries != null) {
            return entries.size();
        }
        return 0;
    }

    public boolean containsEntry(UserFileIndexEntry entry) {
        if (entries != null) {
            // Vector.contains calls equals on the argument, so EntryKey.equals compares the
            // wrapped entry with each plain row entry.
            return entries.contains(new EntryKey(entry));
        }
        return false;
    }

    public int indexOfEntry(UserFileIndexEntry entry) {
        if (entries != null) {
            // Returns -1 when the entry is absent or there are no rows.
            return entries.indexOf(new EntryKey(entry));
        }
        return -1;
    }

    public Object getEntryAt(int row) {
        return getValueAt(row, 0);
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Negative or too-large indexes give null instead of throwing; the column plays no other
        // part, and the whole entry is returned.
        if (row >= 0 && column >= 0) {
            if (entries != null
                    && !entries.isEmpty()
                    && entries.size() > row && row >= 0) {
                return entries.elementAt(row);
            }
            return null;
        }
        return null;
    }

    /*
     * Sorts the entries by the current sort column and order
     */
    protected void sortEntries(Vector<UserFileIndexEntry> entries) {
        // Sorts the whole vector; the range is inclusive, so an empty vector passes end -1 and
        // sort leaves it unchanged.
        if (sortBy == 0) {
            nameSorter.sort(entries, 0, entries.size() - 1);
        } else if (sortBy == 1) {
            valueSorter.sort(entries, 0, entries.size() - 1);
        } else if (sortBy == 2) {
            rightsSorter.sort(entries, 0, entries.size() - 1);
        }
        // Descending order is the ascending result reversed; for example, timestamps 1, 5, 9
        // become 9, 5, 1 under the date column's default flag.
        if (!sortAscending[sortBy]) {
            Collections.reverse(entries);
        }
    }

    /*
     * Background thread that lists, filters and sorts the directory entries
     */
    class FileLoader extends Thread {

        UserDirectoryFile directory = null;
        /**
         * Copied into the RowBatchUpdater, so its rows are dropped if another reload has started
         * since.
         */
        int generation;
        String filter;

        public FileLoader(UserDirectoryFile directory, int generation, String filter) {
            super("Aqua L&F File Loading Thread");
            this.directory = directory;
            this.generation = generation;
            this.filter = filter;
        }

        @Override
        public void run() {
            // Same pipeline as reloadEntries: fetch, filter, then sort.
            ArrayList al = dialog.getEntries(false);
            if (filter != null) {
                al = filterEntries(al, filter);
            }
            Vector entries = new Vector();
            for (UserFileIndexEntry e : (ArrayList<UserFileIndexEntry>) al) {
                entries.addElement(e);
            }
            sortEntries(entries);

            // The nested loops copy the entries in steps of ten into doWork, which is not flushed
            // between steps, so all of them are posted below as one batch.
            final int BATCH_SIZE = 10;
            Vector<UserFileIndexEntry> doWork = new Vector<UserFileIndexEntry>(BATCH_SIZE);
            int count = entries.size();
            int i = 0;
            while (i < count) {
                for (int j = 0; j < BATCH_SIZE && i < count; j++, i++) {
                    doWork.addElement((UserFileIndexEntry) entries.elementAt(i));
                }
            }
            SwingUtilities.invokeLater(new RowBatchUpdater(doWork, generation));
        }

        /**
         * Cancelled updaters still run but append nothing.
         */
        public void cancelAll(Vector<RowBatchUpdater> workers) {
            for (int w = 0; w < workers.size(); w++) {
                RowBatchUpdater rbu = workers.elementAt(w);
                rbu.cancel();
            }
        }
    }


    /*
     * Appends a batch of loaded entries to the table on the event dispatch
     * thread.
     */
    class RowBatchUpdater implements Runnable {
        private Vector<UserFileIndexEntry> batch;
        /**
         * Cleared by cancel; checked only when the updater runs.
         */
        private boolean active = true;
        /**
         * Generation of the load that produced this batch.
         */
        private final int generation;

        public RowBatchUpdater(Vector<UserFileIndexEntry> batch, int generation) {
            this.batch = batch;
            this.generation = generation;
        }

        void cancel() {
            active = false;
        }

        @Override
        public void run() {
            // Checked first, so a stale batch returns without touching the caches either.
            if (FileTableModel.this.generation != generation) {
                /* A newer reload has started since this batch was created */
                return;
            }
            if (active) {
                // With no row list, the batch is dropped rather than starting a new list.
                if (FileTableModel.this.entries != null) {
                    for (int i = 0; i < batch.size(); i++) {
                        // Each entry is appended and reported as a one-row insert; for example,
                        // with 4 rows the first entry lands at row 4.
                        FileTableModel.this.entries.addElement(batch.elementAt(i));
                        int row = FileTableModel.this.entries.size() - 1;
                        fireTableRowsInserted(row, row);
                    }
                }
            }
            // Releases the batch and resets the directory cache so that getDirectories rebuilds
            // it.
            batch = null;
            FileTableModel.this.directories = null;
        }
    }

    @Override
    public void fireTableRowsInserted(final int firstRow, final int endRow) {
        super.fireTableRowsInserted(firstRow, endRow);
        // After each insert, if nothing is selected yet, the first row is selected, so a filling
        // table always gets a selection.
        if (dialog.table.getSelectedRow() < 0) {
            dialog.table.setRowSelectionInterval(0,0);
        }
    }


    /*
     * Wraps an entry together with its name and modification date.
     */
    class EntryKey {

        UserFileIndexEntry entry;
        String name;
        long lastModifiedMillis;
        Date lastModified;

        EntryKey(UserFileIndexEntry entry) {
            this.entry = entry;
            // Name and date are read once, when the key is made.
            this.name = entry.getDecodedName();
            this.lastModifiedMillis = entry.getTimestamp();
            this.lastModified = new Date(this.lastModifiedMillis);
        }

        public Object get(int column) {
            // Column 0 gives the entry; every other column gives the modification date.
            if (column == 0) {
                return entry;
            } else {
                return lastModified;
            }
        }

        @Override
        public boolean equals(Object e) {
            // Matches another key with an equal entry, or a plain entry equal to the wrapped one.
            if (e instanceof EntryKey) {
                return ((EntryKey) e).entry.equals(this.entry);
            }
            // the table holds plain entries, so compare against them directly
            return this.entry.equals(e);
        }
    }

    /**
     * The sorters keep no state, so one instance of each is reused by every sort.
     */
    final NameComparator nameSorter = new NameComparator();

    final ValueComparator valueSorter = new ValueComparator();

    final RightsComparator rightsSorter = new RightsComparator();

    /**
     * Set from outside and applied at the next reload; null disables filtering.
     */
    public String filter = null;

    /*
     * Keeps the entries whose file name, owner or any user with rights on
     * them matches the filter text.
     */
    protected ArrayList<UserFileIndexEntry> filterEntries(ArrayList<UserFileIndexEntry> entries, String filter) {
        // Matching is a case-insensitive substring test on trimmed text; for example, "  Rep "
        // becomes "rep" and matches "Report.txt".
        String text = filter.toLowerCase().trim();
        ArrayList<UserFileIndexEntry> out = new ArrayList<>();
        // A null input list yields an empty result.
        if (entries != null) for (final UserFileIndexEntry entry : entries) {
            // A name match is enough; the user data is checked only when the name does not match.
            if (entry.getFileName() != null && entry.getFileName().toLowerCase().contains(text)) {
                out.add(entry);
            } else if (entry.userRights != null) {
                try {
                    // Next, the owner's cached specs are checked; a match on either the email or
                    // the first name keeps the entry.
                    UserSpecs specs = dialog.userFiles.getAdapter().getCachedUserSpecs(
                            entry.userRights.getOwner());
                    if (specs != null && (specs.getEmail().toLowerCase().contains(text)
                            || specs.getFirstName().toLowerCase().contains(text))) {
                        out.add(entry);
                    } else if (entry.userRights != null && entry.userRights.getUsers() != null) {
                        for (String key : entry.userRights.getUsers().keySet()) {
                            UserSpecs userSpecs = dialog.userFiles.getAdapter().getCachedUserSpecs(key);
                            if (userSpecs != null && userSpecs.getEmail().toLowerCase().contains(text)) {
                                out.add(entry);
                                break;
                            }
                        }
                    }
                } catch (ClientException e) {
                    // entries whose users cannot be resolved are left out
                }
            }
        }
        return out;
    }

    /*
     * Utility class for sorting column data
     */
    abstract class FileSorter {

        /*
         * Sorts the range from start to end (inclusive) of the list in place
         */
        final void sort(Vector<UserFileIndexEntry> list, int start, int end) {
            // Partition around the middle element, with low and high moving toward each other.
            int low = start;
            int high = end;

            // Ranges of zero or one element are already sorted.
            if (end > start) {
                // pick the middle element as pivot
                final UserFileIndexEntry pivot = list.elementAt((start + end) / 2);
                while (low <= high) {
                    // find the first element that is >= to the pivot
                    while (low < end && isLess(list.elementAt(low), pivot)) {
                        low++;
                    }

                    // find the last element that is <= to the pivot
                    while (high > start && isLess(pivot, list.elementAt(high))) {
                        high--;
                    }

                    // swap them, as they must be on the wrong side the pivot
                    if (low <= high) {
                        // After the swap both indexes move past the pair, so the same pair is not
                        // swapped again.
                        swap(list, low, high);
                        low++;
                        high--;
                    }
                }

                // Repeat on the two partitions.
                if (start < high) {
                    // After partitioning, start..high holds the elements at or below the pivot and
                    // low..end those at or above it.
                    sort(list, start, high);
                }

                if (low < end) {
                    sort(list, low, end);
                }
            }
        }

        private final void swap(final Vector<UserFileIndexEntry> list, int a, int b) {
            // Exchanges the elements at a and b in place.
            final UserFileIndexEntry tmp = list.elementAt(a);
            list.setElementAt(list.elementAt(b), a);
            list.setElementAt(tmp, b);
        }

        // These methods must be implemented by subclasses

        // Return true if a sorts before b in the sort criteria.
        protected abstract boolean isLess(UserFileIndexEntry a, UserFileIndexEntry b);
    }


    /*
     * Compares entries by name, ignoring case.
     */
    class NameComparator extends FileSorter {

        @Override
        protected boolean isLess(UserFileIndexEntry a, UserFileIndexEntry b) {
            // Lowercasing makes the order case-insensitive; the quicksort is not stable, so equal
            // names keep no fixed order.
            final String aString = a.getDecodedName().toLowerCase();
            final String bString = b.getDecodedName().toLowerCase();
            return aString.compareTo(bString) < 0;
        }
    }


    /*
     * Compares entries by last modification time.
     */
    class ValueComparator extends FileSorter {

        @Override
        protected boolean isLess(UserFileIndexEntry a, UserFileIndexEntry b) {
            // Raw timestamps are compared numerically, so the older entry counts as less.
            final long aValue = a.getTimestamp();
            final long bValue = b.getTimestamp();
            return aValue < bValue;
        }
    }

    /*
     * Compares entries by owner.
     */
    class RightsComparator extends FileSorter {

        @Override
        protected boolean isLess(final UserFileIndexEntry o1, final UserFileIndexEntry o2) {
            // When neither entry has an owner, true is returned.
            if ((o1.userRights != null && o1.userRights.getOwner() != null)
                    || (o2.userRights != null && o2.userRights.getOwner() != null)) {
                // If o1 has no owner and o2 has rights, false is returned, so owned entries come
                // first.
                if ((o1.userRights != null && o1.userRights.getOwner() != null)
                        || o2.userRights == null) {
                    // When o1 has rights but o2 has no owner, o1 counts as less.
                    if (o1.userRights != null
                            && (o2.userRights == null || o2.userRights.getOwner() == null)) {
                        return true;
                    }
                    // For the same owner, ignoring case, the entry shared with more users comes
                    // first.
                    if (o1.userRights.getOwner().equalsIgnoreCase(o2.userRights.getOwner())) {
                        return o1.userRights.getUsers().size() > o2.userRights.getUsers().size();
                    }
                    // Otherwise the order follows the owners' cached first names; if either specs
                    // object is missing, o1 counts as less.
                    UserSpecs sp1 = ServerManager.getInstance().getUserAdapter().getCachedUserSpecs(o1.userRights.getOwner());
                    UserSpecs sp2 = ServerManager.getInstance().getUserAdapter().getCachedUserSpecs(o2.userRights.getOwner());
                    if (sp1 != null && sp2 != null) {
                        return sp1.getFirstName().compareTo(sp2.getFirstName()) < 0;
                    }
                    return true;
                }
                return false;
            }
            return true;
        }
    }
}
