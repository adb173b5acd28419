package com.selrenix.rest.gui.icon;

import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SCollectionUserRights;
import com.selrenix.rest.SClient.User.UserSpecs;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.UserFiles.UserFilesCollection;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.ManagedWindow;
import com.selrenix.rest.manager.SessionManager;
import com.selrenix.rest.text.Translations;
import com.selrenix.serialization.data.Data;
import com.selrenix.tools.ColorUtils;
import com.selrenix.tools.ui.color.ColorPalette;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;

public abstract class AbstractFileDialog extends JDialog implements DocChangeListener, ManagedWindow {

	public UserFilesCollection userFiles;
	JTable table;

	// Renders the owner of a file and the users it is shared with.
	protected class RightsCellRenderer extends DefaultTableCellRenderer {
		
		public RightsCellRenderer(Font font) {
			setFont(font);
		}
		@Override
		public Component getTableCellRendererComponent(JTable table, Object val, boolean isSelected, boolean isFocused, int row, int col) {
			// Passes false for focus so the renderer never draws the focused-cell border.
			super.getTableCellRendererComponent(table, val, isSelected, false, row, col);

			// Always reads the entry from column 0 of the row, whatever column is being rendered,
			// so column 0 must hold a UserFileIndexEntry.
			UserFileIndexEntry file = (UserFileIndexEntry) AbstractFileDialog.this.table.getValueAt(row,0);
			
			DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
			String text;
			String end = "";
			SCollectionUserRights rights = file.userRights;
			if(rights != null) {
				text = "";
				if(rights.getOwnerName() == null) {
					text += " ...";
				} else if(rights.getOwnerName().equalsIgnoreCase(SessionManager.getCurrentUser().getName())) {
					text += Translations.getText("ich");
					if(rights.getSharedWith() != null) {
						if(isSelected) {
							// Selected rows use white, not the palette colour.
							text = "<html>" + text + "<font color='white'>";
						} else {
							text = "<html>" + text + "<font color='"+ColorUtils.toHex(ColorPalette.getColor(500).getHex())+"'>";
						}
						end = "</html>";
						// The owner is counted in the shared-with map, so it is left out of the
						// count: four entries show as shared with three users.
						if(rights.getSharedWith().size() > 2) {
							text += " - " + Translations.getText("_GeteiltmitXBenutzern", rights.getSharedWith().size() - 1);
						} else if(rights.getSharedWith().size() > 1) {
							// With exactly two entries, removing the owner leaves a single other
							// user to name.
							String u = rights.getSharedWith().keySet().stream()
									.filter((u2)->!u2.equals(rights.getOwnerName()))
									.map((u2)->resolveUserName(u2))
									.collect(Collectors.joining(" " + Translations.getText("Und") + " "));
							text += " - " + Translations.getText("_GeteiltMitX", u);
						}
						text += "</font>";
					}
				} else {
					String sharedBy = resolveUserName(rights.getOwnerName());
					if(sharedBy != null) {
						if(isSelected) {
							text += sharedBy;
						} else {
							text = "<html>" + text + "<font color='"+ColorUtils.toHex(ColorPalette.getColor(500).getForeground())+"'>";
							text += sharedBy;
							text += "</font>";
							end = "</html>";
						}
					} else {
						text += " ...";
					}
				}
			} else {
				// With no rights, a loaded file without a thumbnail requests one, and the table
				// repaints when the callback runs, even on error.
				if(file.isLoaded() && file.getThumbnail() == null) {
					userFiles.loadThumbnail(new SCollection.DataCallback() {
						@Override
						public void onData(Data data, Exception e) {
							AbstractFileDialog.this.table.repaint();
						}},file.getId());
				}
				text = "";
			}
			// The closing tag is added only when an opening html tag was written.
			setText(text + end);
			return this;
		}
	}

	// Returns the display name of a user, or null while it is still being requested.
	private String resolveUserName(String user) {
		try {
			UserSpecs specs = userFiles.getClient().getUserDirectory().getUserSpecs(user);
			if(specs != null) {
				return specs.getUserName();
			} else {
				// Unknown user: request the specs and repaint once they arrive, so the renderer
				// looks the name up again.
				userFiles.getClient().getUserDirectory().requestUserSpecs(new ResultCallback<UserSpecs, DataException>() {
					@Override
					public void onResult(UserSpecs result, DataException e) {
						if(result != null) {
							table.repaint();
						}
					}
				}, user);
			}
		} catch(com.selrenix.rest.SClient.connection.DataException e) {
			Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, e);
		}
		return null;
	}

	protected class EmptyFocusListener implements FocusListener {

		@Override
		public void focusGained(FocusEvent arg0) {
		}
		@Override
		public void focusLost(FocusEvent arg0) {
		}
	}
	
	protected class DocumentChangeListener implements DocumentListener {
		@Override
		public void insertUpdate(DocumentEvent e) {
			onDocumentChanged();
		}
		@Override
		public void removeUpdate(DocumentEvent e) {
			onDocumentChanged();
		}
		@Override
		public void changedUpdate(DocumentEvent e) {
		}
		
		/**
		 * Hook for subclasses, run on text inserts and removals; attribute-only changes are
		 * ignored.
		 */
		void onDocumentChanged() {}
	}
	
	protected class HeaderCornerPanel extends JPanel {
		final Border border = UIManager.getBorder("TableHeader.cellBorder");
		
		@Override
		protected void paintComponent(Graphics g) {
			// One pixel wider than the panel, so the border's right edge is clipped.
			border.paintBorder(this, g, 0, 0, getWidth() + 1, getHeight());
		}
	}

}
