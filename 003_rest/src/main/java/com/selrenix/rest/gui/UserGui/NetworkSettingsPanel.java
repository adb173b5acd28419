/*
 * Lets the user edit the proxy settings held by a NetworkSettingsController and shows whether the
 * HTTP check server can be reached. The constructor builds the indicator icons and then buildUi,
 * which lays out the controls, wires their actions and focus listeners, calls updateFields and
 * starts the first connection check. Every action and focus listener changes the ProxyOptions
 * returned by getSettings, then calls updateFields, which rebuilds every selection, enabled state
 * and field text from that object. Connection checks run on a single-thread executor and post
 * their colours back to the event thread. A generation counter makes sure only the newest check
 * can colour the indicator.
 */
package com.selrenix.rest.gui.UserGui;

import com.selrenix.rest.Main;
import com.selrenix.rest.util2.NetworkSettingsController;
import com.selrenix.rest.util2.ProxyConfig.ProxyOptions;
import com.selrenix.rest.util2.ProxyConfig.ProxySettings;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.OsUtils;
import com.selrenix.tools.gui.icons.ColorIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * This panel asks the user for their desired proxy and network settings
 * according to the NetworkSettingsController. It also tests the connection
 * for reachability.
 *
 */
public class NetworkSettingsPanel extends JPanel {

    // manual settings kept while the system settings are in use
    private ProxyOptions savedSettings;

    /**
     * The indicator has four states: neutral after each reset, yellow while a check runs, green
     * when the server gives the expected answer, and red on any failure.
     */
    private static final Color NEUTRAL_COLOR = Color.lightGray;
    private static final Color CHECKING_COLOR = Color.yellow;
    private static final Color OK_COLOR = Color.green;
    private static final Color ERROR_COLOR = Color.red;
    /** The connection test asks the server that the setting rest.server names. */
    private static final java.net.URI CHECK_SERVER = java.net.URI.create(com.selrenix.rest.manager.ServerManager.getServerUrl());
    /**
     * The controls keep no state that the actions rely on. Actions read and change the
     * ProxyOptions, and updateFields then writes selection, enablement and text back from it.
     */
    final JCheckBox overrideSystemCheck = new JCheckBox();
    /**
     * Its selected state mirrors isUseSystem. While that flag is set, the HTTPS and SOCKS entries
     * are null and their fields are disabled.
     */
    final JCheckBox useOneForAllCheck = new JCheckBox();
    /**
     * Both radio buttons share one action that flips isCustomProxies. updateFields sets the
     * selection from that flag.
     */
    private final JRadioButton useProxyRadio = new JRadioButton();
    private final JRadioButton noProxyRadio = new JRadioButton();
    final JLabel httpLabel = new JLabel(Messages.get("HTTPProxy"));
    final JTextField httpHostField = new JTextField();
    /**
     * Ports stay as text throughout this class: they are passed to and read from ProxySettings as
     * strings and never parsed here.
     */
    final JTextField httpPortField = new JTextField(3);
    /**
     * The icon object is kept and recoloured in place. The label that shows it is repainted
     * afterwards.
     */
    ColorIcon httpIndicatorIcon;
    final JLabel httpIndicator;
    final JLabel httpsLabel = new JLabel(Messages.get("HTTPSProxy"));
    final JTextField httpsHostField = new JTextField();
    final JTextField httpsPortField = new JTextField(3);
    ColorIcon httpsIndicatorIcon;
    final JLabel httpsIndicator;
    final JLabel socksLabel = new JLabel(Messages.get("SocketProxy"));
    final JTextField socksHostField = new JTextField();
    final JTextField socksPortField = new JTextField(3);
    ColorIcon socksIndicatorIcon;
    final JLabel socksIndicator;
    /**
     * Credentials exist only on the HTTP proxy entry. This box is selected when that entry
     * hasCredentials.
     */
    final JCheckBox passwordRequiredCheck = new JCheckBox();
    final JLabel userNameLabel = new JLabel(Messages.get("UserName"));
    final JLabel passwordLabel = new JLabel(Messages.get("Password"));
    final JTextField userNameField = new JTextField();
    final JTextField passwordField = new JPasswordField();
    JButton checkConnectionButton;
    /**
     * A single worker thread, so checks run one at a time in the order they were submitted.
     * removeNotify shuts it down and addNotify replaces it.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    JButton finishButton;
    JButton cancelButton;
    /**
     * Owns the ProxyOptions being edited. getSettings asks it every time, so the panel sees a new
     * object after setSettings or loadDefaults.
     */
    private final NetworkSettingsController controller;

    /**
     * The icons and indicator labels must exist before buildUi runs, because buildUi ends with
     * updateFields and resetIndicators, which recolour all three icons.
     */
    public NetworkSettingsPanel(NetworkSettingsController controller) {
        this.controller = controller;
        this.httpIndicatorIcon= new ColorIcon(20, 20).setColor(NEUTRAL_COLOR);
        this.httpIndicator = new JLabel(httpIndicatorIcon);
        this.httpsIndicatorIcon= new ColorIcon(20, 20).setColor(NEUTRAL_COLOR);
        this.httpsIndicator = new JLabel(httpsIndicatorIcon);
        this.socksIndicatorIcon= new ColorIcon(20, 20).setColor(NEUTRAL_COLOR);
        this.socksIndicator = new JLabel(socksIndicatorIcon);
        buildUi();
    }

    private void buildUi() {
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        setName(Messages.get("Netzwerkeinstellungen"));
        // Rows are numbered from 1. Controls that share a row are added with the same y, and y is
        // advanced only after the last of them.
        int y = 1;
        FontUtils.addComponent(this, new JLabel(Messages.get("Netzwerkeinstellungen")), 1, y++, 10, 1, 0, 0, GridBagConstraints.HORIZONTAL, new Insets(20, 15, 20, 10), GridBagConstraints.BASELINE_LEADING);
        // override system settings checkbox
        overrideSystemCheck.setAction(new AbstractAction(Messages.get("OverwriteSystemSettings")) {
            // Leaving manual mode keeps a reference to the current ProxyOptions and lets the
            // controller load defaults. Entering manual mode restores that kept object if there is
            // one; otherwise it clears all three proxies and custom mode.
            public void actionPerformed(ActionEvent e) {
                if (!getSettings().isManual()) {
                    if (savedSettings != null) {
                        controller.setSettings(savedSettings);
                        // The kept object is restored only once. The next switch away from manual
                        // mode stores whatever is current at that moment.
                        savedSettings = null;
                    } else {
                        getSettings().setHttpProxy(null);
                        getSettings().setHttpsProxy(null);
                        getSettings().setSocksProxy(null);
                        getSettings().setCustomProxies(false);
                    }
                    // Set after any restore, so the flag lands on the object that getSettings now
                    // returns.
                    getSettings().setManual(true);
                } else {
                    // The reference must be taken before loadDefaults, because getSettings may
                    // return the defaults afterwards.
                    savedSettings = getSettings();
                    controller.loadDefaults();
                    getSettings().setManual(false);
                }
                updateFields();
            }
        });
        FontUtils.addComponent(this, overrideSystemCheck, 1, y++, 10, 1, 0, 0, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), GridBagConstraints.BASELINE_LEADING);
        // radio buttons
        ButtonGroup gr = new ButtonGroup();
        gr.add(noProxyRadio);
        gr.add(useProxyRadio);
        // The branch depends on the current isCustomProxies flag, not on which radio button fired.
        AbstractAction gra = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (!getSettings().isCustomProxies()) {
                    // Turning proxies on always creates an empty HTTP entry. updateFields
                    // dereferences the HTTP entry whenever custom proxies are on, so that entry
                    // must exist in that mode.
                    getSettings().setHttpProxy(new ProxySettings("", ""));
                    getSettings().setHttpsProxy(null);
                    getSettings().setSocksProxy(null);
                    getSettings().setCustomProxies(true);
                } else {
                    getSettings().setHttpProxy(null);
                    getSettings().setHttpsProxy(null);
                    getSettings().setSocksProxy(null);
                    getSettings().setCustomProxies(false);
                }
                updateFields();
                // Focus is requested only after updateFields has enabled the field, since a
                // disabled field cannot take focus.
                if (getSettings().isCustomProxies()) {
                    httpHostField.requestFocus();
                }
            }
        };
        useProxyRadio.setAction(gra);
        useProxyRadio.setText(Messages.get("UseProxyServer"));
        noProxyRadio.setAction(gra);
        noProxyRadio.setText(Messages.get("DontUseProxyServer"));
        FontUtils.addComponent(this, noProxyRadio, 1, y, 2, 1, 0, 0, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), GridBagConstraints.BASELINE_LEADING);
        FontUtils.addComponent(this, useProxyRadio, 3, y++, 2, 1, 0, 0, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), GridBagConstraints.BASELINE_LEADING);
        // Re-use the HTTP host and port for HTTPS and Socks
        useOneForAllCheck.setAction(new AbstractAction(Messages.get("useOne4All")) {
            // Unchecking fills any missing HTTPS or SOCKS entry with a copy of the HTTP host and
            // port. For example, HTTP "proxy"/"8080" gives both of them "proxy"/"8080"; entries
            // that already exist are kept. Checking the box removes both entries. The box is
            // enabled only with custom proxies, so the HTTP entry is present here.
            public void actionPerformed(ActionEvent e) {
                getSettings().setUseSystem(!getSettings().isUseSystem());
                if (getSettings().isUseSystem() == false) {
                    if (getSettings().getHttpsProxy() == null) {
                        getSettings().setHttpsProxy(new ProxySettings(getSettings().getHttpProxy().getHost(), getSettings().getHttpProxy().getPort()));
                    }
                    if (getSettings().getSocksProxy() == null) {
                        getSettings().setSocksProxy(new ProxySettings(getSettings().getHttpProxy().getHost(), getSettings().getHttpProxy().getPort()));
                    }
                } else {
                    getSettings().setHttpsProxy(null);
                    getSettings().setSocksProxy(null);
                }
                updateFields();
                if (getSettings().isUseSystem() == false) {
                    httpsHostField.requestFocus();
                }
            }
        });
        // http settings
        httpHostField.setText(getSettings().getHttpProxy() != null ? getSettings().getHttpProxy().getHost() : "");
        // These initial texts are written again by updateFields at the end of buildUi. A null
        // entry shows as empty fields.
        httpPortField.setText(getSettings().getHttpProxy() != null ? getSettings().getHttpProxy().getPort() : "");
        // The HTTP row holds the label, host, port and the only indicator that is placed in the
        // layout.
        FontUtils.addComponent(this, httpLabel, 2, y, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), GridBagConstraints.EAST);
        FontUtils.addComponent(this, httpHostField, 3, y, 3, 1, 3, 0, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 5), GridBagConstraints.BASELINE_LEADING);
        FontUtils.addComponent(this, httpPortField, 6, y, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 5, 0), GridBagConstraints.BASELINE_LEADING);
        FontUtils.addComponent(this, httpIndicator, 7, y, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), GridBagConstraints.BASELINE_LEADING);
        y++;
        FontUtils.addComponent(this, useOneForAllCheck, 3, y++, 4, 1, 0, 0, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 10), GridBagConstraints.BASELINE_LEADING);
        // https
        httpsHostField.setText(getSettings().getHttpsProxy() != null ? getSettings().getHttpsProxy().getHost() : "");
        httpsPortField.setText(getSettings().getHttpsProxy() != null ? getSettings().getHttpsProxy().getPort() : "");
        FontUtils.addComponent(this, httpsLabel, 2, y, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), GridBagConstraints.EAST);
        FontUtils.addComponent(this, httpsHostField, 3, y, 3, 1, 3, 0, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 5), GridBagConstraints.BASELINE_LEADING);
        FontUtils.addComponent(this, httpsPortField, 6, y, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 10, 0), GridBagConstraints.BASELINE_LEADING);
        y++;
        // socks
        socksHostField.setText(getSettings().getSocksProxy() != null ? getSettings().getSocksProxy().getHost() : "");
        socksPortField.setText(getSettings().getSocksProxy() != null ? getSettings().getSocksProxy().getPort() : "");
        FontUtils.addComponent(this, socksLabel, 2, y, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(0, 10, 10, 0), GridBagConstraints.EAST);
        FontUtils.addComponent(this, socksHostField, 3, y, 3, 1, 3, 0, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 5), GridBagConstraints.BASELINE_LEADING);
        FontUtils.addComponent(this, socksPortField, 6, y, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), GridBagConstraints.BASELINE_LEADING);
        y++;
        passwordRequiredCheck.setAction(new AbstractAction(Messages.get("PasswordRequired")) {
            // Null user name and password switch credentials off. Empty strings switch them on
            // with nothing typed yet. The box is enabled only with custom proxies, which
            // guarantees an HTTP entry exists.
            public void actionPerformed(ActionEvent e) {
                if (getSettings().getHttpProxy().hasCredentials()) {
                    getSettings().getHttpProxy().setUserName(null);
                    getSettings().getHttpProxy().setPassword(null);
                } else {
                    getSettings().getHttpProxy().setUserName("");
                    getSettings().getHttpProxy().setPassword("");
                }
                updateFields();
                // Moves focus to the user name field once updateFields has enabled it.
                if (getSettings().getHttpProxy().hasCredentials()) {
                    userNameField.requestFocus();
                }
            }
        });
        FontUtils.addComponent(this, passwordRequiredCheck, 3, y++, 4, 1, 0, 0, GridBagConstraints.HORIZONTAL, new Insets(20, 10, 10, 10), GridBagConstraints.BASELINE_LEADING);
        FontUtils.addComponent(this, userNameLabel, 3, y, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 10), GridBagConstraints.BASELINE_LEADING);
        FontUtils.addComponent(this, userNameField, 4, y, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 0), GridBagConstraints.BASELINE_LEADING);
        y++;
        FontUtils.addComponent(this, passwordLabel, 3, y, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 10), GridBagConstraints.BASELINE_LEADING);
        FontUtils.addComponent(this, passwordField, 4, y, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 0), GridBagConstraints.BASELINE_LEADING);
        // Closes the window without calling applySettings or saveSettings.
        cancelButton = new JButton(new AbstractAction(Messages.get("Abbrechen")) {
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.getWindowAncestor(NetworkSettingsPanel.this).dispose();
            }
        });
        checkConnectionButton = new JButton(new AbstractAction(Messages.get("checkConnection")) {
            public void actionPerformed(ActionEvent e) {
                // Cancel stays disabled after settings are applied and saved. It is enabled again
                // by the next updateFields call, which any edit triggers.
                cancelButton.setEnabled(false);
                controller.applySettings();
                controller.saveSettings(getSettings());
                checkConnections();
            }
        });
        finishButton = new JButton(new AbstractAction(Messages.get("Fertig")) {
            // Finish can fire through Enter as the dialog's default button while a text field
            // still has focus. commitFocusedField first copies that field's text into the settings
            // so it is not lost.
            public void actionPerformed(ActionEvent e) {
                commitFocusedField();
                controller.applySettings();
                controller.saveSettings(getSettings());
                SwingUtilities.getWindowAncestor(NetworkSettingsPanel.this).dispose();
            }
        });
        finishButton.setDefaultCapable(true);
        // On a Mac, when OsUtils reports a version of at least 10, the Finish text is drawn white.
        if (OsUtils.isMac() && OsUtils.getVersion() >= 10) {
            finishButton.setForeground(Color.white);
        }
        y++;
        // An empty label gets its own row between the password row and the button row.
        FontUtils.addComponent(this, new JLabel(""), 1, y, 1, 1, 2, 2, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), GridBagConstraints.BASELINE_LEADING);
        y++;
        FontUtils.addComponent(this, cancelButton, 1, y, 2, 1, 0, 0, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), GridBagConstraints.BASELINE_LEADING);
        FontUtils.addComponent(this, checkConnectionButton, 4, y, 2, 1, 0, 0, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), GridBagConstraints.BASELINE_LEADING);
        FontUtils.addComponent(this, finishButton, 6, y, 2, 1, 0, 0, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), GridBagConstraints.BASELINE_LEADING);
        // Order matters here. cancelButton must exist before updateFields calls setEnabled on it,
        // and the first check starts only after the fields show the settings.
        attachFieldListeners();
        updateFields();
        checkConnections();
    }

    // Counts indicator resets on the event thread, so results of an older check are dropped.
    private int checkGeneration;

    @Override
    public void addNotify() {
        // Submitting to a shut-down executor throws RejectedExecutionException, so a panel shown
        // again gets a fresh executor.
        super.addNotify();
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    public void removeNotify() {
        // shutdown accepts no new checks but lets one already running finish. Its result still
        // goes through invokeAndWait.
        executor.shutdown();
        super.removeNotify();
    }

    // Runs this panel's focus-lost handler for a field that still has focus, so its text is kept.
    private void commitFocusedField() {
        // Does nothing when no component has focus or the focus owner lies outside this panel.
        Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (c == null || !SwingUtilities.isDescendingFrom(c, this)) {
            return;
        }
        for (FocusListener l : c.getFocusListeners()) {
            // Only listeners declared in this class are run, with a synthetic FOCUS_LOST event.
            // The look-and-feel's own listeners are skipped, and focus does not actually move.
            if (l.getClass().getEnclosingClass() == NetworkSettingsPanel.class) {
                l.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
            }
        }
    }

    /**
     * Called from the worker thread. invokeAndWait blocks it until the event thread has applied
     * the colour, so yellow is always applied before green or red. A result is dropped if
     * resetIndicators has run since the check started. For example, the check was started at
     * generation 2, an edit raised the counter to 3, and the indicator stays neutral. Exceptions
     * from the call are logged at INFO.
     */
    private void showHttpResult(final int generation, final Color color) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (generation == checkGeneration) {
                        httpIndicatorIcon.setColor(color);
                        httpIndicator.repaint();
                    }
                }
            });
        } catch (Exception ex) {
            Logger.getLogger(NetworkSettingsPanel.class.getName()).log(Level.INFO, null, ex);
        }
    }

    /**
     * Raising the counter makes every pending result of an older check mismatch. All three icons
     * go back to neutral, and the whole panel is repainted.
     */
    private void resetIndicators() {
        checkGeneration++;
        httpIndicatorIcon.setColor(NEUTRAL_COLOR);
        httpsIndicatorIcon.setColor(NEUTRAL_COLOR);
        socksIndicatorIcon.setColor(NEUTRAL_COLOR);
        repaint();
    }

    // only the HTTP connection is checked, in the background
    private void checkConnections() {
        resetIndicators();
        // The generation is captured after the reset, so this check's results count until the next
        // reset.
        final int generation = checkGeneration;
        // A second check submitted while one runs waits in the queue. By the time the first one
        // finishes, its colours are already stale and are dropped.
        executor.submit(new Runnable() {
            public void run() {
                showHttpResult(generation, CHECKING_COLOR);
                if (checkHttpReachable()) {
                    showHttpResult(generation, OK_COLOR);
                } else {
                    showHttpResult(generation, ERROR_COLOR);
                }
            }
        });
    }

       /**
        * The URL is built from the check server's authority with mode=http. openConnection without
        * a Proxy argument uses the JVM's default proxy selection. The whole body is read with line
        * breaks removed. Connecting may take at most 5000 ms, and any exception or error gives
        * false after logging.
        */
       private boolean checkHttpReachable() {
        URL url;
        try {
                                url = new URL("http://" + CHECK_SERVER.getAuthority() + "/?mode=http");
            URLConnection yc = url.openConnection();
            yc.setConnectTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
            String input, inputLine;
            input = "";
            // The finally block closes the reader even when a read fails. The failure then reaches
            // the IOException handler.
            try {
                while ((inputLine = in.readLine()) != null) {
                    input += inputLine;
                }
            } finally {
                in.close();
            }
            // Lines are joined without separators and only the ends are trimmed. So a body of
            // "HTTP\n" passes, and "http ok" fails.
            if (!input.trim().equalsIgnoreCase("http")) {
                return false;
            }
            return true;
        } catch (MalformedURLException ex) {
            System.out.println("SocjetEX1");
            Logger.getLogger(NetworkSettingsPanel.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } catch (IOException ex) {
            System.out.println("SocjetEX2");
            Logger.getLogger(NetworkSettingsPanel.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } catch (Throwable ex) {
            System.out.println("SocjetEX3");
            Logger.getLogger("huhu" + NetworkSettingsPanel.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    /**
     * Works the same way over HTTPS with mode=https and expects the body "https". The cast matches
     * the https scheme built just above.
     */
    private boolean checkHttpsReachable() {
        URL url;
        try {
                                url = new URL("https://" + CHECK_SERVER.getAuthority() + "/?mode=https");
            HttpsURLConnection yc = (HttpsURLConnection)url.openConnection();
            yc.setConnectTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
            String input, inputLine;
            input = "";
            while ((inputLine = in.readLine()) != null) {
                input += inputLine;
            }
            in.close();
            if (!input.trim().equalsIgnoreCase("https")) {
                return false;
            }
            return true;
        } catch (MalformedURLException ex) {
            System.out.println("SocjetEX21");
            Logger.getLogger(NetworkSettingsPanel.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } catch (IOException ex) {
            System.out.println("SocjetEX22");
            Logger.getLogger(NetworkSettingsPanel.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } catch (Throwable ex) {
            System.out.println("SocjetEX23");
            Logger.getLogger(NetworkSettingsPanel.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

/**
 * Raw HTTP/1.1 request over a plain socket to the server's port. Only the last line read is kept, so the
 * check passes only when the final line of the whole response trims to "socket", ignoring case.
 * Each read waits at most 5000 ms.
 */
private boolean checkSocketReachable() {
        try {
            // URI.getPort returns -1 when the server URL has no explicit port. The Socket
            // constructor then throws IllegalArgumentException, which the Throwable handler turns
            // into false.
            Socket s = new Socket(InetAddress.getByName(CHECK_SERVER.getHost()), CHECK_SERVER.getPort());
            s.setSoTimeout(5000);
            PrintWriter pw = new PrintWriter(s.getOutputStream());
            pw.println("GET /?mode=socket HTTP/1.1");
            pw.println("Host: " + CHECK_SERVER.getAuthority());
            // The empty line ends the request headers. flush is needed because PrintWriter buffers
            // the output.
            pw.println("");
            pw.flush();
            BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream()));
            String t;
            String input;
            input = "";
            // The loop ends only when the server closes the connection. If no line arrives within
            // 5000 ms, a SocketTimeoutException, which is an IOException, makes the result false.
            while ((t = br.readLine()) != null) {
                System.out.println(t);
                input = t;
            }
            br.close();
            s.close();
            if (!input.trim().equalsIgnoreCase("socket")) {
                return false;
            }
            return true;
        } catch (MalformedURLException ex) {
            Logger.getLogger(NetworkSettingsPanel.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } catch (IOException ex) {
            Logger.getLogger(NetworkSettingsPanel.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } catch (Throwable ex) {
            Logger.getLogger(NetworkSettingsPanel.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
    
/**
 * On focus loss each field writes its trimmed text (the password as typed) into the settings and
 * creates the proxy entry if it is null, with the other part empty. updateFields then writes the
 * trimmed value back, so " host  " shows as "host".
 */
private void attachFieldListeners() {
        // Each write-back ends in updateFields, so any edit also resets the indicators and drops
        // the result of a check still running.
        httpHostField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (getSettings().getHttpProxy() == null) { // new proxy
                    getSettings().setHttpProxy(new ProxySettings(httpHostField.getText().trim(), ""));
                } else { // existing proxy
                    getSettings().getHttpProxy().setHost(httpHostField.getText().trim());
                }
                updateFields();
            }
        });
        // A port typed before any host creates the entry with an empty host.
        httpPortField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (getSettings().getHttpProxy() == null) { // new proxy
                    getSettings().setHttpProxy(new ProxySettings("", httpPortField.getText().trim()));
                } else {
                    getSettings().getHttpProxy().setPort(httpPortField.getText().trim());
                }
                updateFields();
            }
        });
        // The HTTPS and SOCKS fields can take focus only while one-for-all is off, because
        // updateFields disables them otherwise.
        httpsHostField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (getSettings().getHttpsProxy() == null) { // new proxy
                    getSettings().setHttpsProxy(new ProxySettings(httpsHostField.getText().trim(), ""));
                } else {
                    getSettings().getHttpsProxy().setHost(httpsHostField.getText().trim());
                }
                updateFields();
            }
        });
        httpsPortField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (getSettings().getHttpsProxy() == null) { // new proxy
                    getSettings().setHttpsProxy(new ProxySettings("", httpsPortField.getText().trim()));
                } else {
                    getSettings().getHttpsProxy().setPort(httpsPortField.getText().trim());
                }
                updateFields();
            }
        });
        socksHostField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (getSettings().getSocksProxy() == null) { // new proxy
                    getSettings().setSocksProxy(new ProxySettings(socksHostField.getText().trim(), ""));
                } else {
                    getSettings().getSocksProxy().setHost(socksHostField.getText().trim());
                }
                updateFields();
            }
        });
        socksPortField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (getSettings().getSocksProxy() == null) { // new proxy
                    getSettings().setSocksProxy(new ProxySettings("", socksPortField.getText().trim()));
                } else {
                    getSettings().getSocksProxy().setPort(socksPortField.getText().trim());
                }
                updateFields();
            }
        });
        // No null check is needed here. The field is enabled, and so can lose focus, only when an
        // HTTP entry with credentials exists.
        userNameField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                getSettings().getHttpProxy().setUserName(userNameField.getText().trim());
                updateFields();
            }
        });
        passwordField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // The password is stored as typed, so leading and trailing spaces are kept, unlike
                // every other field.
                getSettings().getHttpProxy().setPassword(passwordField.getText());
                updateFields();
            }
        });
    }

    /**
     * Manual mode gates every input. Custom proxies gate the proxy rows and the credentials check
     * box, one-for-all off also gates HTTPS and SOCKS, and credentials gate the user and password
     * rows. Example: with manual, custom and one-for-all all set, the HTTP fields are enabled and
     * the HTTPS and SOCKS fields are disabled.
     */
    private void updateFields() {
        resetIndicators();
        cancelButton.setEnabled(true);
        useOneForAllCheck.setSelected(getSettings().isUseSystem());
        useOneForAllCheck.setEnabled(getSettings().isManual() && getSettings().isCustomProxies());
        useProxyRadio.setEnabled(getSettings().isManual());
        useProxyRadio.setSelected(getSettings().isCustomProxies());
        noProxyRadio.setEnabled(getSettings().isManual());
        noProxyRadio.setSelected(!getSettings().isCustomProxies());
        overrideSystemCheck.setSelected(getSettings().isManual());
        httpHostField.setEnabled(getSettings().isManual() && getSettings().isCustomProxies());
        httpPortField.setEnabled(getSettings().isManual() && getSettings().isCustomProxies());
        httpLabel.setEnabled(getSettings().isManual() && getSettings().isCustomProxies());
        httpsHostField.setEnabled(getSettings().isManual() && !getSettings().isUseSystem() && getSettings().isCustomProxies());
        httpsPortField.setEnabled(getSettings().isManual() && !getSettings().isUseSystem() && getSettings().isCustomProxies());
        httpsLabel.setEnabled(getSettings().isManual() && !getSettings().isUseSystem() && getSettings().isCustomProxies());
        socksHostField.setEnabled(getSettings().isManual() && !getSettings().isUseSystem() && getSettings().isCustomProxies());
        socksPortField.setEnabled(getSettings().isManual() && !getSettings().isUseSystem() && getSettings().isCustomProxies());
        socksLabel.setEnabled(getSettings().isManual() && !getSettings().isUseSystem() && getSettings().isCustomProxies());
        passwordRequiredCheck.setEnabled(getSettings().isManual() && getSettings().isCustomProxies());
        // The && short-circuits, so the HTTP entry is dereferenced only with custom proxies on,
        // where an entry must exist.
        passwordRequiredCheck.setSelected(getSettings().isCustomProxies() && getSettings().getHttpProxy().hasCredentials());
        userNameField.setEnabled(getSettings().isManual() && (getSettings().getHttpProxy() != null) && getSettings().getHttpProxy().hasCredentials() && getSettings().isCustomProxies());
        userNameLabel.setEnabled(getSettings().isManual() && (getSettings().getHttpProxy() != null) && getSettings().getHttpProxy().hasCredentials() && getSettings().isCustomProxies());
        passwordField.setEnabled(getSettings().isManual() && (getSettings().getHttpProxy() != null) && getSettings().getHttpProxy().hasCredentials() && getSettings().isCustomProxies());
        passwordLabel.setEnabled(getSettings().isManual() && (getSettings().getHttpProxy() != null) && getSettings().getHttpProxy().hasCredentials() && getSettings().isCustomProxies());
        // setText does not fire focus events, so this write-back does not re-enter the focus
        // listeners. A null user name or password clears its field. Without an HTTP entry, those
        // two fields keep their text.
        if (getSettings().getHttpProxy() != null) {
            httpHostField.setText(getSettings().getHttpProxy().getHost());
            httpPortField.setText(getSettings().getHttpProxy().getPort());
            userNameField.setText(getSettings().getHttpProxy().getUserName());
            passwordField.setText(getSettings().getHttpProxy().getPassword());
        } else {
            httpHostField.setText("");
            httpPortField.setText("");
        }
        if (getSettings().getHttpsProxy() != null) {
            httpsHostField.setText(getSettings().getHttpsProxy().getHost());
            httpsPortField.setText(getSettings().getHttpsProxy().getPort());
        } else {
            httpsHostField.setText("");
            httpsPortField.setText("");
        }
        if (getSettings().getSocksProxy() != null) {
            socksHostField.setText(getSettings().getSocksProxy().getHost());
            socksPortField.setText(getSettings().getSocksProxy().getPort());
        } else {
            socksHostField.setText("");
            socksPortField.setText("");
        }
    }

    /**
     * Not cached. Every caller gets the controller's current object.
     */
    protected ProxyOptions getSettings() {
        return controller.getSettings();
    }

    /**
     * Builds the dialog with the singleton controller and Finish as the default button, centred
     * over the owner at a fixed 600 by 540 size. The dialog is returned without being made
     * visible. The owner is used only for centring, not passed to the JDialog.
     */
    public static JDialog showDialog(Window owner) {
        NetworkSettingsController inst = NetworkSettingsController.getInstance();
        JDialog d = new JDialog();
        d.setTitle(Messages.get("Netzwerkeinstellungen"));
        NetworkSettingsPanel np = new NetworkSettingsPanel(inst);
        d.getRootPane().setDefaultButton(np.finishButton);
        d.setContentPane(np);
        d.setSize(600, 540);
        d.setResizable(false);
        ViewManager.centerOver(owner, d);
        return d;
    }

    public static void main(String[] args) {
        // Message bundles and the controller must be set up before showDialog, because the panel's
        // fields call Messages.get and showDialog calls NetworkSettingsController.getInstance.
        Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
        Messages.loadBundles();
        NetworkSettingsController.create(Main.PROGRAM_NAME);
        showDialog(null);
    }
}
