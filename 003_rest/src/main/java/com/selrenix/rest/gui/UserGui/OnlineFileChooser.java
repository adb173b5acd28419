/*
 * Shows the signed-in user's online files in a sortable, searchable table inside a dialog, and
 * lets the user open, create, save, export, rename, delete and share them. The constructor builds
 * the layout and the table, wires the actions, starts a repeating timer, and then switches the
 * lower panel to the requested mode on the event thread. Entry data flows from userFiles.loadIndex
 * into fileIndex; reloadEntries then fetches each entry's metadata asynchronously, writes it back
 * into the entries, and refreshes or repaints the table. The actual open, save, create and export
 * work is left to subclasses, which receive a ProgressTask whose completion returns the dialog to
 * its open panel. The flags showingProgress, selectable and loading are shared by updateButtons,
 * the selection model, the table and refreshTableModel, and each panel switch sets them together.
 */
package com.selrenix.rest.gui.UserGui;

import com.google.common.base.Strings;
import com.selrenix.GUITools.UIs.Aqua.AquaButtonStyler;
import com.selrenix.GUITools.UIs.Aqua.AquaGUITableUI;
import com.selrenix.GUITools.UIs.Aqua.AquaOptionPane;
import com.selrenix.GUITools.UIs.Aqua.DialogCustomizer;
import com.selrenix.rest.SClient.Adapter.IndexEntry;
import com.selrenix.rest.SClient.Adapter.RestUserAdapter;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SCollectionUserRights;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.User.UserSpecs;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.util.ProjectExpiry;
import com.selrenix.rest.UserFiles.UserDirectoryFile;
import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.UserFiles.UserFilesCollection;
import com.selrenix.rest.UserFiles.UserLinkedFile;
import com.selrenix.rest.util.ContactAction;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.gui.ViewMarker;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.filter.FilterException;
import com.selrenix.rest.gui.filter.PasswordFilter;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.doccontroller.DocListener;
import com.selrenix.rest.doccontroller.diff.DeepComparator;
import com.selrenix.rest.manager.DocManager;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.manager.ManagedOnlineDoc;
import com.selrenix.rest.manager.ServerManager;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Data;
import com.selrenix.tools.collections.CArrayList;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.Layouts;
import com.selrenix.tools.gui.DocumentAdapter;
import com.selrenix.tools.gui.color.ColorPalette;
import com.selrenix.tools.window.WindowStyler;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * Abstract base for the chooser: a subclass supplies the four *WithProgress methods and may
 * override getSharer, isMultiSelect, onDemoExpired and close. As a DocListener on userFiles, it
 * reloads the whole index whenever that collection reports a change.
 */
public abstract class OnlineFileChooser extends JDialog implements DocListener, ViewMarker {

    //Backend vars
    public UserFilesCollection userFiles;
    protected RestUserAdapter session;
    /**
     * Cached index entries, null until the first loadIndex callback arrives. The callback replaces
     * the list as a whole, and the reload methods iterate over copies of it.
     */
    ArrayList<UserFileIndexEntry> fileIndex;
    JButton onlineButton;
    JScrollPane scrollPane;
    protected JPanel contentPanel;
    JTextField searchField;
    // Button
    JButton openButton;
    JButton newButton;
    JButton deleteButton;
    JButton actionButton;
    JButton onlineActionButton;
    /**
     * Added to the toolbar only when no onlineButton is passed to the constructor, but its
     * listener is attached in either case.
     */
    private JButton logoutButton = new JButton("Logout");
    //File List
    private DialogType dialogType = DialogType.OPEN;
    private UserDirectoryFile rootDirectory = new UserDirectoryFile();
    /**
     * Model index of the column the table is sorted by. SortableTableHeader changes it only for
     * columns 0 and 1, and fires SORT_BY_PROPERTY before changing it.
     */
    private int sortColumn = 1;
    /**
     * Property names fired on this dialog by the header; tableModel is added as a
     * PropertyChangeListener in createTablePane to receive them.
     */
    public static final String SORT_BY_PROPERTY = "sortByChanged";
    public static final String SORT_ASCENDING_PROPERTY = "sortAscendingChanged";
    JTable fileTable;
    /**
     * Created by createTablePane and null until then, which refreshTableModel checks for.
     */
    private UserFileTableModel tableModel;
    //Create Panel
    JTextField nameField = new JTextField();
    JButton confirmButton = new JButton();
    JButton cancelButton = new JButton();
    /**
     * Set by SelectionListener only in multi-select mode, to the rows that canSelect accepts; null
     * in single-select mode or when no row qualifies.
     */
    UserFileIndexEntry[] selectedFiles;
    ProgressPanel progressPanel;
    /**
     * Most recent task started by openFile, saveFile, createFile or exportFile. Each progress
     * listener compares against it, so events from an older task no longer switch the panel.
     */
    ProgressTask progress;
    private JButton renameButton;
    private ContactAction openAction;
    private ContactAction newAction;
    private ContactAction saveAction;
    private Timer refreshTimer;
    public Window owner;
    /**
     * While true, updateButtons disables every control. It is set by showProgress and cleared by
     * the panel switches.
     */
    private boolean showingProgress = false;
    /**
     * While true, refreshTableModel leaves the rows as they are. The new and save forms set it and
     * showOpenPanel clears it.
     */
    private volatile boolean loading = false;
    /**
     * False while the new or save form is shown. SelectionModel2 then clears instead of selecting,
     * FileTable refuses editing, double-click does not open, and updateButtons disables
     * everything.
     */
    private boolean selectable = true;
    /**
     * Key of the last rename sent, made of the new name followed by the entry path. renameEntry
     * compares it ignoring case so that the same rename is not sent twice in a row.
     */
    private String lastRenameKey = null;
    /**
     * Lets the timer's first tick reload even before the dialog is visible; that tick clears it.
     */
    private volatile boolean firstRefresh = true;

    /**
     * Order matters: buildLayout creates fileTable and the buttons that initActions then binds,
     * and setDialogType comes last because its deferred panel switch uses both. The collection s
     * is used directly to register this dialog as a listener, so it must not be null. The dialog
     * is built without a Swing owner; the window passed in is kept in owner and returned by
     * getParent.
     */
    public OnlineFileChooser(Window argowner, UserFilesCollection s, RestUserAdapter re, DialogType argDialogType, JButton onlineButton) {
        super();
        this.owner = argowner;
        this.onlineButton = onlineButton;

        contentPanel = new JPanel(new GridBagLayout());
        getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE);
        // Binds the platform menu shortcut with F, anywhere in the dialog, to moving focus into
        // the search field.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "startsearch");
        getRootPane().getActionMap().put("startsearch", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                searchField.requestFocus();
            }
        });

        setTitle(Messages.get("MeineOnlineProjekte"));

        this.dialogType = argDialogType;
        this.session = re;
        setSize(900, 600);

        this.userFiles = s;
        s.addDocListener(this);

        buildLayout();

        initActions();
        WindowStyler.apply(this, false);

        // The Swing timer ticks every 10000 milliseconds, fires the first time at once, and runs
        // on the event thread. Ticks while the dialog is hidden do nothing, except the first one.
        // Until fileIndex has been loaded, reloadLinkedEntries returns straight away.
        refreshTimer = new Timer(10000, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (isVisible() || firstRefresh) {
                    if (firstRefresh) {
                        firstRefresh = false;
                    }
                    reloadLinkedEntries();
                }

            }
        });
        refreshTimer.setRepeats(true);
        refreshTimer.setInitialDelay(0);
        refreshTimer.start();

        // Switches the lower panel for the stored type; the switch itself runs later via
        // invokeLater.
        setDialogType(dialogType);
    }

    /**
     * Returns the owner window when one was given, instead of the Swing parent, because the dialog
     * is built with the no-argument super constructor.
     */
    @Override
    public Container getParent() {
        if (owner != null) {
            return owner;
        }
        return super.getParent();
    }

    /**
     * getDialogType reflects the new type at once, but the panel switch is queued on the event
     * thread, so the UI catches up only after the current event finishes. Returns this so that
     * calls can be chained.
     */
    public OnlineFileChooser setDialogType(final DialogType t) {
        this.dialogType = t;
        SwingUtilities.invokeLater(() -> {
            if (t == DialogType.NEW) {
                showNewPanel();
            } else if (t == DialogType.OPEN) {
                showOpenPanel();
            } else if (t == DialogType.SAVE) {
                showSavePanel();
            }
        });
        return this;
    }

    /**
     * Only names longer than three characters are kept; null or shorter names fall back to the
     * preset message. For example, 'abc' is replaced while 'abcd' stays. The text is selected and
     * focused only when the field is visible.
     */
    public void setPresetName(String name) {
        if (name != null && name.length() > 3) {
            nameField.setText(name);
        } else {
            nameField.setText(Messages.get("NeuesProjektPresetName"));
        }
        if (nameField.isVisible()) {
            nameField.selectAll();
            nameField.requestFocus();
        }
    }

    /**
     * In OPEN mode the first row is selected, which SelectionModel2 turns into a cleared selection
     * while selecting is blocked. In the other modes the name field gets focus.
     */
    public void requestInitialFocus() {
        if (this.dialogType == DialogType.OPEN) {
            fileTable.getSelectionModel().clearSelection();
            fileTable.getSelectionModel().setSelectionInterval(0, 0);
        } else {
            nameField.requestFocus();
        }
    }

    /**
     * Stopping the timer and detaching from userFiles keeps the disposed dialog from reloading on
     * later ticks or change events.
     */
    @Override
    public void dispose() {
        refreshTimer.stop();
        if (this.userFiles != null) {
            this.userFiles.removeDocListener(OnlineFileChooser.this);
        }
        super.dispose();
    }

    public DialogType getDialogType() {
        return dialogType;
    }

    /**
     * Returns at once with the cached list, or with a new empty list when nothing has loaded yet,
     * so callers must not rely on the result being current. When reload is true or no cache
     * exists, it asks userFiles for the index. The callback replaces fileIndex, rebuilds the rows
     * and starts reloadEntries(null) to fill in missing metadata. A failed load is logged and
     * leaves the previous list in place. Nothing is requested when userFiles is null.
     */
    public ArrayList<UserFileIndexEntry> getFiles(boolean reload) {

        if ((fileIndex == null || reload)) {
            if (userFiles != null) {

                userFiles.loadIndex(new SCollection.Callback() {
                    @Override
                    public void onResult(HashMap<String, IndexEntry> in, Exception ex) {
                        if (in == null) {
                            Logger.getLogger(OnlineFileChooser.class.getName()).log(Level.SEVERE, null, ex);
                            return;
                        }
                        Iterator<Map.Entry<String, IndexEntry>> il = in.entrySet().iterator();
                        // Each value is cast to UserFileIndexEntry, so the collection has to
                        // deliver entries of that type.
                        ArrayList newIndex = new ArrayList();
                        while (il.hasNext()) {
                            Map.Entry<String, IndexEntry> next = il.next();
                            newIndex.add((UserFileIndexEntry) next.getValue());

                        }
                        fileIndex = newIndex;
                        if (fileIndex != null) {
                            refreshTableModel();
                            reloadEntries(null);

                        }

                    }
                });
            }
        }

        if (fileIndex != null) {
            return fileIndex;
        }
        return new ArrayList<>();
    }

    /**
     * Does nothing before createTablePane has created the model, or while loading is set.
     */
    protected void refreshTableModel() {
        if (tableModel != null) {
            if (!loading) {
                tableModel.refreshRows();
            }
        }
    }

    /**
     * Forces a metadata refresh for entries whose loaded element is a UserLinkedFile and for all
     * collections. Other entries are refreshed by reloadEntries only while their rights are still
     * missing. It iterates over a copy because the loadIndex callback may replace fileIndex
     * meanwhile.
     */
    private void reloadLinkedEntries() {
        if (fileIndex == null) {
            return;
        }

        List<UserFileIndexEntry> r = new LinkedList<UserFileIndexEntry>();
        for (UserFileIndexEntry file : new ArrayList<UserFileIndexEntry>(fileIndex)) {
            if (file.isElement() && file.getDataElement() != null && file.getDataElement() instanceof UserLinkedFile) {
                r.add(file);
            } else if (file.isCollection()) {
                r.add(file);
            }
        }
        reloadEntries(r);

    }

    /**
     * Each index entry falls into one of three cases. An element whose data is not loaded yet is
     * loaded; once every load of this pass has answered, the method runs again with no forced
     * list, so those elements reach the second case. An element with data is refreshed when its
     * rights are missing or it is in reloadEntrys, but only if it is a UserLinkedFile, by fetching
     * the linked collection. A collection is refreshed only when it is in reloadEntrys, by
     * fetching its own path. Fetch results are applied on the event thread.
     */
    private void reloadEntries(final List<UserFileIndexEntry> reloadEntrys) {
        // Counts the element loads of this pass that are still outstanding. For example, three
        // unloaded elements raise it to 3; the third callback brings it to 0 and schedules exactly
        // one new pass.
        final AtomicInteger retcount = new AtomicInteger(0);
        for (UserFileIndexEntry file : new ArrayList<UserFileIndexEntry>(fileIndex)) {
            if (file.isElement()) {
                if (file.getDataElement() == null) {// data element not loaded yet
                    retcount.addAndGet(1);
                    this.userFiles.loadElement(new SCollection.DataCallback() {
                        @Override
                        public void onResult(Data result, Exception ex) {
                            if (retcount.decrementAndGet() < 1) {
                                SwingUtilities.invokeLater(() -> {
                                    reloadEntries(null);
                                });
                            }
                        }
                    }, file.getSuid());
                } else if (file.userRights == null || (reloadEntrys != null && reloadEntrys.contains(file))) {

                    if (file.getDataElement() instanceof UserLinkedFile) {
                        final UserLinkedFile ulf = (UserLinkedFile) file.getDataElement();

                        // A placeholder is set before the fetch, so passes without a forced list,
                        // such as the one scheduled after element loads, skip this entry while the
                        // fetch runs. The timer's list still forces it.
                        if (file.userRights == null) {
                            file.userRights = new SCollectionUserRights();
                        }

                        // The fetched path is the link target, linkParent and linkSuid joined by a
                        // slash, not the entry's own path.
                        SCollection.fetchCollection(new ResultCallback<JSONObject, Exception>() {

                            @Override
                            public void onResult(final JSONObject result, final Exception ex) {
                                SwingUtilities.invokeLater(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            if (result != null) {

                                                try {
                                                    // A missing value or name key leaves the current
                                                    // name unchanged.
                                                    String newName = result.getJSONObject("value").getString("name");
                                                    file.name = newName;

                                                } catch (JSONException e) {

                                                }
                                                if (result.has("utime")) {
                                                    file.lastModified = result.getLong("utime");
                                                }
                                                if (result.has("_USER_RIGHTS")) {
                                                    // Rights received from the server replace the
                                                    // placeholder set before the fetch.
                                                    file.userRights = (SCollectionUserRights) Serializer.deserialize(result.get("_USER_RIGHTS"), SCollectionUserRights.class.getName());
                                                }
                                                try {
                                                    // Only a Long demoCreationDate is accepted; anything
                                                    // else is swallowed by the catch below. The demo
                                                    // counts as over when creation plus
                                                    // getAutoSaveInterval minus getSpace is below zero.
                                                    // For example, 1000 + 500 - 2000 = -500, which calls
                                                    // onDemoExpired.
                                                    file.specialObject = (Long) Serializer.decode(result.getJSONObject("value").get("demoCreationDate"));
                                                    if (file.specialObject != null && (Long) file.specialObject + DocManager.getInstance().getAutoSaveInterval() - ServerManager.getInstance().getSpace() < 0) {
                                                        // demo period is over
                                                        onDemoExpired(file);
                                                    }
                                                } catch (Throwable e) {

                                                }

                                                try {
                                                    // The decoded value must be an Integer here and is
                                                    // multiplied by 1000L, so 1700 becomes 1700000. Any
                                                    // other type, or a missing key, is swallowed by the
                                                    // catch and leaves expiredDate as it was.
                                                    file.expiredDate = ((Integer) Serializer.decode(result.getJSONObject("value").get("OnlineProjectExpired"))) * 1000l;
                                                    if (file.expiredDate != null && (file.expiredDate - ServerManager.getInstance().getSpace() < 0)) {
                                                    }
                                                } catch (Throwable e) {

                                                }
                                                try {
                                                    if (result.getJSONObject("value").has("OnlineProjektKey"))
                                                        file.OnlineProjektKey = (String) result.getJSONObject("value").get("OnlineProjektKey");
                                                } catch (Throwable e) {

                                                }
                                                // Rebuilds the rows so that new names and dates take
                                                // effect in filtering and sorting; the finally below
                                                // also repaints.
                                                refreshTableModel();

                                            } else {
                                                // A null result with a ClientException of
                                                // CODE_NOT_FOUND removes the link entry through
                                                // ulf.getUid(). After a successful delete, the
                                                // current user is refreshed if the user's lookup
                                                // still holds the link suid. Every error is logged,
                                                // whether or not it was not-found.
                                                if (ex != null) {
                                                    // the linked project no longer exists: remove the link
                                                    if (ex instanceof ClientException) {
                                                        if (((ClientException) ex).errorCode == ClientException.CODE_NOT_FOUND) {

                                                            userFiles.deleteElement(new FutureResult() {

                                                                @Override
                                                                public void onResult(Boolean result, Exception ex) {
                                                                    if (result && ServerManager.getInstance() != null && ServerManager.getInstance().getUser() != null && ServerManager.getInstance().getUser().getKeyBound() != null && ulf.linkSuid != null) {
                                                                        ServerManager.getInstance();
                                                                        if (ServerManager.getInstance().getUser().getKeyBound().getKey(ulf.linkSuid) != null) {
                                                                            ServerManager.getInstance().getUserAdapter().updateCurrentUser(new FutureResult() {

                                                                                @Override
                                                                                public void onResult(Boolean r, Exception ex) {
                                                                                    System.out.print("del");
                                                                                }
                                                                            });
                                                                        }
                                                                    }
                                                                }
                                                            }, ulf.getUid());

                                                        }
                                                    }
                                                    int notFoundCode = ClientException.CODE_NOT_FOUND;
                                                    Exception ex1 = ex;
                                                    Logger.getLogger(OnlineFileChooser.class.getName()).log(Level.SEVERE, "kein onlinefile", ex1);
                                                }
                                            }

                                        } catch (JSONException ex) {
                                            Logger.getLogger(OnlineFileChooser.class.getName()).log(Level.SEVERE, null, ex);
                                        } catch (ClientException ex) {
                                            Logger.getLogger(OnlineFileChooser.class.getName()).log(Level.SEVERE, null, ex);
                                        } finally {
                                            // Runs after success and failure alike, so the entry
                                            // always ends with non-null rights, and later passes
                                            // without a forced list do not fetch it again.
                                            if (file.userRights == null) {
                                                file.userRights = new SCollectionUserRights();
                                            }
                                            fileTable.repaint();
                                        }

                                    }
                                });
                            }
                        }, userFiles.getClient(), ulf.linkParent + "/" + ulf.linkSuid);

                    }

                }
            } else if (file != null && reloadEntrys != null && reloadEntrys.contains(file)) {
                if (file.isCollection()) {
                    SCollection.fetchCollection(new ResultCallback<JSONObject, Exception>() {

                        @Override
                        public void onResult(final JSONObject result, final Exception ex) {
                            SwingUtilities.invokeLater(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        if (result != null) {

                                            try {
                                                String newName = result.getJSONObject("value").getString("name");
                                                file.name = newName;

                                            } catch (JSONException e) {

                                            }
                                            if (result.has("utime")) {
                                                file.lastModified = result.getLong("utime");
                                            }
                                            if (result.has("_USER_RIGHTS")) {
                                                file.userRights = (SCollectionUserRights) Serializer.deserialize(result.get("_USER_RIGHTS"), SCollectionUserRights.class.getName());
                                            }
                                            try {
                                                file.specialObject = (Long) Serializer.decode(result.getJSONObject("value").get("demoCreationDate"));
                                                if (file.specialObject != null && (Long) file.specialObject + DocManager.getInstance().getAutoSaveInterval() - ServerManager.getInstance().getSpace() < 0) {
                                                    // demo period is over
                                                    onDemoExpired(file);
                                                }
                                            } catch (Throwable e) {

                                            }

                                            try {
                                                // Unlike the linked-file branch, this one accepts
                                                // both Integer and Long and multiplies either by
                                                // 1000L.
                                                Object expd = Serializer.decode(result.getJSONObject("value").get("OnlineProjectExpired"));
                                                if (expd instanceof Integer) {
                                                    file.expiredDate = ((Integer) expd) * 1000l;
                                                } else if (expd instanceof Long) {
                                                    file.expiredDate = (((Long) expd) * 1000l);
                                                }

                                                if (file.expiredDate != null && file.expiredDate - ServerManager.getInstance().getSpace() < 0) {
                                                }
                                            } catch (Throwable e) {

                                            }
                                            try {
                                                if (result.getJSONObject("value").has("OnlineProjektKey"))
                                                    file.OnlineProjektKey = (String) result.getJSONObject("value").get("OnlineProjektKey");
                                            } catch (Throwable e) {

                                            }
                                            // Rebuilds the rows with the fetched values; the
                                            // finally below repaints even when the fetch failed.
                                            refreshTableModel();

                                        }

                                    } catch (JSONException ex) {
                                        Logger.getLogger(OnlineFileChooser.class.getName()).log(Level.SEVERE, null, ex);
                                    } finally {
                                        if (file.userRights == null) {
                                            file.userRights = new SCollectionUserRights();
                                        }
                                        fileTable.repaint();
                                    }

                                }
                            });
                        }
                    }, userFiles.getClient(), file.getPath());

                }
            }
        }
        // Runs right after the fetches are started, before their results arrive; each result
        // refreshes the rows again on its own.
        refreshTableModel();
    }

    /**
     * Lays out the dialog on one GridBag. The toolbar spans row 0, the table fills row 1 with all
     * spare space, and row 2 holds the swappable contentPanel, the optional share button and
     * openButton. The toolbar holds the account buttons, new, rename, delete and the search field.
     * This method calls createTablePane, so fileTable and tableModel exist once it returns.
     */
    private void buildLayout() {

        GridBagLayout boardBarPnlGbl = new GridBagLayout();

        this.setLayout(boardBarPnlGbl);

        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        GridBagLayout toolbarGBL = new GridBagLayout();
        toolbar.setLayout(toolbarGBL);

        AquaButtonStyler.apply(confirmButton);

        // Enables confirmButton from three characters on, recomputed on every edit of the name
        // field.
        nameField.getDocument().addDocumentListener(new DocumentAdapter() {

            @Override
            public void onDocumentChanged(DocumentEvent e) {
                confirmButton.setEnabled(nameField.getDocument().getLength() >= 3);
            }
        });

        Layouts.addToGrid(this, boardBarPnlGbl, toolbar, 0, 0, 10, 1, 0, 0, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), GridBagConstraints.NORTH);
        Insets toolbarins = new Insets(0, 0, 0, 0);
        // Without a button from the caller, one is created that shows the current user's email as
        // its label and opens the server's document dialog; it is paired with the logout button as
        // a segmented group. This path requires ServerManager to have a current user. A button
        // passed in by the caller is shown alone, and the logout button is left out of the
        // toolbar.
        if (onlineButton == null) {
            onlineButton = new JButton();
            onlineButton.setFocusable(false);
            onlineButton.setAction(new AbstractAction(ServerManager.getInstance().getUser().getEmail()) {

                @Override
                public void actionPerformed(ActionEvent e) {

                    ServerManager.getInstance().openDocumentDialog(OnlineFileChooser.this);

                }
            });

            onlineButton.putClientProperty("JButton.buttonType", "segmentedTextured");
            onlineButton.putClientProperty("JButton.segmentPosition", "first");
            Layouts.addToGrid(toolbar, toolbarGBL, onlineButton, 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, toolbarins, GridBagConstraints.BASELINE);

            logoutButton.putClientProperty("JButton.buttonType", "segmentedTextured");
            logoutButton.putClientProperty("JButton.segmentPosition", "last");
            logoutButton.setFocusable(false);
            Layouts.addToGrid(toolbar, toolbarGBL, logoutButton, 1, 0, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, toolbarins, GridBagConstraints.BASELINE);
        } else {
            onlineButton.putClientProperty("JButton.buttonType", "segmentedTextured");
            onlineButton.putClientProperty("JButton.segmentPosition", "only");
            Layouts.addToGrid(toolbar, toolbarGBL, onlineButton, 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, toolbarins, GridBagConstraints.BASELINE);
        }

        scrollPane = createTablePane();

        // The border fills its whole area light gray but reserves only one pixel at top and
        // bottom, so what stays visible is a gray line above and below the table.
        scrollPane.setBorder(new Border() {

            @Override
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                g.setColor(Color.lightGray);
                g.fillRect(0, 0, width, height);
            }

            @Override
            public Insets getBorderInsets(Component c) {
                return new Insets(1, 0, 1, 0);
            }

            @Override
            public boolean isBorderOpaque() {
                return true;
            }
        });

        Layouts.addToGrid(this, boardBarPnlGbl, scrollPane, 0, 1, 5, 1, 1, 1, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), GridBagConstraints.NORTHWEST);

        // This label is replaced when initActions sets openAction on the button.
        openButton = new JButton("\u00d6ffnen");
        Layouts.addToGrid(this, boardBarPnlGbl, contentPanel, 1, 2, 3, 1, 1, 0, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), GridBagConstraints.SOUTHWEST);
        Layouts.addToGrid(this, boardBarPnlGbl, openButton, 4, 2, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), GridBagConstraints.SOUTHEAST);

        newButton = new JButton(Messages.get("NeueDatei"));
        newButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        newButton.putClientProperty("JButton.segmentPosition", "first");
        newButton.setFocusable(false);
        AquaButtonStyler.apply(newButton);
        Layouts.addToGrid(toolbar, toolbarGBL, newButton, 3, 0, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, toolbarins, GridBagConstraints.NORTHWEST);
        renameButton = new JButton(Messages.get("Umbenennen"));
        renameButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        renameButton.putClientProperty("JButton.segmentPosition", "middle");
        Layouts.addToGrid(toolbar, toolbarGBL, renameButton, 4, 0, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, toolbarins, GridBagConstraints.NORTHWEST);
        deleteButton = new JButton(Messages.get("Loeschen"));
        deleteButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        deleteButton.putClientProperty("JButton.segmentPosition", "last");
        // getSharer is called here, from the constructor, so an override runs before the
        // subclass's own fields are initialized and must not depend on them. The share button
        // stays hidden until updateButtons shows it for a shareable selection.
        if (getSharer() != null) {
            onlineActionButton = new JButton(getSharer().getShareLabel());
            Layouts.addToGrid(this, boardBarPnlGbl, onlineActionButton, 3, 2, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), GridBagConstraints.SOUTHEAST);
            onlineActionButton.setVisible(false);
        }
        Layouts.addToGrid(toolbar, toolbarGBL, deleteButton, 5, 0, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, toolbarins, GridBagConstraints.NORTHWEST);

        searchField = new JTextField("", 10);

        // Enter applies the trimmed search text, or clears the filter when the text is blank. It
        // refreshes only when the text differs, ignoring case, from the current filter.
        searchField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) { //ENTER
                stopEditing();

                String ne = searchField.getText();
                if (ne == null || ne.trim().isEmpty()) {
                    ne = null;
                    if (tableModel.searchText != null) {
                        tableModel.searchText = null;
                        refreshTableModel();
                    }
                } else {
                    ne = ne.trim();
                    if (tableModel.searchText == null || !tableModel.searchText.equalsIgnoreCase(ne)) {
                        tableModel.searchText = ne;
                        refreshTableModel();
                    }
                }
            }
        });

        // Enter reaches both the action listener above and, on release, this listener. So a single
        // Enter applies the filter and then opens the selection when openButton is enabled.
        searchField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    searchField.setText("");
                    if (tableModel.searchText != null) {
                        tableModel.searchText = null;
                        refreshTableModel();
                    }
                } else if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (openButton.isEnabled()) {
                        openAction.actionPerformed(null);
                    }
                }
                else {
                    // Filters live only at zero or at least two trimmed characters. Typing 'a'
                    // leaves the filter unchanged, 'ab' applies it, and an empty field sets an
                    // empty filter.
                    int len = (searchField.getText()).trim().length();
                    if (len == 0 || len >= 2) {
                        if (tableModel.searchText == null || !tableModel.searchText.equalsIgnoreCase((searchField.getText()).trim())) {
                            tableModel.searchText = (searchField.getText()).trim();
                            refreshTableModel();
                        }
                    }
                }

            }

            @Override
            public void keyPressed(KeyEvent ke) {
                // Up and Down move the table selection with wrap-around while focus stays in the
                // search field. With five rows, Up on row 0 goes to row 4 and Down on row 4 goes
                // to row 0. With no selection (row -1), Up picks the last row and Down the first.
                if (ke.getKeyCode() == KeyEvent.VK_UP || ke.getKeyCode() == KeyEvent.VK_DOWN) {
                    int row = fileTable.getSelectedRow();
                    if (ke.getKeyCode() == KeyEvent.VK_UP) {
                        if (row >= 1) {
                            row--;
                        } else {
                            row = fileTable.getRowCount() - 1;
                        }
                    } else //down
                    {
                        if (row > fileTable.getRowCount() - 2) {
                            row = 0;
                        } else {
                            row++;
                        }
                    }
                    // An empty table has no row to select, so the selection is left alone.
                    if (fileTable.getRowCount() > 0) {
                        fileTable.setRowSelectionInterval(row, row);
                    }
                }
            }
        });

        FontUtils.applyFont(searchField);

        Layouts.addToGrid(toolbar, toolbarGBL, searchField, 7, 0, 1, 1, 1, 2, GridBagConstraints.BOTH, toolbarins, GridBagConstraints.NORTHWEST);

        // openButton starts as the default button. The new and save forms hand that role to
        // confirmButton, and showOpenPanel gives it back.
        getRootPane().setDefaultButton(openButton);
        AquaButtonStyler.apply(openButton);

        // Nothing is selected yet, so this leaves open, delete and rename disabled.
        updateButtons();

        searchField.requestFocus();
    }

    /**
     * Commits a running cell edit, which may start a rename through FileCellEditor, before actions
     * that change the table, the selection or the panel.
     */
    protected void stopEditing() {
        if (this.fileTable != null) {
            if (this.fileTable.isEditing()) {
                this.fileTable.getCellEditor().stopCellEditing();
            }
        }

    }

    /**
     * Callers must assign progressPanel first. This method swaps it into contentPanel, hides
     * openButton and, through showingProgress, disables every control.
     */
    protected void showProgress() {

        contentPanel.removeAll();

        openButton.setVisible(false);

        FontUtils.addToGrid(contentPanel, progressPanel, 1, 1, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), GridBagConstraints.WEST);

        showingProgress = true;

        updateButtons();

        revalidate();
        repaint();

    }

    /**
     * Resets all three shared flags to browsing mode, restores openButton as the default button
     * with openAction, and selects the first row. dialogType is not changed, so it may still be
     * NEW or SAVE here.
     */
    protected void showOpenPanel() {

        contentPanel.removeAll();

        loading = false;

        openButton.setVisible(true);

        getRootPane().setDefaultButton(openButton);
        openButton.setAction(openAction);

        showingProgress = false;
        selectable = true;

        fileTable.getSelectionModel().setSelectionInterval(0, 0);

        updateButtons();

        revalidate();
        repaint();
    }

    protected void showNewPanel() {
        // With directCreate set, the form is skipped and a file is created at once from the
        // current name field text, which may be the preset or the last typed name.
        if (directCreate) {

            createFile(nameField.getText().trim());

        } else {
            // loading is set before the refresh, so this refresh leaves the rows unchanged;
            // showSavePanel does the two steps the other way round.
            loading = true;
            refreshTableModel();

            contentPanel.removeAll();
            FontUtils.addToGrid(contentPanel, nameField, 1, 1, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), GridBagConstraints.WEST);
            FontUtils.addToGrid(contentPanel, cancelButton, 2, 1, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), GridBagConstraints.EAST);
            FontUtils.addToGrid(contentPanel, confirmButton, 3, 1, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), GridBagConstraints.EAST);

            openButton.setVisible(false);
            confirmButton.setAction(newAction);
            // This uses more than three characters, but setText below fires the document listener,
            // which recomputes with at least three; the listener's rule is what holds afterwards.
            confirmButton.setEnabled(nameField.getDocument().getLength() > 3);
            confirmButton.setDefaultCapable(true);

            this.getRootPane().setDefaultButton(confirmButton);
            confirmButton.repaint();
            nameField.setVisible(true);
            nameField.setText(Messages.get("NeuesProjektPresetName"));
            nameField.requestFocus();

            showingProgress = false;
            // Blocks selection so the table cannot be used while a name is entered; updateButtons
            // then disables all controls.
            selectable = false;

            fileTable.clearSelection();
            updateButtons();

            revalidate();
            repaint();
        }

    }

    protected void showSavePanel() {
        // Same shortcut as in showNewPanel, but it saves under the current name field text.
        if (directCreate) {

            saveFile(nameField.getText().trim());

        } else {

            // The rows are rebuilt once before loading freezes them. The controls differ from the
            // new form only in order, with confirm placed before cancel.
            refreshTableModel();
            loading = true;
            contentPanel.removeAll();
            FontUtils.addToGrid(contentPanel, nameField, 1, 1, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), GridBagConstraints.WEST);
            FontUtils.addToGrid(contentPanel, confirmButton, 2, 1, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), GridBagConstraints.EAST);
            FontUtils.addToGrid(contentPanel, cancelButton, 3, 1, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), GridBagConstraints.EAST);

            openButton.setVisible(false);
            confirmButton.setAction(saveAction);
            confirmButton.setEnabled(nameField.getDocument().getLength() > 3);
            confirmButton.setDefaultCapable(true);

            this.getRootPane().setDefaultButton(confirmButton);
            confirmButton.repaint();
            nameField.setVisible(true);
            nameField.setText(Messages.get("NeuesProjektPresetName"));
            nameField.requestFocus();

            showingProgress = false;
            selectable = false;

            fileTable.clearSelection();
            updateButtons();

            revalidate();
            repaint();
        }

    }

    /**
     * Switches to the progress view and hands the entry to the subclass. The listener returns to
     * the open panel when progress reaches 1 or the task completes or aborts, and ignores any task
     * that is no longer the current one. The value 20000 is passed to ProgressTask unchanged.
     */
    private void openFile(UserFileIndexEntry el) {

        progress = new ProgressTask(Messages.get("ProjektOeffnenProzess"), 20000);
        progress.addListener(new ProgressListener() {

            @Override
            public void progressChanged(ProgressTask pro, double newProgress, String message) {

                if (progress != null && progress == pro) {
                    if (newProgress == 1 || pro.isCompleted() || pro.isAborted()) {
                        showOpenPanel();
                    }
                }
            }
        });

        progressPanel = new ProgressPanel(progress, true, false);

        showProgress();

        openFileWithProgress(el, progress);
    }

    /**
     * Unlike the other three, reaching progress 1 alone does not return to the open panel here;
     * only completion or abort does.
     */
    private void saveFile(String name) {
        progress = new ProgressTask(Messages.get("ProjektSpeichernProzess"), 20000);
        progress.addListener(new ProgressListener() {
            @Override
            public void progressChanged(ProgressTask pro, double newProgress, String message) {
                if (progress != null && progress == pro) {
                    if (pro.isCompleted() || pro.isAborted()) {
                        showOpenPanel();
                    }
                }
            }
        });

        progressPanel = new ProgressPanel(progress, true, false);

        showProgress();

        saveFileWithProgress(name, progress);
    }

    /**
     * Titled with the '_DateiErstellen' message formatted with the given name; otherwise it works
     * like openFile.
     */
    private void createFile(String name) {
        progress = new ProgressTask(Messages.formatPlain("_DateiErstellen", name), 20000);
        progress.addListener(new ProgressListener() {

            @Override
            public void progressChanged(ProgressTask pro, double newProgress, String message) {
                if (progress != null && progress == pro) {
                    if (newProgress == 1 || pro.isCompleted() || pro.isAborted()) {
                        showOpenPanel();
                    }
                }
            }
        });

        progressPanel = new ProgressPanel(progress, true, false);

        showProgress();

        createFileWithProgress(name, progress);
    }

    /**
     * Shares its title with saveFile but returns on progress 1, like openFile.
     */
    private void exportFile(UserFileIndexEntry el) {
        progress = new ProgressTask(Messages.get("ProjektSpeichernProzess"), 20000);
        progress.addListener(new ProgressListener() {
            @Override
            public void progressChanged(ProgressTask pro, double newProgress, String message) {
                if (progress != null && progress == pro) {
                    if (newProgress == 1 || pro.isCompleted() || pro.isAborted()) {
                        showOpenPanel();
                    }
                }
            }
        });

        progressPanel = new ProgressPanel(progress, true, false);

        showProgress();

        exportFileWithProgress(el, progress);
    }

    /**
     * Subclasses do the work and drive prog. The dialog stays in its progress view, with every
     * control disabled, until the task reports completion or abort, or progress 1 where the caller
     * accepts that.
     */
    public abstract void openFileWithProgress(UserFileIndexEntry el, ProgressTask prog);

    public abstract void saveFileWithProgress(String name, ProgressTask prog);

    public abstract void createFileWithProgress(String name, ProgressTask prog);

    public abstract void exportFileWithProgress(UserFileIndexEntry el, ProgressTask prog);

    /**
     * Returning null hides every share feature: no share button, no sharer menu entry and no
     * edition in the expiry column. It is called from the constructor path as well as from the
     * renderers and updateButtons.
     */
    public ProjectSharer getSharer() {
        return null;
    }

    /**
     * Starts a relogin through ServerManager with this dialog's owner, then closes the dialog.
     */
    public void logout() {
        ServerManager.getInstance().relogin(false, ViewManager.getDialogOwner(this));
        this.close();
    }

    /**
     * Shares the entry's parent collection path, suid and decoded name; the entry must have a
     * parentCollection.
     */
    public void shareEntry(final UserFileIndexEntry el) {
        ServerManager.getInstance().shareWithUser(FontUtils.windowOf(this), el.parentCollection.getPath(), el.getSuid(), el.getDecodedName());
    }

    /**
     * Unless silent, it asks first. For a selection containing a collection, the delete button
     * stays disabled until the checkbox is ticked; otherwise the question is about removing links.
     * The list must not be empty, since the question uses its first entry. Deletions run one after
     * another: each result callback starts the next queued task, and after the last one the
     * collected failures produce one message unless silent. For three entries the counter goes 3,
     * 2, 1, 0, starting the second and third task on the way.
     */
    public void deleteEntries(final ArrayList<UserFileIndexEntry> els, final boolean silent) {
        int ret = 1;
        if (!silent) {
            String[] options;
            String question;
            JCheckBox box;
            if (els.stream().anyMatch(IndexEntry::isCollection)) {
                //delete projects
                options = new String[]{Messages.get("Abbrechen"), Messages.get("Loeschen")};
                question = Messages.formatPlain("_DocumenteLoeschenFrage", els.size(), els.get(0).getDecodedName());
                box = new JCheckBox();
                box.setText(Messages.get("DocumenteLoeschenFrage2"));
            } else {
                //delete entries
                options = new String[]{Messages.get("Abbrechen"), Messages.get("VerknuepfungLoeschen")};
                question = Messages.formatPlain("_VerknuepfungZuDokumentenLoeschenFrage", els.size(), els.get(0).getDecodedName());
                box = null;
            }
            if (box != null) {
                // Ticking the box enables the option dialog's default button and unticking
                // disables it again; the customizer below starts it disabled.
                box.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {

                        Window wind = SwingUtilities.getWindowAncestor(box);
                        if (wind != null && wind instanceof JDialog) {
                            ((JDialog) wind).getRootPane().getDefaultButton().setEnabled(box.isSelected());
                        }
                    }
                });
            }
            Object[] coomps = {new JLabel(question), box};
            // Index 1 of options is the delete choice, so only that answer leads to deletions;
            // silent calls keep ret at 1.
            ret = AquaOptionPane.showOptionDialog(
                    this,
                    coomps,
                    "",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[1], new DialogCustomizer() {
                        @Override
                        public void prepare(JDialog parent) {
                            if (box != null) {
                                parent.getRootPane().getDefaultButton().setEnabled(false);
                            }
                        }
                    });
        }
        // Counts the results still expected, while runs holds the tasks not yet started.
        final AtomicInteger dels = new AtomicInteger(els.size());
        final ArrayList<Exception> exc = new ArrayList<>(els.size());
        final LinkedList<Runnable> runs = new LinkedList<>();
        final FutureResult res = new FutureResult() {

            @Override
            public void onResult(final Boolean result, Exception ex) {
                // A failure without an exception is recorded as a generic IOException carrying the
                // entry count.
                if (!result) {
                    if (ex == null) {
                        ex = new IOException(Messages.formatPlain("_ErrorDocKonnteNichtGeloeschtWerden", els.size()));
                    }
                    exc.add(ex);
                }
                if (dels.decrementAndGet() <= 0) {
                    if (!exc.isEmpty()) {
                        String p = "";
                        for (Exception ex2 : exc) {
                            p += "\n" + ex2.getMessage();
                        }
                        if (!silent) {
                            AquaOptionPane.showMessage(OnlineFileChooser.this, Messages.formatPlain("_ErrorDocKonnteNichtGeloeschtWerden", els.size()));
                        }
                    }
                } else {
                    // Starts the next deletion only after the previous one has answered, so
                    // deletions are sent one at a time.
                    if (!runs.isEmpty()) {
                        runs.pollFirst().run();
                    }
                }
            }
        };

        if (ret == 1) {
            for (final UserFileIndexEntry el : els) {
                runs.add(new Runnable() {
                    public void run() {
                        Logger.getLogger(OnlineFileChooser.class.getName()).log(Level.INFO, "\n + delete Element" + el.getSuid() + " und " + el.name);
                        // Elements whose class is a UserLinkedFile are loaded and then unlinked
                        // for the session user. Other elements are deleted by suid, and
                        // collections are removed as children of userFiles. Each branch reports
                        // through res, including load failures and class lookup failures.
                        if (el.isElement()) {
                            try {
                                if (UserLinkedFile.class.isAssignableFrom(Class.forName(el.className))) {
                                    userFiles.loadElement(new SCollection.DataCallback() {
                                        @Override
                                        public void onResult(Data result, Exception ex) {
                                            if (result != null && result instanceof UserLinkedFile) {
                                                session.unlinkUserFile(res, userFiles, (UserLinkedFile) result, session.getUserSuid());
                                            } else {
                                                res.onResult(false, ex);
                                            }
                                        }
                                    }, el.getSuid(), UserLinkedFile.class.getName());
                                } else {
                                    try {
                                        userFiles.deleteElement(res, el.getSuid());
                                    } catch (ClientException ex) {
                                        res.onResult(false, ex);
                                    }
                                }
                            } catch (ClassNotFoundException ex) {
                                res.onResult(false, ex);
                            }
                        } else {
                            userFiles.deleteChild(res, el.getSuid());
                        }
                    }
                });
            }
            // Starts the first deletion; the rest follow from the res callback.
            runs.pollFirst().run();
        }
    }

    /**
     * Overridable exit path; the launcher subclass in main extends it to log out and end the
     * process.
     */
    public void close() {
        this.dispose();
    }

    /**
     * Must run after buildLayout, since it binds actions to fileTable and to the buttons created
     * there.
     */
    private void initActions() {
        //Action Init
        openAction = new ContactAction() {
            @Override
            protected String getTitle() {
                return Messages.get("Oeffnen");
            }

            // Opens every selected row. With more than one row, each openFile replaces progress,
            // so only the last task's listener returns the panel.
            @Override
            public void actionPerformed(ActionEvent e) {
                stopEditing();

                int[] ii = fileTable.getSelectedRows();
                if (ii != null && ii.length > 0) {
                    for (int z = 0; z < ii.length; z++) {
                        Object val = fileTable.getModel().getValueAt(ii[z], 0);
                        if (val != null && val instanceof UserFileIndexEntry) {
                            openFile((UserFileIndexEntry) val);
                        }
                    }
                }
            }

        };

        newAction = new ContactAction() {

            @Override
            protected String getTitle() {
                return Messages.get("NeueOnlineDateiErstellen");
            }

            // Blank names are ignored; otherwise a file is created from the trimmed text.
            @Override
            public void actionPerformed(ActionEvent e) {
                stopEditing();
                if (!nameField.getText().trim().isEmpty()) {
                    createFile(nameField.getText().trim());
                }

            }
        };

        saveAction = new ContactAction() {

            @Override
            protected String getTitle() {
                return Messages.get("NeueOnlineDateiErstellen");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                stopEditing();
                if (!nameField.getText().trim().isEmpty()) {
                    saveFile(nameField.getText().trim());
                }

            }
        };

        // Enter in the table commits any edit and opens the selection.
        fileTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "openDoc");
        fileTable.getActionMap().put("openDoc", new AbstractAction() {

            public void actionPerformed(ActionEvent ae) {
                stopEditing();
                openAction.actionPerformed(ae);
            }
        });

        openButton.setAction(openAction);
        openButton.setFocusable(false);

        logoutButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                stopEditing();
                logout();
            }
        });
        logoutButton.setFocusable(false);

        deleteButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                stopEditing();
                int[] ii = fileTable.getSelectedRows();
                if (ii != null && ii.length > 0) {
                    ArrayList<UserFileIndexEntry> files = new ArrayList<>();
                    for (int z = 0; z < ii.length; z++) {
                        Object val = fileTable.getModel().getValueAt(ii[z], 0);
                        if (val != null && val instanceof UserFileIndexEntry) {
                            files.add((UserFileIndexEntry) val);
                        }
                    }
                    deleteEntries(files, false);
                }
            }
        });
        if (onlineActionButton != null) {
            onlineActionButton.setAction(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    // Takes the single selected row. updateButtons shows this button only while a
                    // selected, editable entry can be shared.
                    int ii = fileTable.getSelectedRow();

                    Object val = fileTable.getModel().getValueAt(ii, 0);
                    if (val != null && val instanceof UserFileIndexEntry) {
                        getSharer().shareProject(((UserFileIndexEntry) val).getPath(), ((UserFileIndexEntry) val).OnlineProjektKey, ((UserFileIndexEntry) val).getFileName(), (((UserFileIndexEntry) val).expiredDate));
                    }
                }
            });
            onlineActionButton.setText(getSharer().getShareLabel());
        }
        newButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Switches to NEW directly, without the deferred setDialogType, and either shows
                // the form or, under directCreate, creates at once.
                dialogType = dialogType.NEW;

                showNewPanel();
            }
        });
        renameButton.setFocusable(false);

        renameButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                int i = fileTable.getSelectedRow();
                if (i >= 0) {
                    fileTable.editCellAt(i, 0);
                    fileTable.getEditorComponent().requestFocus();
                }
            }
        });

        // Escape in the name field runs the cancel button's action.
        nameField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction");
        nameField.getActionMap().put("cancelAction", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancelButton.getAction().actionPerformed(e);
            }
        });

        cancelButton.setAction(new ContactAction(null, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)) {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Acts only while the cancel button is shown, that is, in the new or save form.
                if (cancelButton.isVisible()) {
                    showOpenPanel();
                }
            }

            @Override
            protected String getTitle() {
                return Messages.get("Abbrechen");
            }
        });
    }

    /**
     * Any change event from userFiles triggers a full index reload, queued on the event thread.
     */
    @Override
    public void docChanged(final DocEvent event) {

        final Runnable run = new Runnable() {
            public void run() {
                getFiles(true);
            }
        };

        SwingUtilities.invokeLater(run);
    }

    /**
     * Renames editable entries on the server. The target is the collection itself or, for a linked
     * file, the linked collection; other entries are ignored. It fetches the current value, stores
     * the new name as Base64 of its UTF-8 bytes, and pushes it with the fetched version plus one,
     * together with the key that session's key set holds for keyName. For example, 'Plan' is sent
     * as 'UGxhbg=='. On success the entry takes the encoded name, and the rows are re-sorted only
     * when sorting by name.
     */
    private void renameEntry(final UserFileIndexEntry entry, String newName) {
        if (entry != null && isEditable(entry) && newName != null) {
            // The key is recorded before the request is sent, so repeating the last rename is
            // skipped. For path p1, renaming to B twice sends one request, while B, then C, then B
            // sends three.
            if (lastRenameKey != null && lastRenameKey.equalsIgnoreCase(newName + entry.getPath())) {
                return;
            }

            String collectionSuid = null;
            if (entry.isCollection()) {
                collectionSuid = entry.getPath();
            } else if (entry.getDataElement() != null && entry.getDataElement() instanceof UserLinkedFile) {
                UserLinkedFile ulf = (UserLinkedFile) entry.getDataElement();
                collectionSuid = ulf.linkParent + "/" + ulf.linkSuid;
            }
            if (collectionSuid == null) {
                return;
            }
            final String updateCollectionSuid = collectionSuid;
            final String keyName = entry.isCollection() ? entry.getSuid() : ((UserLinkedFile) entry.getDataElement()).keyName;
            lastRenameKey = newName + entry.getPath();

            SCollection.fetchCollection(new ResultCallback<JSONObject, Exception>() {

                @Override
                public void onResult(final JSONObject result, final Exception ex) {
                    if (result != null) {
                        try {
                            final String newNameBase = Base64.getEncoder().encodeToString(newName.getBytes("UTF-8"));
                            if (result.has("value")) {
                                JSONObject oldVal = result.getJSONObject("value");
                                // Only a value that already has a name key is updated; otherwise
                                // nothing is pushed.
                                if (oldVal.has("name")) {
                                    oldVal.put("name", newNameBase);
                                    int i = result.getInt("version");

                                    SCollection.pushCollectionUpdate(new FutureResult() {

                                        @Override
                                        public void onResult(final Boolean result, final Exception ex) {
                                            if (result) {
                                                entry.name = newNameBase;
                                                if (tableModel.sortColumn == 0) {
                                                    tableModel.refreshRows();
                                                }
                                                fileTable.repaint();
                                            }
                                        }
                                    }, userFiles.getClient(), updateCollectionSuid, i + 1, oldVal, new ActionDescr("_UpdateProjectName", newName), session.getKeyBound().getKey(keyName));
                                }
                            }
                        } catch (JSONException ex1) {

                            Logger.getLogger(OnlineFileChooser.class.getName()).log(Level.SEVERE, null, ex1);

                        } catch (UnsupportedEncodingException ex1) {
                            Logger.getLogger(OnlineFileChooser.class.getName()).log(Level.SEVERE, null, ex1);
                        }
                    } else {
                        Logger.getLogger(OnlineFileChooser.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }, userFiles.getClient(), updateCollectionSuid);

        }
    }

    /**
     * Single selection by default. Returning true switches the table to multi-interval selection
     * and makes SelectionListener fill selectedFiles.
     */
    boolean isMultiSelect() {
        return false;
    }

    /**
     * Every entry counts as selectable here. The renderers use the result to enable their cells,
     * and SelectionModel2 exposes it per row.
     */
    private boolean isSelectable(UserFileIndexEntry file) {
        return true;
    }

    /**
     * Builds the table and everything attached to it: the model, the selection model, the rename
     * editor, renderers chosen by column class, the sortable header, mouse handling and the scroll
     * pane. The model must exist before the selection model, which wraps it, and before the column
     * widths are read from it.
     */
    protected JScrollPane createTablePane() {
        fileTable = new FileTable();
        UIManager.put("List.stripedBackground1", new Color(242, 242, 242));
        UIManager.put("List.stripedBackground2", Color.white);
        fileTable.setUI(new AquaGUITableUI());
        fileTable.putClientProperty("List.style", "striped");
        tableModel = new UserFileTableModel(this, fileTable);

        refreshTableModel();

        SelectionModel2 listSelectionModel = new SelectionModel2(tableModel);

        if (isMultiSelect()) {
            listSelectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        } else {
            listSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        fileTable.setModel(tableModel);

        for (int i2 = 0; i2 < tableModel.columnWidths.length; i2++) {
            fileTable.getColumnModel().getColumn(i2).setPreferredWidth(tableModel.columnWidths[i2]);
        }

        // The editor is registered for the File column class and needs 100 clicks to start, so in
        // practice it opens only through editCellAt from the rename paths.
        fileTable.setDefaultEditor(File.class, new FileCellEditor());
        ((DefaultCellEditor) fileTable.getDefaultEditor(File.class)).setClickCountToStart(100);
        final JTextField def = (JTextField) ((DefaultCellEditor) fileTable.getDefaultEditor(File.class)).getComponent();

        def.setBorder(new CompoundBorder(new EmptyBorder(0, 25, 0, 0), def.getBorder()));
        // Losing focus commits the edit, which may send a rename through FileCellEditor.
        def.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                fileTable.getDefaultEditor(File.class).stopCellEditing();
            }
        });
        def.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelEditAction");
        // Escape puts the entry's decoded name back and then stops editing rather than cancelling
        // it. Because the text is unchanged, fireEditingStopped skips the rename.
        def.getActionMap().put("cancelEditAction", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (((FileCellEditor) fileTable.getDefaultEditor(File.class)).editingEntry != null)
                    def.setText(((FileCellEditor) fileTable.getDefaultEditor(File.class)).editingEntry.getDecodedName());
                ((FileCellEditor) fileTable.getDefaultEditor(File.class)).stopCellEditing();
            }
        });

        fileTable.setSelectionModel(listSelectionModel);

        fileTable.getSelectionModel().addListSelectionListener(createSelectionListener(this));

        // The model listens on this dialog for the sort properties fired by the header.
        addPropertyChangeListener(tableModel);
        fileTable.addFocusListener(new FocusHandler());

        JTableHeader th = new SortableTableHeader(fileTable.getColumnModel());

        fileTable.setTableHeader(th);

        fileTable.setRowMargin(0);
        fileTable.setIntercellSpacing(new Dimension(0, 1));
        fileTable.setShowVerticalLines(false);
        fileTable.setShowHorizontalLines(false);
        Font f1 = fileTable.getFont();
        fileTable.setDefaultRenderer(File.class, new FileCellRenderer(f1));
        fileTable.setDefaultRenderer(Date.class, new DateCellRenderer(f1));
        fileTable.setDefaultRenderer(SCollectionUserRights.class, new RightsCellRenderer(f1));
        fileTable.setDefaultRenderer(UserAccess.class, new ExpiryCellRenderer(f1));

        fileTable.addMouseListener(new MouseAdapter() {
            int lastRow = -1;
            int lastCol =-1;
            public void mousePressed(final MouseEvent me) {

                int row = fileTable.rowAtPoint(me.getPoint());
                int col = fileTable.columnAtPoint(me.getPoint());
                Object val = fileTable.getValueAt(row, col);
                // Popup menus are opened on press, where some platforms report the popup trigger.
                if (me.isPopupTrigger() && val instanceof UserFileIndexEntry) {
                    final JPopupMenu pmenu = createPopupMenu((UserFileIndexEntry) val, row);

                    pmenu.show(fileTable, me.getX(), me.getY());
                }
            }

            public void mouseClicked(MouseEvent me) {

                int row = fileTable.rowAtPoint(me.getPoint());
                int col = fileTable.columnAtPoint(me.getPoint());

                Object val = fileTable.getValueAt(row, col);

                if (fileTable.isEditing() && (lastRow != row || lastCol != col)) {
                    fileTable.getCellEditor().stopCellEditing();
                }
                // A double left click opens the entry only while selection is allowed, that is,
                // outside the new and save forms.
                if (SwingUtilities.isLeftMouseButton(me) && me.getClickCount() > 1 && selectable && val instanceof UserFileIndexEntry) {
                    openFile((UserFileIndexEntry) val);
                }
            }
        });

        FontMetrics fm = fileTable.getFontMetrics(f1);
        // Rows are at least 22 pixels high, or taller if the font needs it.
        fileTable.setRowHeight(Math.max(fm.getHeight(), 22));
        JScrollPane scrollpane = new JScrollPane(fileTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollpane.setComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
        // Fills the space above the vertical scroll bar with a piece painted like a header cell.
        scrollpane.setCorner(JScrollPane.UPPER_TRAILING_CORNER, new HeaderCornerPanel());
        scrollpane.setOpaque(false);
        // editing is started explicitly (rename), not by clicking
        fileTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);

        return scrollpane;
    }

    /**
     * Builds the context menu for one row. Open is offered for any entry; rename and export only
     * for collections or editable entries; delete for all, labelled as link removal for
     * non-collections; share for collections; and the sharer's item when a sharer exists and
     * accepts the entry.
     */
    private JPopupMenu createPopupMenu(final UserFileIndexEntry entry, final int row) {
        final JPopupMenu menu = new JPopupMenu();
        if (entry != null) {
            JMenuItem i0 = new JMenuItem(new AbstractAction(Messages.get("Oeffnen")) {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    openFile(entry);
                }
            });
            menu.add(i0);
            menu.add(new JPopupMenu.Separator());
            if (entry.isCollection() || isEditable(entry)) {
                JMenuItem i1 = new JMenuItem(new AbstractAction(Messages.get("Umbenennen")) {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        menu.setVisible(false);
                        // The row comes from the mouse press, so rename edits the row under the
                        // cursor, which need not be the selected one.
                        fileTable.editCellAt(row, 0);
                        fileTable.getEditorComponent().requestFocus();
                    }
                });
                menu.add(i1);
            }
            if (entry.isCollection() || isEditable(entry)) {
                JMenuItem i5 = new JMenuItem(new AbstractAction(Messages.get("OnlineExportUnter")+"...") {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        exportFile(entry);
                    }
                });
                menu.add(i5);
            }

            JMenuItem i2 = new JMenuItem(new AbstractAction(Messages.get("Loeschen")) {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    deleteEntries(new CArrayList<>(entry), false);
                }
            });
            if (!entry.isCollection()) {
                i2.setText(Messages.get("VerknuepfungLoeschen"));
            }
            menu.add(i2);
            if (entry.isCollection()) {
                menu.add(new JMenuItem(new AbstractAction(Messages.get("Teilen") + "...") {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        shareEntry(entry);
                    }
                }));
            }
            if (getSharer() != null) {
                if (getSharer().canShare(entry)) {
                    menu.add(new JPopupMenu.Separator());
                    menu.add(new JMenuItem(new AbstractAction(getSharer().getShareLabel()) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            getSharer().shareProject(entry.getPath(), entry.OnlineProjektKey, entry.getFileName(), entry.expiredDate);
                        }
                    }));
                }

            }
        }
        return menu;
    }

    UserDirectoryFile getRootDirectory() {
        return rootDirectory;
    }

    /**
     * Collections are always editable. Other entries are editable only when their loaded rights
     * grant the current session user the default right. Anything else, including null, is not
     * editable.
     */
    public boolean isEditable(Object e) {
        if (e != null && e instanceof UserFileIndexEntry) {
            final UserFileIndexEntry file = (UserFileIndexEntry) e;
            UserLinkedFile ulf = file.getDataElement() instanceof UserLinkedFile ? (UserLinkedFile) file.getDataElement() : null;

            boolean isAdmin = false;

            if (file.userRights != null) {
                isAdmin = file.userRights.hasDefaultRight(session.getCurrentUser());
            }

            if (((UserFileIndexEntry) e).isCollection() || isAdmin) {
                return true;
            }
        }
        return false;
    }

    /**
     * Three states. While progress is shown or selection is blocked, every control is disabled.
     * With a selection, open and delete are enabled, and rename, the action button and the share
     * button follow isEditable and the sharer. With no selection, open, delete, rename and the
     * action button are disabled. Search, new and logout are enabled in both browsing states.
     */
    void updateButtons() {
        if (!showingProgress && selectable) {
            if (searchField != null) {
                searchField.setEnabled(true);
            }
            if (newButton != null) {
                newButton.setEnabled(true);
            }
            if (logoutButton != null) {
                logoutButton.setEnabled(true);
            }
            if (!fileTable.getSelectionModel().isSelectionEmpty()) {
                if (openButton != null) {
                    openButton.setEnabled(true);
                }

                if (deleteButton != null) {
                    deleteButton.setEnabled(true);
                }

                // Uses the first selected row, even in multi-select mode.
                Object entry = tableModel.getValueAt(fileTable.getSelectedRow(), 0);

                if (isEditable(entry)) {
                    if (actionButton != null) {
                        actionButton.setEnabled(true);
                    }
                    if (renameButton != null) {
                        renameButton.setEnabled(true);
                    }
                    if (onlineActionButton != null) {
                        if (getSharer().canShare((UserFileIndexEntry) entry))
                        {
                            onlineActionButton.setVisible(true);
                        } else {
                            onlineActionButton.setVisible(false);
                        }
                    }
                } else {
                    if (actionButton != null) {
                        actionButton.setEnabled(false);
                    }
                    if (renameButton != null) {
                        renameButton.setEnabled(false);
                    }
                    if (onlineActionButton != null) {
                        onlineActionButton.setVisible(false);
                    }
                }
                // dialogType can still be NEW or SAVE after returning from a progress view; a
                // selection then also selects the name field's text.
                if (getDialogType() != DialogType.OPEN) {
                    nameField.selectAll();
                }

            } else {
                if (openButton != null) {
                    openButton.setEnabled(false);
                }
                if (actionButton != null) {
                    actionButton.setEnabled(false);
                }
                if (deleteButton != null) {
                    deleteButton.setEnabled(false);
                }
                if (renameButton != null) {
                    renameButton.setEnabled(false);
                }
            }
        } else {
            if (openButton != null) {
                openButton.setEnabled(false);
            }
            if (deleteButton != null) {
                deleteButton.setEnabled(false);
            }
            if (actionButton != null) {
                actionButton.setEnabled(false);
            }
            if (renameButton != null) {
                renameButton.setEnabled(false);
            }
            if (newButton != null) {
                newButton.setEnabled(false);
            }
            if (logoutButton != null) {
                logoutButton.setEnabled(false);
            }
            if (searchField != null) {
                searchField.setEnabled(false);
            }
        }
    }

    /**
     * Returns a listener bound to this chooser.
     */
    public ListSelectionListener createSelectionListener(OnlineFileChooser fc) {
        return new SelectionListener();
    }

    /**
     * Keeps the buttons and, in multi-select mode, selectedFiles in step with the table selection.
     * Events while the selection is still adjusting are ignored, and so are events that leave the
     * selected rows unchanged. The rows are compared deeply, so reselecting the same row does
     * nothing.
     */
    protected class SelectionListener implements ListSelectionListener {

        private boolean updating;
        private int[] lastRows;

        @Override
        public void valueChanged(ListSelectionEvent e) {

            if (e.getValueIsAdjusting()) {
                return;
            }
            if (DeepComparator.deepEquals(lastRows, fileTable.getSelectedRows())) {
                return;

            }
            lastRows = fileTable.getSelectedRows();
            OnlineFileChooser chooser = OnlineFileChooser.this;

            UserFileIndexEntry f = null;

            int selectedRow = fileTable.getSelectedRow();

            boolean isSave = chooser.getDialogType() != DialogType.OPEN;

            if (selectedRow >= 0) {
                f = (UserFileIndexEntry) fileTable.getValueAt(selectedRow, 0);
            }
            updateButtons();

            updating = true;
            // In multi-select mode, a first pass counts the rows that canSelect accepts so the
            // array gets the exact size, and a second pass fills it.
            if (selectable && chooser.isMultiSelect()) {
                int[] rows = fileTable.getSelectedRows();
                int selectableCount = 0;
                if (rows.length > 0) {
                    for (int element : rows) {
                        if (canSelect(chooser, (UserFileIndexEntry) fileTable.getValueAt(element, 0))) {
                            selectableCount++;
                        }
                    }
                }
                if (selectableCount > 0) {
                    UserFileIndexEntry[] files = new UserFileIndexEntry[selectableCount];
                    int si = 0;
                    for (int i = 0; i < rows.length; i++) {
                        f = (UserFileIndexEntry) fileTable.getValueAt(rows[i], 0);
                        if (canSelect(chooser, f)) {
                            files[si++] = f;
                        }
                    }
                    chooser.setSelectedFiles(files);
                } else {
                    chooser.setSelectedFiles(null);
                }

            } else {
                chooser.setSelectedFiles(null);
            }
            updating = false;
        }
    }

    private boolean canSelect(OnlineFileChooser chooser, UserFileIndexEntry userFileIndexEntry) {
        return true;
    }

    private void setSelectedFiles(UserFileIndexEntry[] files) {
        selectedFiles = files;
    }

    //Item Sorting passiert im Table Model!
    class SortableTableHeader extends JTableHeader {

        /**
         * Column reordering is switched on so that a press on a header column reaches
         * setDraggedColumn below, which turns it into a sort change. getDraggedColumn returns
         * null, so columns are not actually moved.
         */
        public SortableTableHeader(TableColumnModel cm) {
            super(cm);
            setReorderingAllowed(true);
        }

        /**
         * Sort direction per model column index: column 0 starts ascending and column 1
         * descending, and only these two can be toggled.
         */
        final boolean[] sortAscending = {true, false, true, true};

        @Override
        public void setDraggedColumn(TableColumn aColumn) {

            // A press on column 0 or 1 either moves sorting to that column or, when it is already
            // the sort column, flips its direction. With sortColumn 1, a press on column 0 fires
            // SORT_BY_PROPERTY from 1 to 0; a second press flips sortAscending[0] from true to
            // false and fires SORT_ASCENDING_PROPERTY with those values. Presses on other columns
            // only repaint, and the null passed on release is ignored.
            if (aColumn != null) {
                int colIndex = aColumn.getModelIndex();
                if (colIndex < 2) {
                    if (colIndex != sortColumn) {

                        OnlineFileChooser.this.firePropertyChange(SORT_BY_PROPERTY, sortColumn, colIndex);
                        sortColumn = colIndex;
                    } else {

                        sortAscending[colIndex] = !sortAscending[colIndex];
                        OnlineFileChooser.this.firePropertyChange(SORT_ASCENDING_PROPERTY, !sortAscending[colIndex], sortAscending[colIndex]);
                    }
                }
                this.repaint();
            }

        }

        @Override
        public TableColumn getDraggedColumn() {
            return null;
        }

        @Override
        protected TableCellRenderer createDefaultRenderer() {

            // Wraps the header UI's default renderer so that the text, alignment and sort icon can
            // be adjusted per column.
            DefaultTableCellRenderer label = new HeaderLabelRenderer((DefaultTableCellRenderer) super.createDefaultRenderer());
            label.setHorizontalAlignment(JLabel.LEFT);
            label.setIcon(UIManager.getIcon("Table.ascendingSortIcon"));
            return label;
        }

        class HeaderLabelRenderer extends DefaultTableCellRenderer implements UIResource {

            DefaultTableCellRenderer delegate;

            public HeaderLabelRenderer(DefaultTableCellRenderer defaultRenderer) {
                delegate = defaultRenderer;
            }

            /**
             * Lets the wrapped renderer prepare the label, then left-aligns it, indents column 0
             * by three spaces, and shows the ascending or descending icon only on the sort column.
             */
            public Component getTableCellRendererComponent(JTable localTable, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                DefaultTableCellRenderer label = (DefaultTableCellRenderer) delegate.getTableCellRendererComponent(localTable, value, isSelected, hasFocus, row, column);
                label.setText((value == null) ? "" : value.toString());
                label.setHorizontalAlignment(JLabel.LEFT);
                if (column == 0) {
                    label.setText((value == null) ? "" : "   " + value.toString());
                } else {
                    label.setText((value == null) ? "" : value.toString());
                }
                if (column == 0) {
                    label.getInsets().left = 23;
                } else {
                    label.getInsets().left = 3;
                }

                int horizontalShift = (column == 0) ? 35 : 10;

                if (column == sortColumn) {
                    if (sortAscending[column]) {
                        label.setIcon(UIManager.getIcon("Table.ascendingSortIcon"));
                        label.setHorizontalTextPosition(JLabel.LEFT);
                    } else {
                        label.setIcon(UIManager.getIcon("Table.descendingSortIcon"));
                        label.setHorizontalTextPosition(JLabel.LEFT);
                    }
                } else {
                    label.setIcon(null);
                }

                return label;
            }
        }
    }

    /**
     * Icons come from IconCache, keyed by extension.
     */
    public Icon iconFor(String ext) {
        return IconCache.getFileIcon(ext);
    }

    // editor for renaming entries in the name column
    class FileCellEditor extends DefaultCellEditor {

        /**
         * The entry being edited, set when the editor component is requested; fireEditingStopped
         * uses it to decide whether to rename.
         */
        UserFileIndexEntry editingEntry;

        public FileCellEditor() {
            super(new JTextField());
        }

        @Override
        public int getClickCountToStart() {
            return 100;
        }

        /**
         * Commits a rename before the normal stop handling. The text is trimmed and cut at its
         * first dot, and a rename is sent only when something remains and it differs from the
         * entry's decoded name. For example, 'Report.v2.fuz' becomes 'Report', and clearing the
         * text sends nothing.
         */
        @Override
        protected void fireEditingStopped() {

            String value = Strings.nullToEmpty((String) getCellEditorValue()).trim();
            if (value.contains(".")) {
                value = value.substring(0, value.indexOf("."));
            }
            if (!value.isEmpty() && !editingEntry.getDecodedName().equals(value)) {
                renameEntry(editingEntry, value);
            }

            super.fireEditingStopped();
        }

        @Override
        protected void fireEditingCanceled() {
            super.fireEditingCanceled();
        }

        /**
         * Edits the decoded name rather than the entry itself, styles the field like a selected
         * row, and gives it a border that leaves 50 pixels for the file icon and the open-document
         * dot.
         */
        public Component getTableCellEditorComponent(JTable jtable, Object o, boolean bln, int i, int i1) {
            Object oo = o;
            if (o instanceof UserFileIndexEntry) {
                oo = ((UserFileIndexEntry) o).getDecodedName();
                editingEntry = (UserFileIndexEntry) o;

            }
            Component comp = super.getTableCellEditorComponent(jtable, oo, bln, i, i1);
            comp.setFont(fileTable.getFont());
            comp.setBackground(UIManager.getColor("List.selectionBackground"));
            comp.setForeground(UIManager.getColor("List.selectionForeground"));
            ((JTextField) comp).setCaretColor(UIManager.getColor("List.selectionForeground"));
            int sshift = comp.getHeight();
            ((JTextField) comp).setBorder(new EmptyBorder(0, 50, 0, 0) {

                @Override
                public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                    // The icon is looked up for the fixed '.fuz' extension, whatever the entry's
                    // own extension. The dot appears when any managed online document has the
                    // entry's suid as its UserFilesUID, compared ignoring case.
                    Icon i = iconFor(".fuz");
                    i.paintIcon(c, g, x + 30, y + 2);
                    boolean paintIsOpenDoc = false;
                    for (Object doc : DocManager.getInstance().getAllDocs()) {
                        if (editingEntry != null && doc instanceof ManagedOnlineDoc && editingEntry.getSuid().equalsIgnoreCase(((ManagedOnlineDoc) doc).UserFilesUID)) {
                            paintIsOpenDoc = true;
                        }
                    }
                    if (paintIsOpenDoc) {
                        paintOpenDot(true, height, g);
                    }
                    super.paintBorder(c, g, x, y, width, height);
                }
            });
            return comp;
        }
    }

    /**
     * Draws an 8-pixel antialiased circle 10 pixels from the left, centred vertically; with a
     * height of 22 it spans y 7 to 15. It is white on a selected row and in the list selection
     * color otherwise.
     */
    private static void paintOpenDot(boolean isselected, int height, Graphics g) {

        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (isselected) {
            g.setColor(Color.white);
        } else {
            g.setColor(UIManager.getColor("List.selectionBackground"));
        }
        int r = 4;
        g.fillOval(10, height / 2 - r, 2 * r, 2 * r);

    }

    /**
     * Wraps the default list selection model so that selection is blocked while the new or save
     * form is shown: setSelectionInterval then clears instead of selecting, and addSelections adds
     * nothing.
     */
    class SelectionModel2 extends DefaultListSelectionModel {

        UserFileTableModel tableModel;

        SelectionModel2(UserFileTableModel model) {
            tableModel = model;
        }

        public void addSelections(int[] sels) {
            if (!selectable) {
                return;
            }
            if (sels != null && sels.length > 0) {
                for (int i = 0; i < sels.length; i++) {
                    addSelectionInterval(sels[i], sels[i]);
                }
            }
        }

        /**
         * A row is selectable when the model has an entry for it and isSelectable accepts that
         * entry.
         */
        boolean isRowSelectable(int index) {
            final UserFileIndexEntry file = (UserFileIndexEntry) tableModel.getValueAt(index, 0);
            return file != null && isSelectable(file);
        }

        public void setSelectionInterval(int index0, int index1) {
            if (!selectable) {
                this.clearSelection();
                return;
            }
            super.setSelectionInterval(index0, index1);

        }
    }

    /**
     * Adds row helpers for selecting, deselecting, scrolling and hit testing, and refuses cell
     * editing while selection is blocked.
     */
    class FileTable extends JTable {

        public void selectRow(int index) {
            this.getSelectionModel().setSelectionInterval(index, index);
        }

        public void deselectRow(int index) {
            this.getSelectionModel().removeSelectionInterval(index, index);
        }
        public void scrollToRow(int index) {
            Rectangle cellBounds = this.getCellRect(index, 0, false);
            if (cellBounds != null) {
                this.scrollRectToVisible(cellBounds);
            }
        }

        public int rowAt(Point location) {
            return rowAtPoint(location);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            if (!selectable) {
                return false;
            }
            return super.isCellEditable(row, column);
        }
    }
// rendering files and dates in the browser table

    protected class FileCellRenderer extends DefaultTableCellRenderer {

        /**
         * Paint state kept between getTableCellRendererComponent and paintComponent, since the
         * same renderer instance draws every row.
         */
        boolean selected = false;
        boolean hasOpenDoc = false;

        public FileCellRenderer(Font f) {
            setFont(f);
        }

        public Component getTableCellRendererComponent(
                JTable list,
                Object value,
                boolean argIsSelected,
                boolean cellHasFocus,
                int index,
                int col) {

            super.getTableCellRendererComponent(list, value, argIsSelected, false, index, col);

            UserFileIndexEntry file = (UserFileIndexEntry) value;
            if (file == null) {
                return this;
            }

            selected = argIsSelected;
            hasOpenDoc = false;
            // Every managed document is scanned for each painted cell. A match on UserFilesUID,
            // ignoring case, marks the file as open, and paintComponent then draws the dot.
            for (Object doc : DocManager.getInstance().getAllDocs()) {
                if (doc instanceof ManagedOnlineDoc && file.getSuid().equalsIgnoreCase(((ManagedOnlineDoc) doc).UserFilesUID)) {
                    hasOpenDoc = true;
                }
            }

            setText(file.getFileName());

            setIcon(iconFor(file.getFileExtension()));

            Icon icon = getIcon();
            
            setEnabled(isSelectable(file));

            getInsets().left = 30;
            setIconTextGap(10);
            // The 30 pixels on the left leave room for the open dot, which paintOpenDot draws at x
            // 10.
            setBorder(new EmptyBorder(0, 30, 0, 20));
            if (icon != null && !isEnabled()) {
                setDisabledIcon(icon);
            }

            return this;
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (hasOpenDoc) {
                paintOpenDot(selected, getHeight(), g);
            }

        }
    }

    /**
     * Renders the entry's timestamp, read from column 0 of the row rather than from the cell
     * value. A positive timestamp less than 86400000 milliseconds (one day) old is shown relative
     * to now through PrettyTime; older ones appear as a full date with short time, and zero or
     * negative shows nothing. For example, a timestamp two hours old is shown relatively, while
     * one from 30 hours ago is shown as a date.
     */
    protected class DateCellRenderer extends DefaultTableCellRenderer {

        public DateCellRenderer(Font f) {
            setFont(f);
        }

        public Component getTableCellRendererComponent(
                JTable list,
                Object value,
                boolean isSelected,
                boolean cellHasFocus,
                int index,
                int col) {

            super.getTableCellRendererComponent(list, value, isSelected, false, index, col);
            // Selected rows use translucent white text and other rows translucent black, both with
            // alpha 180 of 255.
            if (isSelected) {
                setForeground(new Color(255, 255, 255, 180));
            } else {
                setForeground(new Color(0, 0, 0, 180));
            }

            UserFileIndexEntry file = (UserFileIndexEntry) fileTable.getValueAt(index, 0);
            setEnabled(isSelectable(file));

            DateFormat formatter = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.FULL, java.text.DateFormat.SHORT);
            Date aktDate = new Date();
            PrettyTime pt = new PrettyTime(aktDate);

            Date date = new Date(file.getTimestamp());
            if (file.getTimestamp() > 0) {

                // relative time within the last day, full date otherwise
                if (date.getTime() + 86400000 > aktDate.getTime()) {
                    setText(pt.format(date));
                } else {
                    setText(formatter.format(date));
                }
            } else {
                setText("");
            }
            return this;
        }
    }

    /**
     * Hook for expired demos; the default only prints. It can be called repeatedly: by each
     * metadata fetch that finds the demo over, and by each paint of an expired row.
     */
    protected void onDemoExpired(UserFileIndexEntry e) {
        System.out.println("OnlineFileChooser -> DemoVersion is expired" + e.getFileName());
    }

    /**
     * Renders the access column from the entry in column 0. A demo project shows the minutes left
     * or that it is being deleted; a project with an expiry date shows until or since when it can
     * be edited; any other entry shows nothing.
     */
    protected class ExpiryCellRenderer extends DefaultTableCellRenderer {

        public ExpiryCellRenderer(Font f) {
            setFont(f);
        }

        public Component getTableCellRendererComponent(
                JTable list,
                Object value,
                boolean isSelected,
                boolean cellHasFocus,
                int index,
                int col) {

            super.getTableCellRendererComponent(list, value, isSelected, false, index, col);

            if (isSelected) {
                setForeground(new Color(255, 255, 255, 180));
            } else {
                setForeground(new Color(0, 0, 0, 180));
            }

            UserFileIndexEntry file = (UserFileIndexEntry) fileTable.getValueAt(index, 0);
            setEnabled(isSelectable(file));

            Date aktDate = new Date();
            PrettyTime pt = new PrettyTime(aktDate);

            //Wenn es eine Demo Version ist
            if (file.specialObject != null && file.specialObject instanceof Long) {
                // Minutes left are truncated by integer division: 1800000 ms gives 30, while 59999
                // ms gives 0, which already counts as deleted and calls onDemoExpired during
                // painting.
                long todo = ((Long) file.specialObject + DocManager.getInstance().getAutoSaveInterval() - ServerManager.getInstance().getSpace()) / 1000 / 60;//avaibleTime in Min
                String exp = "<html><b>" + Messages.get("DemoProjekt") + "</b> ";
                if (todo > 0) {
                    if (isSelected) {
                        exp += "<font color='white'>" + Messages.formatPlain("_wirdInXMinGeloescht", todo);
                    } else {
                        exp += "<font color='" + FontUtils.toHex(ColorPalette.shade(500).getColor()) + "'>" + Messages.formatPlain("_wirdInXMinGeloescht", todo);
                    }
                } else {
                    exp += "<font color='" + FontUtils.toHex(ColorPalette.shade(1400).getHighlight()) + "'><b>" + Messages.get("wirdJetztGeloescht") + "</b>";

                    onDemoExpired(file);
                }
                exp = exp + "</html>";
                setText(exp);
            } //Wenn es sich um ein Onlineprojekt handelt
            else if (file.expiredDate != null) {
                // Same minute computation for the expiry date. The edition name comes from the
                // sharer when both the sharer and the project key exist.
                long minutesLeft = (file.expiredDate - ServerManager.getInstance().getSpace()) / 1000 / 60;//avaibleTime in Min
                String edition = null;
                if (getSharer() != null && file.OnlineProjektKey != null) {
                    edition = getSharer().getEdition(file.OnlineProjektKey);
                }

                String exp = "<html> ";
                if (isSelected) {
                    exp += "<font color='white'>";
                } else {
                    // Unselected rows use the accent shade while time is left and grey once it has
                    // run out.
                    if (minutesLeft > 0) {
                        exp += "<font color='" + FontUtils.toHex(ColorPalette.shade(500).getAccent()) + "'>";
                    } else {
                        exp += "<font color='grey'>";
                    }
                }
                String expiryDateString = ProjectExpiry.formatDate(file.expiredDate.longValue());
                // While time is left, the tooltip repeats the edition and expiry date; once
                // expired, it shows a fixed message.
                if (minutesLeft > 0) {
                    exp += Messages.formatPlain("_kannBisXXBearbeitetWerden", (edition != null ? Messages.formatPlain("_NamedOnlineTicket", edition) : Messages.get("UnNamedOnlineTicket")), expiryDateString);
                    setToolTipText(Messages.formatPlain("_kannBisXXBearbeitetWerdenTooltip", (edition != null ? Messages.formatPlain("_NamedOnlineTicket", edition) : Messages.get("UnNamedOnlineTicket")), expiryDateString));
                } else {
                    exp += Messages.formatPlain("_kannSeitXXNichtBearbeitetWerden", (edition != null ? Messages.formatPlain("_NamedOnlineTicket", edition) : Messages.get("UnNamedOnlineTicket")), expiryDateString);
                    setToolTipText(Messages.get("KannNichtBearbeitetWerdenToolTip"));
                }
                exp = exp + "</html>";
                setText(exp);
            } else {
                setText("");
            }

            return this;
        }
    }

    /**
     * Renders the sharing column. An unknown owner shows ' ...'; the current user as owner shows
     * the 'ich' message with a sharing note; another owner shows that user's first name, or ' ...'
     * while the name is being fetched. When rights are missing, the element is loaded if its data
     * is absent, and the cell stays empty.
     */
    protected class RightsCellRenderer extends DefaultTableCellRenderer {

        public RightsCellRenderer(Font f) {
            setFont(f);
        }

        public Component getTableCellRendererComponent(
                JTable list,
                Object value,
                boolean isSelected,
                boolean cellHasFocus,
                int index,
                int col) {

            super.getTableCellRendererComponent(list, value, isSelected, false, index, col);

            UserFileIndexEntry file = (UserFileIndexEntry) fileTable.getValueAt(index, 0);

            DateFormat formatter = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.FULL, java.text.DateFormat.SHORT);

            SCollectionUserRights rights = file.userRights;
            if (rights != null) {
                String s = "";
                String sEnd = "";
                if (rights.getOwner() == null) {
                    s += " ...";
                } else {
                    // With more than two users, the note gives the count without the owner, for
                    // example 2 for three users. With exactly two it names the other user, and
                    // with one it adds nothing.
                    if (rights.getOwner().equalsIgnoreCase(ServerManager.getInstance().getUserId())) {
                        s += Messages.get("ich");
                        if (rights.getUsers() != null) {
                            if (isSelected) {
                                s = "<html>" + s + "<font color='white'>";
                            } else {
                                s = "<html>" + s + "<font color='" + FontUtils.toHex(ColorPalette.shade(500).getAccent()) + "'>";
                            }
                            sEnd = "</html>";
                            if (rights.getUsers().size() > 2) {
                                s += " - " + Messages.formatPlain("_GeteiltmitXBenutzern", rights.getUsers().size() - 1);
                            } else if (rights.getUsers().size() > 1) {
                                // Names every user except the owner, joined with the 'Und'
                                // message.
                                String usersString = rights.getUsers().keySet().stream().filter((userid) -> {
                                                            return !userid.equals(rights.getOwner());
                                                        }).map((userid) -> {
                                                                    return userName(userid);
                                                                }).collect(Collectors.joining(" "+Messages.get("Und")+" "));
                                s += " - " + Messages.formatPlain("_GeteiltMitX", usersString);
                            }
                            s += "</font>";
                        }
                    } else {
                        String username = userName(rights.getOwner());
                        if (username != null) {
                            if (isSelected) {
                                s += username;
                            } else {
                                s = "<html>" + s + "<font color='" + FontUtils.toHex(ColorPalette.shade(500).getColor()) + "'>" + username + "</font>";
                                sEnd = "</html>";
                            }
                        } else {
                            s += " ...";
                        }
                    }
                }
                s += sEnd;
                setText(s);

            } else {
                // Only an element whose data has not loaded starts a load; the repaint on its
                // answer lets the row render again.
                if (file.isElement() && file.getDataElement() == null) {
                    userFiles.loadElement(new SCollection.DataCallback() {
                        @Override
                        public void onResult(Data result, Exception ex) {
                            fileTable.repaint();
                        }
                    }, file.getSuid());
                }
                setText("");
            }
            return this;
        }
    }

    /**
     * Returns the cached first name, or null while an asynchronous fetch runs; the fetch repaints
     * the table when it succeeds, so the row is drawn again. Lookup errors are logged and also
     * yield null.
     */
    private String userName(String userid) {
        try {
            UserSpecs usersp = userFiles.getAdapter().getCachedUserSpecs(userid);
            if (usersp != null) {
                return usersp.getFirstName();
            } else {
                userFiles.getAdapter().fetchUserSpecs(new ResultCallback<UserSpecs, ClientException>() {
                    @Override
                    public void onResult(UserSpecs result, ClientException ex) {
                        if (result != null) {
                            fileTable.repaint();
                        }
                    }

                }, userid);

            }
        } catch (ClientException ex) {
            Logger.getLogger(OnlineFileChooser.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Both methods do nothing; createTablePane registers this handler on the table.
     */
    protected class FocusHandler implements FocusListener {

        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
        }
    }

    protected class DocumentChangeHandler implements DocumentListener {

        public void insertUpdate(DocumentEvent e) {
            update();
        }

        public void removeUpdate(DocumentEvent e) {

            update();
        }

        public void changedUpdate(DocumentEvent e) {
        }

        void update() {
        }
    }
    // obere rechte Ecke

    protected class HeaderCornerPanel extends JPanel {

        /**
         * Reads the header cell border from the look and feel. Painting it one pixel wider than
         * the panel pushes its right edge out of view.
         */
        final Border border = UIManager.getBorder("TableHeader.cellBorder");

        @Override
        protected void paintComponent(final Graphics g) {
            border.paintBorder(this, g, 0, 0, getWidth() + 1, getHeight());
        }
    }

    /**
     * Standalone launcher. It loads the message bundle, sets the system look and feel, creates the
     * managers with a NullServerManager and logs in; on success it shows a SAVE chooser whose open
     * stub prints the entry. Look-and-feel errors are logged and startup continues.
     */
    public static void main(String[] args) {
        Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
        Messages.loadBundles();
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        try {
                            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                        } catch (ClassNotFoundException ex) {
                            Logger.getLogger(OnlineFileChooser.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (InstantiationException ex) {
                            Logger.getLogger(OnlineFileChooser.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (IllegalAccessException ex) {
                            Logger.getLogger(OnlineFileChooser.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (UnsupportedLookAndFeelException ex) {
                            Logger.getLogger(OnlineFileChooser.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        try {
                            ViewManager vm = new ViewManager() {
                                @Override
                                public void openDocument(ManagedDoc d) {

                                }

                            };
                            DocManager dm = new DocManager<>();
                            ServerManager sm = new ServerManager.NullServerManager(new TrustedServerList(ServerManager.getServerUrl(), "FuzzlecheckServer"));

                            PasswordFilter sp = new PasswordFilter();
                            sm.getUserAdapter().login(new FutureResult() {

                                @Override
                                public void onResult(Boolean result, Exception ex) {
                                    if (result) {
                                        // Passes null for owner and onlineButton, so the
                                        // constructor builds its own account and logout buttons.
                                        OnlineFileChooser d = new OnlineFileChooser(null, sm.getUserFiles(), sm.getUserAdapter(), DialogType.SAVE, null) {

                                            @Override
                                            public void openFileWithProgress(UserFileIndexEntry el, ProgressTask pro) {
                                                System.out.println("Open " + el.getFileName() + " und " + el.getPath());
                                                // Aborts the task once it reports cancellation, so
                                                // the chooser's own listener can see the abort.
                                                pro.addListener(new ProgressListener() {

                                                    @Override
                                                    public void progressChanged(ProgressTask pro, double newProgress, String message) {
                                                        if (pro.isCancelled()) {
                                                            pro.abort(OnlineFileChooser.class);
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void saveFileWithProgress(String name, ProgressTask pro) {
                                                throw new UnsupportedOperationException("Not supported yet.");
                                            }

                                            @Override
                                            public void createFileWithProgress(String name, ProgressTask pro) {
                                            }

                                            @Override
                                            public void exportFileWithProgress(UserFileIndexEntry el, ProgressTask prog) {
                                            }

                                            // Closing also logs out and ends the process with
                                            // status -1.
                                            @Override
                                            public void close() {
                                                super.close();
                                                sm.relogin(false, null);
                                                System.exit(-1);
                                            }
                                        };
                                        d.setVisible(true);
                                    } else {
                                        Logger.getLogger(OnlineFileChooser.class.getName()).log(Level.SEVERE, "Cant Login", ex);
                                    }
                                }
                            }, "tester", sp.convertReverse("tester"));

                        } catch (FilterException ex) {
                            Logger.getLogger(OnlineFileChooser.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
    }

    /**
     * OPEN shows the browse panel with openButton. NEW and SAVE show the name form bound to
     * newAction or saveAction, unless directCreate skips it.
     */
    public enum DialogType {

        OPEN, NEW, SAVE
    }

    /**
     * Shared by every chooser and true by default. While it is true, showNewPanel and
     * showSavePanel act on the name field at once instead of showing the form.
     */
    public static boolean directCreate = true;

    /**
     * For Project Share Managing
     */
    public interface ProjectSharer {

        /**
         * Implemented by whoever overrides getSharer. shareProject receives the entry path, its
         * project key, the file name and the expiry date; getShareLabel names the button and menu
         * item; canShare decides per entry whether they appear; and getEdition turns a project key
         * into the edition shown in the expiry column.
         */
        void shareProject(String fileSuid, String ID, String name, Long expDate);

        String getShareLabel();

        boolean canShare(UserFileIndexEntry el);

        String getEdition(String ID);
    }
}
