/*
 * Pairs a text field with a borderless suggestion dialog that never takes focus and holds a
 * one-column table. Each caret move or document change in the field runs PopupUpdater, which asks
 * the ListProvider for matches once the text is long enough, refreshes the table and places the
 * dialog under the field. The shared suggestions list backs the table model and is read by the
 * key, mouse and action handlers. Picking a row by Enter or click passes it to the ListProvider
 * and clears the field, so setListProvider must be called before the user types.
 */
package com.selrenix.rest.gui.autocomplete;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * A text field that shows a popup with suggestions while typing.
 */
public class AutoCompleteField extends JPanel {
    /**
     * Shorter text hides the popup without querying the provider; for example "a" hides it and
     * "ab" queries.
     */
    public static final int MIN_QUERY_LENGTH = 2;

    public JTextField textField;
    public JDialog popup;
    public JTable table;

    /**
     * Backs the table model and is replaced by each provider result, so table row indices index
     * straight into it; the handlers check rows against its size before using them.
     */
    public List<String> suggestions = new ArrayList<String>();

    private ListProvider listProvider;
    private PopupUpdater popupUpdater = new PopupUpdater();
    /**
     * True while setText writes into the field, so the listener calls caused by that write skip
     * the refresh.
     */
    public boolean settingText = false;
    /**
     * Text at the last refresh; updateSuggestions compares against it, so a caret move with no
     * text change, or the second event from the same edit, does not query again.
     */
    private String lastText = "";

    public AutoCompleteField(int columns) {
        popup = new JDialog();
        table = new JTable(new SuggestionTableModel());
        textField = new JTextField(columns);

        buildLayout();
        addListeners();
    }

    private void buildLayout() {
        setOpaque(false);
        // The panel itself takes no focus, so focus goes to the text field inside it.
        setFocusable(false);
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        add(textField);

        popup.setLayout(new BorderLayout(0, 0));
        popup.add(
                new JScrollPane(
                    table,
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
                BorderLayout.CENTER);

        popup.setModal(false);
        popup.setUndecorated(true);
        // Keeping the dialog out of window focus lets keystrokes keep going to the field while
        // suggestions are shown.
        popup.setFocusableWindowState(false);
        popup.setAlwaysOnTop(true);
        popup.setFocusable(false);

        popup.getRootPane().putClientProperty("Window.alpha", new Float(0.9f));

        // The table never gets focus; its selection is moved only by the field's arrow-key handler
        // and by mouse motion.
        table.setFocusable(false);
        table.setTableHeader(null);
        table.setShowGrid(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setBackground(new Color(240, 240, 240));
        table.setIntercellSpacing(new Dimension(0, 0));
        table.setRowHeight(20);
        table.setDefaultRenderer(Object.class, new SuggestionCellRenderer());
    }

    private void addListeners() {
        // One edit can fire both this caret listener and the document listener; the lastText check
        // means only the first of them refreshes.
        textField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent event) {
                updateSuggestions();
            }
        });

        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent event) {
                updateSuggestions();
            }

            public void removeUpdate(DocumentEvent event) {
                updateSuggestions();
            }

            public void changedUpdate(DocumentEvent event) {
                updateSuggestions();
            }
        });

        textField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                // Temporary losses leave the popup up; only a permanent focus loss hides it.
                if (!event.isTemporary()) {
                    popup.setVisible(false);
                }
            }
        });

        textField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                int row = table.getSelectedRow();
                // nothing to pick when no suggestion row is selected
                if (row < 0 || row >= suggestions.size())
                    return;
                // Clearing the field afterwards fires the document listener, whose refresh then
                // finds text below the minimum length and hides the popup.
                listProvider.setSelected(
                        suggestions.get(row));
                textField.setText("");
                popup.setVisible(false);
            }
        });

        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // The click acts on the current selection, which the mouse-motion handler has
                // already moved to the row under the pointer.
                int row = table.getSelectedRow();
                if (row < 0 || row >= suggestions.size())
                    return;
                listProvider.setSelected(
                                    suggestions.get(row));
                textField.setText("");
                popup.setVisible(false);
            }
        });

        table.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent event) {
                int row = table.rowAtPoint(event.getPoint());
                if (row >= 0 && row < suggestions.size())
                    table.setRowSelectionInterval(row, row);
            }
        });

        textField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                // Starts at -1 when nothing is selected, so Down gives row 0; Up on row 0 gives
                // -1, clamped back to 0; with 3 suggestions, Down on row 2 gives 3, clamped to 2.
                int i = table.getSelectedRow();
                if (event.getKeyCode() == KeyEvent.VK_DOWN) {
                    i += 1;
                    event.consume();
                }
                if (event.getKeyCode() == KeyEvent.VK_UP) {
                    i -= 1;
                    event.consume();
                }
                if (i >= suggestions.size())
                    i = suggestions.size() - 1;
                if (i < 0)
                    i = 0;

                if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    popup.setVisible(false);
                    textField.setText("");
                    event.consume();
                }

                // Other keys also reapply the clamped row, so the first key press while nothing is
                // selected selects row 0; an empty list skips this.
                if (i >= 0 && suggestions.size() > 0)
                    table.setRowSelectionInterval(i, i);
            }
        });
    }

    private void updateSuggestions() {
        if (!settingText && !textField.getText().equals(lastText)) {
            // The selection range is saved and put back around the refresh, which ends by calling
            // requestFocus on the field.
            int selstart = textField.getSelectionStart();
            int selend = textField.getSelectionEnd();
            popupUpdater.run();

            textField.setSelectionStart(selstart);
            textField.setSelectionEnd(selend);
        }
    }

    public void setListProvider(ListProvider listProvider) {
        this.listProvider = listProvider;
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        try {
            // The flag is cleared in finally, so an exception from setText does not leave
            // refreshes switched off.
            settingText = true;
            textField.setText(text);
        } finally {
            settingText = false;
        }
    }

    /**
     * Runs synchronously on the thread that called updateSuggestions.
     */
    class PopupUpdater implements Runnable {
        public void run() {
            // Clearing first leaves the list empty when the text is too short, so handlers find no
            // rows to pick.
            suggestions.clear();
            if (textField.getText().length() >= MIN_QUERY_LENGTH) {
                suggestions = listProvider.getList(textField.getText());
                ((DefaultTableModel) table.getModel()).fireTableDataChanged();

                // Caps the list height at the screen height minus 200 pixels; on a 1080-pixel
                // screen the cap is 880, so 10 rows take 200 pixels and 50 rows (1000 pixels) are
                // cut to 880 with a scroll bar.
                int maxheight = (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 200);
                int contentheight = suggestions.size() * table.getRowHeight();
                table.setPreferredScrollableViewportSize(new Dimension(400, contentheight > maxheight ? maxheight : contentheight));
                table.invalidate();
                popup.validate();
                // Packing sets the dialog's width before it is used for placement below.
                popup.pack();

                // reposition the popup
                Point p = textField.getLocationOnScreen();
                p.y += textField.getHeight();
                // Moves left by the width difference so the right edges line up; a 400-pixel popup
                // under a 150-pixel field starts 250 pixels to its left.
                p.x -= popup.getWidth() - textField.getWidth();
                popup.setLocation(p);
                // An empty result keeps the popup hidden even after sizing.
                popup.setVisible(suggestions.size() > 0);
            } else {
                popup.setVisible(false);
            }

            // Focus is pulled back to the field so typing goes on there after the popup is shown.
            textField.requestFocus();
            lastText = textField.getText();
        }
    }

    protected class SuggestionCellRenderer extends DefaultTableCellRenderer {
        JLabel label;
        public SuggestionCellRenderer() {
            label = new JLabel();
            label.setBorder(null);
            label.setIcon(null);
            label.setFont(label.getFont().deriveFont(12.0f));
            label.setForeground(Color.black);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The superclass applies the selection colours for the cell; white text is then set on
            // the selected row and black on the others.
            JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            c.setBorder(null);
            c.setIcon(null);
            c.setFont(c.getFont().deriveFont(12.0f));
            if (table.isRowSelected(row)) {
                c.setForeground(Color.white);
            }
            else {
                c.setForeground(Color.black);
            }
            return c;
        }
    }

    /**
     * Rows come from the outer suggestions list, not from DefaultTableModel's own storage, so the
     * fireTableDataChanged call after the list is replaced is what makes the table show the new
     * rows.
     */
    protected class SuggestionTableModel extends DefaultTableModel {
        public SuggestionTableModel() {
            super();
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public int getRowCount() {
            // A null list shows as an empty table.
            if (suggestions != null)
                return suggestions.size();
            else
                return 0;
        }

        @Override
        public Object getValueAt(int row, int column) {
            return suggestions.get(row);
        }
    }
}
