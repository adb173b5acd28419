/*
 * Supplies the online file chooser's file list to a JTable. Rows are the chooser's entries,
 * filtered by searchText, sorted by sortColumn and its direction, and kept in visibleRows.
 * Property changes from the chooser call clear and refreshRows, which rebuild the rows on the
 * calling thread. When the result differs, refreshRows swaps it in and posts a data-changed event
 * that reselects the chooser's selected files. LoadingThread and ChunkInserter form a threaded
 * load path that uses the generation counter to drop results from outdated loads.
 */
package com.selrenix.rest.gui.UserGui;

import com.selrenix.rest.SClient.Adapter.SCollectionUserRights;
import com.selrenix.rest.SClient.User.UserSpecs;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.UserFiles.UserDirectoryFile;
import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.doccontroller.diff.DeepComparator;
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

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class UserFileTableModel extends AbstractTableModel implements PropertyChangeListener {
	
	private final JTable fileTable;
	private LoadingThread loadingThread = null;
	private Vector<UserFileIndexEntry> fileEntries = null;
	OnlineFileChooser chooser = null;
	
	/** Rows currently shown in the table. */
	Vector<UserFileIndexEntry> visibleRows = null;
	/**
	 * These are the entries whose data element is a UserDirectoryFile, filled by getFileEntries
	 * and reset to null by clear and by a current ChunkInserter.
	 */
	Vector<UserDirectoryFile> directories = null;
	/**
	 * Each refreshRows call increments this counter, and a ChunkInserter applies its rows only
	 * when its loadId still equals it.
	 */
	int generation = 0;
	
	private String[] columnNames = {Messages.get("Name"), Messages.get("LetzteAenderung"), Messages.get("Besitzer"), Messages.get("Status")};
	/**
	 * getColumnClass reads this array by index, although getValueAt returns the whole entry for
	 * every column.
	 */
	private Class[] columnClasses = {File.class, Date.class, SCollectionUserRights.class,UserAccess.class};

	public Integer[] columnWidths = {100,100,50,200};
	/**
	 * Holds the direction per column: the date column defaults to descending, so the newest
	 * entries come first.
	 */
	final boolean[] sortAscending = {true, false, true,true};

	public int sortColumn = 1;
	
	public static final String SORT_BY_CHANGED = "sortByChanged";
	public static final String SORT_ASCENDING_CHANGED = "sortAscendingChanged";
	
	 public String searchText = null;
	 
	public UserFileTableModel(OnlineFileChooser filechooser, JTable filelist) {
		this.chooser = filechooser;
		this.fileTable = filelist;
		updateSelectionMode();
	}
	
	void updateSelectionMode() {
		// Multiple-interval selection is allowed only in an OPEN dialog that permits multi-select;
		// every other case stays single-selection.
		boolean multiOpen = chooser.isMultiSelect() && chooser.getDialogType() == OnlineFileChooser.DialogType.OPEN;
		fileTable.setSelectionMode(multiOpen ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Only the Name column can be edited, and the chooser decides for each entry.
		if (col == 0) {	// Name
				Object el = getValueAt(row, col);
				return chooser.isEditable(el);
		}
		
		return false;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		
		// Names are compared by reference with ==, which matches only names passed as string
		// literals or compile-time constants, because those are interned. The SORT_ constants
		// below are matched the same way.
		if (prop == "directoryChanged"
				|| prop == "fileViewChanged"
				|| prop == "fileFilterChanged"
				|| prop == "FileHidingChanged" ) {
			// flush cache and reload the rows
			clear();
			refreshRows();
		} else if (prop.equals(JFileChooser.MULTI_SELECTION_ENABLED_CHANGED_PROPERTY)) {
			updateSelectionMode();
		} else if (prop == "fileSelectionChanged") {
			clear();
			refreshRows();
		}
		
		// This is a separate if rather than an else branch; each sort change re-sorts through
		// refreshRows and repaints.
		if (prop == SORT_BY_CHANGED) {
			sortColumn = (Integer)evt.getNewValue();
			refreshRows();
			fileTable.repaint();
		}
		if (prop == SORT_ASCENDING_CHANGED) {
			int column = sortColumn;
			// The direction is stored for the current sortColumn, so a sort-column change must
			// arrive before the matching direction change.
			sortAscending[column] = (Boolean)evt.getNewValue();
			refreshRows();
			fileTable.repaint();
		}
	}

	public void clear() {
		fileEntries = null;
		directories = null;
		if (visibleRows != null) {
			// With 5 rows, lastRow is 4 and rows 0 to 4 are reported deleted; an empty vector
			// fires nothing. visibleRows is nulled first so listeners already see a row count of
			// 0.
			int lastRow = visibleRows.size() - 1;
			visibleRows = null;
			if (lastRow >= 0) {
				fireTableRowsDeleted(0, lastRow);
			}
		}
	}
	
	public Vector<UserDirectoryFile> getDirectories() {
		// Both paths return the field, which is null until getFileEntries has run and again after
		// clear.
		if (directories != null) {
			return directories;
		}

		return directories;
	}

	public Vector<UserFileIndexEntry> getFileEntries() {
		if (fileEntries != null) {
			return fileEntries;
		}

		// Built lazily: splits chooser.fileIndex into directories and other entries, and also sets
		// visibleRows to the whole index, unfiltered and unsorted, without firing any table event.
		fileEntries = new Vector<UserFileIndexEntry>();
		directories = new Vector<UserDirectoryFile>();

		visibleRows = new Vector<UserFileIndexEntry>(chooser.fileIndex);
		
		for (int i = 0; i < visibleRows.size(); i++) {
			UserFileIndexEntry entry = visibleRows.elementAt(i);
			
			UserFileIndexEntry f = entry;
			if (f.isElement() && f.getDataElement() instanceof UserDirectoryFile) {
				directories.addElement((UserDirectoryFile)f.getDataElement());
			} else {
				fileEntries.addElement(f);
			}
		}
		
		return fileEntries;
	}
	
	
	
	public void refreshRows() {
		UserDirectoryFile currentDirectory = chooser.getRootDirectory();
		
		// Without a root directory the table is emptied and nothing is loaded.
		if (currentDirectory == null) {
			clear();
			return;
		}

		if (loadingThread != null) {
			loadingThread.interrupt();
		}
		// Incrementing generation makes any queued ChunkInserter from an earlier load skip its
		// rows.
		generation++;
           
            ArrayList<UserFileIndexEntry> list = chooser.getFiles(false);
            if (searchText != null) {
            	list = filterBySearch(list, searchText);
            }
			Vector<UserFileIndexEntry> acceptsList = new Vector<UserFileIndexEntry>();
			for (UserFileIndexEntry element : list) {
				acceptsList.addElement(element);
			}
			sortRows(acceptsList);
			
			// If the sorted result equals the shown rows, no event fires and the selection stays
			// untouched.
			if (!DeepComparator.deepEquals(visibleRows, acceptsList)) {
				// The selected files are captured now, because the posted runnable runs after
				// visibleRows has been replaced.
				final UserFileIndexEntry[] selFiles = chooser.selectedFiles;
				SwingUtilities.invokeLater(() -> {
						int olds = fileTable.getSelectedRow();
						if (olds > visibleRows.size() - 1) {
							olds = visibleRows.size() - 1;
						}
						// A full data change makes JTable clear its selection, which is why the
						// loop below reselects the files.
						fireTableDataChanged();
		
						// Reselect the previously selected files
						if (selFiles != null) {
							// A selected file not found in the table keeps slot value -1, which
							// addSelectionInterval ignores.
							int[] sels = new int[selFiles.length];
							Arrays.fill(sels, -1);
							for (int i = 0; i < selFiles.length; i++) {
								for (int j = 0; j < fileTable.getRowCount(); j++) {
									UserFileIndexEntry file = (UserFileIndexEntry) fileTable.getValueAt(j, 0);
									// If an entry matches several rows, the last matching row
									// wins.
									if (file != null && file.equals(selFiles[i])) {
										sels[i] = j;
									}
								}
							}
							((OnlineFileChooser.SelectionModel2)fileTable.getSelectionModel()).addSelections(sels);

						}
				});
				
				// visibleRows is assigned after the event is posted, so when the runnable runs on
				// the event thread it already sees the new rows.
				visibleRows = acceptsList;
			}
	}
	
	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public Class<? extends Object> getColumnClass(int col) {
		// A column outside 0–3 throws IndexOutOfBoundsException from the list lookup.
		return Arrays.asList(columnClasses).get(col);
	}

	@Override
	public int getRowCount() {
		if (visibleRows != null) {
			return visibleRows.size();
		} else {
			return 0;
		}
	}

	public boolean contains(UserFileIndexEntry entry) {
		if (visibleRows != null) {
			return visibleRows.contains(entry);
		} else {
			return false;
		}
	}

	public int indexOf(UserFileIndexEntry file) {
		if (visibleRows != null) {
			return visibleRows.indexOf(file);
		} else {
			return -1;
		}
	}

	public Object getEntryAt(int row) {
		return getValueAt(row, 0);
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		// Every valid column returns the entry itself, and an out-of-range row or an empty table
		// returns null.
		if (row < 0 || col < 0) {
			return null;
		}
		if (visibleRows == null || visibleRows.isEmpty() || visibleRows.size() <= row || row < 0) {
			return null;
		}
		
		return visibleRows.elementAt(row);
	}

	protected void sortRows(Vector<UserFileIndexEntry> v) {
		// Column 3 has no sorter, so it keeps the filter order. A descending order is produced by
		// sorting ascending and then reversing the vector.
		if (sortColumn == 0) {
			nameSorter.quickSort(v, 0, v.size()-1);
		} else if (sortColumn == 1) {
			dateSorter.quickSort(v, 0, v.size()-1);
		} else if (sortColumn == 2) {
			rightsSorter.quickSort(v, 0, v.size()-1);
		}
		
		if (!sortAscending[sortColumn]) {
			Collections.reverse(v);
		}
	}
	
	abstract class EntrySorter {
		/**
		 * Partitions around the middle element, moving lo up and hi down until they cross, then
		 * recurses on [low, hi] and [lo, high]. An empty vector gives high = -1, so nothing runs.
		 */
		final void quickSort(Vector<UserFileIndexEntry> list, int low, int high) {
			int lo = low;
			int hi = high;

			if (high > low) 
			{
				UserFileIndexEntry mid = list.elementAt((low + high) / 2);

				while (lo <= hi)
				{
					// The bounds lo < high and hi > low keep both scans inside the range even when
					// isLess gives inconsistent answers.
					while ((lo < high) && (isLess(list.elementAt(lo), mid))) {
						++lo;
					}

					while ((hi > low) && (isLess(mid, list.elementAt(hi)))) {
						--hi;
					}

					if (lo <= hi) {
						swap(list, lo, hi);
						++lo;
						--hi;
					}
				}

				if (low < hi) {
					quickSort(list, low, hi);
				}

				if (lo < high) {
					quickSort(list, lo, high);
				}
			}
		}

		private final void swap(Vector<UserFileIndexEntry> list, int i, int j) {
			UserFileIndexEntry temp = list.elementAt(i);
			list.setElementAt(list.elementAt(j), i);
			list.setElementAt(temp, j);
		}

		protected abstract boolean isLess(UserFileIndexEntry first, UserFileIndexEntry second);
	}
	
	class NameSorter extends EntrySorter {

		// true if first < second
		protected boolean isLess(UserFileIndexEntry first, UserFileIndexEntry second) {
			// Lowercasing both names makes the order case-insensitive; compareTo then orders by
			// UTF-16 code units.
			String firstLower = first.getDecodedName().toLowerCase();
			String secondLower = second.getDecodedName().toLowerCase();
			
			return firstLower.compareTo(secondLower) < 0;
		}
	}

	class DateSorter extends EntrySorter {

		// true if first < second
		protected boolean isLess(UserFileIndexEntry first, UserFileIndexEntry second) {
			return first.getTimestamp() < second.getTimestamp();
		}
	}
	
	class RightsSorter extends EntrySorter {

		// true if first < second
		protected boolean isLess(UserFileIndexEntry first, UserFileIndexEntry second) {
			
			// Entries with an owner sort before entries without one. Equal owners, ignoring case,
			// put the entry with more users first, and different owners compare cached first
			// names. If either owner's specs are not cached, the result is true.
			if ((first.userRights == null || first.userRights.getOwner() == null) && (second.userRights == null || second.userRights.getOwner() == null)) {
				return true;
			} else if (!(first.userRights == null || first.userRights.getOwner() == null) && (second.userRights == null || second.userRights.getOwner() == null)) {
				return true;
			} else if (first.userRights == null || first.userRights.getOwner() == null && !(second.userRights == null || second.userRights.getOwner() == null)) {
				return false;
			} else if (first.userRights.getOwner().equalsIgnoreCase(second.userRights.getOwner())) {
					return first.userRights.getUsers().size() > second.userRights.getUsers().size(); 
			} else {
				
			// Specs come from the server manager's user adapter cache on every comparison.
			UserSpecs uspa = ServerManager.getInstance().getUserAdapter().getCachedUserSpecs(first.userRights.getOwner());
			UserSpecs uspb = ServerManager.getInstance().getUserAdapter().getCachedUserSpecs(second.userRights.getOwner());
			
				if (uspa != null && uspb != null) {
					return uspa.getFirstName().compareTo(uspb.getFirstName()) < 0;
				} else {
					return true;
				}
			}
		}
	}	
	
	
	/** Snapshot of an entry's name and timestamp; equal when the wrapped entries are equal. */
	class EntryWrapper {
		UserFileIndexEntry entry;
		String name;
		long lastModifiedTime;
		Date lastModifiedDate;
		EntryWrapper(UserFileIndexEntry f) {
			entry = f;

			name = entry.getDecodedName();
			lastModifiedTime = entry.getTimestamp();
			lastModifiedDate = new Date(lastModifiedTime);
		}

		public Object getColumnValue(int col) {
			if (col == 0) {
				return (Object)entry;
			} else {
				return (Object)lastModifiedDate;
			}
		}

		@Override
		public boolean equals(Object other) {
			// The argument must be an EntryWrapper, since the cast throws ClassCastException for
			// any other type.
			EntryWrapper otherFile = (EntryWrapper)other;
			boolean ret = otherFile.entry.equals(entry);
			
			return ret;
		}

		
	}

	/**
	 * Repeats refreshRows' fetch, filter and sort on its own thread, then hands the rows to the
	 * event thread in a ChunkInserter tagged with the load's generation.
	 */
	class LoadingThread extends Thread {
		UserDirectoryFile directory = null;
		int loadId;
		String searchText;
		public LoadingThread(UserDirectoryFile currentDirectory, int fid, String search) {
			super("Aqua L&F File Loading Thread");
			directory = currentDirectory;
			loadId = fid;
			searchText = search;
		}
		
		@Override
		public void run() {
			ArrayList<UserFileIndexEntry> list = chooser.getFiles(false);
			if (searchText != null) {
				list = filterBySearch(list, searchText);
			}
			Vector<UserFileIndexEntry> acceptsList = new Vector<UserFileIndexEntry>();
			for (UserFileIndexEntry element : list) {
				acceptsList.addElement(element);
			}
			sortRows(acceptsList);
			
			Vector<UserFileIndexEntry> chunk = new Vector<UserFileIndexEntry>(10);
			int listSize = acceptsList.size();
			for (int i=0; i < listSize;) {
				// The outer loop runs until every entry is added, so 25 entries go in as 10, 10
				// and 5 into the same vector, and a single ChunkInserter carries all 25.
				for (int j=0; j < 10 && i < listSize; j++, i++) {
					UserFileIndexEntry entry = acceptsList.elementAt(i);
					chunk.addElement(entry);
				}
			}
			
			SwingUtilities.invokeLater(new ChunkInserter(chunk, loadId));
		}
		
		
		/** Cancels the given pending chunk inserts. */
		public void cancelChunks(Vector<ChunkInserter> runnables) {
			for (int i = 0; i < runnables.size(); i++) {
				ChunkInserter inserter = runnables.elementAt(i);
				inserter.cancel();
			}
		}
	}

	protected ArrayList<UserFileIndexEntry> filterBySearch(
			ArrayList<UserFileIndexEntry> source, String search) {
		// The search text is lowercased and trimmed, so " Rep " matches a file named "Report.pdf".
		search = search.toLowerCase().trim();
		ArrayList<UserFileIndexEntry> ret = new ArrayList<UserFileIndexEntry>();
		if (source != null) {
			for (UserFileIndexEntry entry : source) {
				if (entry.getFileName() != null) {
					String test = entry.getFileName().toLowerCase();
					if (test.contains(search)) {
						ret.add(entry);
						// The continue and break statements add each entry at most once, after the
						// first successful test: file name, then the owner's email or first name,
						// then any shared user's email.
						continue;
					}
				}
				if (entry.userRights != null) {
					try {
						UserSpecs us = chooser.userFiles.getAdapter().getCachedUserSpecs(entry.userRights.getOwner());
						if (us != null) {
							if (us.getEmail().toLowerCase().contains(search) || 
									us.getFirstName().toLowerCase().contains(search)) {
								ret.add(entry);
								continue;
							}
						}
						
						if(entry.userRights != null && entry.userRights.getUsers() != null) {
							for (String user : entry.userRights.getUsers().keySet()) {
								UserSpecs userSpecs = chooser.userFiles.getAdapter().getCachedUserSpecs(user);
								if (userSpecs != null) {
									if (userSpecs.getEmail().toLowerCase().contains(search)) {
										ret.add(entry);
										break;
									}
								}
							}
						}
							
					} catch (ClientException ex) {
						
					}
				}
			}
		}
		return ret;
	}
	
	class ChunkInserter implements Runnable {
		private Vector<UserFileIndexEntry> chunk;
		private boolean active = true;
		private final int loadId;
		public ChunkInserter(Vector<UserFileIndexEntry> files, int fid) {
			this.chunk = files;
			this.loadId = fid;
		}

		void cancel() {
			active = false;
		}
		
		public void run() {
			// Any load whose generation has moved on does nothing at all, including leaving
			// directories untouched.
			if (generation == loadId) {
				// This load is 'current'
				if (active && visibleRows != null) {
					for (int i = 0; i < chunk.size(); i++) {
						visibleRows.addElement(chunk.elementAt(i));
						// An insert event fires for each appended row, so each one triggers the
						// selection check in fireTableRowsInserted.
						fireTableRowsInserted(visibleRows.size() - 1, visibleRows.size() - 1);
					}
				}
				chunk = null;
				directories = null;
			} 
		}
	}
	
	@Override
	public void fireTableRowsInserted(int firstRow, int lastRow) {
		super.fireTableRowsInserted(firstRow, lastRow);
		// If nothing is selected in the chooser's table, the first inserted row becomes selected.
		if (chooser.fileTable.getSelectedRow() < 0) {
			chooser.fileTable.setRowSelectionInterval(0, 0);
		}
	}

	/**
	 * The sorters are inner-class instances created when the model is built, and sortRows picks
	 * one by column.
	 */
	final NameSorter nameSorter = new NameSorter();
	final DateSorter dateSorter = new DateSorter();
	final RightsSorter rightsSorter = new RightsSorter();
	
}
