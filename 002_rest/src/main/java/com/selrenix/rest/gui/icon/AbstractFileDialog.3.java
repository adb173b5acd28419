package com.selrenix.rest.gui.icon;

import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SCollectionUserRights;
import com.selrenix.rest.SClient.connection.BooleanCallback;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.UserFiles.UserFilesCollection;
import com.selrenix.rest.UserFiles.UserLinkedFile;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.ManagedWindow;
import com.selrenix.rest.manager.SessionManager;
import com.selrenix.rest.manager.TimeSettings;
import com.selrenix.serialization.JsonSerializer;
import com.selrenix.serialization.data.Data;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractFileDialog extends JDialog implements DocChangeListener, ManagedWindow {

    /**
     * Collection describing and holding binary files to this document instance
     */
    public UserFilesCollection userFilesCollection;

    ArrayList<UserFileIndexEntry> fileEntries;

    JTable fileTable;

    /**
     * Fetches the information of the file entries and refreshes the view.
     * Entries whose file object is missing are loaded first; once all of them
     * have arrived, the entries are fetched again.
     */
    private void loadFiles(List<UserFileIndexEntry> toBeSelected) {
        // Counts loadFile calls still outstanding. It is atomic because the callbacks may arrive
        // off the Swing thread.
        AtomicInteger pending = new AtomicInteger(0);
        // Iterates over a snapshot, so entries added to or removed from fileEntries while the loop
        // runs cause no ConcurrentModificationException.
        for (final UserFileIndexEntry e : new ArrayList<>(fileEntries)) {
            if (e.isLinkedFile()) {
                if (e.getFileObject() == null) {
                    pending.addAndGet(1);
                    userFilesCollection.loadFile(new SCollection.DataCallback() {
                        @Override
                        public void onResult(Data data, Exception exception) {
                            // When the last outstanding load answers, the whole pass runs again on
                            // the Swing thread. The rerun passes null, so only entries whose
                            // rights are still null get their info fetched.
                            if (pending.decrementAndGet() < 1) {
                                SwingUtilities.invokeLater(() -> AbstractFileDialog.this.loadFiles(null));
                            }
                        }
                    }, e.getFileId());
                    // An entry whose file object is still loading gets no info request on this
                    // pass. The rerun after loading picks it up.
                    continue;
                }
                // && binds tighter than ||, so an entry is skipped when its rights are already
                // known and it is not to be selected, or when its file object is not a
                // UserLinkedFile. Info is fetched only for entries without rights yet, or for
                // selected ones.
                if (e.userRights != null && (toBeSelected == null || !toBeSelected.contains(e)) || !(e.getFileObject() instanceof UserLinkedFile)) {
                    continue;
                }
                final UserLinkedFile linked = (UserLinkedFile) e.getFileObject();
                if (e.userRights == null) {
                    // Giving the entry rights before the request is sent makes later passes skip
                    // it unless it is to be selected. This keeps the entry from being queried
                    // again while its reply is pending.
                    e.userRights = new SCollectionUserRights();
                }
                SCollection.getInfo(new ResultCallback<JSONObject, Exception>() {
                    @Override
                    public void onResult(final JSONObject info, final Exception exception) {
                        // The reply is applied on the Swing thread because it writes entry fields
                        // and repaints the table.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (info != null) {
                                        try {
                                            // Each field is read in its own try. A missing key
                                            // keeps the previous value and does not stop the
                                            // remaining fields from being read.
                                            String name = info.getJSONObject("value").getString("name");
                                            e.name = name;
                                        } catch (JSONException ex) {
                                        }
                                        try {
                                            e.fileVersion = info.getJSONObject("value").getInt("fileVersion");
                                        } catch (JSONException ex) {
                                        }

                                        if (info.has("utime")) {
                                            e.lastModified = info.getLong("utime");
                                        }
                                        if (info.has("_USER_RIGHTS")) {
                                            e.userRights = (SCollectionUserRights) JsonSerializer.deserialize(info.get("_USER_RIGHTS"),
                                                    SCollectionUserRights.class.getName());
                                        }
                                        try {
                                            e.specialObject = (Long) JsonSerializer.convert(info.getJSONObject("value").get("demoCreationDate"));
                                            // Expired when creation time plus the TimeSettings
                                            // span lies before the session time. For example, 1000
                                            // + 500 - 1600 = -100, which is below zero, so
                                            // handleExpiredDemo runs.
                                            if (e.specialObject != null && (((Long) e.specialObject) + TimeSettings.getInstance().getTime() - SessionManager.getCurrent().getTime()) < 0) {
                                                AbstractFileDialog.this.handleExpiredDemo(e);
                                            }
                                        } catch (Throwable ex) {
                                        }
                                        try {
                                            // Seconds become milliseconds. Multiplying by a long
                                            // literal makes this long arithmetic, so 2,000,000,000
                                            // × 1000 does not overflow int.
                                            e.expiredDate = ((Integer) JsonSerializer.convert(info.getJSONObject("value").get("OnlineProjectExpired"))) * 1000l;
                                            if (e.expiredDate != null && (e.expiredDate - SessionManager.getCurrent().getTime()) < 0) {
                                            }
                                        } catch (Throwable ex) {
                                        }
                                        try {
                                            if (info.getJSONObject("value").has("OnlineProjektKey")) {
                                                e.OnlineProjektKey = (String) info.getJSONObject("value").get("OnlineProjektKey");
                                            }
                                        } catch (Throwable ex) {
                                        }
                                        AbstractFileDialog.this.updateView();
                                    } else if (exception != null) {
                                        // The linked target no longer exists on the server, so the
                                        // link is checked for online state before the delete is
                                        // considered.
                                        if (exception instanceof DataException && ((DataException) exception).code == DataException.NOT_FOUND) {
                                            AbstractFileDialog.this.userFilesCollection.getOnline(new BooleanCallback() {
                                                public void onOnlineState(Boolean on, Exception ex) {
                                                    if (on && SessionManager.getCurrent() != null && SessionManager.getCurrent().getUser() != null && SessionManager.getCurrent().getUser().getId() != null && linked.linkSuid != null) {
                                                        SessionManager.getCurrent();
                                                        // matches() treats linkSuid as a regular expression,
                                                        // not a plain string. The delete request is sent
                                                        // only when the owner is online and the current user
                                                        // id matches.
                                                        if (SessionManager.getCurrent().getUser().getId().matches(linked.linkSuid)) {
                                                            SessionManager.getCurrent().getSession().deleteFile(new BooleanCallback() {
                                                                public void onDeleted(Boolean result, Exception deleteException) {
                                                                    System.out.print("del");
                                                                }

                                                                // The generic callback forwards to the typed method,
                                                                // casting the result to Boolean.
                                                                @Override
                                                                public void onResult(Object result, Exception deleteException) {
                                                                    onDeleted((Boolean) result, deleteException);
                                                                }
                                                            });
                                                        }
                                                    }
                                                }

                                                // The generic callback forwards to the typed method,
                                                // casting the result to Boolean.
                                                @Override
                                                public void onResult(Object result, Exception ex) {
                                                    onOnlineState((Boolean) result, ex);
                                                }
                                            }, linked.getId());
                                        }
                                        int notFoundCode = DataException.NOT_FOUND;
                                        Exception ex = exception;
                                        // Logged for every failed lookup, including the NOT_FOUND
                                        // case handled just above.
                                        Logger.getLogger(AbstractFileDialog.class.getName()).log(
                                                Level.SEVERE, "kein onlinefile", ex);
                                    }
                                } catch (JSONException ex) {
                                    Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, ex);
                                    return;
                                } catch (DataException ex) {
                                    Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, ex);
                                    return;
                                } finally {
                                    // Runs after the early returns too, so every answered entry
                                    // ends with non-null rights and the table is repainted even
                                    // when parsing failed.
                                    if (e.userRights == null) {
                                        e.userRights = new SCollectionUserRights();
                                    }
                                    AbstractFileDialog.this.fileTable.repaint();
                                }
                            }
                        });
                    }
                }, userFilesCollection.getCollection(), linked.linkParent + "/" + linked.linkSuid);
            } else {
                // Entries that are not linked are queried only when they are both to be selected
                // and online files.
                if (e != null && toBeSelected != null && toBeSelected.contains(e) && e.isOnlineFile()) {
                    SCollection.getInfo(new ResultCallback<JSONObject, Exception>() {
                        @Override
                        public void onResult(final JSONObject info, final Exception exception) {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (info != null) {
                                            try {
                                                String name = info.getJSONObject("value").getString("name");
                                                e.name = name;
                                            } catch (JSONException ex) {
                                            }
                                            if (info.has("utime")) {
                                                e.lastModified = info.getLong("utime");
                                            }
                                            if (info.has("_USER_RIGHTS")) {
                                                e.userRights = (SCollectionUserRights) JsonSerializer.deserialize(info.get("_USER_RIGHTS"),
                                                        SCollectionUserRights.class.getName());
                                            }
                                            try {
                                                e.specialObject = (Long) JsonSerializer.convert(info.getJSONObject("value").get("demoCreationDate"));
                                                if (e.specialObject != null && (((Long) e.specialObject) + TimeSettings.getInstance().getTime() - SessionManager.getCurrent().getTime()) < 0) {
                                                    AbstractFileDialog.this.handleExpiredDemo(e);
                                                }
                                            } catch (Throwable ex) {
                                            }
                                            try {
                                                // Both Integer and Long are accepted. Any other type
                                                // leaves expiredDate unchanged.
                                                Object o = JsonSerializer.convert(info.getJSONObject("value").get("OnlineProjectExpired"));
                                                if (o instanceof Integer) {
                                                    e.expiredDate = ((Integer) o) * 1000l;
                                                } else if (o instanceof Long) {
                                                    e.expiredDate = ((Long) o) * 1000l;
                                                }
                                                if (e.expiredDate != null && (e.expiredDate - SessionManager.getCurrent().getTime()) < 0) {
                                                }
                                            } catch (Throwable ex) {
                                            }
                                            try {
                                                if (info.getJSONObject("value").has("OnlineProjektKey")) {
                                                    e.OnlineProjektKey = (String) info.getJSONObject("value").get("OnlineProjektKey");
                                                }
                                            } catch (Throwable ex) {
                                            }
                                            AbstractFileDialog.this.updateView();
                                        }
                                    } catch (JSONException ex) {
                                        Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, ex);
                                        return;
                                    } finally {
                                        if (e.userRights == null) {
                                            e.userRights = new SCollectionUserRights();
                                        }
                                        AbstractFileDialog.this.fileTable.repaint();
                                    }
                                }
                            });
                        }
                    }, userFilesCollection.getCollection(), e.getCollectionPath());
                }
            }
        }
        // Shows the current data at once. Each reply calls updateView again when it arrives.
        updateView();
    }
}
