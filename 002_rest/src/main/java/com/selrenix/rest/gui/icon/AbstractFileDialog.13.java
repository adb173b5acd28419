package com.selrenix.rest.gui.icon;

import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.UserFiles.UserDirectoryFile;
import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.UserFiles.UserLinkedFile;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.text.Texts;
import com.selrenix.rest.gui.ManagedWindow;
import com.selrenix.tools.collections.CArrayList;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public abstract class AbstractFileDialog
    extends JDialog
    implements DocChangeListener, ManagedWindow {
  JTable table;
  protected UserAdapter userAdapter;
  private UserDirectoryFile directoryFile = new UserDirectoryFile();

  /** Builds the context menu for a file entry shown in the table row {@code i}. */
  private JPopupMenu createPopupMenu(final UserFileIndexEntry entry, final int i) {
    final JPopupMenu menu = new JPopupMenu();
    // A null entry yields an empty menu.
    if (entry != null) {
      menu.add(new JMenuItem(new AbstractAction(Texts.translate("Oeffnen")) {
        public void actionPerformed(ActionEvent ev) {
          openFile(entry);
        }
      }));
      menu.add(new JPopupMenu.Separator());
      // Rename and online export appear only for links or entries canAccess accepts.
      if (entry.isLink() || canAccess(entry)) {
        menu.add(new JMenuItem(new AbstractAction(Texts.translate("Umbenennen")) {
          public void actionPerformed(ActionEvent ev) {
            // The popup is hidden before the cell editor opens, so it does not stay on top of it.
            menu.setVisible(false);
            // This edits the row index captured when the menu was built, so i must still point at
            // entry when the item is chosen.
            table.editCellAt(i, 0);
            table.getEditorComponent().requestFocus();
          }
        }));
      }
      if (entry.isLink() || canAccess(entry)) {
        menu.add(new JMenuItem(new AbstractAction(Texts.translate("OnlineExportUnter")+"...") {
          public void actionPerformed(ActionEvent ev) {
            exportOnline(entry);
          }
        }));
      }
      JMenuItem loeschen = new JMenuItem(new AbstractAction(Texts.translate("Loeschen")) {
        public void actionPerformed(ActionEvent ev) {
          deleteEntries(new CArrayList(entry), false);
        }
      });
      if (!entry.isLink())loeschen.setText(Texts.translate("VerknuepfungLoeschen"));
      menu.add(loeschen);
      if (getSession() != null && (getSession().canExport(entry))) {
        menu.add(new JPopupMenu.Separator());
        menu.add(new JMenuItem(new AbstractAction(getSession().getExportLabel()) {
          public void actionPerformed(ActionEvent ev) {
            getSession().startExport(entry.getUserId(), entry.OnlineProjektKey, entry.getFileId(),entry.expiredDate);
          }
        }));
      }
    }
    return menu;
  }

  UserDirectoryFile getDirectoryFile() {
    return directoryFile;
  }

  /**
   * Only a UserFileIndexEntry can pass. Null or any other object gives false. A link always
   * passes; otherwise the entry's userRights must grant the current user id.
   */
  public boolean canAccess(Object entry) {
    boolean canAccess = false;
    if (entry != null && (entry instanceof UserFileIndexEntry)) {
      UserFileIndexEntry idxEntry = (UserFileIndexEntry) entry;
      UserLinkedFile linkedFile = (UserLinkedFile) idxEntry.getLinkedFile();
      boolean userIdEqualRoot = false;
      // Without userRights, an entry that is not a link never passes.
      if (idxEntry.userRights != null) {
        userIdEqualRoot = idxEntry.userRights.hasRight(userAdapter.getUserId());
      }
      canAccess = ( (UserFileIndexEntry) entry).isLink() || userIdEqualRoot;
    }
    return canAccess;
  }

}
