package com.selrenix.rest.gui.icon;

import com.selrenix.GUITools.UIs.Aqua.AquaButtonStyler;
import com.selrenix.rest.address.ShortcutAction;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.ManagedWindow;
import com.selrenix.rest.manager.SessionManager;
import com.selrenix.rest.text.Messages;
import com.selrenix.tools.GridBagHelper;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.event.DocumentChangeListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;

@SuppressWarnings("serial")
public abstract class AbstractFileDialog extends JDialog implements DocChangeListener, ManagedWindow {

	JButton actionButton;
	JScrollPane scrollPane;
	JButton openButton, newFileButton, deleteButton, extraButton;
	private JButton logoutButton = new JButton("Logout");
	JTable table;
	private FileTableModel fileModel;
	private JButton renameButton;
	private ShortcutAction shortcut;
	protected JPanel panel = new JPanel(new GridBagLayout());
	JTextField searchField;
	JTextField nameField = new JTextField();
	JButton confirmButton = new JButton();
	private void initComponents() {
		GridBagLayout gb = new GridBagLayout();
		this.setLayout(gb);
		
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		
		GridBagLayout toolbarLayout = new GridBagLayout();
		toolbar.setLayout(toolbarLayout);
		
		AquaButtonStyler.apply(confirmButton);
		// a name needs at least three characters before it can be confirmed
		nameField.getDocument().addDocumentListener(new DocumentChangeListener() {

			@Override
			public void documentChanged(DocumentEvent arg0) {
				confirmButton.setEnabled(nameField.getDocument().getLength() >= 3);
			}
		});
		
		// The toolbar spans the top row, the table fills row 1, and row 2 holds panel, extraButton
		// and openButton.
		GridBagHelper2.add(this, gb, toolbar, 0, 0, 10, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(0,0,0,0), GridBagConstraints.NORTH);
		
		Insets margin = new Insets(0,0,0,0);
		// A subclass may set actionButton before this runs. Then it is shown alone as an "only"
		// segment; otherwise an account-name button plus logout are built as a first/last pair.
		if(actionButton == null){
			actionButton = new JButton();
			actionButton.setFocusable(false);
			actionButton.setAction(new AbstractAction(SessionManager.getInstance().getAccount().getDisplayName()) {

				@Override
				public void actionPerformed(ActionEvent e) {
					SessionManager.getInstance().openFile(AbstractFileDialog.this);
				}
			});
			actionButton.putClientProperty("JButton.buttonType", "segmentedTextured");
	        actionButton.putClientProperty("JButton.segmentPosition", "first");
	        
			GridBagHelper2.add(toolbar, toolbarLayout, actionButton, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, margin , GridBagConstraints.BASELINE);

	        logoutButton.putClientProperty("JButton.buttonType", "segmentedTextured");
	        logoutButton.putClientProperty("JButton.segmentPosition", "last");
	        logoutButton.setFocusable(false);
			GridBagHelper2.add(toolbar, toolbarLayout, logoutButton, 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, margin , GridBagConstraints.BASELINE);
		}
		else{
			actionButton.putClientProperty("JButton.buttonType", "segmentedTextured");
	        actionButton.putClientProperty("JButton.segmentPosition", "only");
			GridBagHelper2.add(toolbar, toolbarLayout, actionButton, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, margin , GridBagConstraints.BASELINE);
		}
		
		
		scrollPane = createScrollPane();
		// The border fills its whole area light gray. The viewport is painted over the interior,
		// so only the 1-pixel top and bottom insets show, as thin separator lines.
		scrollPane.setBorder(new Border() {
			
			@Override
			public boolean isBorderOpaque() {
				return true;
			}
			
			@Override
			public Insets getBorderInsets(Component c) {
				return new Insets(1,0,1,0);
			}
			
			@Override
			public void paintBorder(Component arg0, Graphics gr, int x, int y, int w, int h) {
				gr.setColor(Color.lightGray);
				gr.fillRect(0, 0, w, h);
			}
		});
		
		GridBagHelper2.add(this, gb, scrollPane, 0, 1, 5, 1, 1.0, 1.0, GridBagConstraints.BOTH, new Insets(5,0,5,0), GridBagConstraints.NORTHWEST);
		openButton = new JButton("\u00d6ffnen");
		
		
		GridBagHelper2.add(this, gb, panel, 1, 2, 3, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), GridBagConstraints.SOUTHWEST);
		
		GridBagHelper2.add(this, gb, openButton, 4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL,  new Insets(5,5,5,5), GridBagConstraints.SOUTHEAST);
		
		newFileButton = new JButton(Messages.getText("NeueDatei"));
		newFileButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        newFileButton.putClientProperty("JButton.segmentPosition", "first");
        newFileButton.setFocusable(false);
        AquaButtonStyler.apply(newFileButton);
		GridBagHelper2.add(toolbar, toolbarLayout, newFileButton, 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, margin , GridBagConstraints.NORTHWEST);
		
		renameButton = new JButton(Messages.getText("Umbenennen"));
		renameButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        renameButton.putClientProperty("JButton.segmentPosition", "middle");
		GridBagHelper2.add(toolbar, toolbarLayout, renameButton, 4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, margin , GridBagConstraints.NORTHWEST);
		
		deleteButton = new JButton(Messages.getText("Loeschen"));
		deleteButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        deleteButton.putClientProperty("JButton.segmentPosition", "last");
		// extraButton exists only when there is a user; otherwise it stays null. It is added
		// hidden.
		if(getUser() != null){

			extraButton = new JButton(getUser().getLabel());
			GridBagHelper2.add(this, gb, extraButton, 3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,  new Insets(5,5,5,5), GridBagConstraints.SOUTHEAST);
			extraButton.setVisible(false);
		}
		GridBagHelper2.add(toolbar, toolbarLayout, deleteButton, 5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, margin , GridBagConstraints.NORTHWEST);
		
		searchField = new JTextField("", 10);
		searchField.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				clearSelection();
				String value = searchField.getText();
				if(value != null && !value.trim().isEmpty()){
					value = value.trim();
					if(fileModel.value != null && !fileModel.value.equalsIgnoreCase(value)){

						fileModel.value = value;
						fireSelectionChanged();
					}
				}
				else{
					value = null;
					if(fileModel.value != null){
						fileModel.value = value;
						fireSelectionChanged();
					}
				}

			}
		});
		searchField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Escape clears both the text and the filter.
				if(e.getKeyCode() == KeyEvent.VK_ESCAPE){
					searchField.setText("");
					if(fileModel.value != null){
						fileModel.value = null;
						fireSelectionChanged();
					}
				}
				else if(e.getKeyCode() == KeyEvent.VK_ENTER){
					// Enter runs the shortcut with a null event, and only while opening is
					// enabled.
					if(openButton.isEnabled()){
						shortcut.actionPerformed(null);
					}
				}
				else{
					// filter once the text is empty or has at least two characters
					int len = searchField.getText().trim().length();
					if(len == 0 || len >= 2){
						// Compared ignoring case, so typing "ab" then "AB" does not refire the
						// filter.
						if(fileModel.value == null || !fileModel.value.equalsIgnoreCase(searchField.getText().trim())){

							fileModel.value = searchField.getText().trim();
							fireSelectionChanged();
						}
					}
				}
			}
			@Override
			public void keyPressed(KeyEvent e) {
				// up and down move the table selection, wrapping around at both ends
				if(e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN){
					int idx = table.getSelectedRow();
					if(e.getKeyCode() == KeyEvent.VK_UP){
						// Wraps at both ends: with 5 rows, up from row 0 or from no selection (-1)
						// goes to row 4. Down from row 4 goes to 0, and down from -1 also gives 0.
						if(idx < 1){
							idx = table.getRowCount() -1;
						}
						else{			
							idx = idx -1;
						}
					}
					else{

						if(idx > table.getRowCount()-2){
							idx = 0;
						}
						else
							idx = idx + 1;
					}
					// With an empty table idx can be -1, so nothing is selected then.
					if(table.getRowCount() > 0){
						table.setRowSelectionInterval(idx, idx);
					}
				}
			}
		});
		GridBagHelper.add(searchField);
		// Toolbar columns: 0-1 account/logout, 3-5 new/rename/delete, 7 search. Only the search
		// field has horizontal weight, so it takes the leftover width.
		GridBagHelper2.add(toolbar, toolbarLayout, searchField, 7, 0, 1, 1, 1.0, 2.0, GridBagConstraints.BOTH, margin  , GridBagConstraints.NORTHWEST);
		getRootPane().setDefaultButton(openButton);
		AquaButtonStyler.apply(openButton);
		
		// State is updated before focus goes to the search field, so typing filters straight away.
		this.updateState();
		searchField.requestFocus();
		
	}
	
}
