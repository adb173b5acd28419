package com.selrenix.rest.gui.icon;

import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.UserFiles.UserFilesCollection;
import com.selrenix.rest.UserFiles.UserLinkedFile;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.doccontroller.DocController2;
import com.selrenix.rest.gui.ManagedWindow;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractFileDialog extends JDialog implements DocChangeListener, ManagedWindow {
    public UserFilesCollection userFiles;
    protected UserAdapter userAdapter;
    JTable table;
  
    private FileTableModel model;

    // New name plus entry title of the last requested update, so repeated requests are skipped
    private String currentPath = null;

    @Override
    public void docChanged(DocController2 controller) {
        // The refresh runs on the Swing event thread, whichever thread reports the change.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                refresh(true);
            }
        });
    }

    private void updateProjectName(final UserFileIndexEntry e, final String n) {
        if (e == null) return;
        if (!isValidEntry(e)) return;
        if (n == null) return;
        // Recorded before the request is sent, so a repeat with the same name and title is skipped
        // while it is pending, and also after it fails.
        if (currentPath != null && currentPath.equalsIgnoreCase(n + e.getTitle())) return;
        String parentPath = null;
        // A folder uses its title as parent path; a linked file uses linkParent + "/" + linkSuid,
        // so "a" and "b" give "a/b". Any other entry is ignored.
        if (e.isFolder()) {
            parentPath = e.getTitle();
        }
        else if (e.getLinkedFile() != null && e.getLinkedFile() instanceof UserLinkedFile) {
            UserLinkedFile l = (UserLinkedFile) e.getLinkedFile();
            parentPath = l.linkParent + "/" + l.linkSuid;
        }
        if (parentPath == null) return;
        final String projectParentPath = parentPath;

        // The cast holds because a non-folder only gets this far with a UserLinkedFile.
        final String refKey = e.isFolder()
                ? e.getPath()
                : ((UserLinkedFile) e.getLinkedFile()).keyName;
        currentPath = n + e.getTitle();
        // Load the current project, then write it back with the Base64-encoded new name
        SCollection.getProject(new ResultCallback<JSONObject, Exception>() {
            @Override
            public void onResult(JSONObject project, Exception err) {
                if (project != null) {
                    try {
                        // The stored name is Base64 of the UTF-8 bytes, so "Ab" becomes "QWI=".
                        final String encodedName = Base64.getEncoder().encodeToString(n.getBytes("UTF-8"));
                        if (project.has("value")) {
                            JSONObject value = project.getJSONObject("value");
                            // The project is written back only if it already has a name field.
                            if (value.has("name")) {
                                value.put("name", encodedName);
                                // The update carries the version after the fetched one.
                                int version = project.getInt("version");
                                SCollection.updateProject(new ResultCallback2() {
                                    public void onBooleanResult(Boolean result, Exception error) {
                                        if (result) {
                                            e.name = encodedName;
                                            // Reload only when the table holds no rows; otherwise
                                            // a repaint shows the new entry name.
                                            if (model.rowCount == 0) {
                                                model.load();
                                            }
                                            table.repaint();
                                        }
                                    }

                                    @Override
                                    public void onResult(Object result, Exception error) {
                                        onBooleanResult((Boolean) result, error);
                                    }
                                }, userFiles.getFolderId(), projectParentPath, version + 1, value,
                                        new ActionDescr("_UpdateProjectName", n),
                                        userAdapter.getProjectParams().get(refKey));
                            }
                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (UnsupportedEncodingException ex) {
                        // UTF-8 is always supported, but getBytes(String) declares this checked
                        // exception.
                        Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, err);
                }
            }
        }, userFiles.getFolderId(), projectParentPath);
    }

    /**
     * Single selection unless overridden.
     */
    boolean isMultiSelect() {
        return false;
    }

    /**
     * Every entry is accepted.
     */
    private boolean accepts(UserFileIndexEntry entry) {
        return true;
    }

}
