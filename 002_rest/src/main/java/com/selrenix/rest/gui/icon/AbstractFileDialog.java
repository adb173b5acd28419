package com.selrenix.rest.gui.icon;

import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.UserFiles.UserDirectoryFile;
import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.UserFiles.UserFilesCollection;
import com.selrenix.rest.controls.ViewControl;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.ManagedWindow;
import com.selrenix.rest.text.Messages;
import com.selrenix.tools.ui.WindowSupport;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * Base dialog for listing a user's files in one of the modes in FileAction. It registers itself as
 * a listener on the file collection it is given.
 */
public abstract class AbstractFileDialog extends JDialog implements DocChangeListener, ManagedWindow {

    public enum FileAction {
        OPEN, NEW, SAVE
    }
    public UserFilesCollection userFiles;
    protected UserAdapter adapter;
    ArrayList<UserFileIndexEntry> fileEntries;
    JButton actionButton;
    JScrollPane scrollPane;
    JButton newFolderButton;
    JButton deleteButton;
    JButton renameButton;
    JButton moveButton;
    JButton refreshButton;
    private JButton logoutButton = new JButton("Logout");
    private FileAction mode = FileAction.OPEN;
    private UserDirectoryFile currentDirectory = new UserDirectoryFile();
    private int sortBy = 1;
    // Property names used to report sorting changes
    public static final String SORT_BY_CHANGED = "sortByChanged";
    public static final String SORT_ASCENDING_CHANGED = "sortAscendingChanged";
    JTable fileTable;
    private FileTableModel tableModel;
    private JButton cancelButton;
    private ViewControl sortNameControl;
    private ViewControl sortDateControl;
    private ViewControl sortOrderControl;
    private PrettyTime prettyTime = new PrettyTime();
    private Timer refreshTimer;
    protected JPanel contentPanel = new JPanel(new GridBagLayout());
    JTextField searchField;
    JTextField fileNameField = new JTextField();
    JButton clearSearchButton = new JButton();
    JButton confirmButton = new JButton();
    UserFileIndexEntry[] selectedEntries;
    Node2 rootNode;
    TreeController treeController;
    public Window owner;
    private boolean loading = false;
    private volatile boolean refreshing = false;
    private boolean autoSelect = true;
    private String searchText = null;
    private volatile boolean active = true;

    /**
     * Static, so the sort direction is shared by every dialog instance and outlives any one of
     * them.
     */
    public static boolean sortAscending = true;

    /**
     * userDirectory must not be null, because it is dereferenced for listener registration. owner
     * may be null; getParent then falls back to the Swing parent.
     */
    public AbstractFileDialog(
                    final Window owner,
                    final UserFilesCollection userDirectory,
                    final UserAdapter adapter,
                    final FileAction initialAction,
                    final JButton actionButton) {
        this.owner = owner;
        this.actionButton = actionButton;


        // These client properties are read only by the macOS Java runtime; other platforms ignore
        // them.
        getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE);
        getRootPane().putClientProperty("apple.awt.transparentTitleBar", Boolean.TRUE);

        // Binds the menu shortcut key plus F (Cmd+F on macOS, Ctrl+F elsewhere) anywhere focus
        // lies inside this dialog.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "startsearch");

        getRootPane().getActionMap().put("startsearch", new AbstractAction() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                searchField.requestFocus();
            }
        });

        setTitle(Messages.get("MeineOnlineProjekte"));
        mode = initialAction;
        this.adapter = adapter;
        setSize(900, 600);
        userFiles = userDirectory;
        userDirectory.addListener(this);
        initLayout();
        initComponents();
        WindowSupport.install(this, false);
        // Refreshes the listing every 10 seconds while visible, and once right away after creation
        refreshTimer = new Timer(10000, new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // The timer keeps running while hidden. Only the first tick may refresh a hidden
                // dialog, because active is cleared on that tick.
                if (isVisible() || active) {
                    if (active) {
                        active = false;
                    }
                    refreshView();
                }
            }
        });
        refreshTimer.setRepeats(true);
        refreshTimer.setInitialDelay(0);
        refreshTimer.start();

        // Applied last, after initLayout and initComponents have run.
        applyMode(mode);
    }

    // Reports the owner window as parent when one was given
    @Override
    public Container getParent() {
        // Anything walking the parent chain sees the owner window instead of the Swing parent.
        if (owner != null) {
            return owner;
        }
        return super.getParent();

    }
}
