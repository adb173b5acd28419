package com.selrenix.rest.gui.icon;

import com.google.common.base.Strings;
import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.ManagedWindow;
import com.selrenix.rest.manager.DocumentManager;
import com.selrenix.rest.manager.ManagedOnlineDoc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.text.DateFormat;
import java.util.Date;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import org.ocpsoft.prettytime.PrettyTime;

public abstract class AbstractFileDialog extends JDialog implements DocChangeListener, ManagedWindow {

    JTable fileTable;
    private boolean interactive = true;

    //******************************************************************************
    // cell editor

    class CellEditor extends DefaultCellEditor  {
        UserFileIndexEntry entry;

        public CellEditor() {
            super(new JTextField());
        }

        @Override
        public int getClickCountToStart() {
            // A mouse click count of 100 is practically never reached, so clicks do not start a
            // rename. Editing has to begin some other way, such as editCellAt or a key press.
            return 100;
        }

        @Override
        protected void fireEditingStopped() {
            // The name is trimmed and cut at the first dot, so " report.v2.fuz " becomes "report".
            // This relies on entry having been set when editing began.
            String s = Strings.nullToEmpty((String) getCellEditorValue()).trim();
            if (s.contains(".")) s = s.substring(0,s.indexOf("."));
            // An empty or unchanged name skips renaming, but editing still stops normally.
            if (!s.isEmpty() && !entry.getName().equals(s)) {
                renameEntry(entry,s);
            }
            // The rename runs before listeners hear that editing stopped.
            super.fireEditingStopped();
        }

        @Override
        protected void fireEditingCanceled() {
            super.fireEditingCanceled();
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            Object val = value;
            if (value instanceof UserFileIndexEntry) {
                UserFileIndexEntry entry = (UserFileIndexEntry) value;
                val = entry.getName();
                // The entry is kept for the rename in fireEditingStopped and for the dot check in
                // the border painter.
                this.entry = entry;
            }
            Component c = super.getTableCellEditorComponent(table, val, isSelected, row, column);
            c.setFont(fileTable.getFont());
            c.setBackground(UIManager.getColor("List.selectionBackground"));
            c.setForeground(UIManager.getColor("List.selectionForeground"));
            ((JTextField)c).setCaretColor(UIManager.getColor("List.selectionForeground"));

            c.getHeight();
            ((JTextField)c).setBorder(new EmptyBorder(0,50,0,0) {
                @Override
                public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                    getFileIcon(".fuz").paintIcon(c, g, x + 30, y + 2);
                    boolean hasDocument = false;
                    // Matching is by UserFilesUID, ignoring case. Any open online document with
                    // that UID marks the row as open.
                    for (Object doc: DocumentManager.getInstance().getDocuments()) {
                        if (entry != null
                            && doc instanceof ManagedOnlineDoc
                            && entry.getUserFilesUID().equalsIgnoreCase(((ManagedOnlineDoc) doc).UserFilesUID)
                            ) {
                            hasDocument = true;
                        }
                    }
                    // The dot is always white here, because the editor uses the selection
                    // background.
                    if (hasDocument) AbstractFileDialog.paintSelectionDot(true, height, g);
                    super.paintBorder(c, g, x, y, width, height);
                }
            });
            return c;
        }
    }

    private static void paintSelectionDot(boolean selected, int height, Graphics g) {
        // selection indicator
        ((Graphics2D) g).setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        if (selected) {
            g.setColor(Color.white);
        } else {
            g.setColor(UIManager.getColor("List.selectionBackground"));
        }
        int padding = 4;
        // With padding 4 the dot is an 8-pixel circle centred vertically. At height 20 it spans y
        // 6 to 14, x 10 to 18.
        g.fillOval(10, height / 2 - padding, 2 * padding, 2 * padding);
    }

    //******************************************************************************
    // RowSelectionModel
    class RowSelectionModel extends DefaultListSelectionModel {
        FileTableModel model;

        RowSelectionModel(FileTableModel model) {
            this.model = model;
        }

        public void selectIndices(int[] indices) {
            // When not interactive, selection requests are ignored.
            if (!interactive) return;
            if (indices != null && indices.length > 0)
                for (int i = 0; i < indices.length; i++) this.addSelectionInterval(indices[i], indices[i]);
        }

        boolean isRowSelectable(int row) {
            UserFileIndexEntry entry = (UserFileIndexEntry) model.getValueAt(row, 0);
            // A null row counts as not selectable.
            return entry != null && AbstractFileDialog.this.isSelectable(entry);
        }

        @Override
        public void setSelectionInterval(int index0, int index1) {
            // When not interactive, any attempt to select clears the selection instead.
            if (!interactive) { clearSelection(); return; };
            super.setSelectionInterval(index0, index1);
        }
    }

    //******************************************************************************
    // FileTable

    class FileTable extends JTable {
        public void selectRow(int row) {
            FileTable.this.getSelectionModel().setSelectionInterval(row, row);
        }
        public void deselectRow(int row) {
            FileTable.this.getSelectionModel().removeSelectionInterval(row, row);
        }
        public void scrollToRow(int index) {
            Rectangle rect = getCellRect(index, 0, false);
            if (rect != null) {
                this.scrollRectToVisible(rect);
            }
        }
        public int getRowAt(Point p) {
            return this.rowAtPoint(p);
        }
        @Override
        public boolean isCellEditable(int row, int column) {
            // When not interactive, no cell can be edited.
            if (!interactive) return false;
            return super.isCellEditable(row, column);
        }
    }

    //******************************************************************************
    // FileName Renderer

    /**
     * Renders a file entry's name and icon
     */
    protected class FileNameRenderer extends DefaultTableCellRenderer {
        /**
         * One renderer instance paints every cell. These fields carry the current cell's state
         * from getTableCellRendererComponent to paintComponent.
         */
        boolean selected = false, hasDocument = false;

        public FileNameRenderer(Font font) {
            setFont(font);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // hasFocus is forced to false, so no focus border is drawn around the cell.
            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            UserFileIndexEntry entry = (UserFileIndexEntry) value;
            if (entry == null) return this;

            selected = isSelected;
            hasDocument = false;
            for (Object doc: DocumentManager.getInstance().getDocuments()) {
                if (doc instanceof ManagedOnlineDoc
                        && entry.getUserFilesUID().equalsIgnoreCase(((ManagedOnlineDoc) doc).UserFilesUID)
                        ) {
                    hasDocument = true;
                }
            }

            setText(entry.getDisplayName());
            setIcon(getFileIcon(entry.getExtension()));

            Icon icon = getIcon();
            this.setEnabled(AbstractFileDialog.this.isSelectable(entry));
            Insets insets = getInsets();
            insets.left = 30;
            setIconTextGap(10);
            setBorder(new EmptyBorder(0,30,0,20));
            // Using the same icon for the disabled state keeps unselectable rows from showing a
            // greyed-out icon.
            if (icon != null && !isEnabled()) setDisabledIcon(icon);

            return this;
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // The dot is painted after the cell content so it stays on top. It is white on
            // selected rows and selection-coloured otherwise.
            if (hasDocument) AbstractFileDialog.paintSelectionDot(selected, getHeight(), g);
        }
    }

    //******************************************************************************
    // Date Renderer

    /**
     * Renders the modification time of the row's file entry
     */
    protected class DateRenderer extends DefaultTableCellRenderer {

        public DateRenderer(Font font) {
            setFont(font);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            if (isSelected) {
                // An alpha of 180 out of 255 gives about 70% opacity text.
                this.setForeground(new Color(255, 255, 255, 180));
            } else {
                this.setForeground(new Color(0, 0, 0, 180));
            }
            // The entry always comes from column 0, whichever column is being rendered.
            UserFileIndexEntry entry = (UserFileIndexEntry) fileTable.getValueAt(row,0);
            this.setEnabled(AbstractFileDialog.this.isSelectable(entry));
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
            Date t = new Date();
            PrettyTime p = new PrettyTime(t);
            Date d = new Date(entry.getModifiedTime());
            // A modification time of zero or below shows as blank.
            if (entry.getModifiedTime() > 0) {
                // milliseconds in a day
                if (d.getTime() + 86400000 > t.getTime()) {
                    setText(p.format(d));
                } else {
                    setText(df.format(d));
                }
            } else {
                setText("");
            }
            return this;
        }
    }
}
