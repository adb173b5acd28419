/*
 * Shows a help window of HTML pages bundled as resources of a given class, with a search field, a
 * result sidebar and back and forward navigation. loadHelpData refreshes the local copy under the
 * persistence base directory and deserializes help.json into HelpData, and selectLanguage picks
 * the HelpLanguage the links are resolved against. showHelp must run before showLink, showSidebar,
 * hideSidebar and showLinkWithHighlights, because it creates the split pane, the HTML panel, the
 * search field and the HelpNavigator they use. A navigator selection turns a link into a file path
 * under helpFiles/<language code>/ and loads it into ZoomableHelpPanel, which can also mark search
 * terms in yellow and scale fonts.
 */
package com.selrenix.rest.help;

import com.selrenix.rest.help.icons.HelpIcons;
import com.selrenix.rest.manager.PersistenceManager;
import com.selrenix.serialization.Serializer;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.resources.ResourceExtractor;
import com.selrenix.tools.swing.ScrollPanePanel;
import com.selrenix.tools.swing.SlimScrollBarUI;
import com.selrenix.ui.frames.ThemedFrame;
import com.selrenix.ui.laf.scroll.StyledScrollBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import org.apache.commons.io.FileUtils;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;
import org.xhtmlrenderer.swing.BasicPanel;
import org.xhtmlrenderer.swing.CursorListener;
import org.xhtmlrenderer.swing.FSMouseListener;
import org.xhtmlrenderer.swing.HoverListener;
import org.xhtmlrenderer.swing.LinkListener;
import org.xhtmlrenderer.swing.SelectionHighlighter;

/**
 * This is a generic html help viewer.
 */
public abstract class HelpViewer {

    /**
     * Navigator created in showHelp; links clicked in the page, showLink and hideSidebar all
     * navigate through it, and its history drives the back and forward buttons.
     */
    private HelpNavigator linkHandler;

    /**
     * Enabled or disabled from the navigator's history after every link selection in showHelp.
     */
    private JButton backButton;

    private JButton forwardButton;

    /**
     * Class whose bundled resources supply help.json, helpBuild.txt, the helpFiles folder and the
     * PDF documents.
     */
    private Class resourceClass;

    /**
     * Deserialized from the local help.json on each loadHelpData call; holds one entry per
     * language.
     */
    protected HelpData helpData;
    /**
     * Language that all link lookups, keyword autocompletion and searches use; set by
     * selectLanguage.
     */
    protected HelpLanguage currentLanguage;
    JTextField searchField;

    private ZoomableHelpPanel htmlPanel;
    /**
     * Tracks whether the divider is open so a link selection knows to close the result sidebar
     * first.
     */
    private boolean sidebarVisible = false;
    private JSplitPane splitPane;
    private HelpView sidebar;
    /**
     * Link set by showLinkWithHighlights; hideSidebar navigates to it through the navigator and
     * clears it.
     */
    private HelpLink currentLink;
    /**
     * Created anew by every showHelp call; null until then.
     */
    public ThemedFrame frame;
    JScrollPane sidebarScroll;

    /**
     * Code used in file names and matched case-insensitively against the language codes in the
     * help data; selectLanguage may overwrite it with the code of the language it falls back to.
     */
    String languageCode = "DE";

    //force rebuilding of help once per run
    private static boolean rebuildPending = true;

    /**
     * Only stores the resource class; no help data is read until loadHelpData or showHelp is
     * called.
     */
    public HelpViewer(Class c) {
        this.resourceClass = c;
    }

    /**
     * Delegates to HelpBuilder with the same resource class that the bundled help files are read
     * from.
     */
    public void initialize() {
        HelpBuilder.build(resourceClass);
    }

    /**
     * Read by every path and file-name builder below, so overriding it changes where help pages
     * and PDFs are looked up.
     */
    protected String getLanguageCode() {
        return languageCode;
    }

    /**
     * Reloads the help data at once so currentLanguage follows the new code; a window already open
     * keeps its built autocompletion list.
     */
    public void setLanguageCode(String languageCode) {

        this.languageCode = languageCode;
        loadHelpData();
    }

    /**
     * Resolves to <base dir>/Help and creates it, including parents, when missing, so callers can
     * build paths inside it right away.
     */
    private File getHelpDir() {
        File helpDir = new File(PersistenceManager.getBaseDir() + File.separator + "Help");
        if (!helpDir.exists()) {
            helpDir.mkdirs();
        }
        return helpDir;
    }

    /**
     * Runs the version check at most once per JVM run, copies the bundled help to disk when
     * help.json is missing, then deserializes it and selects the language. JSON and I/O failures
     * are only logged, which leaves helpData and currentLanguage as they were.
     */
    protected void loadHelpData() {
//read help.json
//if no exists, read from here
        try {

            // All three paths are built before the version check because deleting the help
            // directory there does not change them.
            File helpJson = new File(getHelpDir().getAbsolutePath() + File.separator + "help.json");
            File helpBuildTxt = new File(getHelpDir().getAbsolutePath() + File.separator + "helpBuild.txt");
            // Target folder for the bundled helpFiles tree, which holds one subfolder per language
            // code.
            File helpfiles = new File(getHelpDir().getAbsolutePath() + File.separator + "helpFiles" + File.separator);

            //install the newest help
            if (rebuildPending) {
                // Errors in this block, such as a build stamp that is not a number, are logged and
                // never stop the help from loading.
                try {
                    String built = null;
                    // A local build stamp means a copy from a known build exists, so the bundled
                    // stamp is compared against it; a help.json without a stamp counts as outdated
                    // and is deleted in the branch below.
                    if (helpBuildTxt.exists()) {
                        built = FileUtils.readFileToString(ResourceExtractor.getResourceFile(resourceClass,
                                "helpBuild.txt"));
                        String current = FileUtils.readFileToString(helpBuildTxt);

                        // The texts are trimmed and compared case-insensitively first, so equal
                        // stamps never reach the number parsing.
                        if (built != null && current != null && !built.trim().equalsIgnoreCase(current.trim())) {
                            long vBuilt = Long.parseLong(built.trim());
                            long vCurrent = Long.parseLong(current.trim());
                            // Only a newer bundled build wipes the local copy; for example,
                            // bundled 42 against local 41 deletes it, while bundled 40 against
                            // local 41 keeps it.
                            if (vBuilt > vCurrent) {
                                //delete the old files
                                FileUtils.deleteDirectory(getHelpDir());
                            }
                        }

                    } else if (helpJson.exists()) {
                        //delete the old files
                        FileUtils.deleteDirectory(getHelpDir());
                    }
                } catch (Throwable ex) {
                    // Logged instead of rethrown, so the finally block still runs and help loading
                    // goes on.
                    Logger.getLogger(HelpViewer.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
                } finally {
                    // recreates the help directory if it was deleted
                    getHelpDir();
                    // Cleared even when the check failed, so the comparison is not repeated for
                    // the rest of the run.
                    rebuildPending = false;
                }
            }

            //copy all help files
            if (!helpJson.exists()) {

                // Runs after any deletion above, so a missing help.json triggers a full copy of
                // the pages, the index and the build stamp.
                ResourceExtractor.copyResourceFolder(resourceClass, "helpFiles", helpfiles);
                // Keeps the File returned by the copy so the deserialization below reads whatever
                // the extractor wrote.
                helpJson = ResourceExtractor.copyResource(resourceClass, "help.json", helpJson);
                ResourceExtractor.copyResource(resourceClass, "helpBuild.txt", helpBuildTxt);

            }

            // Every call replaces helpData, so references to the old data's languages become
            // stale; selectLanguage runs next to point currentLanguage into the new data.
            helpData = (HelpData) Serializer.deserialize(new JSONObject(FileUtils.readFileToString(helpJson)));
            selectLanguage();

        } catch (JSONException ex) {
            Logger.getLogger(HelpViewer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(HelpViewer.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Matches the first language whose code equals getLanguageCode() ignoring case and returns
     * early, which leaves languageCode untouched.
     */
    protected void selectLanguage() {
        for (HelpLanguage lang : helpData.languages) {
            if (lang.langCode.equalsIgnoreCase(getLanguageCode())) {
                currentLanguage = lang;
                return;
            }
        }

        // Without a match, the first language is used only when none was chosen before; otherwise
        // the earlier choice stays.
        if (currentLanguage == null) {
            currentLanguage = helpData.languages.get(0);
        }
        // Syncs the code with the chosen fallback so file paths built from getLanguageCode() match
        // a language that exists.
        languageCode = currentLanguage.langCode;
    }

    /**
     * Opens <language code>_firstdoc.pdf, for example DE_firstdoc.pdf, in the system's default
     * viewer, and copies it from the resources the first time it is needed.
     */
    public void openFirstDocument() {
        try {
            // The cached copy is reused while it exists, so it is refreshed only after the help
            // directory has been cleared.
            File firstDoc = new File(getHelpDir().getAbsolutePath() + File.separator + getLanguageCode() + "_firstdoc.pdf");
            if (!firstDoc.exists()) {
                firstDoc = ResourceExtractor.copyResource(resourceClass, getLanguageCode() + "_firstdoc.pdf", firstDoc);
            }
            // The Desktop API throws for missing files or unsupported actions; I/O errors are
            // logged.
            Desktop.getDesktop().open(firstDoc);

        } catch (IOException ex) {
            Logger.getLogger(HelpViewer.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Called with the text after the callback: prefix when a page link uses that scheme, letting
     * subclasses hook help pages into application actions.
     */
    public abstract void handleCallback(String callbackName);

    /**
     * Reloads the help data and builds a new window each call: the sidebar and page in a split
     * pane, the toolbar and navigator on top. The first help link is shown before the frame
     * appears. Any exception is logged and may leave the window partly built.
     */
    public void showHelp(final Window owner) {
        try {
            loadHelpData();

            // Divider size 0 together with the divider locations set later lets the sidebar be
            // shown or hidden without a visible splitter.
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            splitPane.setDividerSize(0);

            splitPane.setBorder(null);

            // Forces a fixed width of 200 pixels for minimum, preferred and maximum size while
            // keeping the height the view computes.
            sidebar = new HelpView(this) {
                @Override
                public Dimension getMinimumSize() {
                    return new Dimension(200, super.getMinimumSize().height);
                }

                @Override
                public Dimension getPreferredSize() {
                    return new Dimension(200, super.getPreferredSize().height);
                }

                @Override
                public Dimension getMaximumSize() {
                    return new Dimension(200, super.getMaximumSize().height);
                }
            };
            // The scroll pane, not the view itself, is the top component of the split pane, so the
            // divider location sets how much of it shows.
            sidebarScroll = new JScrollPane(sidebar);
            sidebarScroll.getVerticalScrollBar().setUI(new StyledScrollBarUI());
            sidebarScroll.getVerticalScrollBar().setUnitIncrement(50);
            sidebarScroll.getVerticalScrollBar().setBackground(HelpView.backgroundColor);
            sidebarScroll.getVerticalScrollBar().setOpaque(true);

            // Without horizontal scrolling, content wider than the view is cut off instead of
            // scrolled.
            sidebarScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

            sidebarScroll.setBorder(null);
            sidebar.setDoubleBuffered(true);

            // The page panel scrolls inside a ScrollPanePanel; its vertical bar is moved into that
            // panel's scroll bar area with the slim look.
            htmlPanel = new ZoomableHelpPanel();
            JScrollPane scrollHtmlPanel = new JScrollPane(htmlPanel);
            scrollHtmlPanel.getViewport().setOpaque(false);
            // This wrapper, not the scroll pane, goes into the split pane's bottom slot.
            final ScrollPanePanel scrollHtmlPanelPanel = new ScrollPanePanel(scrollHtmlPanel);

            JScrollBar bar = scrollHtmlPanel.getVerticalScrollBar();
            bar.setUnitIncrement(50);

            bar.setUI(new SlimScrollBarUI());

            // Moves the vertical bar out of the scroll pane into the side panel; the scroll pane
            // keeps it as its vertical scroll bar, so scrolling still works.
            scrollHtmlPanelPanel.getScrollBarPanel().add(bar, BorderLayout.EAST);

            scrollHtmlPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
             scrollHtmlPanel.setViewportView(htmlPanel);
            scrollHtmlPanel.setBorder(null);
            htmlPanel.setDoubleBuffered(true);

            // Removes every tracking listener the panel installed by default so only the three
            // added below handle hover, cursor and clicks.
            for (Object ml : htmlPanel.getMouseTrackingListeners()) {
                htmlPanel.removeMouseTrackingListener((FSMouseListener) ml);
            }
            htmlPanel.addMouseTrackingListener(new HoverListener());
            htmlPanel.addMouseTrackingListener(new CursorListener());
            // Link dispatch: mailto opens the mail client, callback goes to handleCallback, http
            // and https open the browser, and anything else is looked up as a help link in the
            // current language.
            htmlPanel.addMouseTrackingListener(new LinkListener() {

                public void linkClicked(BasicPanel panel, String s) {

                    System.out.print("\n click URI" + s);
                    // Checked in this order, so only the first matching prefix is used; an unknown
                    // link that no help entry matches does nothing.
                    if (s.startsWith("mailto:")) {
                        try {
                            Desktop.getDesktop().mail(URI.create(s));
                        } catch (IOException ex) {
                            Logger.getLogger(HelpViewer.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (s.startsWith("callback:")) {
                        // Strips the scheme, so callback:openSettings reaches handleCallback as
                        // openSettings.
                        s = s.trim().substring("callback:".length());
                        handleCallback(s);
                    } else if (s.startsWith("https://") || s.startsWith("http://")) {
                        try {
                            Desktop.getDesktop().browse(URI.create(s));

                        } catch (IOException ex) {
                            Logger.getLogger(HelpViewer.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // Navigates with the full path from findLinkPath so the navigator receives
                        // the link's place in the help tree, not just the page.
                        HelpLink link = currentLanguage.findLink(s);
                        if (link != null) {
                            linkHandler.setLinks(currentLanguage.findLinkPath(link));

                        }
                    }
                }
            });

            // Every call replaces the frame field, so a second showHelp call leaves the earlier
            // window alive but no longer referenced here.
            frame = new ThemedFrame(owner);
            // This enables the small tool bar mode
            frame.getRootPane().putClientProperty("Window.style", "small");
            frame.setLayout(new BorderLayout());
            JPanel topPanel = new JPanel(new BorderLayout());
            topPanel.setOpaque(false);

            JToolBar toolbar = new JToolBar();
            toolbar.setBorder(new EmptyBorder(2, 10, 5, 2));
            toolbar.setBackground(Color.BLUE);
            toolbar.setOpaque(false);
            toolbar.setFloatable(false);

            backButton = new JButton();
            // Setting an Action replaces the button's icon, so the icons below are set afterwards.
            backButton.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    linkHandler.goBack();
                }
            });

            backButton.setIcon(HelpIcons.arrowLeftDownIcon);
            backButton.setDisabledIcon(HelpIcons.arrowLeftUpIcon);
            backButton.setEnabled(true);
            backButton.putClientProperty("JButton.buttonType", "segmentedTextured"); //Looks nice if used inside of a toolbar
            backButton.putClientProperty("JButton.segmentPosition", "first");
            backButton.setFocusable(false);
            toolbar.add(backButton);

            forwardButton = new JButton();
            forwardButton.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    linkHandler.goForward();
                }
            });

            forwardButton.setIcon(HelpIcons.arrowRightDownIcon);
            forwardButton.setDisabledIcon(HelpIcons.arrowRightUpIcon);
            forwardButton.putClientProperty("JButton.buttonType", "segmentedTextured"); //Looks nice if used inside of a toolbar
            forwardButton.putClientProperty("JButton.segmentPosition", "last");
            forwardButton.setFocusable(false);
            toolbar.add(forwardButton);
            toolbar.add(new JLabel("     "));
            final JButton fontButton = new JButton();
            // An AWT PopupMenu, added to the toolbar that contains the gear button so it can be
            // shown relative to that button.
            final PopupMenu fontMenu = new PopupMenu();
            fontMenu.setFont((new JMenu()).getFont().deriveFont(8f));

            MenuItem menuItem = new MenuItem("Schrift kleiner");
            // Only the key code of the keystroke is used; MenuShortcut applies the platform's menu
            // shortcut modifier itself.
            menuItem.setShortcut(new MenuShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,
                    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()).getKeyCode()));
            menuItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    htmlPanel.decrementFontSize();
                }
            });
            fontMenu.add(menuItem);
            // Adding the popup to the toolbar is needed before show can place it at the gear
            // button.
            toolbar.add(fontMenu);
            MenuItem menuItem2 = new MenuItem("Schrift größer");
            menuItem2.setShortcut(new MenuShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS,
                    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()).getKeyCode()));
            menuItem2.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    htmlPanel.incrementFontSize();

                }
            });
            fontMenu.add(menuItem2);
            fontMenu.addSeparator();
            MenuItem menuItem3 = new MenuItem("Als PDF öffnen");
            menuItem3.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    openFirstDocument();

                }

            });
            fontMenu.add(menuItem3);
            menuItem.setFont((new JMenu()).getFont().deriveFont(24f));
            // The popup opens 30 pixels below the button's top-left corner.
            fontButton.setAction(new AbstractAction() {

                public void actionPerformed(ActionEvent event) {
                    fontMenu.show(fontButton, 0, 30);
                }

            });
            fontButton.setFocusable(false);
            fontButton.setIcon(HelpIcons.gearIcon);
            fontButton.putClientProperty("JButton.buttonType", "segmentedTextured");
            toolbar.add(fontButton);

            toolbar.add(new JLabel("          "));
            toolbar.add(Box.createHorizontalGlue());


            searchField = new JTextField();
            // Autocompletion offers all keywords of the language selected when the window was
            // built; it is not updated if the language changes later.
            GridBagHelper2.styleTextField(searchField);
            // With strict matching off, the field also takes text that is not among the keywords.
            AutoCompleteDecorator.decorate(searchField, currentLanguage.getAllKeywords(), false);
            /*
             * Handle Search
             */
            searchField.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    // Pressing Enter with text opens the sidebar with results; with empty text the
                    // sidebar is closed, which also navigates back to any link remembered by
                    // showLinkWithHighlights.
                    if (searchField.getText() != null && !searchField.getText().equalsIgnoreCase("")) {
                        showSidebar();
                        sidebar.showResults(HelpSearch.search(searchField.getText(), currentLanguage), searchField.getText());
                    } else {
                        hideSidebar();
                    }
                }
            });
            // Up, Down and Escape are rebound in the field's focused input map, so the arrow keys
            // move the selection in the result list while typing goes on.
            final String moveUpKey = "UpAction";
            final KeyStroke moveUpKeyStroke = KeyStroke.getKeyStroke("UP");
            final InputMap inputMap = searchField.getInputMap();
            inputMap.put(moveUpKeyStroke, moveUpKey);
            final ActionMap actionMap = searchField.getActionMap();
            actionMap.put(moveUpKey, new AbstractAction() {
                public void actionPerformed(ActionEvent evt) {
                    sidebar.selectPrevious();
                }
            });

            final String moveDownKey = "DownAction";
            final KeyStroke moveDownKeyStroke = KeyStroke.getKeyStroke("DOWN");
            inputMap.put(moveDownKeyStroke, moveDownKey);
            actionMap.put(moveDownKey, new AbstractAction() {
                public void actionPerformed(ActionEvent evt) {
                    sidebar.selectNext();
                }
            });

            // Escape clears the field and fires its action listener, whose empty-text branch
            // closes the sidebar.
            final String escapeKey = "EscapeAction";
            final KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            inputMap.put(escapeKeyStroke, escapeKey);
            actionMap.put(escapeKey, new AbstractAction() {
                public void actionPerformed(ActionEvent evt) {
                    searchField.setText("");
                    // Posting the action event reuses the search listener instead of calling
                    // hideSidebar directly.
                    searchField.postActionEvent();
                }
            });

            toolbar.add(searchField);
            topPanel.add(toolbar, BorderLayout.NORTH);

            // URL bar
            linkHandler = new HelpNavigator() {
                @Override
                public void onLinkSelected(String link) {
                    try {
                        // Closes the result sidebar first so a chosen page is shown at full width.
                        if (sidebarVisible) {
                            hideSidebar();
                        }

                        HelpLink helpLink = currentLanguage.findLink(link);
                        if (helpLink != null) {
                            // Builds <help dir>/helpFiles/<language code>/<link target>, the same
                            // layout copied by loadHelpData; a link not found in the current
                            // language leaves the page unchanged.
                            File fileToOpen = new File(
                                    getHelpDir().getAbsolutePath()
                                    + FileSystems.getDefault().getSeparator()
                                    + "helpFiles"
                                    + FileSystems.getDefault().getSeparator()
                                    + getLanguageCode()
                                    + FileSystems.getDefault().getSeparator()
                                    + helpLink.link);

                            htmlPanel.loadFile(fileToOpen);
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(HelpViewer.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    // Runs even after a failed load, so the buttons always match the navigator's
                    // history.
                    backButton.setEnabled(linkHandler.canGoBack()); // it will be enabled on demand
                    forwardButton.setEnabled(linkHandler.canGoForward()); // it will be enabled on demand

                }
            };

            // The navigator is a component placed under the toolbar, which is the URL bar.
            topPanel.add(linkHandler, BorderLayout.CENTER);

            frame.add(topPanel, BorderLayout.NORTH);
            splitPane.setBottomComponent(scrollHtmlPanelPanel);
            // Top means left in a horizontal split; the divider starts at 0, so the sidebar is
            // hidden until a search.
            splitPane.setTopComponent(sidebarScroll);
            splitPane.setDividerLocation(0);

            frame.add(splitPane, BorderLayout.CENTER);

            // Opens the first help link of the current language before the window becomes visible;
            // help data with no links makes this throw, and the catch below logs it.
            linkHandler.setLinks(currentLanguage.findLinkPath(currentLanguage.helpLinks.get(0)));

            frame.setBounds(100, 100, 800, 650);
            frame.setVisible( true );

        } catch (Exception ex) {
            Logger.getLogger(HelpViewer.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Loads a page with the given terms marked, without going through the navigator, so history
     * and the back and forward buttons stay as they were.
     */
    void showLinkWithHighlights(String link, ArrayList<String> strings) {
        // Remembered so hideSidebar can later navigate to this page properly; a link that is not
        // found clears it and shows nothing.
        currentLink = currentLanguage.findLink(link);
        if (currentLink != null) {
            try {
                
                    File fileToOpen = new File(
                            getHelpDir().getAbsolutePath()
                            + FileSystems.getDefault().getSeparator()
                            + "helpFiles"
                            + FileSystems.getDefault().getSeparator()
                            + getLanguageCode()
                            + FileSystems.getDefault().getSeparator()
                            + currentLink.link);

                    // The terms are marked in the parsed DOM before rendering; the file on disk is
                    // not changed.
                    htmlPanel.loadFile(fileToOpen, strings);
               

            } catch (Exception ex) {
                Logger.getLogger(HelpViewer.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * Resolves the link in the current language and hands its tree path to the navigator; unknown
     * links are ignored. Needs showHelp to have run first.
     */
    public void showLink(String link) {
        HelpLink helpLink = currentLanguage.findLink(link);
        if (helpLink != null) 
{
            linkHandler.setLinks(currentLanguage.findLinkPath(helpLink));
        }
    }

    /**
     * Opens the split to 220 pixels, which fits the sidebar's fixed width of 200.
     */
    public void showSidebar() {
        sidebarVisible = true;
        // Moving the divider is what shows the sidebar, since the divider itself has zero width.
        splitPane.setDividerLocation(220);
        sidebar.setVisible(true);

    }

    /**
     * Closes the sidebar, clears any search text, then navigates to the last highlighted link if
     * there is one.
     */
    public void hideSidebar() {
        sidebarVisible = false;
        splitPane.setDividerLocation(0);
        sidebar.setVisible(false);

        // Clearing only non-empty text avoids firing document events when nothing changes.
        if (searchField.getText() != null && !searchField.getText().equalsIgnoreCase("")) {
            searchField.setText("");
        }
        // Navigating here turns a preview from showLinkWithHighlights into a real history entry;
        // currentLink is cleared so this happens once.
        if (currentLink != null) {
            linkHandler.setLinks(currentLanguage.findLinkPath(currentLink));
            currentLink = null;
        }
    }

    /**
     * XHTML panel that resolves relative resources against the loaded file's folder, supports text
     * selection, scales fonts within fixed bounds and marks search terms in the DOM before
     * rendering.
     */
    public class ZoomableHelpPanel extends XHTMLPanel {

        /**
         * Each step multiplies or divides the scale by 1.2; from 1.0 up, the steps are 1.2, 1.44,
         * 1.728, 2.07, 2.49 and 2.99, and the next, about 3.58, is above the 3.0 limit and
         * refused.
         */
        private float zoomFactor = 1.2f;
        private float minZoom = 0.5f;
        private float maxZoom = 3f;

        public ZoomableHelpPanel() {
            // Installing the SelectionHighlighter lets readers select text in the rendered page.
            new SelectionHighlighter().install(this);
            getSharedContext().getTextRenderer().setSmoothingThreshold(1);
        }

        /**
         * The base URL is the file's folder, so relative links, images and stylesheets in the page
         * resolve next to it.
         */
        public void loadFile(File file) throws Exception {
            File parent = file.getAbsoluteFile().getParentFile();
            // A file with no parent folder gets an empty base URL.
            String baseUrl = parent == null
                    ? ""
                    : parent.toURI().toURL().toExternalForm();
            setDocument(loadDocument(file.toURI().toURL().toExternalForm()), baseUrl);
        }
        
        /**
         * Same as loadFile(File), but the terms are marked in the parsed DOM before it is handed
         * to the renderer.
         */
        public void loadFile(File file, ArrayList<String> strings) throws Exception {
            File parent = file.getAbsoluteFile().getParentFile();
            String baseUrl = parent == null
                    ? ""
                    : parent.toURI().toURL().toExternalForm();
            Document document = loadDocument(file.toURI().toURL().toExternalForm());
            // Must run before setDocument so the inserted spans are part of the layout.
            highlight(strings,document);
            setDocument(document, baseUrl);
        }

        /**
         * Both overloads always use the XHTML namespace handler, so pages are read as XHTML.
         */
        public void setDocument(Document doc, String url) {
            setDocument(doc, url, new XhtmlNamespaceHandler());
        }

        public void setDocument(InputStream inputStream, String url) throws Exception {
            setDocument(inputStream, url, new XhtmlNamespaceHandler());
        }

        /**
         * Dividing by the zoom factor steps down through 0.83, 0.69 and 0.58 from 1.0; the next
         * step, 0.48, is below 0.5 and refused.
         */
        public void decrementFontSize() {
            changeFontScale(1 / zoomFactor);
        }

        public void incrementFontSize() {
            changeFontScale(zoomFactor);
        }

        public void resetFontSize() {
            getSharedContext().getTextRenderer().setFontScale(1);
            reloadDocument(getDocument());
        }

        /**
         * Collects the text nodes first and then edits them, so nodes created while marking are
         * never searched themselves.
         */
        public void highlight(ArrayList<String> term, Document doc) {
            LinkedHashSet<Node> textNodeSet = new LinkedHashSet<>();
            collectTextNodes(textNodeSet, doc.getChildNodes());
            highlightTerms(textNodeSet, term, doc);
        }

        // collects all text nodes of the tree, depth first
        private void collectTextNodes(LinkedHashSet<Node> textNodeSet, NodeList doc) {
            // Visits children in order and recurses into each one with children, so the set holds
            // the text nodes in document order.
            for (int i = 0; i < doc.getLength(); i++) {
                Node docNode = doc.item(i);
                // The set guarantees each text node appears once even if reached twice.
                if (docNode.getNodeType() == Node.TEXT_NODE && !textNodeSet.contains(docNode)) {
                    textNodeSet.add(docNode);
                }
                if (docNode.hasChildNodes()) {
                    collectTextNodes(textNodeSet, docNode.getChildNodes());
                }
            }
        }

        // wraps the first match of each term in a text node into a highlighted span
        private void highlightTerms(LinkedHashSet<Node> textNodeSet, ArrayList<String> terms, Document doc) {
            // Terms are trimmed and lowercased; each text node is matched against the lowercased
            // copy of its text, so matching ignores case while the marked text keeps its original
            // case.
            for (String find : terms) {
                // Reassigning the loop variable changes only the local copy; the caller's list is
                // left unchanged.
                find = find.trim().toLowerCase();
                for (Node textNode : textNodeSet) {
                    if (textNode.getNodeType() == Node.TEXT_NODE) {
                        // Only the first match in each text node is marked for each term; the
                        // original node keeps the text after the match, so a later term can still
                        // match in that remainder.
                        if (textNode.getTextContent().toLowerCase().indexOf(find) >= 0) { // Search term used

                            String before = textNode.getTextContent().substring(0, textNode.getTextContent().toLowerCase().indexOf(find));
                            String term = textNode.getTextContent().substring(
                                    textNode.getTextContent().toLowerCase().indexOf(find),
                                    textNode.getTextContent().toLowerCase().indexOf(find) + find.length());
                            // Highlight this Node
                        
                            String after = textNode.getTextContent().substring(textNode.getTextContent().toLowerCase().indexOf(find) + find.length(), textNode.getTextContent().length());
                            // For Open the File menu and the term file, the node keeps " menu", a
                            // span with File is inserted before it, and a new "Open the " node
                            // goes before the span.
                            textNode.setTextContent(after);
                            Element spanHighlight = doc.createElement("span");
                            spanHighlight.appendChild(doc.createTextNode(term));
                            spanHighlight.setAttribute("style", "background-color:yellow; font-weight:bold");
                            spanHighlight.setAttribute("class", "highlight");
                            // Inserting before the original node keeps the span in its place in
                            // the parent's text.
                            textNode.getParentNode().insertBefore(spanHighlight, textNode);

                            Text textBefore = doc.createTextNode(before);
                            // The before text goes in as a new node ahead of the span; it is not
                            // in the collected set, so later terms never search it.
                            textNode.getParentNode().insertBefore(textBefore, spanHighlight);
                        }
                    }
                }
            }
        }

        /**
         * Multiplies the renderer's current font scale by the factor and re-lays out the document;
         * a result outside 0.5 to 3.0 leaves the scale unchanged with no feedback.
         */
        private void changeFontScale(float factor) {
            SharedContext sharedContext = getSharedContext();
            float current = sharedContext.getTextRenderer().getFontScale();
            float newScale = current * factor;
            // The bounds are checked against the new scale, so a step that would overshoot is
            // dropped entirely instead of being clamped to the limit.
            if (newScale < minZoom || newScale > maxZoom) {
                return;
            }
            sharedContext.getTextRenderer().setFontScale(newScale);
            // Reloading the current document rebuilds the layout with the new scale, keeping any
            // marks already inserted into its DOM.
            reloadDocument(getDocument());
        }
    }

    public static void main(String[] args) {
    }
}
