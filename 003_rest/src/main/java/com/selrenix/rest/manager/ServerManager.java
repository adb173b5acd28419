/*
 * Keeps the program's single connection to the server and the login state around it, and offers
 * the online-file dialogs built on them. The constructor stores the one instance and opens the
 * preference node; initialize then builds the queued HTTP client and a RestUserAdapter into static
 * fields, and scheduleLoginCheck tries an auto-login from stored, DOC_KEY-encrypted credentials
 * before falling back to the showMessage hook. Status events from the adapter reset the remembered
 * user or start watching the user's collection, and each change of that collection saves the user
 * data in the background. Subclasses supply the dialog and status hooks; NullServerManager leaves
 * them empty.
 */
package com.selrenix.rest.manager;

import com.google.common.base.Strings;
import com.selrenix.GUITools.UIs.Aqua.AquaButtonStyler;
import com.selrenix.GUITools.UIs.Aqua.AquaDialogs;
import com.selrenix.GUITools.icons.TextIcon;
import com.selrenix.rest.SClient.Adapter.AccessRights;
import com.selrenix.rest.SClient.Adapter.AdapterException;
import com.selrenix.rest.SClient.Adapter.MailAdapter;
import com.selrenix.rest.SClient.Adapter.RestUserAdapter;
import com.selrenix.rest.SClient.Adapter.RestUserAdapterListener;
import com.selrenix.rest.SClient.Adapter.RestUserAdapterListener.LogStatus;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SDocCollection;
import com.selrenix.rest.SClient.Adapter.SecuritySettings;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.Adapter.TwoFactorRequiredException;
import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.SClient.Message.InviteMessage;
import com.selrenix.rest.SClient.Message.UnInviteYouMessage;
import com.selrenix.rest.SClient.User.KeyBound;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.User.UserSpecs;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.http.QueuedApacheClient;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.UserFiles.UserFilesCollection;
import com.selrenix.rest.UserFiles.UserLinkedFile;
import com.selrenix.rest.crypt.AESCrossPlattformKey;
import com.selrenix.rest.crypt.CryptException;
import com.selrenix.rest.crypt.DocKey;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.rest.doccontroller.DocBaseException;
import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.doccontroller.DocException;
import com.selrenix.rest.doccontroller.DocListener;
import com.selrenix.rest.gui.FilteredPasswordIndicator;
import com.selrenix.rest.gui.PasswordStrengthIndicator;
import com.selrenix.rest.gui.ValidatedPasswordField;
import com.selrenix.rest.gui.ValidatedTextField;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.UserGui.OnlineFileChooser;
import com.selrenix.rest.gui.UserGui.ProgressDialog;
import com.selrenix.rest.gui.UserGui.ProgressTask;
import com.selrenix.rest.gui.UserGui.ProgressTracker;
import com.selrenix.rest.gui.filter.FilterException;
import com.selrenix.rest.gui.filter.LengthFilter;
import com.selrenix.rest.gui.filter.PasswordFilter;
import com.selrenix.rest.gui.filter.StringFilter;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.RestDocument;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.ByteCodec;
import com.selrenix.tools.JavaVersion;
import com.selrenix.tools.LayoutUtil;
import com.selrenix.tools.Layouts;
import com.selrenix.tools.design.colors.Palette;
import com.selrenix.tools.errors.AbortedException;
import com.selrenix.tools.errors.CancelledException;
import com.selrenix.tools.swing.DescriptionLabel;
import com.selrenix.tools.swing.DocumentListenerAdapter;
import com.selrenix.tools.thread.AsyncRunner;
import com.selrenix.tools.timer.Scheduler;
import com.selrenix.ui.swing.dialog.InputDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

import org.json.JSONObject;

/**
 * General handling of the user manager; abstract so that the UI-specific
 * implementations live in sub-classes.
 * Verwaltet die angelegte Benutzer-Instanz
 */
public abstract class ServerManager implements RestUserAdapter.LogoutGuard {

    /**
     * Names this class's preference node, opened in initClientFactory; that node holds the saved
     * credentials, the login-attempt times and the AutologinFailed flag.
     */
    public final static String TAG = "ServerManager";
 	/**
 	 * Set once in the constructor, before initialize runs, so getInstance already answers in hooks
 	 * reached during construction; a second construction throws instead of replacing it.
 	 */
 	protected static transient ServerManager instance;
    private boolean initialized = false;
    /**
     * Copied into the adapter's autoRelogin flag each time loadServerList builds an adapter;
     * isAutoLoggedIn, and through it getUser, getUserName and getUserId, need that flag set.
     */
    protected boolean autoLoginEnabled = true;
    public static Level logLevel = Level.INFO;
    
    /**
     * Static, so every ServerManager shares it; loadServerList replaces it with a new
     * QueuedApacheClient on each initialize, and it stays null until then, which isConnected and
     * shutdown test for.
     */
    protected static SClientApi responseListener;
    /**
     * Built on responseListener and the same server list; the status listener from setupListeners
     * compares the adapter that reports against this field by identity.
     */
    protected static RestUserAdapter userAdapter;
    
    protected final static Logger LOGGER = LogSetup.getLogger(ServerManager.class);
    /**
     * Preference node read through getValues, getValue and setValue; the keys used here are user
     * and pass (both encrypted with DOC_KEY), loginCheck and AutologinFailed.
     */
    protected PreferenceStore clientFactory;
    /**
     * Returned by getUserId when no user is auto-logged in; public and not final, so other code
     * may change the text.
     */
    public String anonymousUser = "ANONYM";
    /**
     * Fixed key built from the constant text: it encrypts the stored user name and password and
     * the persisted user data, and tryAutoLogin decrypts them with the same key.
     */
    private static final DocKey DOC_KEY = new DocKey("5Vm+MGbNx0+iLqs4f/zYTji6FcUcX4ifAnJPDeH7ork=");
    /**
     * Name under which PersistenceManager keeps the serialized current user; saveUserData writes
     * or deletes it and tryAutoLogin reads it back.
     */
    private static final String PERSIST_USER_DATA = "PersistUData";
    
    /**
     * Made lazily by init or getAdapter on the responseListener current at that moment; once made
     * it keeps that client, even if a later loadServerList replaces the static one.
     */
    private MailAdapter mailAdapter =null;

	private String userName = null;

    /**
     * The one place that reads the server setting: the system property rest.server, by default
     * the server on this machine. Every server list of the program starts from it.
     */
    public static String getServerUrl() {
        return System.getProperty("rest.server", "http://127.0.0.1:8585/");
    }

    /**
     * Read once when the class is loaded, so a later change of the rest.server property only
     * reaches lists built through getServerUrl afterwards.
     */
    private final static String HOST = getServerUrl();
    /**
     * Second argument of the default server list below; Main builds its own list with the program
     * name in this place.
     */
    private final static String CHANNEL = "test";

    /**
     * When false, doLogin skips tryAutoLogin and goes straight to the showMessage hook.
     */
    protected boolean loginCheckEnabled = true;

    /**
     * Default list until initialize assigns the given list to this static field through this, so
     * the list of the last initialized manager is the one every instance sees.
     */
    protected static TrustedServerList serverList = new TrustedServerList(HOST, CHANNEL);
    
	/**
	 * Order matters: the preference node must exist before initialize, because scheduleLoginCheck
	 * reads saved credentials from it, and instance is set first so getInstance works in hooks
	 * reached from initialize. Subclass overrides called from here run before the subclass's own
	 * field initializers. With a null list nothing connects until initialize is called later.
	 */
	protected ServerManager(final TrustedServerList serverList) {
        if (instance != null) {
            throw new UnsupportedOperationException("Es existiert bereits eine Instanz vom ServerManager");
        }
        initClientFactory();
        instance = this;
        if ( serverList != null) {
            initialize(serverList);
        }
    }
    
	/**
	 * 
	 * Initialisierungen, die erst zu einem geeigneten Zeitpunkt ausgeführt werden sollen
	 * 
	 * 
	 */
	public ServerManager init() {
	    
	    // Builds the mail adapter on the first call only; later calls change nothing and return
	    // this, so the call can be chained.
	    if ( mailAdapter == null) {
	        mailAdapter = new MailAdapter( responseListener);
	    }
	    return this;
	}

    /**
     * Returns the MailAdapter, not the user adapter, creating it through init while it is still
     * null.
     */
    public MailAdapter getAdapter() {
        if ( mailAdapter ==null) {
            init();
        }
        return mailAdapter;
    }

    /**
     * Always builds a NullServerManager, whose hooks show nothing, so a program started through it
     * gets no login dialog from doLogin; it throws UnsupportedOperationException when a manager
     * already exists.
     */
    public static ServerManager create(final TrustedServerList serverList) {
    	return new NullServerManager(serverList);
    }
  
    
    /**
     * Overridable, but it runs from the constructor before instance is set, so an override cannot
     * use getInstance.
     */
    protected void initClientFactory() {
        clientFactory = PreferenceStore.getInstance("Nordlicht",TAG);
       
    }
    
    /**
     * Replaces the client, the adapter and its listener on every call, then starts the login, so
     * calling it again also tries a new auto-login.
     */
    public void initialize(final TrustedServerList serverList) {
        this.serverList = serverList;
        loadServerList();
        this.initialized = true;
        scheduleLoginCheck();
    }
    
    
   

    
    /**
     * The security settings of the connection: encrypted, also with servers not pinned as trusted.
     */
    public static SecuritySettings getCurrentRights() {
        return SecuritySettings.UNTRUSTED;
    }

    /**
     * Instance getter for a static field; null until loadServerList has run.
     */
    public RestUserAdapter getUserAdapter() {
        return userAdapter;
    }
    

    
    
   
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, thirty minutes, the same window registerLoginAttempt writes
     * out as a literal.
     */
    protected static final long SESSION_TIMEOUT = 30 * 60 * 1000l;
    protected static final int MAX_RETRIES = 5;


    

    




    
    
    /**
     * Same text as the key that registerLoginAttempt reads and writes literally.
     */
    protected static final String LOGIN_CHECK = "loginCheck";
    
    

    





  

    

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    protected static final long DAY_MILLIS = 86400000L;
    /**
     * Five, the same limit registerLoginAttempt compares with as a literal.
     */
    protected static final int MAX_ATTEMPTS = 5;

    
    
    
    

    

    
    protected static final String ACCESS_CHECK = "accessUserAdapterCheck";
    


  
    

    
    /**
     * Added to the user's collection when the status becomes LoggedIn and removed when refreshUser
     * sees another user name; each change of that collection then saves or deletes the persisted
     * user data.
     */
    DocListener docChangeListener = new DocListener() {
        
        @Override
        public void docChanged(DocEvent doc) {
            
            // AsyncRunner keeps the work off the thread that reports the change; saveUserData in
            // turn submits the file work to a TaskRunner.
            AsyncRunner.run(() -> saveUserData());
        }
    };
  
  
    /**
     * PEM text of an RSA public key; UserKeySSL.loadPublicKey strips the BEGIN and END lines and
     * reads the rest with the MIME Base64 decoder, which skips the line breaks.
     */
    private final String PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----\n" + 
            "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEApbfH6l9BIpRdqCgDWpl/\n" + 
            "OqnBt/HUq3/FqnTXOx53jwXxt9Mil0XkMWyCCXheXWi2tdK/VF9U4wsIMU6e9CJv\n" + 
            "r4JBxKFOxiAcp9jwWLUYt2mYSCjp/gWRcXjsGTWPF/TQUnVOe+Fyqydb0xVKUDVL\n" + 
            "WW7WKfmyqxat1zgyKmoCMaA+IJbF3TxZk1jORFW3ZUIwZbJ8XT+EEWhyPhkiWOnB\n" + 
            "1mFunO2ECu1ZWRhLlThJ0GBkK2HJyNf7NZ3+oAja3127SQYg/w1uTJXwzgAGtdwn\n" + 
            "AmqBMd5S4zqItd9U0A0WhyxQUYRR2n1L4ar/2IJepOtxlCc6edorTpRMQ7QutTh5\n" + 
            "xWmCYXCRs15CYAIY3WOhyJORxOIlfcUhnRqO+uGObFQUgshqqSDn0g9Imy2NLT0v\n" + 
            "P0gnVXRc+k01e74PeJO4md7PvTGLn2Mudy/f3X588S2vzYvyHEPxize3dDzxQTe9\n" + 
            "XhIMnHM2aTyFMuKFnmqH67MYOO1m8k3LA0LVwKZrphpxWosUaE036MrioF2KJfne\n" + 
            "Qd2fpjZM8uLGdRKN/Ngb/CUNK0vJecGtgvi5k3CrIHbCgVN12i/b/8KB9czH1nWT\n" + 
            "RR8tL55dxy5H20m8M6UbuXLV42l8finSA0rfAB9q6FfhWCBjVfaNVrdjBMJ7WNaf\n" + 
            "n08FU0FOkAu6Ew7hgxhsE9sCAwEAAQ==\n" + 
            "-----END PUBLIC KEY-----" ;

    /**
     * Made lazily by getUserKeySSL and then kept for the life of this manager.
     */
    private UserKeySSL userKeySSL;
    /**
     * The key holds only the public key above and no private key, so its encrypt works while its
     * decrypt returns null; the create button of KeyBoundDialog hands it to
     * registerUserWithKeyBound.
     */
    public UserKeySSL getUserKeySSL() {
        if ( userKeySSL==null) {
            userKeySSL = new UserKeySSL(false);
            
            userKeySSL.setPublicKey(PUBLIC_KEY);
        }
        return userKeySSL;
	}

    /**
     * Order matters: the adapter is built on the new client, gets this manager as its logout guard
     * (canLogout), copies autoLoginEnabled through setAutoLogin, and only then gets the status
     * listener.
     */
    protected void loadServerList() {

        responseListener = new QueuedApacheClient(serverList);
        userAdapter = new RestUserAdapter(responseListener, serverList);
        userAdapter.logoutGuard = this;
        setAutoLogin(autoLoginEnabled);
        setupListeners();

    }


    /**
     * A new adapter (onAdapterChanged) refreshes the user; LoggedOut clears the remembered user
     * and calls onReset, LoggedIn starts watching the user's collection; other statuses, such as
     * IsLoggingIn, change nothing.
     */
    protected void setupListeners() {

        userAdapter.addListener(new RestUserAdapterListener() {

            @Override
            public void onAdapterChanged(RestUserAdapter adapter) {
                refreshUser();
            }

            @Override
            public void onLogStatusChanged(RestUserAdapter adapter, LogStatus state) {

                if (userAdapter == adapter) {

                    if (LogStatus.LoggedOut == state) {

                        resetState();
                    } else if (LogStatus.LoggedIn == state) {

                        clearSession();
                    }
                } else {
                    // A status from another adapter means an older one, for example from an
                    // earlier initialize, is still reporting; the listener logs this with a stack
                    // trace and registers itself on the current adapter as well.
                    LOGGER.log(Level.SEVERE, "Uesradapter doppel?", new Exception());
                    userAdapter.addListener(this);
                }
            }
        });

    }

    /**
     * Does nothing before loadServerList, and does not change autoLoginEnabled, so the next
     * initialize sets the adapter back to that field's value.
     */
    public void setAutoLogin(boolean autoLogin) {

        if (userAdapter != null) {

            userAdapter.autoRelogin = autoLogin;
        }
    }



    /**
     * With checks off, or when the stored credentials cannot be used, the showMessage hook is
     * called with nulls to ask for a login; NullServerManager ignores it.
     */
    public void doLogin() {

        if (!loginCheckEnabled || !tryAutoLogin()) {

            showMessage(null, null, null);
        }
    }

    /**
     * Records the attempt as a side effect; when the limit is reached it shows the error and
     * returns false, and the refused attempt is not recorded, so only earlier attempts count
     * toward the window.
     */
    public boolean checkLoginLimit(Window parent) {

        if (registerLoginAttempt()) {

            return true;
        } else {

            AquaDialogs.showMessage(parent, Messages.getText("_LoginLimitWarningNachXMinuten", 30L), "", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    // Allows at most five login attempts within 30 minutes; the attempt times are kept
    // in the "loginCheck" setting, separated by '#'.
    public synchronized boolean registerLoginAttempt() {

        // Example with now = 10000000: a stored "7600000#9400000#9700000" drops 7600000, which is
        // before 10000000 − 1800000 = 8200000, keeps the other two and writes
        // "9400000#9700000#10000000". With five recent entries it returns false and writes
        // nothing.
        HashMap<String, String> settings = clientFactory.getValues();

        if (settings != null && settings.containsKey("loginCheck")) {


            String[] old = settings.get("loginCheck").split("#");

            ArrayList<Long> ttt = new ArrayList<>();

            for (int i = 0; i < old.length; i++) {

                long d = 0;

                try {

                    d = Long.parseLong(old[i]);
                } catch (Throwable ig) {


                } finally {
                    // Inside finally, so the check also runs after a parse failure; d then stays
                    // 0, which always lies before the window start, so the bad entry is dropped.
                    if (d > System.currentTimeMillis() - (30 * 60 * 1000)) {

                        ttt.add(d);
                    }
                }

            }

            if (ttt.size() < 5) {
                String al = "";

                for (Long w : ttt) {

                    al += w + "#";
                }

                al += System.currentTimeMillis();

                clientFactory.setValue("loginCheck", al);
                return true;
            } else {

                return false;

            }

        } else {
            // No node values or no loginCheck key yet: the list starts with this attempt alone.
            clientFactory.setValue("loginCheck", System.currentTimeMillis() + "");
            return true;
        }
    }

    /**
     * Logout guard set on the adapter in loadServerList: it never objects, silent or not, so a
     * logout always goes ahead.
     */
    public synchronized boolean canLogout(boolean silent) {

        return true;
    }



    /**
     * True when both the user and pass keys exist, whatever their values; tryAutoLogin still has
     * to decrypt them.
     */
    public boolean hasSavedCredentials() {

        HashMap<String, String> settings = clientFactory.getValues();

        if (settings != null && settings.containsKey("user") && settings.containsKey("pass") && settings != null && settings.containsKey("user") && settings.containsKey("pass")) {

            return true;
        } else {

            return false;
        }
    }

    /**
     * Called at the end of every initialize, so each re-initialization both queues a server
     * refresh and tries a login again.
     */
    protected void scheduleLoginCheck() {

        // The request runs after 10 seconds, but doLogin is called at once without
        // waiting for it; the result is ignored.
        Scheduler.schedule(10000L, () -> {

            userAdapter.refreshServersAsync(new FutureResult() {

                @Override
                public void onResult(Boolean b, Exception x) {


                }

            });
        });

        doLogin();
    }

    /**
     * Gate for storeCredentials: while false nothing is written, even when the user asks to stay
     * logged in.
     */
    protected boolean enabled = true;
    /**
     * User name last handed to onShow; refreshUser compares it ignoring case, and resetState
     * clears it on logout.
     */
    private String lastUser = null;

  //------------------------------------------------------------------------

    /**
     * Try to login the user if the password was stored
     *
     * @return true if the password was stored
     */
    protected final boolean tryAutoLogin()
    {
        // Returns true once decryption gives a password, although the login itself finishes later;
        // it returns false when credentials are missing, do not decrypt, give a null password, or
        // when the persisted user still waits for an email code. A persisted user that
        // acceptSession accepts is only reconnected; otherwise a full login is sent.
        HashMap credentials = this.clientFactory.getValues();

        if ((credentials == null) ||
            (!credentials.containsKey("user")) ||
            (!credentials.containsKey("pass")))
            return false;

        LOGGER.log(Level.INFO, "Autologin" + (String) credentials.get("user"));

        if (credentials == null)
        {
            return false;
        }

        if (!credentials.containsKey("user"))
        {
            return false;
        }
        if (!credentials.containsKey("pass"))
        {
            return false;
        }

        try
        {
            // Password first, then user name; a CryptException from either goes to the outer
            // catch, which returns false without any login.
            final String plainPass = this.DOC_KEY.decrypt((String) credentials.get("pass"));

            final String username = this.DOC_KEY.decrypt((String) credentials.get("user"));

            if (plainPass == null)
                return false;

            try
            {
                // first try to restore the persisted user data
                JSONObject userData = PersistenceManager.loadSpecs(PERSIST_USER_DATA, this.DOC_KEY);

                // saveUserData writes this spec with the same name and key, and deletes it when
                // credentials or auto-login are missing, so a user restored here comes from an
                // earlier auto-login session.
                if (userData != null)
                {
                    SUser newUser = (SUser) Serializer.deserialize(userData, SUser.class.getName());

                    // A user that still has to confirm a code stops auto-login entirely, and no
                    // fresh login is tried.
                    if (newUser.needAuthCode != null)
                    {
                        return false;
                    }

                    if (!userAdapter.acceptSession(newUser, plainPass))
                    {
                        // not verified, fall through to a fresh login
                    }
                    else
                    {
                        // The login completes through TaskRunner.execute, so it may still be
                        // pending when true is returned.
                        com.selrenix.tools.tasks.TaskRunner.execute(() -> userAdapter.reloginWhenOnline((ok, ex) -> {}));
                        return true;
                    }
                }
                // restoring did not work, fall back to a fresh login
                this.userAdapter.login(new FutureResult()
                {
                    // A refused login replaces the stored credentials with the user name and a
                    // null password, but only when the AutologinFailed setting reads true;
                    // Boolean.parseBoolean gives false for a missing value, so by default nothing
                    // is stored.
                    public void onLoginResult(Boolean obj, Exception ex)
                    {

                        if (!obj)
                        {
                            ServerManager.this.storeCredentials(Boolean.parseBoolean(clientFactory.getValue("AutologinFailed")), username, null);
                        }


                    }

                    @Override
                    public void onResult(Boolean obj, Exception ex)
                    {
                        onLoginResult(obj, ex);
                    }
                }, username, plainPass);
            }
            catch (Throwable t)
            {
                Logger.getLogger(ServerManager.class.getName()).log(Level.SEVERE, null, t);
                // Any failure while restoring, for example a persisted user that does not
                // deserialize, still leads to the same fresh login as above.
                this.userAdapter.login(new FutureResult()
                {
                    public void onRetryLoginResult(Boolean obj, Exception ex)
                    {

                        if (!obj)
                        {
                            ServerManager.this.storeCredentials(Boolean.parseBoolean(clientFactory.getValue("AutologinFailed")), username, null);
                        }

                    }

                    @Override
                    public void onResult(Boolean obj, Exception ex)
                    {
                        onRetryLoginResult(obj, ex);
                    }
                }, username, plainPass);
            }
            // Reached after either login was sent, so true means a login is under way, not that it
            // succeeded.
            return true;
        }
        catch (CryptException ex)
        {
            // Stored values that do not decrypt with DOC_KEY end auto-login quietly at INFO level,
            // and doLogin then asks for a login.
            Logger.getLogger(ServerManager.class.getName()).log(Level.INFO, null, ex);
            return false;
        }
        catch (Throwable t)
        {
            Logger.getLogger(ServerManager.class.getName()).log(Level.SEVERE, null, t);
            return false;
        }
    }

    /**
     * Store a combination of user and password to allow the autologin
     *
     * @param store - to indicate the client wants to auto login
     * @param username
     * @param password
     */
    public void storeCredentials(boolean store, String username, String password)
    {
        // Replaces the whole node with its current values plus the two encrypted entries; other
        // keys such as loginCheck survive because they come from getValues. With store false
        // nothing changes, so old credentials stay.
        if (store && this.enabled)
        {
            final HashMap credentials = this.clientFactory.getValues();
            credentials.put("user", this.DOC_KEY.encrypt(username));
            credentials.put("pass", this.DOC_KEY.encrypt(password));
            this.clientFactory.replaceValues(credentials);
        }
    }

 //------------------------------------------------------------------------

    // when the user name changed, drop the listener from the current user's collection
    // and notify the sub-class of the new session
    protected void refreshUser()
    {
        // Example: lastUser "USER" and current name "user" count as the same user and return
        // early. When no user is auto-logged in, getUserName is null, equalsIgnoreCase(null) is
        // false, and lastUser becomes null.
        if (this.lastUser != null && this.lastUser.equalsIgnoreCase(this.getUserName()))
            return;

        else
            this.lastUser = this.getUserName();

        // The removal is posted, so onShow below may run before it happens.
        com.selrenix.tools.tasks.TaskRunner.post(() ->
        {
            if (this.getUser() != null && this.getUser().userCollection != null)
            {
                // getUser() is read when the posted task runs, so the collection is that of the
                // user current at that moment.
                this.getUser().userCollection.removeDocListener(this.docChangeListener);
            }
        });

        this.onShow();

    }

    /**
     * Hook for a new user name or new adapter; NullServerManager and the test main leave it empty.
     */
    protected abstract void onShow();


    /**
     * Called only for a LoggedIn status from the current adapter; refreshUser posts the matching
     * removal.
     */
    protected void clearSession()
    {
        // The client keeps running (its clear() would shut it down); the collection listener is
        // added later.
        com.selrenix.tools.tasks.TaskRunner.post(() ->
        {
            // add it to the context
            this.getUser().userCollection.addDocListener(this.docChangeListener);
        });

    }

    /**
     * Clearing lastUser makes the next refreshUser call onShow again, even for the same user name.
     */
    protected void resetState()
    {
        this.lastUser = null;
        this.onReset();
    }

  //------------------------------------------------------------------------

    public class NotLoggedInException extends IOException {}

    /**
     * Hook run on each LoggedOut status from the current adapter, after lastUser is cleared.
     */
    abstract protected void onReset();

    /**
     * Always false here, so LoginDialog stores the credentials after each successful login as its
     * check box says; a subclass returning true stops that.
     */
    protected boolean isAutoLoginEnabled()
    {
        return false;
    }

    /**
     * Shows the bundle's forgotten-password hint as an information dialog over the window that
     * asked, usually the login dialog.
     */
    protected void showHint(Window owner, String email)
    {
        com.selrenix.GUITools.UIs.Aqua.AquaDialogs.showMessageDialog(owner,
                com.selrenix.rest.i18n.Messages.getString("PasswortVergessenHinweis"), "", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Gibt die Instanz zurück,
     * wirft eine Exception, wenn der ServerManager noch nicht initialisiert wurde.
     */
    public static ServerManager getInstance()
    {
        if (instance == null) {
            throw new UnsupportedOperationException("ServerManager muss erst initialisiert werden");
        }
        return instance;
    }

    /**
     * Static shortcut to the instance's getServerMessage; NullServerManager answers with its
     * defaultMessage.
     */
    public static LogStatus currentLoginAdapter()
    {
        return instance.getServerMessage();
    }

    abstract protected LogStatus getServerMessage();

    /**
     * Static, so it acts on whichever client and adapter were built last; the adapter logs out and
     * drops its listeners before the client is cleared, and each step is skipped when not built
     * yet.
     */
    public static void shutdown()
    {
        if (userAdapter != null) {
            userAdapter.logoutAndClearListeners();
        }
        if (responseListener != null) {
            responseListener.clear();
        }
    }

    public void saveUserData()
    {
        // Data is saved only for a user with stored credentials who is auto-logged in. In every
        // other case the stored entry is deleted so no old user data remains. Both run in the
        // background.
        if (hasSavedCredentials() && isAutoLoggedIn() && getUser() != null) {
            com.selrenix.tools.thread.TaskRunner.submit(() -> PersistenceManager.saveSpecs(PERSIST_USER_DATA, (JSONObject) Serializer.serialize(getUser(), true), DOC_KEY));
        }
        else {
            com.selrenix.tools.thread.TaskRunner.submit(() -> PersistenceManager.deleteSpecs(PERSIST_USER_DATA));
        }
    }

    /**
     * Asks the client's connection state; false before loadServerList.
     */
    public boolean isConnected()
    {
        if (responseListener != null) {
            return responseListener.getConnectionState().isOnline();
        }
        return false;
    }

    public boolean isAutoLoggedIn()
    {
        if (userAdapter != null) {
            // A user counts as auto-logged in only while logging in or logged in and with the
            // adapter's autoRelogin flag set; the connection itself is not checked here.
            return (userAdapter.logStatus == LogStatus.IsLoggingIn || userAdapter.logStatus == LogStatus.LoggedIn) && userAdapter.autoRelogin;
        }
        return false;
    }

    public boolean isLoggingIn()
    {
        if (userAdapter != null) {
            return userAdapter.logStatus == LogStatus.IsLoggingIn;
        }
        return false;
    }

    /**
     * Unlike isAutoLoggedIn this needs an online connection and the LoggedIn status, but not the
     * autoRelogin flag; saveDocument and the first login overload use it.
     */
    public boolean isLoggedIn()
    {
        if (userAdapter != null && isConnected()) {
            return userAdapter.logStatus == LogStatus.LoggedIn;
        }
        return false;
    }

    public SClientApi getSession()
    {
        return responseListener;
    }

    /**
     * Null whenever the autoRelogin flag is off, even for a logged-in user; KeyBoundDialog reads
     * the current user through this.
     */
    public SUser getUser()
    {
        if (isAutoLoggedIn()) {
            return userAdapter.getCurrentUser();
        }
        return null;
    }

    /**
     * Any failure reading the id, such as a null current user, becomes NotLoggedInException, so
     * callers handle a single case.
     */
    public String getUserIdOrThrow() throws NotLoggedInException
    {
        if (!isAutoLoggedIn()) {
            throw new NotLoggedInException();
        }
        else {
            try {
                return userAdapter.getCurrentUser().getSuid();
            }
            catch (Throwable t) {
                throw new NotLoggedInException();
            }
        }
    }

    /**
     * Falls back to the anonymousUser text instead of null.
     */
    public String getUserId()
    {
        if (isAutoLoggedIn()) {
            return userAdapter.getCurrentUser().getSuid();
        }
        return anonymousUser;
    }

    /**
     * Subclasses supply the login and registration flows. The dialogs and name lookups here rely
     * on isAutoLoggedIn() and isConnected().
     */
    public abstract void showMessage(final String userNameP, final String passwordP, Window window);

    public String getUserName() {
        // Unlike getUserFiles, this does not check getCurrentUser() for null once
        // isAutoLoggedIn() holds.
        return (isAutoLoggedIn()) ? userAdapter.getCurrentUser().getEmail() : null;
    }

    /**
     * Null unless auto-logged in, connected and the user has a collection; the file dialogs and
     * saveDocument read their path from it.
     */
    public UserFilesCollection getUserFiles() {

        return (isAutoLoggedIn() && isConnected() && userAdapter.getCurrentUser() != null && userAdapter.getCurrentUser().userCollection != null) ? userAdapter.getCurrentUser().userCollection : null;
    }


    // Logs out through the user adapter, resets the client factory and, if asked, restarts the login on the EDT.
    public void relogin(final boolean success, final Window window) {
        userAdapter.logoutWithCallback(new FutureResult() {
            @Override
            public void onResult(Boolean result, Exception error) {
                // Runs whether the logout succeeded or failed; the callback's result and error are
                // ignored.
                clientFactory.removeNode();
                // Queued on the Swing event thread, because showMessage takes a Window, whichever
                // thread delivers the callback.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // This is the flag passed to relogin, not the server's result.
                        if (success) {

                            showMessage(null, null, window);
                        }
                    }
                });


            }
        });

    }

    /**
     * Does nothing unless auto-logged in and connected. Opening goes to openOnlineFile, creating
     * saves a new empty document through saveOnline without callback, and export or save in this
     * dialog type throw.
     */
    public void openDocumentDialog(Window window) {

        if (isAutoLoggedIn() && isConnected()) {
            // The collection is read through getUserFiles() and is not null-checked here.
            new OnlineFileChooser(window, getUserFiles(), userAdapter, OnlineFileChooser.DialogType.OPEN, null) {
                @Override
                public void openFileWithProgress(UserFileIndexEntry entry, ProgressTask progress) {
                    openOnlineFile(entry, progress);
                }

                @Override
                public void exportFileWithProgress(UserFileIndexEntry entry, ProgressTask progress) {
                    throw new UnsupportedOperationException("Not supported yet.");
                }

                @Override
                public void saveFileWithProgress(String name, ProgressTask progress) {
                    throw new UnsupportedOperationException("Not supported yet.");
                }

                @Override
                public void createFileWithProgress(String name, ProgressTask progress) {
                    saveOnline(RestDocument.createNew(), name, progress, null);
                }
            }.setVisible(true);


        }
    }

    /**
     * Save stores the given document under the chosen name and reports to the callback; when no
     * one is auto-logged in and connected, no dialog opens and the callback is never called.
     */
    public void showSaveDialog(Window window, Document doc, String name, ResultCallback<ManagedOnlineDoc, Exception> callback) {


        if (isAutoLoggedIn() && isConnected()) {


            OnlineFileChooser chooser = new OnlineFileChooser(window, getUserFiles(), userAdapter, OnlineFileChooser.DialogType.SAVE, null) {
                @Override
                public void openFileWithProgress(UserFileIndexEntry entry, ProgressTask progress) {
                    openOnlineFile(entry, progress);
                }


                @Override
                public void exportFileWithProgress(UserFileIndexEntry entry, ProgressTask progress) {
                    throw new UnsupportedOperationException("Not supported yet.");
                }

                @Override
                public void saveFileWithProgress(String name, ProgressTask progress) {
                    saveOnline(doc, name, progress, callback);
                }

                @Override
                public void createFileWithProgress(String name, ProgressTask progress) {
                    saveOnline(RestDocument.createNew(), name, progress, null);
                }
            };
            chooser.setPresetName(name);
            chooser.setVisible(true);


        }


    }

    /**
     * Same chooser in NEW mode; as in the open dialog, only open and create work.
     */
    public void showNewDialog(Window window) {
        if (isAutoLoggedIn() && isConnected()) {
            new OnlineFileChooser(window, getUserFiles(), userAdapter, OnlineFileChooser.DialogType.NEW, null) {
                @Override
                public void openFileWithProgress(UserFileIndexEntry entry, ProgressTask progress) {
                    openOnlineFile(entry, progress);
                }

                @Override
                public void exportFileWithProgress(UserFileIndexEntry entry, ProgressTask progress) {
                    throw new UnsupportedOperationException("Not supported yet.");
                }

                @Override
                public void saveFileWithProgress(String name, ProgressTask progress) {
                    throw new UnsupportedOperationException("Not supported yet.");
                }

                @Override
                public void createFileWithProgress(String name, ProgressTask progress) {
                    saveOnline(RestDocument.createNew(), name, progress, null);
                }
            }.setVisible(true);
        }
    }

    /**
     * Opens a file of the user's online files: an own document where it lies, a document shared
     * by another user where its link points.
     */
    protected void openOnlineFile(UserFileIndexEntry entry, ProgressTask prog) {
        // A collection entry opens by its own id, used both as the document id and as the
        // user-files id.
        if (entry.isCollection()) {
            openOnlineDoc(entry.parentCollection.getPath(), entry.getSuid(), entry.getSuid(), prog, null);
            return;
        }
        // Other entries are fetched as UserLinkedFile: the link's parent path and id name the
        // shared document, while the entry's id still names its place in the user's files;
        // anything else, including a failed load, aborts the progress.
        getUserFiles().loadElement((link, ex) -> {
            if (link instanceof UserLinkedFile) {
                openOnlineDoc(((UserLinkedFile) link).linkParent, ((UserLinkedFile) link).linkSuid, entry.getSuid(), prog, null);
            } else {
                prog.abort(ServerManager.class);
            }
        }, entry.getSuid(), UserLinkedFile.class.getName());
    }

    /**
     * Saves the document as a new file of the user's online files and opens it from there.
     */
    protected void saveOnline(Document doc, String name, ProgressTask prog, ResultCallback<ManagedOnlineDoc, Exception> callback) {
        // Example: a name "" becomes null, so saveDocument asks for one; after a successful save
        // the document opens from the user's files path under its own id, the same id serving as
        // user-files id.
        saveDocument((saved, ex) -> {
            if (saved) {
                openOnlineDoc(getUserFiles().getPath(), doc.getId(), doc.getId(), prog, callback);
            } else if (callback != null) {
                callback.onResult(null, ex);
            }
        }, null, doc, Strings.emptyToNull(name), prog);
    }

    /**
     * Loads the online document into a RestOnlineDoc and opens its window.
     */
    protected void openOnlineDoc(String parent, String suid, String userFilesUid, ProgressTask prog, ResultCallback<ManagedOnlineDoc, Exception> callback) {
        // RestOnlineDoc loads itself from its constructor and reports through the lambda; the
        // window opens later on the event thread while the progress completes at once. The
        // callback hears of success and of failure, including a constructor that throws.
        try {
            new RestOnlineDoc(parent, suid, this, SDocCollection.class.getName(), (doc, ex) -> {
                if (doc != null && ex == null) {
                    SwingUtilities.invokeLater(() -> ViewManager.getInstance().openDocument(doc));
                    prog.complete(doc.getTitle());
                } else {
                    prog.abort(ServerManager.class);
                }
                if (callback != null) {
                    callback.onResult(doc, ex);
                }
            }, prog, userFilesUid);
        } catch (DocBaseException ex) {
            prog.abort(ServerManager.class);
            if (callback != null) {
                callback.onResult(null, ex);
            }
        }
    }

    /**
     * A single space, not null or empty, when no user is auto-logged in.
     */
    public String getDisplayName() {

        return (isAutoLoggedIn()) ? getUserName() : " ";
    }

    public abstract void showError(String userName, String password, Window window);

    // Logs in, connects, registers and fetches users by delegating to the user adapter.

	public void connect(final FutureResult callback, final ManagedOnlineDoc managedDoc, final String owner, final int packetsIn) throws ClientException {
		// Shares the document's underlying collection through the SCollection overload below.
		connect(callback, managedDoc.docCollection, owner, packetsIn);
	}

	/**
	 * Loads the collection by the user's files id instead of by email and password; offline, not
	 * logged in or without files it reports a ClientException with code 6002, the code LoginDialog
	 * shows as a connection error.
	 */
	public void login(final SCollection.CollectionCallback callback, final String clientNick, final String email) {
		if (isLoggedIn() && isConnected() && getUserFiles() != null) {
			SCollection.loadCollection( callback, responseListener, getUserFiles().suid, clientNick);
		} else {
			callback.onResult(null, new ClientException(3 , "Client Offline", 6002));
		}
	}

	/**
	 * Forwards nick, email and password unchanged to SCollection.loadCollection on the shared
	 * client; the next overload adds its last argument the same way.
	 */
	public void login(final SCollection.CollectionCallback callback, final String clientNick, final String email, final String password) {
		SCollection.loadCollection( callback, responseListener, clientNick, email,password);
	}


	public void login(final SCollection.CollectionCallback callback, final String clientNick, final String email, final String password, final ProgressTracker publicKey) {
		SCollection.loadCollection( callback, responseListener, clientNick, email, password, publicKey);
	}


	/**
	 * Unlike connect, this grants the rights rather than sharing the collection.
	 */
	public void connectDirect(final FutureResult callback,final  SCollection managedDoc, final String owner, final int packetsIn) throws ClientException {
		userAdapter.grantRights(callback, managedDoc,owner, packetsIn);
	}

	/**
	 * The adapter takes email, password, nick and confirmation in that order, not the order of
	 * these parameters.
	 */
	public void register( final FutureResult callback, final String nick, final String email,  final String password, final String confirmPassword, final AESCrossPlattformKey key) {
		userAdapter.registerUser(callback, email, password, nick, confirmPassword);
	}


	/**
	 * Shares the collection with owner through the adapter, passing packetsIn as given;
	 * connectDirect grants rights instead.
	 */
	public void connect(final FutureResult callback,final  SCollection managedDoc, final String owner, final int packetsIn) throws ClientException {
		userAdapter.shareCollection(callback, managedDoc,owner, packetsIn);
	}

	public void unInvite(final FutureResult callback, final String owner ,UnInviteYouMessage unInviteYouMessage) {
		userAdapter.sendUnInviteYou( callback, owner, unInviteYouMessage);
	}


	public void createChild(final FutureResult callback, final SCollection parent, final String cuid_string_owner, final String name) {
		// The adapter receives the parent's own parentCollection and suid, not the parent object.
		userAdapter.unshareCollection( callback, parent.parentCollection, parent.suid,  cuid_string_owner, name);
	}


	/**
	 * Same arguments as createChild, sent to the adapter's unInviteMe.
	 */
	public void createItem(final FutureResult callback, final SCollection parent, final String cuid_string_owner, final String name) {
		userAdapter.unInviteMe( callback, parent.parentCollection, parent.suid,  cuid_string_owner, name);
	}


	/**
	 * Like connect, but the adapter also gets the invite message.
	 */
	public void invite(final FutureResult callback, final SCollection managedDoc, final String owner, final int packetsIn, InviteMessage inviteMessage ) throws ClientException {
		userAdapter.shareCollectionWithMessage( callback, managedDoc, owner, packetsIn, inviteMessage);
	}



	public  void setKey(final FutureResult callback, KeyInterface key) {

		// The key bound gets the new key before the user is stored again.
		userAdapter.getKeyBound().addKey(key);
		userAdapter.updateCurrentUser(callback);
	}


	public  void deleteDocKey(final FutureResult callback, String password) {

		// The key is removed from the key bound before the user is stored again.
		userAdapter.getKeyBound().removeKey(password);
		userAdapter.updateCurrentUser(callback);
	}




	/**
	 * Passes callback's onResult as the adapter's callback, so result and error reach the caller
	 * unchanged.
	 */
	public void fetch(final ResultCallback<String, Exception> callback, final String email) {
		userAdapter.getUserIdByEmail(callback::onResult, email);
	}

	public void fetchUser( final ResultCallback<UserSpecs , ClientException> callback, String cuid){
		userAdapter.fetchUserSpecs(callback, cuid);
	}

	// Fetches the user id first, then resolves it to the user specs.
	public void loadUserEmail( final ResultCallback<UserSpecs , ClientException> callback, final String cuid) {
		// A null id ends with a ClientException of CODE_NOT_FOUND that carries the lookup's error
		// as its cause; with a non-null id the error is not looked at.
		fetch(new ResultCallback<String, Exception>() {
			public void onJson(final String json, final Exception error) {
				if (json != null) {
					ServerManager.this.fetchUser(callback, json);
				}
				else {
					callback.onResult(null, new ClientException(3, "Cant get UserEamil", ClientException.CODE_NOT_FOUND, error));
				}
			}

			@Override
			public void onResult(final String result, final Exception error) {
				onJson(result, error);
			}
		}, cuid);

	}

  /**
   * Returns the trusted server's time as the client reports it; needs loadServerList to have run.
   */
  public long getSpace() {
    return responseListener.getTrustedServer().getServerTime();
  }

  protected void onDocumentLoaded(Document d) {
    // hook for subclasses; does nothing by default.
  }

  /**
   * Asks for an email, then looks up that user, fetches the collection and shares it with them.
   * The method returns once the dialog is shown; every later step runs in nested callbacks, each
   * ending in p.complete or p.update.
   */
  public void shareWithUser(final Window w, final String collectionName, final String contextCollection, final String documentName) {
    // A null answer means the dialog was cancelled; an empty text still goes on to the lookup.
    String email = askForEmail(w, documentName);
    if (email == null) {
      // cancelled.
      return;
    }

    // Progress goes 0, then 0.2 when the lookup answers, 0.6 when the collection answers, then
    // complete or abort; the dialog shows it from the start.
    final ProgressTask p = new ProgressTask("Sharing Document", 2000L);
    p.update(0, "Preparing");
    ProgressDialog dlg = new ProgressDialog(w, p, true, true);
    dlg.setVisible(true);

    // The email goes through the platform default charset before encoding; the encoded form is
    // what gets logged and passed to the lookup.
    byte[] em = email.getBytes();
    String encoded = ByteCodec.encode(em);
    Logger.getLogger(ServerManager.class.getName()).log(Level.INFO, "\n share " + encoded);
    fetch(new ResultCallback<String, Exception>() {

      @Override
      public void onResult(final String result, Exception e) {

        p.update(0.2f, "User has been found");
        Logger.getLogger(ServerManager.class.getName()).log(Level.INFO, "\n share " + result);
        if (result == null) {
          String message = "";
          if (e != null) {
            message += e.getLocalizedMessage();
          }
          p.abort(ServerManager.class);
          p.update(p.getProgress(), "Could not find user with email " + message);
          return;
        }
        // The collection is loaded by name within the context collection; the found user id takes
        // the owner place of shareCollection, and allRights the packetsIn place.
        SCollection.loadCollection(new SCollection.CollectionCallback() {
          @Override
          public void onResult(SCollection c, Exception e) {
            p.update(0.6f, "Sharing document");
            if (c != null) {

              try {
                userAdapter.shareCollection(new FutureResult() {
                  public void handleResult(Boolean success, Exception ex) {
                    if (success) {
                      p.complete("File has been shared with the user.");
                    } else {
                      p.abort(ServerManager.class);
                      if (ex != null) {
                        p.update(p.getProgress(), "File could not be shared with the user. " + ex.getMessage());
                      } else {
                        p.update(p.getProgress(), "File could not be shared with the user.");
                      }
                    }
                  }

                  @Override
                  public void onResult(Boolean o, Exception ex) {
                    handleResult(o, ex);
                  }
                }, c, result, AccessRights.allRights());
              } catch (ClientException ex) {
                // A ClientException thrown at once aborts with its message; refusals that arrive
                // later go through handleResult.
                Logger.getLogger(ServerManager.class.getName()).log(Level.SEVERE, null, ex);
                p.abort(ServerManager.class);
                p.update(p.getProgress(), "File could not be shared with the user. " + ex.getMessage());
                return;
              }
            } else {
              if (e != null) {
                String message = e.getMessage();
                p.update(p.getProgress(), "File could not be shared with the user. " + message);
              } else {
                p.update(p.getProgress(), "File could not be shared with the user. ");
              }
            }
          }
        }, responseListener, collectionName, contextCollection, SCollection.class.getName());
      }
    }, encoded);
  }

  /**
   * OK_OPTION has the value 0, the index of Share in options, so only Share returns the typed
   * text; any other answer gives null.
   */
  protected String askForEmail(Window w, String documentName) {
    JTextField email = new JTextField(20);
    JTextField field = new JTextField(20);
    field.setEditable(false);
    field.setText(documentName);
    String[] options = {"Share", Messages.translate("Abbrechen")};
    int answer = AquaDialogs.showOptionDialog(w,
            new Object[]{new JLabel("Document:"), field, new JLabel("User Email:"), email},
            "", JOptionPane.DEFAULT_OPTION,
            JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
    if (answer == JOptionPane.OK_OPTION) {
      return email.getText();
    } else {
      return null;
    }
  }

    /**
     * Steps: a name (asked for if null), then a new DocKey with the document's id goes into the
     * key bound, the user is stored with it, and only then SDocCollection.createDocument uploads
     * the document with the key read back from the key bound; a failed upload removes the key
     * again and stores the user once more.
     */
    public void saveDocument(FutureResult callback, Window parent, Document d, String docName, ProgressTracker h) {
        if (isConnected() && isLoggedIn()) {
            if (docName == null) {
                // InputDialog asks on the calling thread; a cancelled prompt gives null and ends
                // with a DocException.
                docName = InputDialog.askString("Choose a document name!", "New Document");
            }
            if (docName == null) {
                callback.onResult(false, new DocException("docName is null"));
                return;
            } else {
                d.setName(docName);
                onDocumentLoaded(d);

                // With a caller's tracker the work becomes a child of it; without one a new task
                // and its own progress dialog are shown.
                ProgressTracker head;
                if (h != null) {
                    head = h.addChild(20000L);
                } else {
                    head = new ProgressTask(Messages.getText("ProjektSpeichernProzess"), 20000L);
                    new ProgressDialog(parent, (ProgressTask) head, true, true).setVisible(true);
                }

                head.update(0.0, Messages.getText("ProjektVorbereitenProzess"));

                // A new key for each save; its id is the document id, which is how getKey finds it
                // again after the user is stored.
                DocKey key = new DocKey();
                key.setId(d.getId());

                // the key is only added when the keyring does not hold this document id yet
                if (ServerManager.userAdapter.getKeyBound().addKey(key)) {
                    ServerManager.userAdapter.updateCurrentUser(new FutureResult() {
                        @Override
                        public void onResult(Boolean saved, Exception e) {
                            if (saved) {
                                KeyInterface keyPW = ServerManager.userAdapter.getKeyBound().getKey(d.getId());
                                try {
                                    SDocCollection.createDocument(
                                            new SCollection.CollectionCallback() {
                                        @Override
                                        public void onResult(SCollection collection, Exception exception) {
                                            if (collection != null) {
                                                head.complete("The document has been successfully saved on the server.");
                                                callback.onResult(true, null);
                                            } else {
                                                // roll the new key back out of the keyring and store it again
                                                ServerManager.userAdapter.getKeyBound().removeKey(key.getId());
                                                ServerManager.userAdapter.updateCurrentUser(new FutureResult() {
                                                    @Override
                                                    public void onResult(Boolean parm, Exception keyringError) {
                                                        // an aborted keyring save or server error 6090 counts as a cancel
                                                        if ((keyringError instanceof AbortedException)
                                                                || (exception instanceof ClientException)
                                                                && ((ClientException) exception).errorCode == 6090) {
                                                            if (head != null) {
                                                                head.abort(ServerManager.class);
                                                                head.update(head.getProgress(), "Cancelled");
                                                                callback.onResult(false, new CancelledException());
                                                            }
                                                        } else {
                                                            if (head != null) {
                                                                head.abort(ServerManager.class);
                                                                head.update(head.getProgress(), "The document could not be saved on the server: " + (exception != null ? exception.getMessage() : ""));
                                                            }
                                                            callback.onResult(false, new DocException(exception));
                                                            Logger.getLogger(ServerManager.class.getName()).log(Level.WARNING, "Cant save Online", exception);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    },
                                            ServerManager.responseListener,
                                            ServerManager.this.getUserFiles().getPath(),
                                            d.getId(), d, keyPW, head);

                                } catch (Exception ex) {
                                    if (head != null) {
                                        head.update(head.getProgress(), Messages.getText("Eskannonlinenichtgespeichertwerden: ") + ex.getMessage());
                                        head.abort(ServerManager.class);
                                    }
                                    callback.onResult(false, new DocException(ex));
                                    Logger.getLogger(ServerManager.class.getName()).log(Level.SEVERE, "Cant save Online", ex);
                                }
                            } else {

                                // Storing the user with the new key failed, so no upload is
                                // started and the failure goes to the progress, the callback and
                                // the log.
                                if (head != null) {
                                    head.update(head.getProgress(), "The document could not be saved on the server: " + (e != null ? e.getMessage() : ""));
                                    head.abort(ServerManager.class);
                                }
                                callback.onResult(false, new DocException(e));
                                Logger.getLogger(ServerManager.class.getName()).log(Level.SEVERE, "Cant save Online", e);
                            }
                        }
                    });
                    return;
                }
                // addKey refused because the key bound already holds a key for this document id.
                callback.onResult(false, new DocException(Messages.getText("SchluesselbundEnth\u00e4ltBereitsID")));
                return;
            }
        } else {
            callback.onResult(false, new DocException(Messages.getText("EsIstKeinBenutzerEingeloggt")));
        }
    }

    /**
     * Runs the login dialog without the rest of the program: the bundle loads first because the
     * dialog reads its texts; constructing the manager then reaches doLogin, which, with no stored
     * credentials, calls showMessage and opens the dialog. It throws when a manager already
     * exists.
     */
    public static void main(String[] ss) {
        Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
        Messages.loadBundles();
        // Every hook is left empty and the status stays LoggedOut, so only the login dialog does
        // anything.
        new ServerManager(new TrustedServerList(getServerUrl(), "wer")) {
            @Override
            protected void onShow() {
            }

            @Override
            protected void onClose() {
            }

            @Override
            protected void onReset() {
            }

            @Override
            protected LogStatus getServerMessage() {
                return LogStatus.LoggedOut;
            }

            @Override
            public void showMessage(final String msg, final String error, final Window originalWindow) {
                // The arguments shift: msg becomes the label text and error the preset user name,
                // both null here, giving a blank label and an empty field.
                new LoginDialog(null, msg, error);
            }

            @Override
            public void showError(final String version, final String host, final Window parent) {
            }

            @Override
            protected void handleError(SDocCollection col, AdapterException runAfter) {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
    }

    /**
     * Examples: "12345K0A1B2" matches the first pattern (five digits, K, five hex digits);
     * "TS12KABC" matches the second (T, one of S, P or U, two digits, K, three or more hex
     * digits). Only upper-case hex counts, and null is tested as an empty text.
     */
    public static boolean isValidKey(String line) {
        return Strings.nullToEmpty(line).matches("[0-9]{5}K[0-9A-F]{5}")
                || Strings.nullToEmpty(line).matches("T[SPU][0-9]{2}K[0-9A-F]{3,}");
    }

    protected abstract void onClose();

    protected abstract void handleError(SDocCollection collection, AdapterException error);

    /**
     * Manager without any user interface: every hook is empty or only logs, so logins, errors and
     * status changes show nothing on screen.
     */
    public static class NullServerManager extends ServerManager {

        /**
         * Set only after super(servers) returns, so while the constructor runs initialize,
         * getServerMessage here returns null.
         */
        LogStatus defaultMessage = LogStatus.LoggedOut;

        public NullServerManager(TrustedServerList servers) {
            super(servers);
        }

        @Override
        protected void onShow() {}

        @Override
        protected void onClose() {}

        @Override
        protected void onReset() {}

        @Override
        protected LogStatus getServerMessage() {
            return defaultMessage;
        }

        @Override
        public void showMessage(String title, String message, Window parent) {
        }

        @Override
        public void showError(String title, String operation, Window parent) {
        }

        // Errors are only written to the log, no dialog is shown.
        @Override
        protected void handleError(SDocCollection collection, AdapterException error) {
            // The logger is named after ServerManager, not this nested class, and the error is
            // passed as the throwable, so its stack trace is logged too.
            Logger.getLogger(ServerManager.class.getName()).log(Level.SEVERE, error.getMessage(), error);
        }
    }

    /**
     * The false argument selects the edit mode for the current user, not a modality; the dialog
     * shows itself at the end of build.
     */
    public void showKeyBoundDialog(Window parent) {
        new KeyBoundDialog(parent, null, false, null, null);
    }

    /**
     * This is an inner class, so each dialog needs an enclosing ServerManager instance.
     */
    public class KeyBoundDialog extends JDialog {

        protected Icon icon;

        /**
         * Volatile because a background thread may create it while the create button's own thread
         * reads it; that thread makes one itself if it is still null.
         */
        private volatile KeyBound keyBound;

        /**
         * Argument mapping: modal becomes build's neu flag (new user) and message the preset user
         * name; the dialog's modality is left as JDialog sets it.
         */
        public KeyBoundDialog(Window parent, String title, boolean modal, String message, SecuritySettings options) {
            super(parent);
            build(title, modal, message, options);
        }


     /**
      * A null title also chooses the start-up work: for a new user the key bound generation starts
      * in the background at once. In edit mode the fields are filled from getUser(), with the last
      * name standing for the extra email.
      */
     protected void build(String title, boolean neu, String userName, final SecuritySettings settings) {
         if (title == null) {
             if (neu) {
                 new Thread(() -> {
                     keyBound = new KeyBound(true);
                 }).start();
                 title = Messages.get("UserAnmeldung");
             } else {
                 title = Messages.get("UserAenderung");
             }
         }
         JLabel headerLabel = new JLabel(title);
         final JTextField userNameTextField = new JTextField(30);
         if (userName != null) {
             userNameTextField.setText(userName);
         }
         JTextField screenNameTextField = new JTextField(30);

         final JTextField passwordField = new JPasswordField(30);
         JCheckBox extraEmailCheckBox = new JCheckBox();
         final JTextField extraEmailTextField = new JTextField(30);
         new JTextField(30);

         final JCheckBox passwordChangeCheckbox = new JCheckBox();
         final JTextField passwordChangeField = new JPasswordField(30);

         final JLabel oldPwLabel = new JLabel(Messages.get("AltesPasword"));
         final JLabel passwordLabel = new JLabel(Messages.get("Password"));


         if (!neu) {
             SUser user = getUser();
             userNameTextField.setText(user.getEmail());
             screenNameTextField.setText(user.getFirstName());
             if (user.getLastName() != null) {
                 extraEmailCheckBox.setSelected(true);
                 extraEmailTextField.setText(user.getLastName());
             }
         }

         PasswordStrengthIndicator passwordValidatedField = new PasswordStrengthIndicator();
         passwordField.getDocument().addDocumentListener(new DocumentListenerAdapter() {
             @Override
             public void update(DocumentEvent e) {
                 // Keeps passwordValidatedField's password equal to the password field on every
                 // document change.
                 passwordValidatedField.setPassword(passwordField.getText());
             }
         });

         passwordField.addFocusListener(new FocusAdapter() {
             @Override
             public void focusGained(FocusEvent e) {}

             @Override
             public void focusLost(FocusEvent e) {
                 if (passwordField.getText() != null && passwordField.getText().trim().length() < 1) {
                 }
             }
         });
         // Strength 100 means the typed old password matches the current user's stored password, 0
         // otherwise; the change listener below uses exactly that to unlock the new password
         // field.
         PasswordStrengthIndicator oldPasswordField = new PasswordStrengthIndicator() {
              final PasswordFilter passwordConverter = new PasswordFilter(true);
              final SUser tempUser = new SUser();

             // Derives the stored form of the typed text through login on a scratch SUser
             // and compares it, ignoring case, with the current user's password. Returns false
             // when the user has no stored password or the filter rejects the text.
             protected boolean isPasswordValid() {
                 boolean bool = false;
                 if (getUser().password != null) {
                     try {
                         String password = passwordConverter.convertReverse(this.password);
                         tempUser.login(getUser().getEmail(), password);
                         // das Passwort zwischen Feld und Server muss gleich sein.
                         if (tempUser.password.equalsIgnoreCase(getUser().password)) {
                             bool = true;

                         }
                     } catch (FilterException e) {
                     }

                 }
                 return bool;
             }

             @Override
             public int getStrength() {
                 return isPasswordValid() ? 100 : 0;
             }
         };

         // Example: with the check box ticked, typing the right old password turns the strength to
         // 100, enables the new password field and its label and moves the focus there; any other
         // text keeps them disabled.
         passwordChangeField.getDocument().addDocumentListener(new DocumentListenerAdapter() {
             @Override
             public void update(DocumentEvent e) {
                 oldPasswordField.setPassword(passwordChangeField.getText());
                 passwordField.setEnabled(passwordChangeCheckbox.isSelected() && oldPasswordField.getStrength() == 100);
                 passwordLabel.setEnabled(passwordChangeCheckbox.isSelected() && oldPasswordField.getStrength() == 100);
                 if (oldPasswordField.getStrength() == 100) {
                     passwordField.requestFocus();
                 }
             }
         });
         passwordChangeField.addFocusListener(new FocusAdapter() {
             @Override
             public void focusGained(FocusEvent e) {}

             @Override
             public void focusLost(FocusEvent e) {
                 if (passwordChangeField.getText() != null && passwordChangeField.getText().trim().length() < 1) {
                 }
             }
         });


         // Only the edit mode has the change-password controls; their enabled state is set once
         // here and again on each toggle.
         if (!neu) {
             passwordChangeCheckbox.setAction(new AbstractAction() {
                 @Override
                 public void actionPerformed(ActionEvent e) {
                     passwordChangeField.setEnabled(passwordChangeCheckbox.isSelected());
                     passwordField.setEnabled(passwordChangeCheckbox.isSelected() && oldPasswordField.getStrength() == 100);
                     oldPwLabel.setEnabled(passwordChangeCheckbox.isSelected());
                     passwordLabel.setEnabled(passwordChangeCheckbox.isSelected() && oldPasswordField.getStrength() == 100);
                     if (passwordChangeCheckbox.isSelected()) {
                         passwordChangeField.requestFocus();
                     }
                 }
             });
             passwordChangeField.setEnabled(passwordChangeCheckbox.isSelected());
             passwordField.setEnabled(passwordChangeCheckbox.isSelected() && oldPasswordField.getStrength() == 100);
             oldPwLabel.setEnabled(passwordChangeCheckbox.isSelected());
             passwordLabel.setEnabled(passwordChangeCheckbox.isSelected() && oldPasswordField.getStrength() == 100);

         }

         // The extra-email field is editable only while ticked, and both actions read it only
         // then.
         extraEmailCheckBox.addActionListener(new ActionListener() {
             @Override
             public void actionPerformed(ActionEvent e) {
                 extraEmailTextField.setEnabled(extraEmailCheckBox.isSelected());
                 if (extraEmailCheckBox.isSelected()) {
                     extraEmailTextField.requestFocus();
                 }
             }
         });
         extraEmailTextField.setEnabled(extraEmailCheckBox.isSelected());
         extraEmailCheckBox.setText(Messages.get("ExtraEmail"));

         passwordChangeCheckbox.setText(Messages.get("PasswordAendern"));
         final JButton createButton = new JButton();
         final JButton saveButton = new JButton();

         // After a registration answer the same button becomes a login button for the new account;
         // a successful login hides the dialog and opens the online file dialog, a failed one goes
         // to showError.
         createButton.setAction(new AbstractAction(Messages.get("NeuenBenutzerErstellen")) {
             @Override
             public void actionPerformed(ActionEvent e) {
                 final LengthFilter sc = new LengthFilter(true);
                 final PasswordFilter pc = new PasswordFilter(true);
                 try {
                     // Filters run in field order: user name, password, screen name, extra
                     // email. The first rejection puts its message into the header, and nothing is
                     // sent.
                     final String userName = sc.convertReverse(userNameTextField.getText());
                     final String password = pc.convertReverse(passwordField.getText());
                     final String screenName = sc.convertReverse(screenNameTextField.getText());


                     final String extraEmail = extraEmailCheckBox.isSelected() ? sc.convertReverse(extraEmailTextField.getText()) : null;
                     // setAction later takes the enabled state of the new Login action, so the
                     // button comes back enabled under its new name.
                     createButton.setEnabled(false);

                     new Thread() {
                         @Override
                         public void run() {
                             // If the background generation has not finished, a second key bound
                             // is made here and this one is used.
                             if (keyBound == null) {
                                 keyBound = new KeyBound(true);
                             }
                             userAdapter.registerUserWithKeyBound(new FutureResult() {
                                 public void handleCreate(Boolean b, Exception t) {
                                     createButton.setAction(new AbstractAction(Messages.get("Login")) {
                                         @Override
                                         public void actionPerformed(ActionEvent e) {
                                             userAdapter.login(new FutureResult() {
                                                 public void handleLogin(Boolean b, Exception t) {
                                                     KeyBoundDialog.this.setVisible(false);
                                                     if (b) {
                                                         openDocumentDialog((Window) null);
                                                     } else {
                                                         String msg = Messages.get("BenutzerKOnnteNichtEingeloggtWerden");

                                                         showError(msg, userName, null);
                                                     }
                                                 }

                                                 @Override
                                                 public void onResult(Boolean r, Exception e) {
                                                     handleLogin(r, e);
                                                 }
                                             }, userName, password);
                                         }
                                     });
                                     if (b) {
                                         headerLabel.setText(Messages.get("BenutzerWurdeErfolgreichAngelegt"));
                                     } else {
                                         headerLabel.setText(Messages.get("BenutzerKonnteNichtErstelltWerden"));
                                     }
                                     if (t != null && t.getMessage() != null && !t.getMessage().trim().equalsIgnoreCase("")) {
                                         headerLabel.setText(t.getMessage());
                                     }
                                     headerLabel.repaint();
                                 }

                                 @Override
                                 public void onResult(Boolean r, Exception e) {
                                     handleCreate(r, e);
                                 }
                             }, keyBound, userName, password, screenName, extraEmail, false, getUserKeySSL());

                         }
                     }.start();

                 } catch (FilterException ve) {
                     headerLabel.setText(ve.getMessage());
                     headerLabel.repaint();
                 }
             }
         });

         /**
          * erst wenn der Dialog sichtbar wird, wird der Fokus auf das UserName Feld gesetzt
          */
         userNameTextField.addComponentListener(new ComponentAdapter() {
             @Override
             public void componentShown(ComponentEvent e) {
                 userNameTextField.requestFocus();
                 userNameTextField.requestFocusInWindow();
             }
         });


         // Rows count up from 1 in i: header, user name, screen name, the optional change-password
         // block, password and extra email each take rows, and the last filler row takes all spare
         // space with weights 1.0.
         final GridBagLayout layout = new GridBagLayout();
         final JPanel contentPanel = new JPanel(layout);
         int i = 1;
         LayoutUtil.addToPanel(contentPanel, headerLabel, 0, i++, 5, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(10, 10, 1, 10), GridBagConstraints.BASELINE_LEADING);
         LayoutUtil.addToPanel(contentPanel, new JLabel(Messages.get("UserName")), 0, i++, 2, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(30, 10, 1, 10), GridBagConstraints.BASELINE_LEADING);
         LayoutUtil.addToPanel(contentPanel, userNameTextField, 0, i++, 5, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(1, 10, 5, 10), GridBagConstraints.BASELINE_LEADING);
         LayoutUtil.addToPanel(contentPanel, new DescriptionLabel(Messages.get("UserNameDescr")), 0, i++, 2, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(0, 12, 1, 10), GridBagConstraints.BASELINE_LEADING);

         LayoutUtil.addToPanel(contentPanel, new JLabel(Messages.get("ScreenName")), 0, i++, 2, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(20, 10, 1, 10), GridBagConstraints.BASELINE_LEADING);
         LayoutUtil.addToPanel(contentPanel, screenNameTextField, 0, i++, 5, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(1, 10, 5, 10), GridBagConstraints.BASELINE_LEADING);
         LayoutUtil.addToPanel(contentPanel, new DescriptionLabel(Messages.get("ScreenNameDesc")), 0, i++, 2, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(0, 12, 1, 10), GridBagConstraints.BASELINE_LEADING);

         if (!neu) {
             LayoutUtil.addToPanel(contentPanel, passwordChangeCheckbox, 0, i++, 5, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(1, 10, 1, 10), GridBagConstraints.BASELINE_LEADING);
             LayoutUtil.addToPanel(contentPanel, oldPwLabel, 0, i++, 2, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(15, 10, 1, 10), GridBagConstraints.BASELINE_LEADING);
             LayoutUtil.addToPanel(contentPanel, passwordChangeField, 0, i++, 5, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(1, 10, 5, 10), GridBagConstraints.BASELINE_LEADING);
             LayoutUtil.addToPanel(contentPanel, new JLabel(""), 6, i, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(10, 0, 10, 1), GridBagConstraints.BASELINE_LEADING);
             i++;
         }
         LayoutUtil.addToPanel(contentPanel, passwordLabel, 0, i++, 2, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(20, 10, 1, 10), GridBagConstraints.BASELINE_LEADING);
         LayoutUtil.addToPanel(contentPanel, passwordField, 0, i++, 5, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(1, 10, 5, 10), GridBagConstraints.BASELINE_LEADING);
         LayoutUtil.addToPanel(contentPanel, new JLabel(""), 6, i, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(10, 0, 30, 1), GridBagConstraints.BASELINE_LEADING);
         i++;
         LayoutUtil.addToPanel(contentPanel, extraEmailCheckBox, 0, i++, 5, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(1, 10, 1, 10), GridBagConstraints.BASELINE_LEADING);
         LayoutUtil.addToPanel(contentPanel, extraEmailTextField, 0, i++, 5, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(1, 10, 1, 10), GridBagConstraints.BASELINE_LEADING);
         LayoutUtil.addToPanel(contentPanel, new JLabel(""), 0, i++, 5, 1, 1.0, 1.0, GridBagConstraints.BOTH, new Insets(1, 10, 1, 10), GridBagConstraints.BASELINE_LEADING);

         JButton closeButton;
         // Only hides the dialog; it is not disposed.
         closeButton = new JButton(new AbstractAction(Messages.get("Schliessen")) {
             @Override
             public void actionPerformed(ActionEvent e) {
                 setVisible(false);
             }
         });
         // Builds a changed copy of the current user: screen name into the first name, extra email
         // into the last name, and either a new password (only after the old one was verified) or,
         // without a change, a new email only if the user has a password; a user without one must
         // log in again to change the email.
         saveButton.setAction(new AbstractAction(Messages.get("AenderungenSpeichern")) {
             @Override
             public void actionPerformed(ActionEvent e) {
                 final StringFilter rsc = new StringFilter(true);
                 final PasswordFilter pc = new PasswordFilter(true);
                 try {
                     String userName = rsc.convertReverse(userNameTextField.getText());
                     String screenName = rsc.convertReverse(screenNameTextField.getText());
                     SUser oldUser = getUser();
                     SUser user = null;
                     if (oldUser != null) {
                         user = oldUser.copy();
                         user.setFirstName(screenName);
                     }
                     if (passwordChangeCheckbox.isSelected()) {
                         if (oldPasswordField.getStrength() == 100) {
                             user.login(userName, pc.convertReverse(passwordField.getText()));
                         } else {
                             throw new FilterException(pc, Messages.get("PasswordNichtGleich"));
                         }

                     } else {
                         if (user.hasPassword()) {
                             if (!oldUser.getEmail().equalsIgnoreCase(userName)) {
                                 user.setEmail(userName);
                             }
                         } else {
                             if (!oldUser.getEmail().equalsIgnoreCase(userName)) {
                                 throw new FilterException(rsc, Messages.get("BitteLoggenSieSichAusUndWiederEin"));
                             }
                         }
                     }

                     String extraEmail = null;
                     if (extraEmailCheckBox.isSelected()) {
                         extraEmail = rsc.convertReverse(extraEmailTextField.getText());
                         if (user != null) {
                             user.setLastName(extraEmail);

                         }

                     } else {
                         user.setLastName(null);

                     }
                     saveButton.setEnabled(false);
                     createButton.setEnabled(false);


                     headerLabel.setText(Messages.get("UpdateBenutzer"));
                     if (user != null) {
                         SUser user2 = user;
                         // Password for the stored credentials: the new one when changing it;
                         // otherwise null when the email is unchanged or nothing is stored, else
                         // the stored password decrypted. Example: same password, new email, saved
                         // credentials: the old password is stored again under the new email.
                         String password = passwordChangeCheckbox.isSelected() ? pc.convertReverse(passwordField.getText()) : oldUser.getEmail().equalsIgnoreCase(userName) || !hasSavedCredentials() ? null : DOC_KEY.decrypt(clientFactory.getValues().get("pass"));
                         new Thread(() -> {
                             userAdapter.updateUser(new FutureResult() {
                                 public void handleUpdate(Boolean b, Exception t) {
                                     String msg = null;

                                     if (b) {
                                         msg = Messages.get("BenutzerWurdeGeaendert");
                                         // Rewrites only credentials that already existed, and
                                         // only when the password is known.
                                         storeCredentials(password != null && hasSavedCredentials(), userName, password);
                                         // On success a fresh edit dialog replaces this one at the
                                         // same bounds, with the success text as its title.
                                         KeyBoundDialog dialog = new KeyBoundDialog(KeyBoundDialog.this.getOwner(), msg, false, null, settings);
                                         dialog.setBounds(KeyBoundDialog.this.getBounds());
                                         KeyBoundDialog.this.setVisible(false);
                                     } else {
                                         msg = Messages.get("BenutzerKonnteNichtGeaendertWerden");

                                         if (t != null && t.getMessage() != null) {
                                             msg += t.getMessage();
                                         }
                                     }
                                     headerLabel.setText(msg);
                                     // Only the save button comes back; the create button stays
                                     // disabled.
                                     saveButton.setEnabled(true);

                                 }

                                 @Override
                                 public void onResult(Boolean r, Exception e) {
                                     handleUpdate(r, e);
                                 }
                             }, user2);
                         }).start();


                     }

                 } catch (FilterException ve) {
                     headerLabel.setText(ve.getMessage());
                 } catch (UnsupportedEncodingException | CryptException uee) {
                     // Decrypting the stored password can fail here; its message goes to the
                     // header like a filter error.
                     headerLabel.setText(uee.getMessage());
                 }
             }
         });
         /**
          * Leere JLabel werden hinzugefügt, damit das Layout besser aussieht.
          */
         i++;
         // Spacers at the fixed rows 1 and 6 of column 0 share their rows with the header and the
         // screen-name field.
         LayoutUtil.addToPanel(contentPanel, new JLabel(""), 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(1, 5, 1, 5), GridBagConstraints.BASELINE_LEADING);
         LayoutUtil.addToPanel(contentPanel, new JLabel(""), 0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(1, 5, 1, 5), GridBagConstraints.BASELINE_LEADING);

         // The buttons go on the row after the last filler: close on the left, and create or save,
         // by mode, on the right as the default button.
         LayoutUtil.addToPanel(contentPanel, closeButton, 1, i, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(1, 5, 1, 5), GridBagConstraints.BASELINE_LEADING);
         if (neu) {
             createButton.setDefaultCapable(true);
             LayoutUtil.addToPanel(contentPanel, createButton, 4, i, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(1, 5, 1, 5), GridBagConstraints.BASELINE_LEADING);
             getRootPane().setDefaultButton(createButton);
             // White text on the default button only on runtimes reporting major version 10 or
             // later.
             if (JavaVersion.isModern() && JavaVersion.majorVersion() >= 10) {
                 createButton.setForeground(Color.white);
             }
         } else {
             saveButton.setDefaultCapable(true);
             LayoutUtil.addToPanel(contentPanel, saveButton, 4, i, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(1, 5, 1, 5), GridBagConstraints.BASELINE_LEADING);
             getRootPane().setDefaultButton(saveButton);
             if (JavaVersion.isModern() && JavaVersion.majorVersion() >= 10) {
                 saveButton.setForeground(Color.white);
             }

         }

         setContentPane(contentPanel);
         pack();
         // Groesse der box besser einstellen.
         if (neu) {
             // These fixed sizes replace the packed size; the edit mode is taller because of its
             // password-change rows.
             setSize(450, 500);
         } else {
             setSize(450, 600);
         }
         setResizable(false);
         ViewManager.centerOver(getOwner(), this);
         // Showing happens inside the constructor, so callers only build the dialog.
         setVisible(true);

     }

 }

    /**
     * Inner class like KeyBoundDialog; it logs in through the shared userAdapter and builds and
     * shows itself in its constructor.
     */
    public class LoginDialog extends JDialog {

        protected Icon icon;
        public JLabel messageLabel;
        public JButton forgotPasswordButton;


     public LoginDialog(Window owner, String titleString, String messageString) {
         super(owner);
         // Passes no listener and defaults to a LengthFilter.
         showLogin(titleString, messageString, null, new LengthFilter(true));
     }

     /**
      * The filter checks and converts the typed user name; a listener, when given, takes over the
      * create-user button.
      */
     public LoginDialog(Window owner, String titleString, String messageString, ActionListener l, StringFilter sc) {
         super(owner);
         showLogin(titleString, messageString, l, sc);
     }

        /**
         * Builds the login dialog and shows it. If a listener is given, the
         * create-user button hands the entered user name to it instead of
         * creating the account here.
         */
        protected void showLogin(String message, String usrname,
                                 final ActionListener listener, final StringFilter converter) {
            if (null == message) {
                message = " ";
            }
            setTitle(Messages.get("Login"));
            // The user-name indicator uses the given filter and the password indicator a
            // PasswordFilter, so each field shows its own filter's verdict.
            final ValidatedTextField userNameField = new ValidatedTextField(30, new FilteredPasswordIndicator(converter));
            userNameField.setColumns(25);
            if (usrname != null) {
                userNameField.setText(usrname);
            }
            messageLabel = new JLabel(message);

            forgotPasswordButton = new JButton(Messages.get("PasswortVergessenLabel"));
            forgotPasswordButton.setBorderPainted(false);
            forgotPasswordButton.setOpaque(false);
            forgotPasswordButton.setBorder(null);
            forgotPasswordButton.setFocusable(false);
            forgotPasswordButton.setForeground(Palette.getColor(500).getColor());
            forgotPasswordButton.addActionListener((e) -> {
                showHint(LoginDialog.this, userNameField.getText());
            });
            final ValidatedPasswordField passwordField = new ValidatedPasswordField(30, new FilteredPasswordIndicator(new PasswordFilter(true)));

            passwordField.setColumns(25);
            // Ticked by default, so a successful login stores the credentials unless the user
            // unticks it.
            final JCheckBox always = new JCheckBox();
            always.setSelected(true);
            always.setOpaque(false);
            always.setText(Messages.get("PermanentEinloggenFrage"));

            final JButton createUserButton = new JButton();
            final JButton loginButton = new JButton();
            createUserButton.setAction(new AbstractAction(Messages.get("NeuenBenutzerErstellen")) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (listener != null) {
                        LoginDialog.this.setVisible(false);
                        listener.actionPerformed(new ActionEvent
                                (LoginDialog.this, 0,
                                        userNameField.getText()));
                        return;

                    }
                    // The same filters as the login; on failure both indicators are forced visible
                    // and the focus goes to the field whose filter threw, found by comparing the
                    // exception source with each filter.
                    StringFilter uc = converter;
                    PasswordFilter pc = new PasswordFilter(true);
                    try {
                        final String userName = uc.convertReverse(userNameField.getText());
                        final String password = pc.convertReverse(passwordField.getText());
                        createUserButton.setEnabled(false);
                        loginButton.setEnabled(false);

                        new Thread() {
                            @Override
                            public void run() {
                                // Registers with an empty nick and confirmation; the answer only
                                // changes the message, it does not log in.
                                userAdapter.registerUser(new FutureResult() {

                                    public void onCreateUserResult(Boolean success, Exception ex) {
                                        SwingUtilities.invokeLater(() -> {
                                            loginButton.setEnabled(true);
                                            createUserButton.setEnabled(true);
                                        });
                                        if (success) {
                                            messageLabel.setText(Messages.get("BenutzerWurdeErfolgreichAngelegt"));
                                        } else {
                                            messageLabel.setText(Messages.get("BenutzerKonnteNichtErstelltWerden"));
                                        }

                                        if (ex != null && ex.getMessage() != null
                                                && !ex.getMessage().trim().equalsIgnoreCase("")) {
                                            messageLabel.setText(ex.getMessage());
                                        }
                                        messageLabel.repaint();
                                    }

                                    @Override
                                    public void onResult(Boolean result, Exception error) {
                                        onCreateUserResult(result, error);
                                    }
                                }, userName, password, "", "");
                            }
                        }.start();
                    } catch (FilterException ex1) {
                        messageLabel.setText(ex1.getMessage());
                        userNameField.getChecker().setAlwaysShow(true);
                        passwordField.getChecker().setAlwaysShow(true);
                        userNameField.getChecker().setPassword(userNameField.getText());
                        passwordField.getChecker().setPassword(passwordField.getText());
                        userNameField.repaint();
                        passwordField.repaint();
                        if (uc == ex1.getSource()) {
                            userNameField.requestFocus();
                        } else if (pc == ex1.getSource()) {
                            passwordField.requestFocus();
                        }
                        messageLabel.repaint();
                    }
                }
            });

            userNameField.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e) {
                    userNameField.requestFocus();
                    userNameField.requestFocusInWindow();
                }
            });
            // The forgot-password link shares the password label's row in columns 3 and 4, aligned
            // right; the stay-logged-in box takes the spare space.
            int row = 1;
            GridBagLayout grid = new GridBagLayout();
            JPanel gp = new JPanel(grid);
            int margin = 20;
            Layouts.add(gp, messageLabel, 0, row++, 5, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(10, margin + 3, 1, margin + 3), GridBagConstraints.BASELINE_LEADING);
            Layouts.add(gp, new JLabel(Messages.get("UserName")), 0, row++, 5, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, new Insets(30, margin + 3, 1, margin + 3), GridBagConstraints.BASELINE_LEADING);
            Layouts.add(gp, userNameField, 0, row++, 5, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(1, +margin, 11, margin), GridBagConstraints.BASELINE_LEADING);
            Layouts.add(gp, new JLabel(Messages.get("Password")), 0, row, 5, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, new Insets(10, margin + 3, 1, margin + 3), GridBagConstraints.BASELINE_LEADING);
            Layouts.add(gp, forgotPasswordButton, 3, row++, 2, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(10, margin + 3, 1, margin + 3), GridBagConstraints.BASELINE_TRAILING);
            Layouts.add(gp, passwordField, 0, row++, 5, 1, 0.0, 0.0, GridBagConstraints.BOTH, new Insets(1, +margin, 1, margin), GridBagConstraints.BASELINE_LEADING);
            Layouts.add(gp, always, 0, row++, 5, 1, 1.0, 1.0, GridBagConstraints.BOTH, new Insets(15, margin, 1, margin), GridBagConstraints.BASELINE_LEADING);


            // Only hides the dialog; it is not disposed.
            final JButton cancelButton = new JButton(new AbstractAction(Messages.get("Abbrechen")) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    LoginDialog.this.setVisible(false);

                }
            });
            // Checks in order: a licence-like password, the login limit, then the filters; the
            // limit is counted before the filters run, so a rejected entry still uses up an
            // attempt. The login itself runs on its own thread.
            loginButton.setAction(new AbstractAction("  " + Messages.get("Login") + "  ") {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    String pw = passwordField.getText();
                    if (isValidKey(pw)) {
                        AquaDialogs.showMessage(LoginDialog.this, Messages.get("PasswortSiehtAusWieLizenzschluesselOderTicketBeiLogin"), "", JOptionPane.WARNING_MESSAGE);
                        passwordField.requestFocusInWindow();
                        passwordField.selectAll();
                        return;
                    }

                    if (!checkLoginLimit(LoginDialog.this)) {
                        return;
                    }
                    StringFilter uc = converter;
                    PasswordFilter pc = new PasswordFilter(true);
                    try {
                        final String userName = uc.convertReverse(userNameField.getText());
                        final String password = pc.convertReverse(passwordField.getText());
                        loginButton.setEnabled(false);
                        createUserButton.setEnabled(false);

                        messageLabel.setText(Messages.get("EinloggenProzess"));
                        Thread th = new Thread(() -> {
                            userAdapter.login(new FutureResult() {
                                // Three outcomes: success disposes the dialog and may store the
                                // credentials; TwoFactorRequiredException asks for the emailed
                                // code; anything else shows a message, code 6002 meaning no
                                // internet connection.
                                public void onLoginResult(Boolean state, Exception ex) {
                                    LoginDialog.this.toFront();
                                    if (state) {
                                        LoginDialog.this.dispose();
                                        if (!isAutoLoginEnabled()) {
                                            storeCredentials(always.isSelected(), userName, password);
                                        }
                                    }
                                    // email with two factor required
                                    else if (ex instanceof TwoFactorRequiredException) {
                                        String code = ((TwoFactorRequiredException) ex).getCode();
                                        String http = ((TwoFactorRequiredException) ex).getToken();

                                        JPanel panel = new JPanel(new BorderLayout(15, 15));
                                        panel.add(new JLabel(Messages.getText("_EmailUeberpruefungscodeEingeben", userName)), BorderLayout.CENTER);
                                        JTextField textField = new JTextField(20);
                                        Layouts.prepare((JComponent) textField);
                                        panel.add(textField, BorderLayout.SOUTH);

                                        String[] options = new String[]{Messages.get("JetztUeberpruefen"), Messages.get("Abbrechen")};

                                        int o = AquaDialogs.showOptionDialog(LoginDialog.this, panel, Messages.get("TwoFaktorAuthTitel"), JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, new TextIcon(52, new JLabel().getFont().deriveFont(Font.PLAIN, 52f), "@", new Color(100, 100, 100)), options, options[0]);

                                        if (o == JOptionPane.OK_OPTION) {
                                            String enterCode = textField.getText();
                                            // The typed code is trimmed and compared ignoring case
                                            // with the code carried by the exception; only a match
                                            // sends loginExtended with the token and code, and
                                            // returns before the shared re-enabling below, which
                                            // its own failure branch does instead.
                                            if (enterCode.trim().equalsIgnoreCase(code)) {
                                                // ok
                                                ((UserAdapter) userAdapter).loginExtended(new FutureResult() {
                                                    public void onTwoFactorResult(Boolean state, Exception ex) {
                                                        LoginDialog.this.toFront();
                                                        if (state) {
                                                            LoginDialog.this.dispose();
                                                        } else {
                                                            messageLabel.setText(Messages.get("BenutzerKOnnteNichtEingeloggtWerden"));
                                                            SwingUtilities.invokeLater(() -> {
                                                                loginButton.setEnabled(true);
                                                                createUserButton.setEnabled(true);
                                                            });
                                                        }
                                                    }

                                                    @Override
                                                    public void onResult(Boolean result, Exception error) {
                                                        onTwoFactorResult(result, error);
                                                    }
                                                }, userName, password, http, code);
                                                return;
                                            }
                                            AquaDialogs.showMessage(LoginDialog.this, Messages.get("EmailCodesStimmenNichtUeberein"), "", JOptionPane.OK_OPTION);
                                            messageLabel.setText(Messages.get("EmailCodesStimmenNichtUeberein"));
                                        } else {
                                            // Cancelling the code prompt clears the message; the
                                            // buttons are re-enabled below.
                                            messageLabel.setText("");
                                        }
                                    } else {
                                        String message = Messages.get("BenutzerKOnnteNichtEingeloggtWerden");
                                        if (ex != null && ex instanceof ClientException) {
                                            if (((ClientException) ex).errorCode == 6002) {
                                                message = Messages.get("FehlerBeiInternetverbindung");
                                            }
                                        }
                                        if (ex != null && ex.getMessage() != null) {

                                        }

                                        messageLabel.setText(message);
                                    }
                                    // Runs for every outcome except a sent two-factor login, which
                                    // returned earlier.
                                    SwingUtilities.invokeLater(() -> {
                                        LoginDialog.this.toFront();
                                        loginButton.setEnabled(true);
                                        createUserButton.setEnabled(true);
                                    });
                                }

                                @Override
                                public void onResult(Boolean result, Exception error) {
                                    onLoginResult(result, error);
                                }
                            }, userName, password);
                        });
                        th.start();

                    } catch (FilterException ex1) {
                        messageLabel.setText(" ");
                        if (uc == ex1.getSource()) {
                            userNameField.requestFocus();
                        } else if (pc == ex1.getSource()) {
                            passwordField.requestFocus();
                        }
                    }
                }
            });

            // The button row follows the check box: cancel, create and login sit in columns 0, 3
            // and 4.
            row++;
            Layouts.add(gp, cancelButton, 0, row, 1, 1, 1.0, 0.0, GridBagConstraints.NONE, new Insets(1, margin, 10, margin), GridBagConstraints.BASELINE_LEADING);
            Layouts.add(gp, createUserButton, 3, row, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(1, 5, 10, 5), GridBagConstraints.EAST);
            Layouts.add(gp, loginButton, 4, row, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(1, 5, 10, margin), GridBagConstraints.EAST);
            setContentPane(gp);
            // Enter triggers the login button.
            getRootPane().setDefaultButton(loginButton);
            loginButton.setDefaultCapable(true);
            AquaButtonStyler.apply(loginButton);
            AquaButtonStyler.apply(createUserButton);
            AquaButtonStyler.apply(cancelButton);

            this.pack();
            this.setSize(450, 340);
            this.setResizable(false);
            ViewManager.centerOver(this.getOwner(), this);
            this.setVisible(true);
        }

    }

}
