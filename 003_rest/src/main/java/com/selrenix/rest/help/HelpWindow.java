/*
 * Builds and runs the help window. loadHelpData copies the bundled help files into a Help folder
 * under the persistence base directory, re-extracting them when the bundled build number is
 * higher, then deserializes help.json and picks a language. show calls it first and then assembles
 * a toolbar with back, forward, settings and search, a hidden search sidebar and an XHTML content
 * panel. It wires them to a HelpNavigator whose onLinkSelected loads each page file. navigateTo,
 * highlightWords and the sidebar methods use fields that only show creates, so show has to run
 * before them.
 */
package com.selrenix.rest.help;

import com.selrenix.GUITools.UIs.Aqua.AquaGUIScrollBarUI;
import com.selrenix.GUITools.Window.AppWindow;
import com.selrenix.rest.help.icons.HelpIcons;
import com.selrenix.rest.manager.PersistenceManager;
import com.selrenix.serialization.Serializer;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.gui.TransparentScrollBarUi;
import com.selrenix.tools.gui.OverlayPane;
import com.selrenix.tools.resources.ResourceLoader;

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
import java.util.List;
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
 * Subclasses supply handleCallback, which receives the text after the callback: prefix of a
 * clicked link.
 */
public abstract class HelpWindow {

	/**
	 * The class is the anchor for every ResourceLoader lookup of bundled help files.
	 */
	public HelpWindow(final Class resourceClass) {	
		this.resourceClass = resourceClass;
	}
	
	/**
	 * Passes resourceClass on to HelpBuilder.build; within this class, show is the method that
	 * builds the window.
	 */
	public void open(){
		HelpBuilder.build(resourceClass);							
	}
	
	
	protected String getLanguageCode() {
		return languageCode;
	}
	
	/**
	 * Reloads the help data so selectLanguage can match the new code. A code with no match keeps
	 * the language already chosen, and languageCode is reset to that language's code.
	 */
	public void setLanguage(final String l) {
		languageCode = l;
		loadHelpData();		
	}
	
	/**
	 * Help folder under the persistence base directory, created on demand; loadHelpData also calls
	 * it just to recreate the folder after deleting it.
	 */
	private File getHelpDirectory() {
		
		final File directory = new File(PersistenceManager.getBaseDir()+File.separator+"Help");
        
		if (!directory.exists()) directory.mkdirs();
        
		return directory;
		
	}
	
	protected void loadHelpData() {
		
		try {
			
			final File helpDir = getHelpDirectory();
			
			File json = new File(helpDir.getAbsolutePath()+File.separator+"help.json");		
			final File helpBuild = new File(helpDir.getAbsolutePath()+File.separator+"helpBuild.txt");
			final File hfiles = new File(helpDir.getAbsolutePath()+File.separator+"helpFiles"+File.separator);
			boolean extract = false;
			if (firstRun) {
				try {					
					if(helpBuild.exists()) {
						
						String checka = FileUtils.readFileToString(ResourceLoader.getResource(resourceClass, "helpBuild.txt"));
						final String checkb = FileUtils.readFileToString(helpBuild);					
						
						// Equal text, ignoring case and blanks, keeps the files. Otherwise the
						// whole Help folder is deleted only when the bundled number is higher:
						// bundled 42 over extracted 40 deletes, 40 over 42 keeps.
						if(checka != null && checkb != null && !checka.trim().equalsIgnoreCase(checkb.trim())) {
							// Non-numeric content makes parseLong throw; the Throwable handler
							// below logs it and the extracted files stay.
							if(!(Long.parseLong(checka.trim())>Long.parseLong(checkb.trim()))) {
								//do not delete and re-extract the help
							} else {
								final File helpInfoDir = getHelpDirectory();
								FileUtils.deleteDirectory(helpInfoDir);
							}
						}
					} else if(json.exists()) {
						// An extracted help.json without a helpBuild.txt beside it also leads to
						// the whole folder being deleted.
						final File helpInfoDir = getHelpDirectory();
						FileUtils.deleteDirectory(helpInfoDir);
					}				
				}
				catch (Throwable ex) {
					Logger.getLogger(HelpWindow.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
				}
				finally {					
					// Recreates the folder if it was just deleted, and clears firstRun even after
					// a failure, so the check is not repeated in this JVM.
					getHelpDirectory();					
					firstRun = false;      			
				}			
			}
			
			// Extraction depends only on help.json being absent, which is the case after the
			// deletion above; json still names the same path because a File is only a path.
			if (!json.exists()){
				extract = true;									
			}
			if(extract) {				
				
				// Copies the page tree first, then help.json and the build marker; json is
				// replaced by the file the loader returns.
				ResourceLoader.copyResourceDirectory(resourceClass, "helpFiles", hfiles);
				json = ResourceLoader.getResource(resourceClass, "help.json", json);
				ResourceLoader.getResource(resourceClass, "helpBuild.txt", helpBuild);				
			}
			
			// The whole JSON text is read into memory and turned into a HelpData by the project
			// serializer.
			helpData = (HelpData)Serializer.deserialize(new JSONObject(FileUtils.readFileToString(json)));
		
			selectLanguage();
			
		} catch (JSONException ex) {
			// Parse and read failures are only logged: helpData keeps its previous value, null on
			// the first call, and selectLanguage is skipped.
			Logger.getLogger(HelpWindow.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(HelpWindow.class.getName()).log(Level.SEVERE, null, ex);
		}
		
	}
	
	protected void selectLanguage() {

		// Case-insensitive match; on a hit languageCode keeps the caller's spelling, so de stays
		// lower case.
		for (final HelpLanguage l: helpData.languages) {
			if (l.langCode.equalsIgnoreCase(getLanguageCode())) {
				language = l;
				return;
			}
		}

		// Without a match the earlier language is kept, or on the first load the first listed one,
		// e.g. FR against [DE, EN] gives DE; an empty list makes get(0) throw. languageCode is
		// then set from the chosen language, so page paths use its folder.
		if (language == null) {
			language = helpData.languages.get(0);
		}
            //FallBack
		languageCode = language.langCode;
	}

	
	/**
	 * Opens <code>_firstdoc.pdf, e.g. DE_firstdoc.pdf, from the Help folder with the desktop's
	 * default application. It is copied from the resources only when no copy exists there; a newer
	 * build clears it along with the rest of the folder.
	 */
	public void openFirstDocPdf(){
		try {			

			File out = new File(getHelpDirectory().getAbsolutePath()+File.separator +getLanguageCode()+"_firstdoc.pdf");
			if(!out.exists())
			out = ResourceLoader.getResource(resourceClass, getLanguageCode()+"_firstdoc.pdf", out);	
			Desktop.getDesktop().open(out);			
		} catch (IOException ex) {
			Logger.getLogger(HelpWindow.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	

	/**
	 * Created in show; its onLinkSelected loads each chosen page into contentPanel.
	 */
	private HelpNavigator navigator;

	private JButton backButton;
	private JButton forwardButton;
	
	private Class	resourceClass;
	
	
	protected HelpData				helpData;
	protected HelpLanguage			language;

	JTextField 						searchField;	
	private HelpPanel contentPanel;
	
	/**
	 * True while the search sidebar is open; onLinkSelected uses it to close the sidebar when a
	 * page is chosen.
	 */
	private boolean searchActive = false;
	private JSplitPane splitPane;
	private HelpView sidebar;
	/**
	 * Page shown with highlights during a search but not yet in the history; hideSidebar pushes it
	 * into the navigator and clears it.
	 */
	private HelpLink pendingLink;
    	
	abstract public void handleCallback(final String action);

	
	public AppWindow window;
	JScrollPane scrollPane;
	
	/**
	 * Default language code; selectLanguage may replace it with the code of the language actually
	 * used.
	 */
	String languageCode = "DE";
	/**
	 * Static, so the build check in loadHelpData runs only for the first load in the JVM, across
	 * all instances.
	 */
	private static boolean firstRun = true;

	/**
	 * loadHelpData must come first, because the autocomplete keywords and the initial page both
	 * come from language. Any exception during setup is logged and the window may then never
	 * become visible.
	 */
	public void show(final Window owner) {
		
		try {	
			loadHelpData();
			// Divider width and position start at 0, keeping the sidebar out of view until
			// showSidebar moves the divider.
			splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitPane.setDividerSize(0);
			splitPane.setBorder(null);
			// Width is pinned to 200 in all three size hints so the sidebar does not stretch with
			// the split pane.
			sidebar = new HelpView(this){
				@Override
			    public Dimension getMinimumSize() {
			        return new Dimension(200, super.getMinimumSize().height);
			    }
				@Override
				public  Dimension getPreferredSize() {
	                return new Dimension(200, super.getPreferredSize().height);
	            }
				@Override
			    public Dimension getMaximumSize() {
			        return new Dimension(200, super.getMaximumSize().height);
			    }				
			};
			scrollPane = new JScrollPane(sidebar);		
			
			scrollPane.getVerticalScrollBar().setUI(new AquaGUIScrollBarUI());
			scrollPane.getVerticalScrollBar().setUnitIncrement(50);
			scrollPane.getVerticalScrollBar().setBackground(HelpView.backgroundColor);
			scrollPane.getVerticalScrollBar().setOpaque(true);
			
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setBorder(null);
			sidebar.setDoubleBuffered(true);
			
			contentPanel = new HelpPanel();
			/* create scroll panes  */
			JScrollPane scroll = new JScrollPane(contentPanel);
				 
			scroll.getViewport().setOpaque(false);
			// The vertical scroll bar is added to the overlay layer; a Swing component has one
			// parent, so this takes it out of the scroll pane's own layout.
			final OverlayPane glass = new OverlayPane(scroll);
			final JScrollBar vscrp = scroll.getVerticalScrollBar();
			vscrp.setUnitIncrement(50);
			vscrp.setUI(new TransparentScrollBarUi());
			glass.getLayer().add(vscrp, BorderLayout.EAST);
			scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);		
			
			scroll.setViewportView(contentPanel);
			scroll.setBorder(null);					
			contentPanel.setDoubleBuffered(true);
			
			
			//remove default listeners
			final List list = contentPanel.getMouseTrackingListeners();
			for (Object l : list) {
				contentPanel.removeMouseTrackingListener((FSMouseListener)l);
			}
			
			contentPanel.addMouseTrackingListener(new HoverListener());
			contentPanel.addMouseTrackingListener(new CursorListener());
			// Routes clicked links in order: mailto goes to the mail client and callback: goes to
			// handleCallback with the prefix cut off, so callback:print gives print. http or https
			// goes to the browser, and anything else is looked up as a help url; unknown urls are
			// ignored.
			contentPanel.addMouseTrackingListener(new LinkListener() {
                    @Override
				public void linkClicked(final BasicPanel panel, final String uri) {
					
					System.out.print("\n click URI"+uri);
						if (uri.startsWith("mailto:")) {
							
							try {
								java.awt.Desktop.getDesktop().mail(URI.create(uri));
							} catch (IOException ex) {
								Logger.getLogger(HelpWindow.class.getName()).log(Level.SEVERE, null, ex);
							}
                                    return;
                                }
                            if (uri.startsWith("callback:")) {
                                            // trim runs before substring, so trailing blanks are
                                            // dropped; the startsWith test above sees the
                                            // untrimmed text.
                                            handleCallback(uri.trim().substring("callback:".length()));
                                            return;
                                    }
                            if (uri.startsWith("https://") || uri.startsWith("http://")) {
                                try {
                                    java.awt.Desktop.getDesktop().browse(URI.create(uri));
                                } catch (IOException ex) {
                                    Logger.getLogger(HelpWindow.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                return;
                            }
                            
						// setLinks takes the first element as the shown page and the following
						// ones as its successive parents.
						final HelpLink hl = language.findLink(uri);
						
						if (hl != null) {
							navigator.setLinks(language.findLinkPath(hl));
						}
					
					return;

				}
			});
			
			
			
			//setup new HelpWindow window
			window = new AppWindow(owner);
			 window.getRootPane().putClientProperty( "Window.style", "small" );			
			window.setLayout(new BorderLayout());
			
			JPanel topBar = new JPanel(new BorderLayout());
			topBar.setOpaque(false);
			
			final JToolBar toolBar = new JToolBar();
			
			toolBar.setBorder(new EmptyBorder(2, 10, 5, 2));   
			toolBar.setBackground(Color.BLUE);
			toolBar.setOpaque(false);
			toolBar.setFloatable(false);
			
			// Back and forward only move the navigator's index; their enabled state is refreshed
			// in onLinkSelected.
			backButton = new JButton();
			backButton.setAction(new AbstractAction() {
	              
					@Override
				public void actionPerformed(ActionEvent ae) {
					navigator.goBack();
				}
			});

			backButton.setIcon(HelpIcons.arrowLeftDownIcon);
			
			backButton.setDisabledIcon(HelpIcons.arrowLeftUpIcon);
			backButton.setEnabled(true);
		
			backButton.putClientProperty("JButton.buttonType", "segmentedTextured");
			backButton.putClientProperty("JButton.segmentPosition", "first");
			backButton.setFocusable(false);
		

			toolBar.add(backButton);

			forwardButton = new JButton();
			forwardButton.setAction(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					navigator.goForward();
				}
			});
			
			forwardButton.setIcon(HelpIcons.arrowRightDownIcon);
			forwardButton.setDisabledIcon(HelpIcons.arrowRightUpIcon);
			forwardButton.putClientProperty("JButton.buttonType", "segmentedTextured");
			forwardButton.putClientProperty("JButton.segmentPosition", "last");
			forwardButton.setFocusable(false);
			toolBar.add(forwardButton);
			toolBar.add(new JLabel("     "));

			final JButton pref = new JButton();
			// AWT PopupMenu.show needs the invoking component inside the popup's parent, so the
			// menu is attached to the toolbar that also holds pref.
			PopupMenu pop = new PopupMenu();
			pop.setFont(new JMenu().getFont().deriveFont(8f));
			
			MenuItem m1 = new MenuItem("Schrift kleiner");
			// MenuShortcut gets only the key code; AWT adds the platform menu modifier itself.
			m1.setShortcut(new MenuShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()).getKeyCode()));
			m1.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent ae) {
					contentPanel.decrementFontSize();
				}
			});
			pop.add(m1);
			toolBar.add(pop);
			MenuItem m2 = new MenuItem("Schrift größer");
			m2.setShortcut(new MenuShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()).getKeyCode()));
			m2.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent ae) {
					contentPanel.incrementFontSize();
				}
			});
			pop.add(m2);
			pop.addSeparator();
			MenuItem m3 = new MenuItem("Als PDF öffnen");
			 m3.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent ae) {					
					openFirstDocPdf();
				}
			});
			pop.add(m3);		
			
			// Only the first item gets the larger font; the menu itself was set to 8 points.
			m1.setFont(new JMenu().getFont().deriveFont(24f));
			pref.setAction(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					pop.show(pref, 0, 30);
				}
			});			
			
			pref.setFocusable(false);
			pref.setIcon(HelpIcons.gearIcon);
			pref.putClientProperty("JButton.buttonType", "segmentedTextured");
			toolBar.add(pref);
			toolBar.add(new JLabel("          "));
			// Button box

			toolBar.add(Box.createHorizontalGlue());
			 
			searchField = new JTextField();
			FontUtils.applyFont(searchField);
			
			// Suggests the keywords of the current language; strict mode is off, so any text can
			// be typed.
			AutoCompleteDecorator.decorate(searchField, language.getAllKeywords(), false);
			// Enter with an empty field closes the sidebar; otherwise the sidebar opens and lists
			// the search results for the typed text.
			searchField.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent ae) {							
					if (searchField.getText() == null || searchField.getText().equalsIgnoreCase("")) {
						hideSidebar();
					} else {
						showSidebar();
						sidebar.showResults(HelpSearch.search(searchField.getText(), language), searchField.getText());
					}
				}
			});
		
			// Up and Down move the selection in the result list while focus stays in the search
			// field.
			final String UPAction = "UpAction";
			final KeyStroke keyup = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
			final InputMap inputMap = searchField.getInputMap();
			inputMap.put(keyup, UPAction);			
			final ActionMap actionMap = searchField.getActionMap();
			actionMap.put(UPAction, new AbstractAction() {
			    
				@Override
				public void actionPerformed( final ActionEvent ae ) {
				
					sidebar.selectPrevious();
						
				}
			});
			final String DownAction = "DownAction";
			final KeyStroke keyDown = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
			inputMap.put(keyDown, DownAction);
			actionMap.put(DownAction, new AbstractAction() {
			    
				@Override
				public void actionPerformed( final ActionEvent ae ) {
						sidebar.selectNext();
						
				}
			});
			// Escape clears the text and fires the field's action, so the empty-text branch above
			// closes the sidebar.
			final String ESCAction = "EscapeAction";
			final KeyStroke keyESC = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			inputMap.put(keyESC, ESCAction);
			actionMap.put(ESCAction, new AbstractAction() {
			    
				@Override
				public void actionPerformed( final ActionEvent ae ) {						 
					searchField.setText("");
					searchField.postActionEvent();
				}
			});
			
			toolBar.add(searchField);
			topBar.add(toolBar, BorderLayout.NORTH);
			
			// Each displayed entry loads Help/helpFiles/<language>/<link> into the content panel,
			// e.g. helpFiles/DE/start.html. Afterwards the back and forward buttons are synced
			// with the navigator's index, even when the load failed.
			navigator = new HelpNavigator() {
				@Override
				public void onLinkSelected(final String url) {

					try {
						// hideSidebar clears searchActive before it may replay pendingLink, so the
						// nested onLinkSelected it triggers does not close the sidebar again.
						if(searchActive) {
							hideSidebar();
						}
						final HelpLink hl = language.findLink(url);

						if (hl != null) {
							
							final File lastHelpFile = new File(getHelpDirectory().getAbsolutePath()+FileSystems.getDefault().getSeparator()+"helpFiles"+ FileSystems.getDefault().getSeparator()+ getLanguageCode()+FileSystems.getDefault().getSeparator() + hl.link);
							contentPanel.loadFile(lastHelpFile);
						
						}						

					} catch (Exception ex) {
						Logger.getLogger(HelpWindow.class.getName()).log(Level.SEVERE, null, ex);
					}

					backButton.setEnabled(navigator.canGoBack());
					forwardButton.setEnabled(navigator.canGoForward());
				}
			};
			topBar.add(navigator, BorderLayout.CENTER);

			 window.add(topBar, BorderLayout.NORTH);
			 // In a horizontal split the top component is the left side and the bottom one the
			 // right, so the sidebar sits left of the page.
			 splitPane.setBottomComponent(glass);
			 
			splitPane.setTopComponent(scrollPane);
			splitPane.setDividerLocation(0);
			
			window.add(splitPane, BorderLayout.CENTER);
			// The initial page is the first help link of the language, so helpLinks must not be
			// empty.
			navigator.setLinks(language.findLinkPath(language.helpLinks.get(0)));		
			window.setBounds(100, 100, 800, 650);			
			window.setVisible(true);
			
		} catch (Exception ex) {
			Logger.getLogger(HelpWindow.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Loads the page with the search words marked but leaves the navigator untouched; pendingLink
	 * remembers the page so hideSidebar can add it to the history afterwards.
	 */
	void highlightWords(String url, ArrayList<String> words) {
		
		pendingLink = language.findLink(url);
		if (pendingLink != null ) {
			
			try {		
			
			final File lastHelpFile = new File(getHelpDirectory().getAbsolutePath()+FileSystems.getDefault().getSeparator()+"helpFiles"+ FileSystems.getDefault().getSeparator()+ getLanguageCode()+FileSystems.getDefault().getSeparator() + pendingLink.link);
			contentPanel.loadFileWithHighlights(lastHelpFile, words);
			
			} catch (Exception ex) {
				Logger.getLogger(HelpWindow.class.getName()).log(Level.SEVERE, null, ex);
			}
		}		
	}
	
	/**
	 * Same path as clicking an internal link: unknown urls are ignored, and known ones go through
	 * setLinks with their parents.
	 */
	public void navigateTo(final String url) {
		
		final HelpLink helpLink = language.findLink(url);
		
		if (helpLink != null) {
			navigator.setLinks(language.findLinkPath(helpLink));
		}
	}
	
		
	public void showSidebar() {
		searchActive = true;
		splitPane.setDividerLocation(220);
		sidebar.setVisible(true);
	}
	
	/**
	 * The text is cleared without posting an action event, so the search listener does not run
	 * again. A pending highlighted page is then pushed into the history, which reloads it without
	 * highlights.
	 */
	public void hideSidebar() {
		
			searchActive = false;
			splitPane.setDividerLocation(0);
			sidebar.setVisible(false);	
			if (searchField.getText() == null || searchField.getText().equalsIgnoreCase("")) {
				//no further action needed
			} else {
				searchField.setText("");					
			}
			
			if(pendingLink != null) {
				navigator.setLinks(language.findLinkPath(pendingLink));
				pendingLink = null;
			}
		
	}
	
	public static void main(String[] args) {
	
	}

	
	/**
	 * XHTML renderer panel with text selection and stepwise font scaling.
	 */
	public class HelpPanel extends XHTMLPanel {

		/**
		 * Each step scales by 1.2, and results outside 0.5 to 3 are refused.
		 */
		private float fontStep = 1.2f;
		private float minScale = 0.5f;
		private float maxScale = 3;
		
		public HelpPanel() {
			super();
			final SelectionHighlighter caret = new SelectionHighlighter();
			caret.install(this);
			getSharedContext().getTextRenderer().setSmoothingThreshold(1f);
		}
		
		/**
		 * The folder URL is passed as the base, so relative images and links in the page resolve
		 * against the page's own folder.
		 */
		public void loadFile(final File file ) throws Exception {
			final File parent = file.getAbsoluteFile().getParentFile();
			final String parentURL = (parent == null) ? "" : parent.toURI().toURL().toExternalForm();
			setDocument(loadDocument(file.toURI().toURL().toExternalForm()), parentURL);
		}
		
		/**
		 * Highlights are inserted into the DOM before it reaches the renderer, so they appear in
		 * the first layout.
		 */
		public void loadFileWithHighlights(final File file, ArrayList<String> selectWords) throws Exception {
			
			final File parent = file.getAbsoluteFile().getParentFile();
			final String parentURL = (parent == null) ? "" : parent.toURI().toURL().toExternalForm();
			final Document doc = loadDocument(file.toURI().toURL().toExternalForm());			
			highlightWords(selectWords, doc);
			setDocument(doc, parentURL);	
			
		}
		
		public void setDocument(final Document doc, final String url) {
            setDocument(doc, url, new XhtmlNamespaceHandler());
        }
	
		
		public void setDocument(final InputStream inputStream, String url) throws Exception {
            setDocument(inputStream, url, new XhtmlNamespaceHandler());
        }

		
		public void decrementFontSize() {
			scaleFont(1f/fontStep);
		}
		
		public void incrementFontSize() {
			scaleFont(fontStep);
		}
		
		/**
		 * Back to scale 1; the current DOM is reloaded, so highlights already inserted remain.
		 */
		public void resetFontSize() {
			final SharedContext	rc = getSharedContext();
			rc.getTextRenderer().setFontScale(1f);
			reloadDocument(getDocument());
		}
		
		
		
		/**
		 * Text nodes are first gathered into a set that keeps document order; nodes created by
		 * highlighting are not in it, so they are never scanned.
		 */
		public void highlightWords(ArrayList<String> words, Document doc) {
			
			final LinkedHashSet<Node> ret = new LinkedHashSet<>();
			collectTextNodes(ret, doc.getChildNodes());
			
			highlightMatches(ret, words, doc);			
			
			
		}
		/**
		 * Depth-first walk; a text node is added before its children, if any, are visited.
		 */
		private void collectTextNodes(LinkedHashSet<Node> ret, NodeList nodes) {
			
			for(int i = 0; i<nodes.getLength(); i++) {
				Node node = nodes.item(i);
				
				if (node.getNodeType() == Node.TEXT_NODE ) {
					if(!ret.contains(node))
					   ret.add(node);
				}				
				if (node.hasChildNodes()) {
					collectTextNodes(ret, node.getChildNodes());
				}				
			}		
		}
        /**
         * For each word, trimmed and lower-cased, every collected text node is split at the word's
         * first case-insensitive match. The text before it becomes a new node, the match goes into
         * a yellow bold span keeping its original case, and the node keeps the rest. For example,
         * Open the File with file gives Open the, span File and an empty remainder; later matches
         * of the same word in that node stay unmarked.
         */
        private void highlightMatches(LinkedHashSet<Node> ret,	ArrayList<String> words, Document doc) {
         	
        	for(String searchword : words) {
        		searchword = searchword.trim().toLowerCase();
	        	for(Node node : ret) {
	        				
	        		if (node.getNodeType() == Node.TEXT_NODE ) {
	        			
	        			if(node.getTextContent().toLowerCase().indexOf(searchword) >=0) {
	        				
	        				
	        				
	        				String newstr =node.getTextContent().substring(0, node.getTextContent().toLowerCase().indexOf(searchword));  
	        				
	        				
	        				
	        				String wordstr = node.getTextContent().substring(node.getTextContent().toLowerCase().indexOf(searchword), node.getTextContent().toLowerCase().indexOf(searchword) +  searchword.length());
	        				
	        				String nextWord = node.getTextContent().substring(node.getTextContent().toLowerCase().indexOf(searchword) + searchword.length(), node.getTextContent().length());
	        				
	        			
	        				node.setTextContent(nextWord);        					        			 				
	        			
	        				Element span = doc.createElement("span");				        				
	        				Text textnode = doc.createTextNode(wordstr);
	        				
	        				span.appendChild(textnode);
	        				
	        				span.setAttribute("style", "background-color:yellow; font-weight:bold");
	        				span.setAttribute("class", "highlight");
	        			
	        				node.getParentNode().insertBefore(span, node);
	        				
	        				Text textnode2 = doc.createTextNode(newstr);
	        				
	        				node.getParentNode().insertBefore(textnode2, span);	  
	        				
	        				
	        			}	        		
	        		}
	        	}
	        }
        
        	
        	
        	
    }
		
		
		/**
		 * Multiplies the current scale and refuses, rather than clamps, an out-of-range result.
		 * From 1, six increases reach about 2.99 and a seventh (3.58) is ignored; decreases stop
		 * at about 0.58, since a fourth would give 0.48. The document is then reloaded so the new
		 * scale takes effect in the layout.
		 */
		private void scaleFont(final float scaleBy) {
			final SharedContext	rc = getSharedContext();
			float fs = rc.getTextRenderer().getFontScale() * scaleBy;
			
			if (fs < minScale || fs > maxScale)
				return;
			rc.getTextRenderer().setFontScale(fs);
			reloadDocument(getDocument());		
		}
		
	}

}
