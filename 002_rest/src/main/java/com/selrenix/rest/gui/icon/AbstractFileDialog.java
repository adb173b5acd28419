/*
 * Shows the user's online projects from a UserFilesCollection in a striped table and lets the user
 * open, create, save, rename and delete them, leaving the actual open and save work to subclasses.
 * The constructor builds the toolbar, table and actions, then starts a refresh timer whose ticks
 * pass the listed entries to loadFiles. loadFiles loads missing elements and fetches project
 * details asynchronously, applies each answer on the event thread and rebuilds the FileTableModel
 * through resetModel. Opening, creating and saving each create a Node2, show it in a ProgressPanel
 * and hand it to an abstract method; when it completes, onFinished restores the listing. The flags
 * busy, ready and loading, together with the mode, decide which controls updateState enables,
 * whether rows can be selected or edited, and whether the model may be rebuilt.
 */
package com.selrenix.rest.gui.icon;

import com.google.common.base.Strings;
import com.selrenix.GUITools.UIs.Aqua.AquaButtonStyler;
import com.selrenix.GUITools.UIs.Aqua.AquaOptionPane;
import com.selrenix.GUITools.UIs.Aqua.DialogCustomizer;
import com.selrenix.base.ui.table.StripedTableUI;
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
import com.selrenix.rest.controls.ViewControl;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.doccontroller.DocListener;
import com.selrenix.rest.doccontroller.diff.DeepComparator;
import com.selrenix.rest.gui.UserGui.UserAccess;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.ViewMarker;
import com.selrenix.rest.gui.filter.FilterException;
import com.selrenix.rest.gui.filter.PasswordFilter;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.DocManager;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.manager.ManagedOnlineDoc;
import com.selrenix.rest.manager.ServerManager;
import com.selrenix.rest.util.ContactAction;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Data;
import com.selrenix.tools.ColorUtils;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.GridBagHelper;
import com.selrenix.tools.GuiTools;
import com.selrenix.tools.collections.CArrayList;
import com.selrenix.tools.gui.colors.Palette;
import com.selrenix.tools.ui.WindowSupport;
import com.selrenix.tools.ui.color.ColorPalette;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Graphics;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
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
 * Subclasses supply updateEntry, createFile, saveFile and saveEntry, and each receives the Node2
 * shown in the progress panel. The dialog leaves its busy state only when that Node2 reaches
 * progress 1, is done or is resolved; initNewFile ignores the progress value. Every implementation
 * must therefore drive its Node2 to one of those ends, or the dialog stays disabled.
 */
public abstract class AbstractFileDialog extends JDialog implements DocListener, ViewMarker {

    /**
     * Chooses what showFor presents: OPEN shows the listing, NEW the new-project path and SAVE the
     * save path. restoreFocus and updateState also read it to decide between table focus and
     * name-field handling.
     */
    public enum FileAction {
        OPEN, NEW, SAVE
    }
    protected RestUserAdapter userAdapter;
    /**
     * Cached copy of the collection index. getEntries replaces it with a new list rather than
     * editing it. It stays null until the first index load returns, so collectVisible does nothing
     * before then.
     */
    ArrayList<UserFileIndexEntry> fileEntries;
    JButton actionButton;
    JScrollPane scrollPane;
    JButton newButton;
    JButton deleteButton;
    JButton renameButton;
    JButton moveButton;
    JButton refreshButton;
    private JButton logoutButton = new JButton("Logout");
    private UserDirectoryFile currentDirectory = new UserDirectoryFile();
    // Property names used to report sorting changes
    public static final String SORT_BY_CHANGED = "sortByChanged";
    public static final String SORT_ASCENDING_CHANGED = "sortAscendingChanged";
    JTable table;
    private FileTableModel model;
    JButton cancelButton = new JButton();
    private ViewControl sortNameControl;
    private ViewControl sortDateControl;
    private ViewControl sortOrderControl;
    private PrettyTime prettyTime = new PrettyTime();
    private Timer refreshTimer;
    protected JPanel contentPanel = new JPanel(new GridBagLayout());
    JTextField searchField;
    JTextField nameField = new JTextField();
    JButton clearSearchButton = new JButton();
    JButton confirmButton = new JButton();
    /**
     * Filled by the selection listener; it is null unless multi-select is on and at least one
     * selected row is selectable.
     */
    UserFileIndexEntry[] selectedEntries;
    Node2 rootNode;
    TreeController treeController;
    public Window owner;
    private volatile boolean refreshing = false;
    private boolean autoSelect = true;
    private String searchText = null;
    /**
     * True until the first refresh-timer tick, which lets that tick run even before the dialog has
     * been shown.
     */
    private volatile boolean active = true;

    public static boolean sortAscending = true;

    /**
     * Order matters here: initLayout creates the table, buttons and search field that
     * initComponents then wires, and both run before the timer starts, because its first tick
     * fires at once. The dialog registers itself as a doc listener on the collection, and dispose
     * undoes that.
     */
    public AbstractFileDialog(
                    final Window owner,
                    final UserFilesCollection userDirectory,
                    final RestUserAdapter adapter,
                    final FileAction initialAction,
                    final JButton actionButton) {
        this.owner = owner;
        this.actionButton = actionButton;

        // These client properties ask the macOS Aqua look-and-feel for a textured window with a
        // transparent title bar; other look-and-feels ignore them.
        getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE);
        getRootPane().putClientProperty("apple.awt.transparentTitleBar", Boolean.TRUE);

        // The platform menu shortcut plus F is bound at the root pane for any focused descendant,
        // so the search field can be reached from anywhere in the dialog.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "startsearch");

        getRootPane().getActionMap().put("startsearch", new AbstractAction() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                searchField.requestFocus();
            }
        });

        setTitle(Messages.get("MeineOnlineProjekte"));
        mode = initialAction;
        this.userAdapter = adapter;
        setSize(900, 600);
        userFiles = userDirectory;
        userDirectory.addDocListener(this);
        initLayout();
        initComponents();
        WindowSupport.install(this, false);
        // Refreshes the listing every 10 seconds while visible, and once right away after creation
        refreshTimer = new Timer(10000, new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // collectVisible returns early while fileEntries is still null, so ticks before
                // the first index load have no effect.
                if (isVisible() || active) {
                    if (active) {
                        active = false;
                    }
                    collectVisible();
                }
            }
        });
        refreshTimer.setRepeats(true);
        refreshTimer.setInitialDelay(0);
        refreshTimer.start();

        showFor(mode);
    }

    // Reports the owner window as parent when one was given
    @Override
    public Container getParent() {
        if (owner != null) {
            return owner;
        }
        return super.getParent();

    }

    /**
     * The mode is recorded at once, but the layout switch is deferred to the event queue, so a
     * call from the constructor takes effect only after construction finishes. OPEN goes straight
     * to the listing through onFinished, which also selects the first row.
     */
    public AbstractFileDialog showFor(FileAction action) {
        mode = action;
        SwingUtilities.invokeLater(() -> {
            if (action == FileAction.NEW) {
                showNewProjectForm();
            } else if (action == FileAction.OPEN) {
                onFinished();
            } else if (action == FileAction.SAVE) {
                buildLayout();
            }
        });
        return this;
    }

    /**
     * Null and names of three characters or fewer fall back to the localized preset: "abc" is
     * replaced, "abcd" is kept. Select-all and focus happen only while the field is showing, so
     * typing then overwrites the whole name.
     */
    public void setFileName(String fileName) {
        if (fileName != null && fileName.length() > 3) {
            nameField.setText(fileName);
        } else {
            nameField.setText(Messages.localize("NeuesProjektPresetName"));
        }
        if (nameField.isVisible()) {
            nameField.selectAll();
            nameField.requestFocus();
        }
    }

    /**
     * In OPEN mode the selection is reset to the first row, which fires the selection listener and
     * updateState. While the dialog is not ready, RowSelectionModel turns this into a cleared
     * selection. Other modes put the caret back into the name field.
     */
    public void restoreFocus() {
        if (mode == FileAction.OPEN) {
            table.getSelectionModel().clearSelection();
            table.getSelectionModel().setSelectionInterval(0, 0);
        } else {
            nameField.requestFocus();
        }
    }

    @Override
    public void dispose() {
        // Stopping the timer and unregistering from the collection keeps refreshes and docChanged
        // calls from reaching a disposed dialog.
        refreshTimer.stop();
        if (userFiles != null) {
            userFiles.removeDocListener(this);
        }
        super.dispose();
    }

    public FileAction getMode() {
        return mode;
    }

    // Returns the cached entries unless a reload is requested; the index is loaded asynchronously
    public ArrayList<UserFileIndexEntry> getEntries(final boolean reload) {
        // Returns the current list at once, or an empty list when nothing is cached yet. The
        // reload's result arrives later through the callback, which swaps in a new list, rebuilds
        // the model and starts loadFiles(null) to fetch missing details. Without a collection,
        // nothing is requested.
        if (fileEntries != null && !reload) {
            return fileEntries;
        }
        if (userFiles != null) {
            userFiles.loadIndex(new SCollection.Callback() {
                @Override
                public void onResult(HashMap<String, IndexEntry> index, Exception error) {
                    // A null index means the load failed; the error is logged and the previous
                    // list stays in place.
                    if (index == null) {
                        Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, error);
                        return;
                    }
                    Iterator<Map.Entry<String, IndexEntry>> it = index.entrySet().iterator();
                    ArrayList<UserFileIndexEntry> tmp = new ArrayList<>();
                    while (it.hasNext()) {
                        // Each index value is cast to UserFileIndexEntry, so the collection must
                        // hold only that entry type.
                        tmp.add((UserFileIndexEntry) it.next().getValue());
                    }
                    fileEntries = tmp;
                    if (fileEntries != null) {
                        resetModel();
                        loadFiles((List<UserFileIndexEntry>) null);
                    }
                }
            });
        }
        return fileEntries != null ? fileEntries : new ArrayList<UserFileIndexEntry>();
    }

    /**
     * Rebuilds are suppressed while loading is true, which holds while the NEW or SAVE name form
     * is up; onFinished clears the flag. Nothing happens before createScrollPane has created the
     * model.
     */
    protected void resetModel() {
        if (model != null) {
            if (!loading) {
                model.reloadEntries();
            }
        }
    }

    /**
     * Picks the entries that loadFiles should fetch again even when their rights are cached:
     * linked files whose element is already loaded, and collections. Elements whose data has not
     * arrived yet are left out here, because loadFiles loads them anyway.
     */
    private void collectVisible() {
        if (fileEntries == null) {
            return;
        }
        List<UserFileIndexEntry> tmp = new LinkedList<>();
        ArrayList<UserFileIndexEntry> notLinked = new ArrayList<>(fileEntries);
        for (UserFileIndexEntry entry : notLinked) {
            if (entry.isElement() && entry.getDataElement() != null && entry.getDataElement() instanceof UserLinkedFile) {
                tmp.add(entry);
            } else if (entry.isCollection()) {
                tmp.add(entry);
            }
        }
        loadFiles(tmp);
    }

    /**
     * Collection describing and holding binary files to this document instance
     */
    public UserFilesCollection userFiles;

    /**
     * Fetches the information of the file entries and refreshes the view.
     * Entries whose file object is missing are loaded first; once all of them
     * have arrived, the entries are fetched again.
     */
    private void loadFiles(List<UserFileIndexEntry> toBeSelected) {
        // Counts the element loads still outstanding in this pass. When the last of them answers,
        // loadFiles runs again with null, so the newly loaded elements get their details fetched.
        // Example: two unloaded elements raise the count to 2, the first answer leaves 1, and the
        // second leaves 0 and schedules the rerun.
        AtomicInteger pending = new AtomicInteger(0);
        for (final UserFileIndexEntry e : new ArrayList<>(fileEntries)) {
            if (e.isElement()) {
                if (e.getDataElement() == null) {
                    pending.addAndGet(1);
                    userFiles.loadElement(new SCollection.DataCallback() {
                        @Override
                        public void onResult(Data data, Exception exception) {
                            if (pending.decrementAndGet() < 1) {
                                SwingUtilities.invokeLater(() -> AbstractFileDialog.this.loadFiles(null));
                            }
                        }
                    }, e.getSuid());
                    // The entry is skipped for now; the rerun fetches its details once its element
                    // has been loaded.
                    continue;
                }
                // A loaded linked file is fetched when its rights are still unknown or when it is
                // listed in toBeSelected; anything that is not a UserLinkedFile is skipped. With
                // toBeSelected null, only entries without rights are fetched.
                if (e.userRights != null && (toBeSelected == null || !toBeSelected.contains(e)) || !(e.getDataElement() instanceof UserLinkedFile)) {
                    continue;
                }
                final UserLinkedFile linked = (UserLinkedFile) e.getDataElement();
                // A placeholder rights object is set before the request, so later loadFiles(null)
                // passes skip this entry instead of requesting it again while the first request is
                // pending.
                if (e.userRights == null) {
                    e.userRights = new SCollectionUserRights();
                }
                SCollection.fetchCollection(new ResultCallback<JSONObject, Exception>() {
                    @Override
                    public void onResult(final JSONObject info, final Exception exception) {
                        // The result is applied on the event thread because it writes entry fields
                        // that the renderers read, and then touches the model and the table.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (info != null) {
                                        // Each field is read in its own try block, so a missing
                                        // key or a wrong type skips only that field and the rest
                                        // still apply.
                                        try {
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
                                            e.userRights = (SCollectionUserRights) Serializer.deserialize(info.get("_USER_RIGHTS"),
                                                    SCollectionUserRights.class.getName());
                                        }
                                        try {
                                            // The demo check adds the auto-save interval to the
                                            // decoded value and subtracts getSpace(); a negative
                                            // result counts as expired. Example: 1000 + 500 - 2000
                                            // = -500, so showDemoExpired runs. A missing key is
                                            // caught and leaves the field as it was.
                                            e.specialObject = (Long) Serializer.decode(info.getJSONObject("value").get("demoCreationDate"));
                                            if (e.specialObject != null && (((Long) e.specialObject) + DocManager.getInstance().getAutoSaveInterval() - ServerManager.getInstance().getSpace()) < 0) {
                                                AbstractFileDialog.this.showDemoExpired(e);
                                            }
                                        } catch (Throwable ex) {
                                        }
                                        try {
                                            // The server value is in seconds and is stored in
                                            // milliseconds, so 1700 becomes 1700000. This branch
                                            // accepts only an Integer; the collection branch below
                                            // also takes a Long.
                                            e.expiredDate = ((Integer) Serializer.decode(info.getJSONObject("value").get("OnlineProjectExpired"))) * 1000l;
                                            if (e.expiredDate != null && (e.expiredDate - ServerManager.getInstance().getSpace()) < 0) {
                                            }
                                        } catch (Throwable ex) {
                                        }
                                        try {
                                            if (info.getJSONObject("value").has("OnlineProjektKey")) {
                                                e.OnlineProjektKey = (String) info.getJSONObject("value").get("OnlineProjektKey");
                                            }
                                        } catch (Throwable ex) {
                                        }
                                        AbstractFileDialog.this.resetModel();
                                    } else if (exception != null) {
                                        // A not-found answer removes the link element from the
                                        // user's collection. If the current user still holds a key
                                        // for the linked suid, the current user record is then
                                        // updated as well.
                                        if (exception instanceof ClientException && ((ClientException) exception).errorCode == ClientException.CODE_NOT_FOUND) {
                                            AbstractFileDialog.this.userFiles.deleteElement(new FutureResult() {
                                                public void onOnlineState(Boolean on, Exception ex) {
                                                    if (on && ServerManager.getInstance() != null && ServerManager.getInstance().getUser() != null && ServerManager.getInstance().getUser().getKeyBound() != null && linked.linkSuid != null) {
                                                        ServerManager.getInstance();
                                                        if (ServerManager.getInstance().getUser().getKeyBound().getKey(linked.linkSuid) != null) {
                                                            ServerManager.getInstance().getUserAdapter().updateCurrentUser(new FutureResult() {
                                                                public void onDeleted(Boolean result, Exception deleteException) {
                                                                    System.out.print("del");
                                                                }

                                                                @Override
                                                                public void onResult(Boolean result, Exception deleteException) {
                                                                    onDeleted(result, deleteException);
                                                                }
                                                            });
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onResult(Boolean result, Exception ex) {
                                                    onOnlineState(result, ex);
                                                }
                                            }, linked.getUid());
                                        }
                                        int notFoundCode = ClientException.CODE_NOT_FOUND;
                                        Exception ex = exception;
                                        Logger.getLogger(AbstractFileDialog.class.getName()).log(
                                                Level.SEVERE, "kein onlinefile", ex);
                                    }
                                } catch (JSONException ex) {
                                    Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, ex);
                                    return;
                                } catch (ClientException ex) {
                                    Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, ex);
                                    return;
                                } finally {
                                    // This runs on success, on the early returns in the catch
                                    // blocks and on errors alike, so the entry always ends with a
                                    // rights object and the table is repainted.
                                    if (e.userRights == null) {
                                        e.userRights = new SCollectionUserRights();
                                    }
                                    AbstractFileDialog.this.table.repaint();
                                }
                            }
                        });
                    }
                }, userFiles.getClient(), linked.linkParent + "/" + linked.linkSuid);
            } else {
                // Collections are fetched only when they are listed in toBeSelected, and by their
                // own path. Unlike linked files, missing rights alone do not trigger a fetch, and
                // no fileVersion is read for them.
                if (e != null && toBeSelected != null && toBeSelected.contains(e) && e.isCollection()) {
                    SCollection.fetchCollection(new ResultCallback<JSONObject, Exception>() {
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
                                                e.userRights = (SCollectionUserRights) Serializer.deserialize(info.get("_USER_RIGHTS"),
                                                        SCollectionUserRights.class.getName());
                                            }
                                            try {
                                                e.specialObject = (Long) Serializer.decode(info.getJSONObject("value").get("demoCreationDate"));
                                                if (e.specialObject != null && (((Long) e.specialObject) + DocManager.getInstance().getAutoSaveInterval() - ServerManager.getInstance().getSpace()) < 0) {
                                                    AbstractFileDialog.this.showDemoExpired(e);
                                                }
                                            } catch (Throwable ex) {
                                            }
                                            try {
                                                // The expiry value may decode to either an Integer
                                                // or a Long; both are converted from seconds to
                                                // milliseconds. Any other type leaves expiredDate as
                                                // it was.
                                                Object o = Serializer.decode(info.getJSONObject("value").get("OnlineProjectExpired"));
                                                if (o instanceof Integer) {
                                                    e.expiredDate = ((Integer) o) * 1000l;
                                                } else if (o instanceof Long) {
                                                    e.expiredDate = ((Long) o) * 1000l;
                                                }
                                                if (e.expiredDate != null && (e.expiredDate - ServerManager.getInstance().getSpace()) < 0) {
                                                }
                                            } catch (Throwable ex) {
                                            }
                                            try {
                                                if (info.getJSONObject("value").has("OnlineProjektKey")) {
                                                    e.OnlineProjektKey = (String) info.getJSONObject("value").get("OnlineProjektKey");
                                                }
                                            } catch (Throwable ex) {
                                            }
                                            AbstractFileDialog.this.resetModel();
                                        }
                                    } catch (JSONException ex) {
                                        Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, ex);
                                        return;
                                    } finally {
                                        if (e.userRights == null) {
                                            e.userRights = new SCollectionUserRights();
                                        }
                                        AbstractFileDialog.this.table.repaint();
                                    }
                                }
                            });
                        }
                    }, userFiles.getClient(), e.getPath());
                }
            }
        }
        // The model is rebuilt right away from whatever is cached, before any of the requests
        // above answer; each answer then rebuilds it again.
        resetModel();
    }

	JButton openButton, extraButton;
	/**
	 * Builds the dialog grid: the toolbar across row 0, the table's scroll pane in row 1 taking
	 * all extra space through its 1.0 weights, and the content panel plus the open button in row
	 * 2. createScrollPane is called here, so the table and model exist before updateState runs at
	 * the end and before initComponents wires the actions.
	 */
	private void initLayout() {
		GridBagLayout gb = new GridBagLayout();
		this.setLayout(gb);
		
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		
		GridBagLayout toolbarLayout = new GridBagLayout();
		toolbar.setLayout(toolbarLayout);
		
		AquaButtonStyler.apply(confirmButton);
		// a name needs at least three characters before it can be confirmed
		nameField.getDocument().addDocumentListener(new com.selrenix.tools.event.DocumentChangeListener() {

			@Override
			public void documentChanged(DocumentEvent e) {
				confirmButton.setEnabled(nameField.getDocument().getLength() >= 3);
			}
		});
		
		GridBagHelper2.add(this, gb, toolbar, 0, 0, 10, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(0,0,0,0), GridBagConstraints.NORTH);
		
		Insets margin = new Insets(0,0,0,0);
		// Without a supplied button, the first segment is labelled with the logged-in user's email
		// and reopens the document dialog through ServerManager, and the logout button sits beside
		// it as the last segment. A supplied button stands alone, and the logout button is then
		// not placed in the toolbar.
		if(actionButton == null){
			actionButton = new JButton();
			actionButton.setFocusable(false);
			actionButton.setAction(new AbstractAction(ServerManager.getInstance().getUser().getEmail()) {

				@Override
				public void actionPerformed(ActionEvent e) {
					ServerManager.getInstance().openDocumentDialog(AbstractFileDialog.this);
				}
			});
			// The segmented button type and segment-position client properties let the Aqua
			// look-and-feel draw adjacent buttons as one joined control; first, middle, last and
			// only give each button's place in the group.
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
		// The border reports one pixel at the top and bottom and fills its whole area light grey.
		// A component's border is painted before its children, so the viewport covers the middle
		// and only the two one-pixel lines stay visible.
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
			public void paintBorder(Component c, Graphics gr, int x, int y, int w, int h) {
				gr.setColor(Color.lightGray);
				gr.fillRect(0, 0, w, h);
			}
		});
		
		GridBagHelper2.add(this, gb, scrollPane, 0, 1, 5, 1, 1.0, 1.0, GridBagConstraints.BOTH, new Insets(5,0,5,0), GridBagConstraints.NORTHWEST);
		openButton = new JButton("\u00d6ffnen");
		
		// The content panel's contents are swapped between the name form, the progress panel and
		// nothing by showNewProjectForm, buildLayout, setupProgressPanel and onFinished.
		GridBagHelper2.add(this, gb, contentPanel, 1, 2, 3, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), GridBagConstraints.SOUTHWEST);
		
		GridBagHelper2.add(this, gb, openButton, 4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL,  new Insets(5,5,5,5), GridBagConstraints.SOUTHEAST);
		
		newButton = new JButton(Messages.getText("NeueDatei"));
		newButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        newButton.putClientProperty("JButton.segmentPosition", "first");
        newButton.setFocusable(false);
        AquaButtonStyler.apply(newButton);
		GridBagHelper2.add(toolbar, toolbarLayout, newButton, 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, margin , GridBagConstraints.NORTHWEST);
		
		renameButton = new JButton(Messages.getText("Umbenennen"));
		renameButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        renameButton.putClientProperty("JButton.segmentPosition", "middle");
		GridBagHelper2.add(toolbar, toolbarLayout, renameButton, 4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, margin , GridBagConstraints.NORTHWEST);
		
		deleteButton = new JButton(Messages.getText("Loeschen"));
		deleteButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        deleteButton.putClientProperty("JButton.segmentPosition", "last");
		// The session button is created only when getSession returns a session. Because this runs
		// from the constructor, a subclass's getSession override is called before that subclass's
		// own fields are initialized. The button starts hidden, and updateState decides when to
		// show it.
		if(getSession() != null){

			extraButton = new JButton(getSession().getToken());
			GridBagHelper2.add(this, gb, extraButton, 3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,  new Insets(5,5,5,5), GridBagConstraints.SOUTHEAST);
			extraButton.setVisible(false);
		}
		GridBagHelper2.add(toolbar, toolbarLayout, deleteButton, 5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, margin , GridBagConstraints.NORTHWEST);
		
		searchField = new JTextField("", 10);
		// Enter applies the trimmed text as the model filter, or clears the filter for blank text.
		// The model is rebuilt only when the filter really changes, compared ignoring case.
		searchField.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				beforeAction();
				String value = searchField.getText();
				if(value != null && !value.trim().isEmpty()){
					value = value.trim();
					if(model.filter == null || !model.filter.equalsIgnoreCase(value)){

						model.filter = value;
						resetModel();
					}
				}
				else{
					value = null;
					if(model.filter != null){
						model.filter = value;
						resetModel();
					}
				}

			}
		});
		searchField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Escape empties the field and drops the filter.
				if(e.getKeyCode() == KeyEvent.VK_ESCAPE){
					searchField.setText("");
					if(model.filter != null){
						model.filter = null;
						resetModel();
					}
				}
				else if(e.getKeyCode() == KeyEvent.VK_ENTER){
					// Enter also opens the selected entry when the open button allows it, since
					// the table keeps its selection while focus stays in the search field.
					if(openButton.isEnabled()){
						openAction.actionPerformed(null);
					}
				}
				else{
					// filter once the text is empty or has at least two characters
					int len = searchField.getText().trim().length();
					// Example: typing "a" leaves the filter alone, "ab" sets it to "ab", and
					// deleting back to nothing sets it to the empty string.
					if(len == 0 || len >= 2){
						if(model.filter == null || !model.filter.equalsIgnoreCase(searchField.getText().trim())){

							model.filter = searchField.getText().trim();
							resetModel();
						}
					}
				}
			}
			@Override
			public void keyPressed(KeyEvent e) {
				// up and down move the table selection, wrapping around at both ends
				if(e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN){
					// With no selection the index is -1, so Up goes to the last row and Down to
					// row 0. With five rows, Up from row 0 gives row 4, and Down from row 4 gives
					// row 0.
					int idx = table.getSelectedRow();
					if(e.getKeyCode() == KeyEvent.VK_UP){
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
					// An empty table gets no selection, because no row index would be valid.
					if(table.getRowCount() > 0){
						table.setRowSelectionInterval(idx, idx);
					}
				}
			}
		});
		GridBagHelper.add(searchField);
		// The search field is the only toolbar cell with horizontal weight, so it takes up the
		// leftover toolbar width.
		GridBagHelper2.add(toolbar, toolbarLayout, searchField, 7, 0, 1, 1, 1.0, 2.0, GridBagConstraints.BOTH, margin  , GridBagConstraints.NORTHWEST);
		// As the root pane's default button, the open button lets Enter anywhere in the dialog
		// open the selection. The name forms and onFinished move this role between the confirm
		// button and the open button.
		getRootPane().setDefaultButton(openButton);
		AquaButtonStyler.apply(openButton);
		
		this.updateState();
		searchField.requestFocus();
		
	}
	
    ProgressPanel progressPanel;

    private boolean busy = false;
    private volatile boolean loading = false;
    private boolean ready = true;

    /**
     * This is static, so it is shared by every dialog. When it is true, NEW and SAVE start their
     * operation at once with the name field's text instead of showing the name form.
     */
    public static boolean createDirectly = true;

    /**
     * Commits a running rename edit first, which goes through CellEditor.fireEditingStopped and
     * may send a rename, so the action that follows sees the committed name.
     */
    protected void beforeAction() {
        if (table != null && table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
    }

    /**
     * Callers assign progressPanel first. Setting busy makes updateState disable every button and
     * the search field until onFinished runs.
     */
    protected void setupProgressPanel() {
        contentPanel.removeAll();
        openButton.setVisible(false);

        GridBagHelper2.add(contentPanel, progressPanel, 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), GridBagConstraints.WEST);
        busy = true;
        updateState();

        revalidate();
        repaint();

    }

    /**
     * Returns to the listing. ready is set before the first row is selected, because
     * RowSelectionModel clears any selection while ready is false.
     */
    protected void onFinished() {
        contentPanel.removeAll();
        loading = false;

        openButton.setVisible(true);
        getRootPane().setDefaultButton(openButton);
        openButton.setAction(openAction);

        busy = false;
        ready = true;
        table.getSelectionModel().setSelectionInterval(0, 0);

        updateState();

        revalidate();
        repaint();
    }

    protected void showNewProjectForm() {
        // With createDirectly set, no name form is shown and the project is created at once from
        // the name field's current trimmed text.
        if (createDirectly) {
            // Skip the form and create the project from the current name right away
            initCreateFile(nameField.getText().trim());
        } else {

            // While the name form is up, loading blocks model rebuilds and ready being false
            // blocks row selection and cell editing; onFinished, reached through the cancel
            // action, undoes both.
            loading = true;
            resetModel();
            contentPanel.removeAll();
            GridBagHelper2.add(contentPanel, nameField, 1, 1, 1, 1, 1., 0., GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), GridBagConstraints.WEST);

            GridBagHelper2.add(contentPanel, cancelButton, 2, 1, 1, 1, 0., 0., GridBagConstraints.NONE, new Insets(10, 10, 10, 10), GridBagConstraints.EAST);
            GridBagHelper2.add(contentPanel, confirmButton, 3, 1, 1, 1, 0., 0., GridBagConstraints.NONE, new Insets(10, 10, 10, 10), GridBagConstraints.EAST);

            openButton.setVisible(false);
            confirmButton.setAction(newAction);
            confirmButton.setEnabled(nameField.getDocument().getLength() > 3);
            confirmButton.setDefaultCapable(true);
            getRootPane().setDefaultButton(confirmButton);
            confirmButton.repaint();
            nameField.setVisible(true);

            nameField.setText(Messages.getString("NeuesProjektPresetName"));

            nameField.requestFocus();
            busy = false;

            ready = false;
            table.clearSelection();
            updateState();
            revalidate();
            repaint();
        }

    }

    /**
     * The Node2 of the operation in progress; each new operation replaces it.
     */
    Node2 syncListener;
    
    /**
     * The SAVE counterpart of showNewProjectForm. With createDirectly, the save starts at once
     * through initNewFile; otherwise the same name form is shown, with the confirm button bound to
     * saveAction. The model is rebuilt before loading is set, so the table keeps showing current
     * entries under the form.
     */
    protected void buildLayout() {
        if (createDirectly) {
            initNewFile(nameField.getText().trim());
            return;
        }
        resetModel();
        loading = true;
        contentPanel.removeAll();
        GuiTools.add(contentPanel, nameField, 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 10, 10), GridBagConstraints.WEST);
        
        GuiTools.add(contentPanel, confirmButton, 2, 1, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(10, 10, 10, 10),
                GridBagConstraints.EAST);

        GuiTools.add(contentPanel, cancelButton, 3, 1, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(10, 10, 10,
                10), GridBagConstraints.EAST);
        openButton.setVisible(false);
        confirmButton.setAction(saveAction);
        confirmButton.setEnabled(nameField.getDocument().getLength() > 3);
        
        confirmButton.setDefaultCapable(true);
        getRootPane().setDefaultButton(confirmButton);
        confirmButton.repaint();
        nameField.setVisible(true);
        nameField.setText(Messages.translate("NeuesProjektPresetName"));
        nameField.requestFocus();
        busy = false;
        ready = false;
        table.clearSelection();
        updateState();
        revalidate();
        repaint();
    }

    private void openFile(UserFileIndexEntry entry) {
        // Each operation creates a fresh Node2 and stores it in syncListener. The listener
        // compares its source with that field, so progress from an earlier, replaced operation can
        // no longer call onFinished.
        syncListener = new Node2(Messages.translate("ProjektOeffnenProzess"), 20000L);
        syncListener.addListener(new ProgressListener() {
            // Finishes the dialog once the current open process has completed or stopped.
            @Override
            public void progressChanged(Node2 source, double progress, String details) {
                if (syncListener != null) {
                    if (syncListener == source && (progress == 1.0 || source.isDone() || source.isResolved()))  {
                        onFinished();
                    }
                } 
            }
        });
        progressPanel = new ProgressPanel(syncListener, true, false);        
        setupProgressPanel();
        // The subclass performs the open and reports through the Node2; the dialog stays busy
        // until that Node2 completes.
        updateEntry(entry, syncListener);             
    }

	/**
	 * Used by SAVE: hands the name to createFile. Unlike the other operations, its listener
	 * ignores the progress value and waits for the Node2 to be done or resolved.
	 */
	private void initNewFile(String name) {
		syncListener = new Node2(Messages.translate("ProjektSpeichernProzess"),
				20000L);
		syncListener.addListener(new ProgressListener() {

			@Override
			public void progressChanged(Node2 p, double progress, String text) {
				if (syncListener != null && syncListener == p
						&& (p.isDone() || p.isResolved())) {
					onFinished();
				}
			}

		});
		progressPanel = new ProgressPanel(syncListener, true, false);
		setupProgressPanel();
		createFile(name, syncListener);
	}

	/**
	 * Used by NEW and by newAction: hands the name to saveFile, and finishes on progress 1, done
	 * or resolved.
	 */
	private void initCreateFile(String name) {
		syncListener = new Node2(Messages.translate("_DateiErstellen", name),
				20000L);
		syncListener.addListener(new ProgressListener() {

			@Override
			public void progressChanged(Node2 p, double progress, String text) {
				if (syncListener != null && syncListener == p
						&& (progress == 1d || p.isDone() || p.isResolved())) {
					onFinished();
				}
			}

		});
		progressPanel = new ProgressPanel(syncListener, true, false);
		setupProgressPanel();
		saveFile(name, syncListener);
	}

	/**
	 * Started from the context menu's export item for an existing entry, which is handed to
	 * saveEntry.
	 */
	private void initSaveEntry(final UserFileIndexEntry entry) {
		syncListener = new Node2(Messages.translate("ProjektSpeichernProzess"),
				20000L);
		syncListener.addListener(new ProgressListener() {

			@Override
			public void progressChanged(Node2 p, double progress, String text) {
				if (syncListener != null && syncListener == p
						&& (progress == 1d || p.isDone() || p.isResolved())) {
					onFinished();
				}
			}

		});
		progressPanel = new ProgressPanel(syncListener, true, false);
		setupProgressPanel();
		saveEntry(entry, syncListener);
	}

	/**
	 * Receives the entry to open and the Node2 whose completion ends the busy state; openFile
	 * calls it from event-thread actions.
	 */
	public abstract void updateEntry(UserFileIndexEntry entry,
			Node2 listener);

	public abstract void createFile(String name, Node2 listener);

	public abstract void saveFile(String name, Node2 listener);

	public abstract void saveEntry(UserFileIndexEntry entry,
			Node2 listener);

	/**
	 * Returns null here, which leaves the session button, the session menu item and ticket names
	 * off; subclasses return a session to enable them.
	 */
	public Session getSession() {
		return null;
	}

	/**
	 * Relogs through ServerManager with the dialog's owner as parent, then closes, which disposes
	 * this dialog.
	 */
	public void logout() {
		ServerManager.getInstance().relogin(false, ViewManager.getDialogOwner(this));
		this.close();
	}

	/**
	 * Opens sharing for the entry through ServerManager, passing its parent collection's path, its
	 * suid and its stored name.
	 */
	public void showEntry(UserFileIndexEntry entry) {
		ServerManager.getInstance().shareWithUser(GridBagHelper2.wrap((Component) this),
				entry.parentCollection.getPath(), entry.getSuid(),
				entry.name);
	}

   //----------------------------------------------------------------------------------------------
   public void deleteEntries( final ArrayList<UserFileIndexEntry> files, final boolean silent )
   {
      // option 1 is the confirming button; a silent deletion keeps this value
      int result = JOptionPane.NO_OPTION;
      // The list must hold at least one entry, because the prompt reads the first entry's name and
      // the first task is taken without a check. For collections, the prompt's delete button stays
      // disabled until the checkbox is ticked; links alone get a prompt without a checkbox.
      if( !silent )
      {
         String[] options;
         String message;
         final JCheckBox checkBox;

         if( files.stream().anyMatch(IndexEntry::isCollection) )
         {
            options = new String[] { Messages.translate("Abbrechen"), Messages.translate("Loeschen") };
            message = Messages.translate("_DocumenteLoeschenFrage", files.size(), files.get(0).getDecodedName() );
            checkBox = new JCheckBox();
            checkBox.setText( Messages.translate("DocumenteLoeschenFrage2") );
         }
         else
         {
            options = new String[] { Messages.translate("Abbrechen"), Messages.translate("VerknuepfungLoeschen") };
            message = Messages.translate("_VerknuepfungZuDokumentenLoeschenFrage", files.size(), files.get(0).getDecodedName() );
            checkBox = null;
         }

         if( checkBox != null )
         {
            checkBox.addActionListener( new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent event)
               {
                  Window window = SwingUtilities.getWindowAncestor( checkBox );
                  if( window != null && window instanceof JDialog )
                     ((JDialog) window).getRootPane().getDefaultButton().setEnabled( checkBox.isSelected() );
               }
            } );
         }

         // The initially selected option is the delete button. The customizer disables the default
         // button when a checkbox is shown, and the checkbox listener re-enables it by finding the
         // option dialog as its window ancestor.
         result = AquaOptionPane.showOptionDialog( this, new Object[] { new JLabel( message ), checkBox },
            "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1], new DialogCustomizer()
            {
               @Override
               public void prepare(JDialog dialog)
               {
                  if( checkBox != null )
                  {
                     dialog.getRootPane().getDefaultButton().setEnabled( false );
                  }
               }
            } );
      }

      // pending counts the deletions still waiting for an answer, and errors collects the failures
      // so that one summary can follow the last answer.
      final AtomicInteger pending = new AtomicInteger( files.size() );
      final ArrayList<Exception> errors = new ArrayList(files.size() );
      // the deletions run one after another: each finished one starts the next
      final LinkedList<Runnable> tasks = new LinkedList<>();

      final FutureResult callback =
      new FutureResult()
      {
         @Override
         public void onResult(Boolean value, Exception ex)
         {
            // A failure without an exception gets a generic IOException, so every failure is
            // recorded.
            if( !value )
            {
               if( ex == null )
               {
                  ex = new IOException( Messages.translate("_ErrorDocKonnteNichtGeloeschtWerden", files.size() ) );
               }
               errors.add( ex );
            }
            int todo = pending.decrementAndGet();
            // Example with three entries: the first answer leaves 2 and starts the second task,
            // the next leaves 1 and starts the third, and the last leaves 0 and reports any
            // errors, which are shown only when not silent.
            if( todo <= 0 )
            {
               if( !errors.isEmpty() )
               {
                  String msg = "";
                  for( Exception exception : errors )
                  {
                     msg += ( "\n" + exception.getMessage() );
                  }

                  if( !silent )
                     AquaOptionPane.showMessage( AbstractFileDialog.this, Messages.translate("_ErrorDocKonnteNichtGeloeschtWerden", files.size() ) );
               }
            }
            else if( !tasks.isEmpty() )
            {
               tasks.pollFirst().run();
            }
         }
      };

      if( result == JOptionPane.NO_OPTION )
      {
         for( final UserFileIndexEntry entry : files )
         {
            tasks.add( new Runnable()
            {
               @Override
               public void run()
               {
                  Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.INFO, "\n + delete Element" + entry.getSuid() + " und " + entry.name);
                  if( entry.isElement() )
                  {
                     try {
                        // Elements whose class is UserLinkedFile or a subclass are links: the
                        // element is loaded and then unlinked for the current user. Other elements
                        // are deleted outright. Every failure path, including an unknown class
                        // name, calls the callback with false, so the chain continues.
                        if( UserLinkedFile.class.isAssignableFrom( Class.forName(entry.className) ) )
                        {
                           userFiles.loadElement( new SCollection.DataCallback()
                           {
                              @Override
                              public void onResult(Data data, Exception ex )
                              {
                                 if (data != null && data instanceof UserLinkedFile )
                                    userAdapter.unlinkUserFile(callback, userFiles, (UserLinkedFile) data, userAdapter.getUserSuid());
                                 else
                                    callback.onResult( false, ex );
                              }
                           }, entry.getSuid(), UserLinkedFile.class.getName() );
                        }
                        else {
                           try
                           {
                              userFiles.deleteElement(callback, entry.getSuid() );
                           }catch( ClientException ex )
                           {
                              callback.onResult( false, ex );
                           }
                        }
                     } catch( ClassNotFoundException ex )
                     {
                        callback.onResult( false, ex );
                     }
                  }
                  else
                  {
                     // Collections are removed as children of the user's collection.
                     userFiles.deleteChild( callback, entry.getSuid() );
                  }
               }
            });
         }

         // Only the first task starts here; the callback starts each later one.
         tasks.pollFirst().run();

      }
   }

	public void close() {
		dispose();
	}

    private FileAction mode = FileAction.OPEN;

    /**
     * Created in initComponents; onFinished puts openAction back on the open button after a name
     * form has used that slot.
     */
    private ContactAction openAction;
    private ContactAction newAction;
    private ContactAction saveAction;

    // Sets up the button actions and the keyboard bindings of the file table and name field.
    private void initComponents() {
        // Opens the entry of every selected row; with single selection that is at most one.
        openAction = new ContactAction() {

            @Override
            protected String getTitle() {
                return Messages.translate("Oeffnen");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                beforeAction();
                int[] rowNumbers = table.getSelectedRows();

                if (rowNumbers != null && rowNumbers.length > 0) {
                    for (int i = 0; i < rowNumbers.length; i++) {
                        Object value = table.getModel().getValueAt(
                                rowNumbers[i], 0);
                        if (value != null
                                && value instanceof UserFileIndexEntry) {
                            openFile((UserFileIndexEntry) value);
                        }
                    }
                }
            }
        };
        newAction = new ContactAction() {

            @Override
            protected String getTitle() {
                return Messages.translate("NeueOnlineDateiErstellen");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                beforeAction();

                // Blank names are ignored, so nothing starts without a name.
                if (!nameField.getText().trim().isEmpty()) {
                    initCreateFile(nameField.getText().trim());
                }
            }
        };

        saveAction = new ContactAction() {

            @Override
            protected String getTitle() {
                return Messages.translate("NeueOnlineDateiErstellen");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                beforeAction();

                if (!nameField.getText().trim().isEmpty()) {
                    initNewFile(nameField.getText().trim());
                }
            }
        };

        // Enter on the table is rebound to open the selection instead of JTable's default move to
        // the next row.
        table.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "openDoc");
        table.getActionMap().put("openDoc", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                beforeAction();

                openAction.actionPerformed(e);
            }
        });
        openButton.setAction(openAction);
        openButton.setFocusable(false);

        logoutButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                beforeAction();

                logout();
            }
        });
        logoutButton.setFocusable(false);

        deleteButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                beforeAction();

                int[] rowNumbers = table.getSelectedRows();
                if (rowNumbers != null && rowNumbers.length > 0) {
                    ArrayList<UserFileIndexEntry> list = new ArrayList<UserFileIndexEntry>();
                    for (int i = 0; i < rowNumbers.length; i++) {
                        Object value = table.getModel().getValueAt(
                                rowNumbers[i], 0);
                        if (value != null
                                && value instanceof UserFileIndexEntry) {
                            list.add((UserFileIndexEntry) value);
                        }
                    }
                    deleteEntries(list, false);
                }
            }
        });

        // The session button exists only when getSession returned a session during initLayout; its
        // label is refreshed from the token here.
        if (extraButton != null) {
            extraButton.setAction(new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Uses the first selected row and passes the entry's path, project key, file
                    // name and expiry to the session.
                    int rowNumber = table.getSelectedRow();
                    if (rowNumber < 0) {
                        return;
                    }
                    Object value = table.getModel().getValueAt(rowNumber, 0);
                    if (value != null && value instanceof UserFileIndexEntry) {
                        getSession().login(((UserFileIndexEntry) value).
                                getPath(),
                                ((UserFileIndexEntry) value).OnlineProjektKey,
                                ((UserFileIndexEntry) value).getFileName(),
                                ((UserFileIndexEntry) value).expiredDate);
                    }

                }
            });
            extraButton.setText(getSession().getToken());
        }

        newButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The mode is set before the form is shown, so updateState and restoreFocus follow
                // the NEW behaviour.
                mode = FileAction.NEW;
                showNewProjectForm();
            }
        });

        renameButton.setFocusable(false);
        renameButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                int rowNumber = table.getSelectedRow();
                if (rowNumber >= 0) {
                    // Editing is started by code because CellEditor needs 100 clicks, which in
                    // practice keeps mouse clicks from starting it.
                    table.editCellAt(rowNumber, 0);
                    table.getEditorComponent().requestFocus();
                }
            }
        });

        nameField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                "cancelAction");
        nameField.getActionMap().put("cancelAction", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Escape in the name field runs the cancel action, which returns to the listing
                // while the cancel button is visible.
                cancelButton.getAction().actionPerformed(e);
            }

        });

        cancelButton.setAction(new ContactAction(null, KeyStroke.getKeyStroke(
                KeyEvent.VK_ESCAPE, 0)) {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (cancelButton.isVisible()) {
                    onFinished();
                }
            }

            @Override
            protected String getTitle() {
                return Messages.translate("Abbrechen");
            }
        });
    }

    // New name plus entry title of the last requested update, so repeated requests are skipped
    private String currentPath = null;

    @Override
    public void docChanged(DocEvent controller) {
        // Collection changes can arrive on any thread; the reload is queued on the event thread,
        // where getEntries starts a fresh index load.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                getEntries(true);
            }
        });
    }

    /**
     * Silently ignores null arguments, entries the user may not change, and a request identical to
     * the last one. The key is the new name followed by the entry path, so renaming /p/q to Plan
     * twice sends only one request. The key is stored before the request, so repeats are also
     * suppressed while the first request is pending.
     */
    private void renameEntry(final UserFileIndexEntry e, final String n) {
        if (e == null) return;
        if (!canAccess(e)) return;
        if (n == null) return;
        if (currentPath != null && currentPath.equalsIgnoreCase(n + e.getPath())) return;
        String parentPath = null;
        if (e.isCollection()) {
            parentPath = e.getPath();
        }
        else if (e.getDataElement() != null && e.getDataElement() instanceof UserLinkedFile) {
            UserLinkedFile l = (UserLinkedFile) e.getDataElement();
            // A linked file is renamed at its target project, addressed as linkParent/linkSuid.
            // Entries that are neither a collection nor a loaded link are ignored.
            parentPath = l.linkParent + "/" + l.linkSuid;
        }
        if (parentPath == null) return;
        final String projectParentPath = parentPath;

        // The key that accompanies the update comes from the user adapter's key store: a
        // collection's own suid, or the link's keyName.
        final String refKey = e.isCollection()
                ? e.getSuid()
                : ((UserLinkedFile) e.getDataElement()).keyName;
        currentPath = n + e.getPath();
        // Load the current project, then write it back with the Base64-encoded new name
        SCollection.fetchCollection(new ResultCallback<JSONObject, Exception>() {
            @Override
            public void onResult(JSONObject project, Exception err) {
                if (project != null) {
                    try {
                        // The stored name is the Base64 form of the new name's UTF-8 bytes, and
                        // the entry is later updated with the same encoded form.
                        final String encodedName = Base64.getEncoder().encodeToString(n.getBytes("UTF-8"));
                        if (project.has("value")) {
                            JSONObject value = project.getJSONObject("value");
                            if (value.has("name")) {
                                value.put("name", encodedName);
                                // The update is pushed with the fetched version plus one; nothing
                                // is sent when the project has no value or no name field.
                                int version = project.getInt("version");
                                SCollection.pushCollectionUpdate(new FutureResult() {
                                    public void onBooleanResult(Boolean result, Exception error) {
                                        if (result) {
                                            e.name = encodedName;
                                            // Only a name-sorted table, sortBy 0, needs the model
                                            // rebuilt; otherwise a repaint is enough to show the
                                            // new name.
                                            if (model.sortBy == 0) {
                                                model.reloadEntries();
                                            }
                                            table.repaint();
                                        }
                                    }

                                    @Override
                                    public void onResult(Boolean result, Exception error) {
                                        onBooleanResult(result, error);
                                    }
                                }, userFiles.getClient(), projectParentPath, version + 1, value,
                                        new ActionDescr("_UpdateProjectName", n),
                                        userAdapter.getKeyBound().getKey(refKey));
                            }
                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (UnsupportedEncodingException ex) {
                        Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, err);
                }
            }
        }, userFiles.getClient(), projectParentPath);
    }

    /**
     * Returns false here, so the table uses single selection and selectedEntries stays null.
     */
    boolean isMultiSelect() {
        return false;
    }

    /**
     * Every entry is selectable here; the renderers use this to draw rows enabled.
     */
    private boolean isSelectable(UserFileIndexEntry entry) {
        return true;
    }

  //==============================================================================

  protected class EmptyFocusListener implements FocusListener
  {
    public void focusGained( FocusEvent event) {}
    public void focusLost  ( FocusEvent event) {}
  }//EmptyFocusListener class

  //==============================================================================

  protected class HeaderCornerPanel extends JPanel
  {
    final Border headerBorder =  UIManager.getBorder("TableHeader.cellBorder");

    protected void paintComponent( Graphics graphics)
    {
      // Painting one pixel wider than the panel moves the border's right edge outside it, so the
      // corner continues the header look.
      headerBorder.paintBorder( this, graphics, 0, 0, this.getWidth() + 1, this.getHeight());
    }//paintComponent()
  }//HeaderCornerPanel

  //==============================================================================

  protected JScrollPane createScrollPane()
  {
    table = new FileTable();

    // UIManager.put changes application-wide defaults, so every component that reads these striped
    // keys uses these colours.
    UIManager.put( "List.stripedBackground1", new Color( 242,242,242));
    UIManager.put( "List.stripedBackground2", Color.white);
    table.setUI( new StripedTableUI());
    table.putClientProperty( "List.style", "striped");

    // The model is built before the selection model and is registered below as a property listener
    // on the dialog, so header presses reach it as sortByChanged and sortAscendingChanged events.
    model = new FileTableModel( this, table);
    resetModel();
    RowSelectionModel selModel = new RowSelectionModel( model);
    if ( isMultiSelect())
    {
      selModel.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }
    else
    {
      selModel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
    }
    table.setModel( model);

    // Preferred widths come from the model's array, one per column index.
    for ( int i = 0; i < model.columnWidths.length; i++)
      table.getColumnModel().getColumn( i).setPreferredWidth( model.columnWidths[i]);

    table.setDefaultEditor( File.class, new CellEditor());
    ((DefaultCellEditor)table.getDefaultEditor(File.class)).setClickCountToStart( 100);
    
    JTextField editor = (JTextField)((DefaultCellEditor)table.getDefaultEditor(File.class)).getComponent();
    editor.setBorder( new CompoundBorder( new EmptyBorder( 0, 25, 0, 0), editor.getBorder()));
    // Losing focus commits the edit, which can send a rename.
    editor.addFocusListener( new FocusAdapter()
    {
      public void focusLost( FocusEvent event)
      {
        table.getDefaultEditor(File.class).stopCellEditing();
      }//focusLost()
    });

    // Escape restores the original text and ends editing
    editor.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0), "cancelEditAction");
    editor.getActionMap().put( "cancelEditAction", new AbstractAction()
    {
      public void actionPerformed( ActionEvent event)
      {
        // The text is reset to the entry's decoded name before editing stops, so
        // fireEditingStopped finds no change and sends no rename.
        if (((CellEditor)table.getDefaultEditor(File.class))
          .entry != null)
        {
          editor.setText( ((CellEditor)table.getDefaultEditor(File.class)).entry.getDecodedName());
        }//if
        ((CellEditor)table.getDefaultEditor(File.class)).stopCellEditing();
      }//actionPerformed()
    });
    table.setSelectionModel( selModel);
    table.getSelectionModel().addListSelectionListener( createSelectionListener( this));
    addPropertyChangeListener( model);

    table.addFocusListener( new EmptyFocusListener());

    ColumnHeader header = new ColumnHeader( table.getColumnModel());
    table.setTableHeader( header);
    table.setRowMargin( 0);
    table.setIntercellSpacing( new Dimension(0,1));
    table.setShowVerticalLines( false);
    table.setShowHorizontalLines( false);
    
    Font font = table.getFont();
    // Renderers are chosen by the class each column reports: names, dates, rights and the access
    // column.
    table.setDefaultRenderer( File.class, new FileNameRenderer( font));
    table.setDefaultRenderer( Date.class, new DateRenderer( font));
    table.setDefaultRenderer( SCollectionUserRights.class, new RightsCellRenderer( font));
    table.setDefaultRenderer( UserAccess.class, new FileCellRenderer( font));
    table.addMouseListener( new MouseAdapter()
    {
      int lastRow = -1;
      int lastColumn = -1;

      public void mousePressed( MouseEvent event)
      {
        int row = table.rowAtPoint( event.getPoint());
        int column = table.columnAtPoint( event.getPoint());
    	
        Object clickedFile = table.getValueAt( row, column);
        if ( event.isPopupTrigger() && (clickedFile instanceof UserFileIndexEntry))
        {
          // The popup receives the row so that its rename item can start editing that row.
          JPopupMenu popup = createPopupMenu( (UserFileIndexEntry)clickedFile, row);
          popup.show( table, event.getX(), event.getY());
        }//if
      }//mousePressed()

      public void mouseClicked( MouseEvent event)
      {
        int row = table.rowAtPoint( event.getPoint());
        int column = table.columnAtPoint( event.getPoint());
    	
        Object clickedFile = table.getValueAt( row, column);
        
        if ( table.isEditing())
        {
          if ( (lastRow != row) || (lastColumn != column))
          {
            table.getCellEditor().stopCellEditing();
          }//if
        }//if

        // A double-click opens only when ready, so it does nothing while a name form is shown.
        if ( (SwingUtilities.isLeftMouseButton( event)) && (event.getClickCount() > 1) && ready)
        {
          if ( clickedFile instanceof UserFileIndexEntry)
          {
            openFile( (UserFileIndexEntry)clickedFile);
          }//if
        }//if
      }//mouseClicked()
    });
    
    FontMetrics metrics = table.getFontMetrics( font);
    // Rows are at least 22 pixels high; a font 16 pixels high still gets 22-pixel rows.
    table.setRowHeight( Math.max( metrics.getHeight(), 22));

    JScrollPane scrollPane = new JScrollPane( table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // The scroll bar side follows the default locale's text direction, and the header corner panel
    // fills the space above the vertical scroll bar.
    scrollPane.setComponentOrientation( ComponentOrientation.getOrientation( Locale.getDefault()));
    scrollPane.setCorner( ScrollPaneConstants.UPPER_TRAILING_CORNER, new HeaderCornerPanel());
           
    scrollPane.setOpaque( false);
    // Typing on a selected row does not start editing; renames begin only through editCellAt.
    table.putClientProperty( "JTable.autoStartsEdit", Boolean.FALSE);

    return scrollPane;
  }//createScrollPane()

  //==============================================================================

  /** Builds the context menu for a file entry shown in the table row {@code i}. */
  private JPopupMenu createPopupMenu(final UserFileIndexEntry entry, final int i) {
    final JPopupMenu menu = new JPopupMenu();
    if (entry != null) {
      menu.add(new JMenuItem(new AbstractAction(Messages.translate("Oeffnen")) {
        public void actionPerformed(ActionEvent ev) {
          openFile(entry);
        }
      }));
      menu.add(new JPopupMenu.Separator());
      if (entry.isCollection() || canAccess(entry)) {
        menu.add(new JMenuItem(new AbstractAction(Messages.translate("Umbenennen")) {
          public void actionPerformed(ActionEvent ev) {
            // The menu is hidden before editing starts so that the editor can take focus.
            menu.setVisible(false);
            table.editCellAt(i, 0);
            table.getEditorComponent().requestFocus();
          }
        }));
      }
      if (entry.isCollection() || canAccess(entry)) {
        menu.add(new JMenuItem(new AbstractAction(Messages.translate("OnlineExportUnter")+"...") {
          public void actionPerformed(ActionEvent ev) {
            initSaveEntry(entry);
          }
        }));
      }
      JMenuItem loeschen = new JMenuItem(new AbstractAction(Messages.translate("Loeschen")) {
        public void actionPerformed(ActionEvent ev) {
          deleteEntries(new CArrayList(entry), false);
        }
      });
      // For links the item is relabelled, matching the link-deletion prompt that deleteEntries
      // shows for them.
      if (!entry.isCollection())loeschen.setText(Messages.translate("VerknuepfungLoeschen"));
      menu.add(loeschen);
      // The session item appears only when a session exists and accepts this entry.
      if (getSession() != null && (getSession().isValid(entry))) {
        menu.add(new JPopupMenu.Separator());
        menu.add(new JMenuItem(new AbstractAction(getSession().getToken()) {
          public void actionPerformed(ActionEvent ev) {
            getSession().login(entry.getPath(), entry.OnlineProjektKey, entry.getFileName(),entry.expiredDate);
          }
        }));
      }
    }
    return menu;
  }

  UserDirectoryFile getDirectoryFile() {
    return currentDirectory;
  }

  /**
   * Collections always pass. Other entries pass only once their rights are known and grant the
   * current user the default right. Null or non-entry arguments return false.
   */
  public boolean canAccess(Object entry) {
    boolean canAccess = false;
    if (entry != null && (entry instanceof UserFileIndexEntry)) {
      UserFileIndexEntry idxEntry = (UserFileIndexEntry) entry;
      UserLinkedFile linkedFile = idxEntry.getDataElement() instanceof UserLinkedFile ? (UserLinkedFile) idxEntry.getDataElement() : null;
      boolean userIdEqualRoot = false;
      if (idxEntry.userRights != null) {
        userIdEqualRoot = idxEntry.userRights.hasDefaultRight(userAdapter.getCurrentUser());
      }
      canAccess = ( (UserFileIndexEntry) entry).isCollection() || userIdEqualRoot;
    }
    return canAccess;
  }

	/**
	 * Set text fields and buttons states from the dialog state and the
	 * selected file
	 */
	void updateState() {
		// Busy or not ready disables every control, including search and logout. Otherwise search,
		// new and logout are enabled, and the rest follow the selection.
		if (busy || !ready) {
			if (openButton != null)
				openButton.setEnabled(false);
			if (deleteButton != null)
				deleteButton.setEnabled(false);
			if (renameButton != null)
				renameButton.setEnabled(false);
			if (moveButton != null)
				moveButton.setEnabled(false);
			if (newButton != null)
				newButton.setEnabled(false);
			if (logoutButton != null)
				logoutButton.setEnabled(false);
			if (searchField != null)
				searchField.setEnabled(false);
		} else {

			if (searchField != null)
				searchField.setEnabled(true);
			if (newButton != null)
				newButton.setEnabled(true);
			if (logoutButton != null)
				logoutButton.setEnabled(true);
			if (!table.getSelectionModel().isSelectionEmpty()) {

				if (openButton != null)
					openButton.setEnabled(true);

				if (deleteButton != null)
					deleteButton.setEnabled(true);

				UserFileIndexEntry entry = (UserFileIndexEntry) model
						.getValueAt(table.getSelectedRow(), 0);

				// files with a version above 499 cannot be opened
				boolean blocked = false;
				// Example: version 512 disables the open button and hides the session button; 450
				// enables it and resets its label; 0 leaves the open button enabled as set above.
				if (entry != null && entry.fileVersion > 0) {
					if (entry.fileVersion > 499) {
						openButton.setEnabled(false);
						blocked = true;
					} else {
						String buttonText = Messages
								.get("Oeffnen");
						openButton.setText(buttonText);
						openButton.setEnabled(true);
					}
				}

				if (canAccess((Object) entry)) {
					if (renameButton != null)
						renameButton.setEnabled(true);
					if (moveButton != null)
						moveButton.setEnabled(true);
					// The session button needs access, an openable version and a session that
					// accepts the entry.
					if (extraButton != null) {
						if (blocked
								|| !getSession().isValid(entry)) {
							extraButton.setVisible(false);
						} else
							extraButton.setVisible(true);
					}
				} else {

					if (renameButton != null)
						renameButton.setEnabled(false);

					if (moveButton != null)
						moveButton.setEnabled(false);

					if (extraButton != null)
						extraButton.setVisible(false);

				}

				// Outside OPEN mode the name text stays selected, so typing replaces it.
				if (mode != FileAction.OPEN) {
					nameField.selectAll();
				}

			} else {
				if (openButton != null)
					openButton.setEnabled(false);

				if (renameButton != null)
					renameButton.setEnabled(false);

				if (deleteButton != null)
					deleteButton.setEnabled(false);

				if (moveButton != null)
					moveButton.setEnabled(false);

			}
		}
	}

	private int sortColumn = 1;	//model index of the column the table is sorted by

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
			// Adjusting events and events that leave the selected rows unchanged are ignored, so
			// updateState runs once per real change.
			if (e.getValueIsAdjusting())
				return;
			else if (DeepComparator.deepEquals(previousRows, table.getSelectedRows()))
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
			// Unless isMultiSelect is overridden, this ends in setSelectedEntries(null).
			if (ready && fd.isMultiSelect()) {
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
            // Reordering is switched on so that header presses reach setDraggedColumn, which turns
            // them into sorting. Because getDraggedColumn returns null, columns are never actually
            // dragged.
            setReorderingAllowed(true);
        }

        /**
         * Sort direction per model column; the second column starts descending.
         */
        final boolean sortAscending[] = new boolean[] {true, false, true, true}; //match column order
        
        @Override
        public void setDraggedColumn(TableColumn dci) {
            if (dci != null) {
            
	            int modelIndex = dci.getModelIndex();
	            // Example with sortColumn 1: pressing column 0 fires sortByChanged(1, 0) and makes
	            // column 0 current; pressing it again flips its direction from true to false and
	            // fires sortAscendingChanged(true, false). Presses on column 2 or higher only
	            // repaint. The event names match SORT_BY_CHANGED and SORT_ASCENDING_CHANGED.
	            if (modelIndex<2) {	//only the first two columns are sortable
	            	if (modelIndex==sortColumn) {
	            		sortAscending[modelIndex]=!sortAscending[modelIndex];
		                AbstractFileDialog.this.firePropertyChange("sortAscendingChanged", !sortAscending[modelIndex], sortAscending[modelIndex]);
	            	}
	            	else {
		                AbstractFileDialog.this.firePropertyChange("sortByChanged", sortColumn, modelIndex);
		                sortColumn = modelIndex;
	            	}
	            }
	            repaint();
            }
        }

        @Override
        public TableColumn getDraggedColumn(){
            return null;
        }
        
        @Override
        protected TableCellRenderer createDefaultRenderer() {
            // The look-and-feel's header renderer is wrapped so its styling is kept, while this
            // class sets the text, alignment and sort icon.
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
                // Only the sort column shows an icon. The view column index matches the model
                // index because header presses never move columns here.
                if (column == sortColumn) {

	            	if (sortAscending[column]) {
		            	r.setIcon(UIManager.getIcon("Table.ascendingSortIcon"));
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
	public Icon getFileIcon(String iconFileName) {
		return IconCache.getIcon(iconFileName);
	}
	
    //******************************************************************************
    // cell editor

    class CellEditor extends DefaultCellEditor  {
        /**
         * The entry being edited; it is set when editing starts and read when editing stops.
         */
        UserFileIndexEntry entry;

        public CellEditor() {
            super(new JTextField());
        }

        @Override
        public int getClickCountToStart() {
            // Requiring 100 clicks means mouse clicks practically never start editing.
            return 100;
        }

        @Override
        protected void fireEditingStopped() {
            // The edited text is trimmed and cut at the first dot, so "Plan.v2.fuz" becomes
            // "Plan". An empty result or an unchanged name sends no rename. The rename is
            // requested before the editor's listeners learn that editing has stopped.
            String s = Strings.nullToEmpty((String) getCellEditorValue()).trim();
            if (s.contains(".")) s = s.substring(0,s.indexOf("."));
            if (!s.isEmpty() && !entry.getDecodedName().equals(s)) {
                renameEntry(entry,s);
            }
            super.fireEditingStopped();
        }

        @Override
        protected void fireEditingCanceled() {
            super.fireEditingCanceled();
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            Object val = value;
            // The editor shows the readable name instead of the entry object.
            if (value instanceof UserFileIndexEntry) {
                UserFileIndexEntry entry = (UserFileIndexEntry) value;
                val = entry.getDecodedName();
                this.entry = entry;
            }
            Component c = super.getTableCellEditorComponent(table, val, isSelected, row, column);
            c.setFont(table.getFont());
            c.setBackground(UIManager.getColor("List.selectionBackground"));
            c.setForeground(UIManager.getColor("List.selectionForeground"));
            ((JTextField)c).setCaretColor(UIManager.getColor("List.selectionForeground"));

            c.getHeight();
            ((JTextField)c).setBorder(new EmptyBorder(0,50,0,0) {
                @Override
                public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                    // The icon is drawn at x + 30, inside the 50-pixel left inset. When any
                    // document held by DocManager is an online document whose user-files id
                    // matches this entry's suid, the dot is drawn as well.
                    getFileIcon(".fuz").paintIcon(c, g, x + 30, y + 2);
                    boolean hasDocument = false;
                    for (Object doc: DocManager.getInstance().getAllDocs()) {
                        if (entry != null
                            && doc instanceof ManagedOnlineDoc
                            && entry.getSuid().equalsIgnoreCase(((ManagedOnlineDoc) doc).UserFilesUID)
                            ) {
                            hasDocument = true;
                        }
                    }
                    if (hasDocument) AbstractFileDialog.paintSelectionDot(true, height, g);
                    super.paintBorder(c, g, x, y, width, height);
                }
            });
            return c;
        }
    }

    /**
     * Draws an 8-pixel dot, twice the padding of 4, at x 10 and centred vertically; in a 22-pixel
     * row it spans y 7 to 15. It is white on a selected row and uses the selection colour
     * otherwise, so it stays visible on both backgrounds.
     */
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
        g.fillOval(10, height / 2 - padding, 2 * padding, 2 * padding);
    }

    //******************************************************************************
    // RowSelectionModel
    class RowSelectionModel extends DefaultListSelectionModel {
        FileTableModel model;

        RowSelectionModel(FileTableModel model) {
            this.model = model;
        }

        /**
         * Adds each index as its own one-row interval; the call is ignored while the dialog is not
         * ready.
         */
        public void selectIndices(int[] indices) {
            if (!ready) return;
            if (indices != null && indices.length > 0)
                for (int i = 0; i < indices.length; i++) this.addSelectionInterval(indices[i], indices[i]);
        }

        boolean isRowSelectable(int row) {
            UserFileIndexEntry entry = (UserFileIndexEntry) model.getValueAt(row, 0);
            return entry != null && AbstractFileDialog.this.isSelectable(entry);
        }

        @Override
        public void setSelectionInterval(int index0, int index1) {
            // While the dialog is not ready, any attempt to select clears the selection instead,
            // so nothing stays selected under the name form.
            if (!ready) { clearSelection(); return; };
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
            // No cell is editable while the name form is shown.
            if (!ready) return false;
            return super.isCellEditable(row, column);
        }
    }

    //******************************************************************************
    // FileName Renderer

    /**
     * Renders a file entry's name and icon
     */
    protected class FileNameRenderer extends DefaultTableCellRenderer {
        boolean selected = false, hasDocument = false;

        public FileNameRenderer(Font font) {
            setFont(font);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // hasFocus is passed as false so that the look-and-feel draws no focus border around
            // the cell.
            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            UserFileIndexEntry entry = (UserFileIndexEntry) value;
            if (entry == null) return this;

            selected = isSelected;
            hasDocument = false;
            // The dot is shown when any document held by DocManager is an online document whose
            // user-files id equals this entry's suid, ignoring case.
            for (Object doc: DocManager.getInstance().getAllDocs()) {
                if (doc instanceof ManagedOnlineDoc
                        && entry.getSuid().equalsIgnoreCase(((ManagedOnlineDoc) doc).UserFilesUID)
                        ) {
                    hasDocument = true;
                }
            }

            setText(entry.getFileName());
            setIcon(getFileIcon(entry.getFileExtension()));

            Icon icon = getIcon();
            // Rows whose entry isSelectable rejects are drawn disabled; the disabled icon is set
            // to the normal icon so that it does not turn grey.
            this.setEnabled(AbstractFileDialog.this.isSelectable(entry));
            Insets insets = getInsets();
            insets.left = 30;
            setIconTextGap(10);
            setBorder(new EmptyBorder(0,30,0,20));
            if (icon != null && !isEnabled()) setDisabledIcon(icon);

            return this;
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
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
                // An alpha of 180 out of 255 draws the text at about 70 percent opacity, white on
                // selected rows and black otherwise.
                this.setForeground(new Color(255, 255, 255, 180));
            } else {
                this.setForeground(new Color(0, 0, 0, 180));
            }
            UserFileIndexEntry entry = (UserFileIndexEntry) table.getValueAt(row,0);
            this.setEnabled(AbstractFileDialog.this.isSelectable(entry));
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
            Date t = new Date();
            PrettyTime p = new PrettyTime(t);
            Date d = new Date(entry.getTimestamp());
            // Timestamps less than a day old (86,400,000 ms) get PrettyTime's relative text; older
            // ones get the full date with a short time in the default locale; zero or negative
            // gives an empty cell. Example: a timestamp two hours old is shown as relative text.
            if (entry.getTimestamp() > 0) {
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

	/**
	 * Called from loadFiles when a fetched demo has run out, and from FileCellRenderer each time
	 * such a row is rendered, so overrides must tolerate repeated calls for the same entry.
	 */
	protected void showDemoExpired(UserFileIndexEntry onlineIndexEntry) {
		System.out.println("OnlineFileChooser -> DemoVersion is expired"+onlineIndexEntry.getFileName());
	}

	// Renders online file entries with the time left for demo projects or the expiry of their ticket.
	protected class FileCellRenderer extends DefaultTableCellRenderer {

		public FileCellRenderer(Font font) {
			setFont(font);
	}
		@Override
		public Component getTableCellRendererComponent(

				JTable table, Object value, boolean isSelected,

				boolean hasFocus, int row, int column) {

			super.getTableCellRendererComponent(table, value,
					isSelected, false, row, column);

			if (isSelected) {
				setForeground(new Color(255, 255, 255,180));
			} else {
				setForeground(new Color(0, 0, 0,180));
			}

			UserFileIndexEntry info = (UserFileIndexEntry) table.getValueAt(row,
					0);
			setEnabled(isSelectable(info));
			Date now = new Date();
			PrettyTime p= new PrettyTime (now);

			boolean isOldVersion=true;
			// Only versions 400 to 499 count as current: 450 is current, while 399 or 0 is old.
			if (info.fileVersion >= 400&&info.fileVersion<=499)
				isOldVersion=false;
			if (info.specialObject != null
					&& info.specialObject instanceof Long) {
				// millis is the demo value plus the auto-save interval minus getSpace(), and
				// minutes is millis / 60000 with integer division. Example: 150000 ms gives 2
				// minutes and the deletion notice with its time; 59999 ms gives 0, so the row
				// shows the immediate-deletion text and calls showDemoExpired.
				long millis = (Long) info.specialObject
						+ DocManager.getInstance()
								.getAutoSaveInterval()
						- ServerManager
								.getInstance().getSpace();
				long minutes = (millis / 1000) / 60;
				String time = p.format(new Date((Long) info.specialObject+
						DocManager.getInstance()
						.getAutoSaveInterval()));
				StringBuffer sb = new StringBuffer();
				sb.append("<html><b>").append(
						Messages.translate("DemoProjekt"))
						.append("</b> ");
				if (minutes > 0) {
					if (isSelected)
						sb.append("<font color='white'>").append(
								Messages.translate("_wirdInXMinGeloescht",
										time));
					else
					sb.append("<font color='").append(
							GridBagHelper2.toHex(Palette.getColor(500).getHex()))
							.append("'>").append(
									Messages.translate("_wirdInXMinGeloescht",
											time));
				} else {
					sb.append("<font color='").append(
							GridBagHelper2.toHex(Palette.getColor(1400).getMainColor())).append("'>" +
									"<b>").append(
							Messages.translate("wirdJetztGeloescht"))
							.append("</b>");
					showDemoExpired(info);
				}
				sb.append("</html>");
				this.setText(sb.toString());
			} else if (info.expiredDate != null) {
				
				// Minutes left until the expiry, measured against getSpace(); zero or less counts
				// as expired.
				long minutes = (info.expiredDate - ServerManager.getInstance()
						.getSpace()) / 1000 / 60;
				String some = null;
				// A ticket name is built only when there is a session and a project key, from the
				// major version (fileVersion / 100, so 450 gives 4) and the session's lookup of
				// the key.
				if (getSession() != null
						&& info.OnlineProjektKey != null)
					some = Messages.translate(
							"_FuzVersionUndEdition", Integer.valueOf(info.fileVersion / 100),
							getSession().lookup(info.OnlineProjektKey));
				StringBuffer sb = new StringBuffer();
				sb.append("<html> ");
				// Selected rows use white text, old or expired tickets use grey, and all others
				// use the palette colour.
				if (isSelected)
					sb.append("<font color='white'>");
				else if (isOldVersion|| minutes<=0)
					sb.append("<font color='grey'>");
				else
					sb.append("<font color='").append(
							GridBagHelper2.toHex(Palette.getColor(500)
									.getFontColor())).append("'>");
				
				String expiredText= ProjectExpiry.formatDate(info.expiredDate.longValue());
				if (minutes>0)
				{
					sb.append(Messages.translate(
							"_kannBisXXBearbeitetWerden",
							some != null ? Messages.translate("_NamedOnlineTicket", some) : Messages.translate("UnNamedOnlineTicket"),
									expiredText));
					if (isOldVersion)
						setToolTipText(Messages.formatPlain("KannEventuelKonvertiertWerdenToolTip", new Object[0]));
					else
						setToolTipText(Messages.translate("_kannBisXXBearbeitetWerdenTooltip", some != null ? Messages.translate("_NamedOnlineTicket", some) : Messages.translate("UnNamedOnlineTicket"),expiredText));

				}
				else{
					sb.append(Messages.translate(
							"_kannSeitXXNichtBearbeitetWerden",
							some != null ? Messages.translate("_NamedOnlineTicket", some) : Messages.translate("UnNamedOnlineTicket"),
								expiredText));
							
							setToolTipText(Messages.translate("KannNichtBearbeitetWerdenToolTip"));
				}
				sb.append("</html>");
				this.setText(sb.toString());

			} else
				this.setText("");
			return this;

		}

	}

	// Renders the owner of a file and the users it is shared with.
	protected class RightsCellRenderer extends DefaultTableCellRenderer {
		
		public RightsCellRenderer(Font font) {
			setFont(font);
		}
		@Override
		public Component getTableCellRendererComponent(JTable table, Object val, boolean isSelected, boolean isFocused, int row, int col) {
			super.getTableCellRendererComponent(table, val, isSelected, false, row, col);

			UserFileIndexEntry file = (UserFileIndexEntry) AbstractFileDialog.this.table.getValueAt(row,0);
			
			DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
			String text;
			String end = "";
			// The text comes from the entry in column 0 of the same row, not from the cell value.
			SCollectionUserRights rights = file.userRights;
			if(rights != null) {
				text = "";
				// An unknown owner shows an ellipsis. For the current user, the users map includes
				// the owner, so its size minus one is the number of others: four users read as
				// shared with three, two users name the other user, and one user adds no sharing
				// text.
				if(rights.getOwner() == null) {
					text += " ...";
				} else if(rights.getOwner().equalsIgnoreCase(ServerManager.getInstance().getUserId())) {
					text += Messages.getText("ich");
					if(rights.getUsers() != null) {
						if(isSelected) {
							text = "<html>" + text + "<font color='white'>";
						} else {
							text = "<html>" + text + "<font color='"+ColorUtils.toHex(ColorPalette.getColor(500).getHex())+"'>";
						}
						end = "</html>";
						if(rights.getUsers().size() > 2) {
							text += " - " + Messages.getText("_GeteiltmitXBenutzern", rights.getUsers().size() - 1);
						} else if(rights.getUsers().size() > 1) {
							String u = rights.getUsers().keySet().stream()
									.filter((userId)->!userId.equals(rights.getOwner()))
									.map((userId)->resolveUserName(userId))
									.collect(Collectors.joining(" " + Messages.getText("Und") + " "));
							text += " - " + Messages.getText("_GeteiltMitX", u);
						}
						text += "</font>";
					}
				} else {
					// Another owner's name comes from resolveUserName. While that name is still
					// being fetched, the cell shows an ellipsis and is repainted once the name
					// arrives.
					String sharedBy = resolveUserName(rights.getOwner());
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
				// Without rights the cell is blank, and an unloaded element is requested so that a
				// repaint follows when it arrives.
				if(file.isElement() && file.getDataElement() == null) {
					userFiles.loadElement(new SCollection.DataCallback() {
						@Override
						public void onResult(Data data, Exception e) {
							AbstractFileDialog.this.table.repaint();
						}},file.getSuid());
				}
				text = "";
			}
			setText(text + end);
			return this;
		}
	}

	// Returns the display name of a user, or null while it is still being requested.
	private String resolveUserName(String user) {
		// A cache miss starts a fetch and returns null; on success the table is repainted, so the
		// renderer asks again.
		try {
			UserSpecs specs = userFiles.getAdapter().getCachedUserSpecs(user);
			if(specs != null) {
				return specs.getFirstName();
			} else {
				userFiles.getAdapter().fetchUserSpecs(new ResultCallback<UserSpecs, ClientException>() {
					@Override
					public void onResult(UserSpecs result, ClientException e) {
						if(result != null) {
							table.repaint();
						}
					}
				}, user);
			}
		} catch(com.selrenix.rest.SClient.connection.ClientException e) {
			Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, e);
		}
		return null;
	}

	/**
	 * Routes insertions and removals to onDocumentChanged, a no-op hook for subclasses; attribute
	 * changes are ignored.
	 */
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
		
		void onDocumentChanged() {}
	}
	
	/**
	 * DummyTest
	 */
	public static void main(final String[] args) {
		// Stand-alone test run: loads the string bundles, switches to the system look-and-feel,
		// sets up the managers, logs in with fixed test credentials and opens a SAVE-mode dialog
		// whose operations are stubs.
		Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
		Messages.loadBundles();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (ClassNotFoundException e1) {
					Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, e1);
				} catch (InstantiationException e1) {
					Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, e1);
				} catch (IllegalAccessException e1) {
					Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, e1);
				} catch (UnsupportedLookAndFeelException e1) {
					Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, e1);
				}
				
				try {
					new ViewManager() {
						@Override
						public void openDocument(ManagedDoc doc) {

						}
					};
					new DocManager<>();
					ServerManager autoLogin = new ServerManager.NullServerManager(
							new TrustedServerList(ServerManager.getServerUrl(), "FuzzlecheckServer")
							);
					PasswordFilter passwordConverter = new PasswordFilter();
					autoLogin.getUserAdapter().login(new FutureResult() {
						@Override
						public void onResult(Boolean o1, Exception e1) {
							onLogin(o1, e1);
						}

						public void onLogin(Boolean success, Exception ex) {
							if (success) {
								// The stub updateEntry resolves the Node2 once it is notified,
								// which makes the open listener call onFinished; close ends the
								// JVM with status -1.
								new AbstractFileDialog(null,autoLogin.getUserFiles(),autoLogin.getUserAdapter(), FileAction.SAVE, null) {

									@Override
									public void updateEntry(UserFileIndexEntry entry,
											Node2 listener) {
										System.out.println("Open "+entry.getFileName()+" und "+entry.getPath());
										listener.addListener(new ProgressListener() {

											@Override
											public void progressChanged(Node2 obj,
													double progress, String message) {
												if (obj.isNotified()) {
													obj.resolve(AbstractFileDialog.class);
												}
											}
										});
									}

									@Override
									public void createFile(String filename,
											Node2 listener) {
										throw new UnsupportedOperationException("Not supported yet.");
									}

									@Override
									public void saveFile(String filename,
											Node2 listener) {
									}

									@Override
									public void saveEntry(UserFileIndexEntry entry,
											Node2 listener) {
									}

									@Override
									public void close() {
										super.close();
										autoLogin.relogin(false, null);
										System.exit(-1);										
									}

								}.setVisible(true);
							} else {
								Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, "Cant Login", ex);
							}
						}
					}, "tester", passwordConverter.convertReverse("tester"));
				} catch (FilterException c1) {
					Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, c1);
				}
			}
		});
	}

	/**
	 * Callers pass login the entry's path, its project key, its file name and its expiry in
	 * milliseconds. getToken labels the session button and menu item, isValid decides whether they
	 * are offered for an entry, and lookup turns a project key into the name shown in ticket
	 * texts.
	 */
	public interface Session {
		void login(String cutsceneName, String screenplayName, String userName, Long timeStamp);

		String getToken();

		boolean isValid(UserFileIndexEntry index);

		String lookup(String user);
	}
	
}

