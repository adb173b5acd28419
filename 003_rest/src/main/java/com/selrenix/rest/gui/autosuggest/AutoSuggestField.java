/*
 * Lets the user type into a text field and shows matching suggestions in a borderless,
 * non-focusable popup table beneath it. Caret and document events call updateIfChanged. When the
 * text differs from the text of the last search, it runs SearchTask on the calling thread.
 * SearchTask asks the AutoSuggestListener for matches, refreshes the one-column table model that
 * reads the shared results list, then sizes, places and shows or hides the popup. Up and Down move
 * the highlighted row, as does hovering, and Enter or a click passes the highlighted entry to the
 * listener's select and clears the field. setListener must be called before the user types
 * MIN_CHARS characters, since searching and selecting both call the listener.
 */
package com.selrenix.rest.gui.autosuggest;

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

public class AutoSuggestField extends JPanel {

	/**
	 * Shortest text that starts a search; with fewer characters, such as a single letter,
	 * SearchTask only hides the popup.
	 */
	public final static int MIN_CHARS = 2;

	public JTextField               textField;
	/**
	 * Current suggestions; SearchTask replaces it with the list from suggest, and the table model
	 * and the Enter, click and key handlers all index into it, so table rows and list positions
	 * match.
	 */
	public List                     results = new ArrayList();
	public JDialog                  popup   = new JDialog();
	public JTable                   table   = new JTable(new ResultTableModel());

	private AutoSuggestListener     listener;
	private SearchTask              updater  = new SearchTask();
	/**
	 * While true, text and caret changes start no search; setText sets it around its own change.
	 */
	public boolean                  suppressUpdate = false;
	/**
	 * Text of the most recent search, compared in updateIfChanged so that a caret move leaving the
	 * text unchanged does not search again.
	 */
	private String                  lastText = "";
	
	public AutoSuggestField(int len) {
		textField = new JTextField(len);
		
		buildLayout();
		attachListeners();
	}
	
	private void buildLayout() {
		setOpaque(false);
		setFocusable(false);
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		add(textField);
		
		popup.setLayout(new BorderLayout(0, 0));
		popup.add(new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		popup.setModal(false);
		popup.setUndecorated(true);
		// A popup that cannot take window focus leaves keystrokes with the text field, so the
		// field's key listener drives the table.
		popup.setFocusableWindowState(false);
		popup.setAlwaysOnTop(true);
		popup.setFocusable(false);
		
		popup.getRootPane().putClientProperty("Window.alpha", new Float(0.9f));
		
		table.setFocusable(false);
		table.setTableHeader(null);
		table.setShowGrid(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setBackground(new Color(240, 240,  240));
		table.setIntercellSpacing(new Dimension(0, 0));
		table.setRowHeight(20);
		
		table.setDefaultRenderer(Object.class, new ResultCellRenderer());
	}

	private void attachListeners() {
		
		textField.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				updateIfChanged();
			}
		});
		
		textField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				updateIfChanged();
			}
			public void removeUpdate(DocumentEvent e) {
				updateIfChanged();
			}
			public void changedUpdate(DocumentEvent e) {
				updateIfChanged();
			}
		});
		
		textField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Only a permanent focus loss hides the popup; a temporary one keeps it.
				if (!e.isTemporary())
					popup.setVisible(false);
			}
			public void focusGained(FocusEvent e) {
			}
		});

		textField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				int row = table.getSelectedRow();
				// Enter does nothing unless a row is highlighted.
				if (row < 0 || row >= results.size())
					return;
				listener.select(results.get(row));
				// Clearing the text fires a document event whose search sees an empty field and
				// hides the popup.
				textField.setText("");
				popup.setVisible(false);
			}
		});

		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
  			listener.select(results.get(table.getSelectedRow()));
  			textField.setText("");
  			popup.setVisible(false);
			}
		});
		
		// Highlighting the row under the pointer makes a later click select the row the user
		// points at.
		table.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				if (row >= 0 && row < results.size())
					table.setRowSelectionInterval(row, row);
			}
		});
		
		textField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// getSelectedRow is -1 when nothing is highlighted, so Down moves to row 0 and Up
				// clamps to row 0; with 5 results, Down on row 4 stays at 4.
				int newrow = table.getSelectedRow();
				if (e.getKeyCode() == KeyEvent.VK_DOWN) { newrow++; e.consume(); }
				if (e.getKeyCode() == KeyEvent.VK_UP)   { newrow--; e.consume(); }
				if (newrow >= results.size()) 
					newrow = results.size() - 1;
				if (newrow < 0)
					newrow = 0;
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) { 
					popup.setVisible(false); textField.setText(""); e.consume();
				}
				// With no results newrow is clamped to 0 although no row exists, so the size check
				// skips the selection call.
				if (newrow >= 0 && results.size() > 0)
				  table.setRowSelectionInterval(newrow, newrow);
			}
		});
	}
	
	private void updateIfChanged() {
		if (!suppressUpdate) {
			if (!textField.getText().equals(lastText)) {
				// the search may move the selection, so restore it afterwards
				int selStart = textField.getSelectionStart();
				int selEnde  = textField.getSelectionEnd();
				updater.run();
				textField.setSelectionStart(selStart);
				textField.setSelectionEnd(selEnde);
			}
		}
	}

	public void setListener(AutoSuggestListener listener) {
		this.listener = listener;
	}
	
	public String getText() {
		return textField.getText();
	}
	
	public void setText(String text) {
		try {
			// The finally block resets the flag even if setText throws; lastText is not updated,
			// so the next caret or edit event whose text differs from lastText runs a search.
			suppressUpdate = true;
			textField.setText(text);
		} finally {
			suppressUpdate = false;
		}		
	}
	
	/**
	 * Reads the outer results list live, so a new list appears once fireTableDataChanged is
	 * called; a null list counts as zero rows.
	 */
	protected class ResultTableModel extends DefaultTableModel {
		public int getColumnCount() {
			return 1;
		}
		public int getRowCount() {
			if (AutoSuggestField.this.results != null)
				return AutoSuggestField.this.results.size();
			return 0;
		}
		public Object getValueAt(int row, int col) {
			return AutoSuggestField.this.results.get(row);
		}
	}

	protected class ResultCellRenderer extends DefaultTableCellRenderer {
		
		JLabel label = new JLabel();
		
		public ResultCellRenderer() {
			label.setBorder(null);
			label.setIcon(null);
			label.setFont(label.getFont().deriveFont(12f));
			label.setForeground(Color.black);
		}
		
		/**
		 * Takes the component the default renderer returns and sets white text on selected rows
		 * and black text on the others.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      label.setBorder(null);
			label.setIcon(null);
			label.setFont(label.getFont().deriveFont(12f));
      if (table.isRowSelected(row))
        label.setForeground(Color.white);
      else
      	label.setForeground(Color.black);

      return label;
		}
	}
	
	class SearchTask implements Runnable {
		public void run() {
			results.clear();
			if (textField.getText().length() >= MIN_CHARS) {
				results = listener.suggest(textField.getText());
				((DefaultTableModel)table.getModel()).fireTableDataChanged();
				// Popup height is rows times 20 pixels, capped at the screen height minus 200; for
				// example, 40 results need 800 pixels, which on a 768-pixel screen become 568.
				int maxHeight = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 200;
				int neededHeight = results.size() * table.getRowHeight();
				table.setPreferredScrollableViewportSize(new Dimension(400, neededHeight > maxHeight ? maxHeight : neededHeight));
				table.invalidate();
				popup.validate();
				popup.pack();
				// place the popup below the text field, right edges aligned
				Point l = textField.getLocationOnScreen();
				l.y += textField.getHeight();
				// Shifting left by the width difference aligns the right edges: a popup 250 pixels
				// wider than the field starts 250 pixels left of it.
				l.x -= popup.getWidth() - textField.getWidth();
				popup.setLocation(l);
				// An empty result list hides the popup instead of showing an empty table.
				popup.setVisible(results.size() > 0);
			} else {
				popup.setVisible(false);
			}
			textField.requestFocus();
			lastText = textField.getText();
		}
	}
	
}
