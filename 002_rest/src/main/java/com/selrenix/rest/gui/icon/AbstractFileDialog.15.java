package com.selrenix.rest.gui.icon;

import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.doccontroller.util.SelectionUtil;
import com.selrenix.rest.gui.ManagedWindow;
import java.awt.Component;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Base dialog for opening, creating and saving files, listed in a table.
 */
public abstract class AbstractFileDialog extends JDialog implements DocChangeListener, ManagedWindow {
	
	/**
	 * Starts on model column 1, whose direction in sortAscending starts descending.
	 */
	private int sortColumn = 1;	//model index of the column the table is sorted by

	public enum FileAction {OPEN, NEW, SAVE};

	JTable				table;						//the file list table
	UserFileIndexEntry[]	selectedEntries;		//set by the selection listener
	
	private boolean			multiSelect = true;
	
	public ListSelectionListener createSelectionListener(AbstractFileDialog dialog) {
		return new SelectionListener();
	}
	
	/**
	 * Tracks the table selection and hands the selected entries to the dialog.
	 * Several entries are only taken when multi-select is on and the dialog is multi-selectable.
	 */
	protected class SelectionListener implements ListSelectionListener {
		private boolean updating;
		private int previousRows[];
		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Only the final event of a drag-selection is handled, and repeats of the same rows
			// are skipped.
			if (e.getValueIsAdjusting())
				return;
			else if (SelectionUtil.sameRows(previousRows, table.getSelectedRows()))
				return;
			previousRows = table.getSelectedRows();
			
			AbstractFileDialog fd = AbstractFileDialog.this;
			UserFileIndexEntry selectedEntry;
			int selectedRow = table.getSelectedRow();
			boolean toggleSelection = fd.getMode()!=FileAction.OPEN;
			if (selectedRow>=0) 
				selectedEntry = (UserFileIndexEntry)table.getValueAt(selectedRow, 0);
			//just update state on selection changed
			updateState();	

			updating = true;	//set while the selection is being applied
			if (multiSelect && fd.isMultiSelectable()) {
				int[] rows = table.getSelectedRows();
				//first count selectable indexes
				int n = 0;	//use this to create entries array below
				if (rows.length>0) {
					for (int row: rows) {
						UserFileIndexEntry entry = (UserFileIndexEntry)table.getValueAt(row, 0);
						if (isSelectable(fd, entry)) n++;
						
					}
				}
				if (n>0) {
					UserFileIndexEntry[] entries = new UserFileIndexEntry[n];
					int j=0;
					for (int i=0; i<rows.length; i++) {
						UserFileIndexEntry entry = (UserFileIndexEntry)table.getValueAt(rows[i], 0);
						if (isSelectable(fd, entry)) 
							entries[j++]=entry;
					}
					fd.setSelectedEntries(entries);
				}
				else fd.setSelectedEntries((UserFileIndexEntry[])null);
			}	

			else fd.setSelectedEntries((UserFileIndexEntry[])null);
			updating = false;
		}
	}
	
	/**
	 * Every entry counts as selectable, so the array holds all selected rows.
	 */
	private boolean isSelectable(AbstractFileDialog fd, UserFileIndexEntry entry) {
		return true;
	}
	
	private void setSelectedEntries(UserFileIndexEntry[] selectedEntries) {
		this.selectedEntries = selectedEntries;
	}

	//-----------------------------------------
	//		Table column header
	//-----------------------------------------

	class ColumnHeader extends JTableHeader {

        /**
         * Constructs a <code>ColumnHeader</code> object for the specified
         * (<code>TableColumnModel</code>).
         *
         * @param cm  the table column model for the table header
         */
        public ColumnHeader(TableColumnModel cm) {
            super(cm);
            // Reordering must stay on, since the header UI only calls setDraggedColumn on a press
            // when reordering is allowed.
            setReorderingAllowed(true);
        }

        /**
         * Indexed by model index; only entries 0 and 1 ever flip.
         */
        final boolean sortAscending[] = new boolean[] {true, false, true, true}; //match column order
        
        @Override
        public void setDraggedColumn(TableColumn dci) {
            // A release also calls this with null, which must not change the sort.
            if (dci != null) {
            
	            int modelIndex = dci.getModelIndex();
	            if (modelIndex<2) {	//only the first two columns are sortable
	            	if (modelIndex==sortColumn) {
	            		sortAscending[modelIndex]=!sortAscending[modelIndex];
		                // The old value is the negation of the toggled flag, so a flip from true
		                // to false fires true then false.
		                AbstractFileDialog.this.firePropertyChange("sortAscendingChanged", !sortAscending[modelIndex], sortAscending[modelIndex]);
	            	}
	            	else {
		                // This fires before sortColumn changes, so listeners reading the field
		                // still see the previous column; clicking column 0 while sorted by 1 fires
		                // 1 then 0.
		                AbstractFileDialog.this.firePropertyChange("sortByChanged", sortColumn, modelIndex);
		                sortColumn = modelIndex;
	            	}
	            }
	            repaint();
            }
        }

        @Override
        public TableColumn getDraggedColumn(){
            // Always returning null keeps the header UI from moving columns on drag, while
            // setDraggedColumn still gets every press, which makes a header click act as a sort
            // toggle.
            return null;
        }
        
        @Override
        protected TableCellRenderer createDefaultRenderer() {
            // Wraps the look-and-feel renderer to keep its look and add the sort icon; as a
            // UIResource it is replaced when the look and feel changes.
            DefaultTableCellRenderer r = new SortIconRenderer(
                            (DefaultTableCellRenderer)
                            super.createDefaultRenderer());
            r.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
            r.setIcon(UIManager.getIcon("Table.ascendingSortIcon"));
            return r;
        }

        class SortIconRenderer extends DefaultTableCellRenderer implements UIResource {
        	
            DefaultTableCellRenderer delegate;
            
            public SortIconRenderer(DefaultTableCellRenderer delegate) {
                this.delegate = delegate;
            }

			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				DefaultTableCellRenderer r = (DefaultTableCellRenderer)delegate.getTableCellRendererComponent(
                                                                table, value, isSelected, hasFocus, row, column);
                r.setText(value==null ? "" : value.toString());
                r.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
                
                // Indent the text of the first column
                if (column==0) {
                	r.setText((value==null ? "" : "   "+value.toString()));
                }
                else {
                	r.setText((value==null ? "" : value.toString()));
                }

                if (column==0)
                	r.getInsets().left=23;
                else
                	r.getInsets().left=3;
                int leadingInset = column==0?35:10;
                if (column == sortColumn) {

	            	if (sortAscending[column]) {
		            	r.setIcon(UIManager.getIcon("Table.ascendingSortIcon"));
		            	// Text to the left puts the sort icon after the header text.
		            	r.setHorizontalTextPosition(SwingConstants.LEFT);
	            	} else {
	            		r.setIcon(UIManager.getIcon("Table.descendingSortIcon"));
	            		r.setHorizontalTextPosition(SwingConstants.LEFT);
	            	}
                } else r.setIcon(null);

				return r;
			}
        }
	}

		
	/**
	 * Loads the named icon.
	 */
	public Icon getIcon(String iconFileName) {
		return IconLoader.loadIcon(iconFileName);
	}
	
}
