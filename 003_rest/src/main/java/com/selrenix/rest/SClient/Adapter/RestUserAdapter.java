package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.Actions.PingAction;
import com.selrenix.rest.SClient.Actions.ResponseListener;
import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.Adapter.RestUserAdapterListener.LogStatus;
import com.selrenix.rest.SClient.Message.InviteMessage;
import com.selrenix.rest.SClient.Message.Message;
import com.selrenix.rest.SClient.Message.MessageCollection;
import com.selrenix.rest.SClient.Message.MessageProcessor;
import com.selrenix.rest.SClient.Message.UnInviteMeMessage;
import com.selrenix.rest.SClient.Message.UnInviteYouMessage;
import com.selrenix.rest.SClient.User.KeyBound;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.User.UserSpecs;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.RetryException;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.util.Md5Hash;
import com.selrenix.rest.UserFiles.UserFilesCollection;
import com.selrenix.rest.UserFiles.UserLinkedFile;
import com.selrenix.rest.crypt.AESCrossPlattformKey;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.rest.data.DataException;
import com.selrenix.rest.manager.ServerManager;
import com.selrenix.serialization.Serializer;
import com.selrenix.tools.LogLevels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class RestUserAdapter extends RestBasicUserAdapter {

    /**
     * Service and action names sent to the server; most requests here use ACTION_SERVICE with one
     * of the *_ACTION names, while reassignProjectKey passes its own literals.
     */
    public static final String USERS_SERVICE = "users";
    public static final String USERS_NAME = "users";
    public static final String ACTION_SERVICE = "userAction";
    public final static String LOGIN_USER_ACTION = "loginUser";
    public final static String LOGOUT_USER_ACTION = "logoutUser";
    public final static String CREATE_USER_ACTION = "createUser";
    public final static String DELETE_USER_ACTION = "deleteUser";
    public final static String REGISTER_USER_ACTION = "registerUser";
    public final static String UPDATE_USER_ACTION = "updateUser";
    public final static String GRAND_RIGHTS_ACTION = "grandRights";
    public final static String UPDATE_RIGHTS_ACTION = "updateRights";
    public final static String DELETE_RIGHTS_ACTION = "deleteRights";
    public final static String GET_USER_SPECS_ACTION = "getUserSpecs";
    public final static String GET_USER_ID_ACTION = "getUserId";
    public final static String SEND_MESSAGE_ACTION = "sendMessage";
    
    public final static String GET_USER_ACTION = "getUser";
    public final static String GET_USER_FILE_ACTION = "getUserFile";


    /**
     * User action most recently built by this adapter (login, logout, register, update, delete);
     * process() neither adds the token nor encrypts it, so these actions set token or header
     * themselves, and a 4300/4301 answer to it is returned instead of starting a relogin.
     */
    private ServerAction currentAction2;
    /**
     * Logged-in user or null; replaced as a whole on login, relogin and updateUser and read from
     * response callbacks on other threads, and volatile makes each replacement visible to those
     * threads.
     */
    private volatile SUser currentUser;
    /**
     * True from a successful login or acceptSession until clearSession; process() attaches the
     * user token only while it is set.
     */
    public boolean loggedIn = false;
    /** The long poll of CollectionUpdateAction2 runs only while this is set. */
    public boolean updatesEnabled = true;
    /** A fatal answer (ErrorCodeException) makes ServerAction log in again through the ServerManager. */
    public boolean autoRelogin = false;
    /**
     * doLogin retries while loginAttempt is below this, so one call can send up to five login
     * requests (attempts 0 to 4); the wrong-token handling also compares wrongTokenCount with it.
     */
    public final static int MAX_LOGIN_ATTEMPTS = 4;
    /**
     * Specs per suid; an entry whose loadSpecs is null holds loaded data, an entry with a
     * loadSpecs timestamp is a placeholder for a request in flight; read and written under this
     * adapter's monitor.
     */
    private   HashMap<String,UserSpecs> userSpecsCache = new HashMap<>();
    /**
     * Callbacks that asked for a suid while its request was in flight; the response listener
     * removes the list under the lock and calls them after the requester's own callback.
     */
    private final HashMap<String, List<ResultCallback<UserSpecs, ClientException>>> specsWaiters = new HashMap<>();
 
    /**
     * Cleared on login and when a session ends, and subscribed once a fresh login has loaded the
     * user's collections.
     */
    private MessageProcessor messageManager = new MessageProcessor(this);
    /**
     * Copy-on-write list, so the loops in setLogStatus and fireBeforeLogout can run while
     * listeners are added or removed on another thread.
     */
    private final CopyOnWriteArrayList<RestUserAdapterListener> listeners = new  CopyOnWriteArrayList<>();
    public void setMessageManager(MessageProcessor manager){
        this.messageManager=manager;
    }
    /**
     * Counts failed relogins after 4300/4301 answers; a successful relogin sets it back to 0.
     */
    protected int wrongTokenCount = 0;

    @Override
    public boolean isServiceAvailable() {
        // Depends only on the connection's online state, not on whether a user is logged in.
        return this.connection.getConnectionState().isOnline();
    }

    
    /**
     * Null when nobody is logged in or the current user has no key bound loaded yet.
     */
    public KeyBound getKeyBound() {
        if (currentUser != null && currentUser.getKeyBound() != null) {
            return currentUser.getKeyBound();
        }
        return null;
    }

    /**
     * Uses the fixed service name "test".
     */
    public RestUserAdapter(SClientApi api) {
        super(api, "test");
    }

    public RestUserAdapter(SClientApi api, String serviceName) {
        super(api, serviceName);
    }
    public RestUserAdapter(SClientApi api, TrustedServerList servers) {
        super(api, servers);
    }
    
    
    
    /**
     * Within this class written only through setLogStatus.
     */
    public volatile LogStatus logStatus = LogStatus.LoggedOut;
    
    /**
     * Returns false and adds nothing when an equal listener is already registered.
     */
    public  boolean addListener(RestUserAdapterListener listener){
        if (listeners.contains(listener))
            return false;
        return this.listeners.add(listener);
    }
        
    public boolean removeListener(RestUserAdapterListener listener) {
      return this.listeners.remove(listener);
    }
    
    /**
     * The field changes at once, but listeners run later on the Swing event thread with the status
     * captured here, so by then logStatus may already hold a newer value.
     */
    private void setLogStatus(LogStatus status){
        this.logStatus = status;
        SwingUtilities.invokeLater(() -> {
            for (RestUserAdapterListener l : listeners) {
                l.onLogStatusChanged(RestUserAdapter.this,status);
            }
        });
        
    }
    
    /**
     * Unlike setLogStatus this notifies synchronously on the calling thread; a listener that
     * throws is logged and the remaining listeners are still called.
     */
    private void fireBeforeLogout(){
        for (RestUserAdapterListener l : listeners) {
            try {
                l.onAdapterChanged(RestUserAdapter.this);
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "FireBeforeLogout", ex);
            }
        }
    }
    
    /**
     * performLogout logs out only when a guard is installed and returns true; the silent flag is
     * passed through unchanged.
     */
    public static interface LogoutGuard {
        boolean canLogout(boolean silent);
    }

    public SUser getCurrentUser() {
        return this.currentUser;
    }

    /**
     * Tears down local session state; the server's logoutUser action is sent by performLogout, not
     * here. silent is unboxed, so it must not be null; when true, listeners get neither
     * onAdapterChanged nor the LoggedOut status.
     */
    private void clearSession(Boolean silent) {
        if (!silent){
            fireBeforeLogout();
        }
        try {
            if (currentUser!=null){
                // Pending messages are synced before the user is dropped; a sync failure is only
                // logged and teardown continues.
                currentUser.syncMessages(connection);
            }
         
        
        } catch (ClientException ex) {
            Logger.getLogger(RestUserAdapter.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (messageManager != null) {
            messageManager.clear();
        }        
        loggedIn = false;
        if (messageManager != null) {
            messageManager.clear();
        }
        if (currentUser != null) {
            // Collections are closed before the user reference is cleared, since nothing can reach
            // them afterwards.
            currentUser.closeCollections();
        }
        currentUser = null;
        if (!silent)
            setLogStatus(LogStatus.LoggedOut);
    }


    /**
     * Non-silent logout with no callback, so the local session is cleared before the server
     * request is even submitted.
     */
    public boolean logout() {
        return this.logoutWithCallback(null);
    }
    
    public boolean logoutWithCallback(FutureResult futureRes) {
        return this.performLogout(false,futureRes);
    }
    
     /**
      * Returns false and does nothing when no user is logged in, no logoutGuard is set or the
      * guard refuses; otherwise sends logoutUser and returns true. With futureRes the session is
      * cleared when the server answers, success or not, and futureRes gets whether the server
      * reported success; without it the session is cleared right away.
      */
     public boolean performLogout(boolean silent, FutureResult futureRes) {
        if (currentUser == null || !loggedIn || this.logoutGuard == null || !this.logoutGuard.canLogout(silent)) {
            return false;
        }
        this.currentAction2 = new ServerAction(ACTION_SERVICE, LOGOUT_USER_ACTION, null);
        // The token is read before any clearing, because clearSession sets currentUser to null.
        this.currentAction2.setField("userToken", currentUser.getToken(connection.getTrustedServer()));
        if (futureRes != null) {
            this.currentAction2.addResponseListener(new ResponseListener() {
                @Override
                public void onResponse(ServerResponse result, ClientException ex) {
                    RestUserAdapter.this.clearSession(silent);
                    if (result != null && result.isSuccess()) {
                        futureRes.onResult(true, ex);
                    } else {
                        futureRes.onResult(false, ex);
                    }
                }
            });
        } else {
            this.clearSession(silent);
        }
        connection.submitAction(this.currentAction2);
        return true;
    }

    /**
     * Passes the plain password as realPass, which makes doLogin build a fresh session rather than
     * a relogin; performWhenOnline is true.
     */
    public void login(FutureResult returnResp, String username, String password) {
        final SUser user = new SUser();
        user.login(username, password);
        this.doLogin(returnResp, user, password, false, true, 0);
    }

    /**
     * Installs an SUser without a server round trip: its key bound must load with realPass, any
     * previous user is cleared silently, and the status becomes IsLoggingIn, not LoggedIn. Any
     * exception is swallowed and reported as false.
     */
    public boolean acceptSession(SUser user, String realPass) {
        if (user == null || realPass == null) {
            return false;
        }
        try {
            if (!user.loadKeyBound(realPass)) {
                return false;
            }
            if (this.currentUser != null) {
                this.clearSession(true);
                this.currentUser = null;
            }
            this.currentUser = user;
            loggedIn = true;
            this.setLogStatus(LogStatus.IsLoggingIn);
            return true;
        } catch (Throwable ex) {

        }
        return false;
    }

    /**
     * Same as login but with performWhenOnline false, so doLogin fails at once with code 6002 when
     * the connection is offline and otherwise submits the request directly.
     */
    public void loginWithoutWait(FutureResult returnResp, String username, String password) {
        final SUser user = new SUser();
        user.login(username, password);
        this.doLogin(returnResp, user, password, false, false, 0);
    }

    /**
     * ServerAdminID holds the string "true", which doLogin adds to the login JSON under
     * SUser.ServerAdminIDName.
     */
    public void loginAsServerAdmin(FutureResult returnResp, String username, String password) {
        final SUser user = new SUser();
        user.login(username, password);
        user.ServerAdminID = "true";
        this.doLogin(returnResp, user, password, false, true, 0);
    }

    // A null realPass re-logs in the current user and keeps its key bound
    private void doLogin(final FutureResult returnResp, final SUser user, String realPass, final boolean dontWait, final boolean performWhenOnline, final int loginAttempt) {
        // Errors raised before the request is built are caught at the end of this method and
        // reported through returnResp, so the caller hears of an invalid user or offline state the
        // same way as of a server refusal.
        try {
            if (user == null) {
                throw new ClientException(3, "REST USERADAPTER User ist null", 6003);
            }
            if (connection.getConnectionState().isOnline() == false && performWhenOnline == false) {
                throw new ClientException(3, "REST USERADAPTER Login Client - Offline ", 6002);
            }
            LogStatus status = this.logStatus;
            this.setLogStatus(LogStatus.IsLoggingIn);
            masterServer.reset();
            final JSONObject loginData = new JSONObject();
            // Each attempt creates a new AESCrossPlattformKey; the server gets it as userSecret,
            // and it later encrypts requests and decrypts "_crypt" replies in the process
            // overrides.
            user.secret = new AESCrossPlattformKey();
            loginData.put("userSecret", user.secret.getKey());
            loginData.put("password", user.password);
            loginData.put("email", user.email);
            if (user.ServerAdminID != null) {
                loginData.put(SUser.ServerAdminIDName, user.ServerAdminID);
            }
            currentAction2 = new ServerAction(ACTION_SERVICE, LOGIN_USER_ACTION, null);
            currentAction2.setJsonValue(loginData);
            // The header is set here because process() leaves currentAction2 untouched.
            currentAction2.setObject("_sendHeader", getSendHeader());
            currentAction2.addResponseListener(new ResponseListener() {
                @Override
                public void onResponse(ServerResponse res, ClientException respEx) {
                    if (res.isSuccess()) {
                        JSONObject LoginRes = res.getValueObject();
                        boolean relogin = false;
                        // Non-null realPass means a fresh login: the server's user JSON becomes
                        // currentUser and the key bound is unlocked with the password.
                        if (realPass != null) {
                            currentUser = (SUser) Serializer.deserialize(LoginRes, SUser.class.getName());
                            currentUser.secret = user.secret;
                            currentUser.loadKeyBound(realPass);
                            currentUser.ServerAdminID = user.ServerAdminID;
                        } else {
                            // A relogin is accepted only for the same email, ignoring case, with a
                            // key bound already loaded; anything else ends the session and reports
                            // failure.
                            if (currentUser != null) {
                                if (currentUser.getKeyBound() != null && currentUser.getEmail().equalsIgnoreCase(user.getEmail())) {
                                    relogin = true;
                                }
                            }
                            if (!relogin) {
                                RestUserAdapter.this.clearSession(false);
                                returnResp.onResult(false, new ClientException(3, "Cant relogin", 6003));
                                return;
                            } else {
                                try {
                                    final SUser newUser = (SUser) Serializer.deserialize(LoginRes, SUser.class.getName());
                                    newUser.ServerAdminID = user.ServerAdminID;
                                    // Collections, messages and credentials carry over from the
                                    // old user so open data survives the token refresh;
                                    // loadKeyBound(null) is used when the user has a password,
                                    // otherwise the old key bound object is reused.
                                    newUser.userCollection = currentUser.userCollection;
                                    newUser.userMessages = currentUser.userMessages;
                                    newUser.copyCredentials(currentUser);
                                    if (newUser.hasPassword()) {
                                        newUser.loadKeyBound(null);
                                    } else {
                                        newUser.setKeyBound(currentUser.getKeyBound());
                                    }
                                    currentUser = newUser;
                                } catch (Throwable th) {
                                    clearSession(false);
                                    returnResp.onResult(false, new ClientException(3, "Cant relogin", 6003, th));
                                    return;
                                }
                            }
                        }
                        // Incomplete session state after a re-login: fall back to a full login
                        if (relogin && (messageManager == null || currentUser.userCollection == null || currentUser.userMessages == null)) {
                            if (messageManager != null) {
                                messageManager.clear();
                            }
                            if (currentUser.userCollection != null) {
                                currentUser.userCollection.clear();
                                currentUser.userCollection = null;
                            }
                            if (currentUser.userMessages != null) {
                                currentUser.userMessages.clear();
                                currentUser.userMessages = null;
                            }
                            relogin = false;
                        }
                        // Both paths meet here: without a key bound the login counts as failed
                        // even though the server accepted it.
                        if (currentUser == null || currentUser.getKeyBound() == null) {
                            setLogStatus(LogStatus.LoggedOut);
                            returnResp.onResult(false, new ClientException(3, "Cant Login - no Keybound found", 6003));
                            return;
                        }
                        loggedIn = true;
                        logger.log(Level.FINE, " Login User" + user.firstName + "  " + user.lastName);
                        if (relogin == false) {
                            if (messageManager != null) {
                                messageManager.clear();
                            }
                            // setup Collection and MessageCollection
                            final SUser aktuser = currentUser;
                            // aktuser pins the user whose collections are loading; if another
                            // login has replaced currentUser by the time they finish, messages are
                            // not subscribed for the old user, though status and returnResp still
                            // report success.
                            currentUser.loadCollections(new FutureResult() {
                                @Override
                                public void onResult(Boolean result, Exception ex) {
                                    if (result) {
                                        UserFilesCollection check1 = aktuser.userCollection;
                                        MessageCollection check2 = aktuser.userMessages;
                                        if (aktuser == currentUser) {
                                            messageManager.subscribe();
                                        }
                                        setLogStatus(LogStatus.LoggedIn);
                                        returnResp.onResult(true, null);

                                    } else if (loginAttempt >= MAX_LOGIN_ATTEMPTS) {
                                        setLogStatus(LogStatus.LoggedOut);
                                        returnResp.onResult(false, ex);
                                    } else {
                                        try {
                                            logger.log(Level.WARNING, "UserLogin Set Online failed!", ex);
                                            // Blocks the thread delivering this callback for five
                                            // seconds.
                                            Thread.sleep(5000);
                                        } catch (InterruptedException ex1) {
                                            Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.INFO, null, ex1);
                                            return;
                                        } finally {
                                            doLogin(returnResp, user, realPass, dontWait, performWhenOnline, loginAttempt + 1);
                                        }
                                        return;
                                    }
                                }
                            }, connection);
                        } else {
                            // A successful relogin keeps the existing collections and
                            // subscriptions, so nothing is reloaded.
                            setLogStatus(LogStatus.LoggedIn);
                            returnResp.onResult(true, null);
                        }
                    } else {
                        // Example: a 4222 on attempt 0 retries at once as attempt 1, a 4224 waits
                        // 30 s first; once loginAttempt reaches 4, either code falls through to
                        // LoggedOut and "Cant Login".
                        if (res.getErrorCode() != 0) {
                            int error = res.getErrorCode();
                            if (error == 4222 && loginAttempt < MAX_LOGIN_ATTEMPTS) {
                                doLogin(returnResp, user, realPass, dontWait, performWhenOnline, loginAttempt + 1);
                                return;
                            } else if (error == 4224 && loginAttempt < MAX_LOGIN_ATTEMPTS) {
                                Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.SEVERE, "Server is Busy, sleep a while ..");
                                try {
                                    Thread.sleep(30000);
                                } catch (InterruptedException ex) {
                                    Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.INFO, null, ex);
                                    return;
                                } finally {
                                    doLogin(returnResp, user, realPass, dontWait, performWhenOnline, loginAttempt + 1);
                                }
                                return;
                            }
                        }
                        setLogStatus(LogStatus.LoggedOut);
                        returnResp.onResult(false, new ClientException(3, "Cant Login", 6003));
                    }
                }
            });
            // dontWait runs the action synchronously on the calling thread against connection
            // instead of queuing it; relogin uses this path.
            if (dontWait) {
                currentAction2.setServer(connection);
                currentAction2.run();
            } else {
                if (performWhenOnline == false) {
                    connection.submitAction(this.currentAction2);
                } else {
                    connection.cancelAction(this.currentAction2);
                }
            }
        } catch (ClientException ex) {
            Logger.getLogger(RestUserAdapter.class.getName()).log(Level.WARNING, null, ex);
            returnResp.onResult(false, ex);
        } catch (JSONException ex) {
            Logger.getLogger(RestUserAdapter.class.getName()).log(Level.SEVERE, null, ex);
            returnResp.onResult(false, new ClientException(3, "JSONEx", 6003, ex));
        }
    }

    /**
     * Deletes the given user, or the current one when user is null, using the current user's
     * token; nothing is sent when not logged in. The return value is false in every case, and the
     * outcome arrives only through futureRes.
     */
    public boolean deleteUser(final FutureResult futureRes, SUser user) throws ClientException {
        if (loggedIn == true) {
            if (user == null) {
                user = currentUser;
            }
            this.currentAction2 = new ServerAction(ACTION_SERVICE, DELETE_USER_ACTION, user.getEmail());
            this.currentAction2.setField("userToken", currentUser.getToken(connection.getTrustedServer()));
            this.currentAction2.addResponseListener(new ResponseListener() {
                @Override
                public void onResponse(ServerResponse res, ClientException ex) {
                    if (res != null && res.isSuccess()) {
                        futureRes.onResult(true, ex);
                    } else {
                        // The reported exception carries the server's error text instead of the
                        // listener's ex.
                        futureRes.onResult(false, new ClientException(1, "Cant delete User:" + (res != null ? res.getError() : null), 6003, null));
                    }
                }
            });
            connection.submitAction(this.currentAction2);
        }
        return false;
    }

    /**
     * createAccount prepares the new SUser locally; registration itself runs asynchronously
     * through sendRegistration.
     */
    public void registerUser(FutureResult futureRes, String email, String pass, String firstName, String lastName) {
        final SUser user = new SUser();
        user.createAccount(email, pass, firstName, lastName);
        sendRegistration(futureRes, user);
    }

    /**
     * When sharePassword is set, access is also shared with sharePasswordKey before the user is
     * sent.
     */
    public void registerUserWithKeyBound(FutureResult futureRes, KeyBound newKeybound, String email, String pass, String firstName, String lastName, boolean sharePassword, UserKeySSL sharePasswordKey) {
        final SUser user = new SUser();
        user.setupAccount(newKeybound, email, pass, firstName, lastName);
        user.shareUserAccess = sharePassword;
        if (sharePassword) {
            user.shareAccessWith(sharePasswordKey);
        }
        sendRegistration(futureRes, user);
    }

    /**
     * createServerAdminAccount builds an account with the caller's userid; it may throw
     * ClientException before anything is sent.
     */
    public void registerUserWithId(FutureResult futureRes, String email, String pass, String firstName, String lastName, String userid) throws ClientException {
        final SUser user = new SUser();
        user.createServerAdminAccount(email, pass, firstName, lastName, userid);
        sendRegistration(futureRes, user);
    }

    /**
     * Serializes the whole SUser as the registerUser body and adds the send header itself, because
     * process() leaves currentAction2 alone. No session is created; futureRes only reports whether
     * the server accepted the registration.
     */
    private void sendRegistration(final FutureResult futureRes, final SUser user) {
        masterServer.reset();
        this.currentAction2 = null;
        this.currentAction2 = new ServerAction(ACTION_SERVICE, REGISTER_USER_ACTION, null);
        this.currentAction2.setJsonValue((JSONObject) Serializer.serialize(user, true));
        this.currentAction2.setObject("_sendHeader", getSendHeader());
        this.currentAction2.addResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ServerResponse res, ClientException ex) {
                if (res != null && res.isSuccess()) {
                    logger.log(Level.FINE, "Register User" + user.firstName + "  " + user.lastName);
                    futureRes.onResult(true, ex);
                } else {
                    futureRes.onResult(false, ex);
                }
            }
        });
        connection.submitAction(this.currentAction2);
    }

    /**
     * Pushes the in-memory currentUser to the server as an updateUser request.
     */
    public void updateCurrentUser(FutureResult res) {
        updateUser(res, this.currentUser);
    }

    /**
     * Forwards updateUser's result unchanged; currentUser is replaced only when updateUser's email
     * and key bound check passes.
     */
    public void replaceUser(final FutureResult res, SUser newSUser) {
        this.updateUser(new FutureResult() {
            @Override
            public void onResult(Boolean result, Exception ex) {
                res.onResult(result, ex);
            }
        }, newSUser);
    }


    /**
     * The invite is sent from the current user's suid; getUserSuid is null when nobody is logged
     * in.
     */
    public void shareCollection(final FutureResult futureRes, final SCollection collection, final String UserID, final int userRights) throws ClientException {
        InviteMessage message = new InviteMessage(collection, getUserSuid());

        shareCollectionWithMessage(futureRes, collection, UserID, userRights, message);

    }

    /**
     * Rights are granted first and the InviteMessage goes out only on success; if the message then
     * fails, the rights stay granted and futureRes reports false.
     */
    public void shareCollectionWithMessage(final FutureResult futureRes, final SCollection collection, final String UserID, final int userRights, final InviteMessage message) {
        this.grantRights(new FutureResult() {
            @Override
            public void onResult(Boolean r, Exception ex) {
                if (r) {
                    sendMessage(new FutureResult() {
                        @Override
                        public void onResult(Boolean res, Exception ex) {
                            logger.log(Level.FINE, "Share Collection: " + res, ex);
                            futureRes.onResult(res, ex);
                        }

                    }, UserID, message);
                } else {
                    futureRes.onResult(false, ex);
                }
            }

        }, collection, UserID, userRights);
    }
    
    /**
     * Reverse of sharing: an UnInviteYouMessage goes to toUser first, then rights are deleted on
     * the path parentSuid + "/" + suid, e.g. "p" and "c" give "p/c". A failed message skips the
     * rights deletion.
     */
    public void unshareCollection(final FutureResult futureRes, final String parentSuid,final String suid,final String toUser,final String Owner ){
        UnInviteYouMessage message = new UnInviteYouMessage(parentSuid,suid,Owner);
        this.sendMessage(new FutureResult(){
            @Override
            public void onResult(Boolean res, Exception ex) {
                logger.log(Level.FINE, "UnShare Collection: " + res, ex);
                if (res){
                    deleteRights(new FutureResult(){

                        @Override
                        public void onResult(Boolean r, Exception ex) {
                            futureRes.onResult(r, ex);
                        }
                        
                    }, parentSuid+"/"+suid, toUser);
                }else{
                    futureRes.onResult(res, ex);
                }
            }

        }, toUser, message);
        
        
    }
    
    /**
     * Same sequence as unshareCollection with a ready-made message; the rights path comes from
     * message.ColParent and message.ColSuid.
     */
    public void sendUnInviteYou(final FutureResult futureRes, String toUser, final UnInviteYouMessage message) {
        this.sendMessage(new FutureResult() {
            @Override
            public void onResult(Boolean res, Exception ex) {
                logger.log(Level.FINE, "UnShare Collection: " + res, ex);
                if (res){
                    deleteRights(new FutureResult(){

                        @Override
                        public void onResult(Boolean r, Exception ex) {
                            futureRes.onResult(r, ex);
                        }
                        
                    }, message.ColParent+"/"+message.ColSuid, toUser);
                }else{
                    futureRes.onResult(res, ex);
                }
            }
        }, toUser, message);
    }
    
    
    /**
     * The message goes to Owner, while fromUser only travels inside it; no rights are changed
     * here.
     */
    public void unInviteMe(final FutureResult futureRes, final String parentSuid,final String suid,final String fromUser,final String Owner ){
        UnInviteMeMessage message = new UnInviteMeMessage(parentSuid, suid, fromUser);
        this.sendMessage(new FutureResult(){
            @Override
            public void onResult(Boolean res, Exception ex) {
                logger.log(Level.FINE, "UnShare Collection: " + res, ex);
                futureRes.onResult(res, ex);
            }

        }, Owner, message);
        
    }
    
    /**
     * Chain that stops at the first failure: notify the owner given by linkedFile.fromUserId,
     * delete the link element from the collection, then drop linkedFile.keyName from the key
     * bound.
     */
    public void unlinkUserFile(final FutureResult futureRes, final UserFilesCollection collection, final UserLinkedFile linkedFile, String fromUser){
        this.unInviteMe(new FutureResult() {
        
            @Override
            public void onResult(Boolean r, Exception ex) {
                if (r){
                    collection.deleteElement(new FutureResult(){
                        @Override
                        public void onResult(Boolean r, Exception ex) {
                            if (r){
                                getKeyBound().removeKey(linkedFile.keyName);
                                futureRes.onResult(true, null);
                            }else{
                                futureRes.onResult(false,ex);
                            }
                        }

                        
                    }, linkedFile);
                }else{
                    futureRes.onResult(false,ex);
                    
                }
            }

            
        }, linkedFile.linkParent, linkedFile.linkSuid, fromUser, linkedFile.fromUserId);
        
        
    }

    /**
     * On success the grant is recorded in the collection's local user map and the current user's
     * collection index is reloaded without a callback; on failure local state is untouched.
     */
    public void grantRights(final FutureResult futureRes, final SCollection collection, final String UserID, final int userRights) {
        ServerAction grAction = new ServerAction(ACTION_SERVICE, GRAND_RIGHTS_ACTION, null);
        grAction.setField("collectionSuid", collection.getSuid());
        grAction.setField("UserID", UserID);
        // userRights travels as a decimal string.
        grAction.setField("userRights", "" + userRights);
        grAction.addResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ServerResponse res, ClientException ex) {
                logger.log(Level.FINE, "n Grand Rights" + (res != null ? res.getJson() : null));
                if (res != null && res.isSuccess()) {
                    collection.getUserRights().getUsers().put(UserID, userRights);
                    if (getCurrentUser() != null && getCurrentUser().userCollection != null) {
                        getCurrentUser().userCollection.reloadIndex((SCollection.Callback) null);
                    }
                    futureRes.onResult(true, ex);
                } else {
                    futureRes.onResult(false, ex);
                }
            }
        });
        connection.submitAction(grAction);
    }

    /**
     * Same request shape as grantRights; the local entry is replaced by remove then put once the
     * server agrees.
     */
    public void updateRights(final FutureResult futureRes, final SCollection collection, final String UserID, final int userRights) throws ClientException {
        ServerAction act = new ServerAction(ACTION_SERVICE, UPDATE_RIGHTS_ACTION, null);
        act.setField("collectionSuid", collection.getSuid());
        act.setField("UserID", UserID);
        act.setField("userRights", "" + userRights);
        act.addResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ServerResponse res, ClientException ex) {
                logger.log(Level.FINE, " Update Rights" + res.getJson().toString());
                if (res.isSuccess()) {
                    collection.getUserRights().getUsers().remove(UserID);
                    collection.getUserRights().getUsers().put(UserID, userRights);
                    if (getCurrentUser() != null && getCurrentUser().userCollection != null) {
                        getCurrentUser().userCollection.reloadIndex((SCollection.Callback) null);
                    }
                    futureRes.onResult(true, ex);
                } else {
                    futureRes.onResult(false, ex);
                }
            }
        });
        connection.submitAction(act);
    }

    /**
     * Takes a full collection path and reloads the user's collection index whatever the outcome;
     * the local rights map is not touched here, which revokeRights does.
     */
    public void deleteRights(final FutureResult futureRes, final String collectionSuid, final String UserID) {
        ServerAction act = new ServerAction(ACTION_SERVICE, DELETE_RIGHTS_ACTION, null);
        act.setField("collectionSuid", collectionSuid);
        act.setField("UserID", UserID);
        act.addResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ServerResponse res, ClientException ex) {
                logger.log(Level.FINE, "Delete Rights" + res.getJson().toString());
                if (getCurrentUser() != null && getCurrentUser().userCollection != null) {
                    getCurrentUser().userCollection.reloadIndex((SCollection.Callback) null);
                }
                if (res.isSuccess()) {
                    futureRes.onResult(true, ex);
                } else {
                    futureRes.onResult(false, ex);
                }
            }
        });
        connection.submitAction(act);
    }

    /**
     * Removes UserID from the local rights map only after the server confirms, then reloads the
     * index again on top of the reload deleteRights already did.
     */
    public void revokeRights(final FutureResult futureRes, final SCollection collection, final String UserID) {
        this.deleteRights(new FutureResult() {
            @Override
            public void onResult(Boolean result, Exception ex) {
                if (result) {
                    collection.getUserRights().getUsers().remove(UserID);
                    if (getCurrentUser() != null && getCurrentUser().userCollection != null) {
                        getCurrentUser().userCollection.reloadIndex((SCollection.Callback) null);
                    }
                }
                futureRes.onResult(result, ex);
            }
        }, collection.getSuid(), UserID);
    }

    /**
     * Uses service "action" rather than ACTION_SERVICE. The result is newExpireDate multiplied by
     * 1000, e.g. 1700 becomes 1700000; -1 means failure, with the response's own exception used
     * when the listener got none.
     */
    public void reassignProjectKey(final ResultCallback<Long, Exception> futureRes, String fullSuid, String newProjectKey) {
        ServerAction grAction = new ServerAction("action", "reassignProjectKey", null);
        grAction.setField("collectionSuid", fullSuid);
        grAction.setField("projectKey", newProjectKey);
        grAction.addResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ServerResponse res, ClientException ex) {
                logger.log(Level.FINE, "n reassignProjectKey" + res.getJson().toString());
                if (res != null && res.isSuccess()) {
                    try {
                        futureRes.onResult(res.getJson().getInt("newExpireDate") * 1000L, ex);
                    } catch (JSONException ex1) {
                        futureRes.onResult(-1L, ex1);
                    }
                } else {
                    if (ex == null) {
                        ex = res.getException();
                    }
                    futureRes.onResult(-1L, ex);
                }
            }
        });

        connection.submitAction(grAction);
    }

    /**
     * synchronized covers only building and submitting the action; the answer arrives later
     * outside the lock. On success the server's copy replaces currentUser only if the sent user
     * has a key bound and the same email, and it inherits collections, messages, credentials and
     * that key bound. A deserialization error is logged but still reported as success.
     */
    public synchronized void updateUser(final FutureResult futureRes, final SUser user) {
         if (user == null) {
            futureRes.onResult(false, null);
            return;
        }
        this.currentAction2 = null;
        this.currentAction2 = new ServerAction(ACTION_SERVICE, UPDATE_USER_ACTION, null);
        this.masterServer.reset();
        this.currentAction2.setJsonValue((JSONObject) Serializer.serialize(user, true));
        this.currentAction2.addResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ServerResponse res, ClientException ex) {
                if (futureRes != null) {
                    if (res.isSuccess()) {
                        try {
                            final SUser newUser = (SUser) Serializer.deserialize(res.getValueObject(), SUser.class.getName());
                            if (user != null) {
                                if (user.getKeyBound() != null && user.getEmail().equalsIgnoreCase(newUser.getEmail())) {
                                    newUser.ServerAdminID = user.ServerAdminID;
                                    newUser.userCollection = currentUser.userCollection;
                                    newUser.userMessages = currentUser.userMessages;
                                    newUser.copyCredentials(user);
                                    newUser.setKeyBound(user.getKeyBound());
                                    currentUser = newUser;
                                }
                            }
                        } catch (Throwable ex2) {
                            logger.log(Level.SEVERE, "Cant unserialize Userdate", ex2);
                        }
                        futureRes.onResult(true, ex);
                    } else {
                        futureRes.onResult(false, ex);
                    }
                }
            }
        });
        this.connection.submitAction(this.currentAction2);
    }

    /**
     * Submits a caller-built action; process() adds header and token, or encrypts it, when a user
     * is logged in.
     */
    public void sendAction(ServerAction action) {
        this.connection.submitAction(action);
    }

    /**
     * Answers with the server's plain value, or null when the request failed.
     */
    public void getUserIdByEmail(final ResultCallback<String, Exception> futureRes, final String email) {
        final ServerAction defaultUserAction = new ServerAction(RestUserAdapter.ACTION_SERVICE, GET_USER_ID_ACTION, email);
        defaultUserAction.addResponseListener(new ResponseListener() {

            @Override
            public void onResponse(ServerResponse res, ClientException ex) {
                try {
                    logger.log(Level.FINE, "getUSerPerEmail:" + res.getJson().toString(4));
                } catch (JSONException e) {
                }
                if (res.isSuccess()) {
                    String ret = res.getValue();
                    futureRes.onResult(ret, ex);
                } else {
                    futureRes.onResult(null, ex);
                }
            }
        });
        this.connection.submitAction(defaultUserAction);
    }

    /**
     * Never starts a request and does not check age: returns only loaded entries, null for
     * placeholders and unknown suids.
     */
    public synchronized UserSpecs getCachedUserSpecs(String suid) {
        if (userSpecsCache.containsKey(suid) && userSpecsCache.get(suid).loadSpecs == null) {
            return userSpecsCache.get(suid);
        } else {
            return null;
        }
    }

    /**
     * Returns the specs directly only on a loaded cache hit, which is also passed to futureRes;
     * every other path returns null and answers through futureRes later.
     */
    public synchronized UserSpecs fetchUserSpecs(final ResultCallback<UserSpecs, ClientException> futureRes, final String suid) {
        if (userSpecsCache.containsKey(suid)) {
            if (userSpecsCache.get(suid).loadSpecs == null) {
                UserSpecs sp = userSpecsCache.get(suid);
                // Entries older than ten minutes (10 × 60000 ms) are dropped and refetched with a
                // callback that ignores the result, but this caller still gets the old value now;
                // the recursive call re-enters the monitor this thread already holds.
                if (sp.lastUpdate < System.currentTimeMillis() - 10 * 60000) {
                    userSpecsCache.remove(suid);
                    fetchUserSpecs(new ResultCallback<UserSpecs, ClientException>() {
                        @Override
                        public void onResult(UserSpecs result, ClientException ex) {

                        }
                    }, suid);
                }
                futureRes.onResult(sp, null);
                return sp;
            } else {
                // A placeholder younger than 2 × 60000 ms means a request is already running. null
                // is returned and futureRes is called when that request answers. An older
                // placeholder gets a new timestamp and is requested again.
                if (userSpecsCache.get(suid).loadSpecs >= System.currentTimeMillis() - 2 * 60000) {
                    // The waiter is answered by whichever request for this suid answers next.
                    specsWaiters.computeIfAbsent(suid, k -> new ArrayList<>()).add(futureRes);
                    return null;
                } else {
                    // Placeholder older than the two-minute window: the timestamp is renewed and a
                    // new request is sent; waiters queued for the old request stay and are
                    // answered by the new one.
                    userSpecsCache.get(suid).loadSpecs = System.currentTimeMillis();
                }
            }
        } else {
            // New placeholder: its loadSpecs timestamp marks the request as in flight.
            userSpecsCache.put(suid, new UserSpecs(System.currentTimeMillis()));
        }
        final ServerAction defaultUserAction = new ServerAction(ACTION_SERVICE, GET_USER_SPECS_ACTION, suid) {
            @Override
            public void run() {

                super.run();
            }
        };
        defaultUserAction.addResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ServerResponse res, ClientException ex) {
                List<ResultCallback<UserSpecs, ClientException>> waiting;
                if (res.isSuccess()) {
                    UserSpecs u = (UserSpecs) Serializer.deserialize(res.getValueObject(), UserSpecs.class.getName());
                    u.userAdapter = RestUserAdapter.this;
                    // Cache write and waiter removal happen together under the lock, so a later
                    // caller either finds the loaded entry or was already in the removed list;
                    // callbacks then run outside the lock.
                    synchronized (RestUserAdapter.this) {
                        userSpecsCache.put(suid, u);
                        waiting = specsWaiters.remove(suid);
                    }
                    futureRes.onResult(u, ex);
                    notifySpecsWaiters(waiting, u, ex);
                } else {
                    // The placeholder is removed on failure so the next fetch starts a fresh
                    // request; waiters receive null with the same exception.
                    synchronized (RestUserAdapter.this) {
                        if (userSpecsCache.containsKey(suid)) {
                            userSpecsCache.remove(suid);
                        }
                        waiting = specsWaiters.remove(suid);
                    }
                    futureRes.onResult(null, ex);
                    notifySpecsWaiters(waiting, null, ex);
                }
            }
        });
        connection.submitAction(defaultUserAction);
        return null;
    }

    /**
     * Calls the callbacks in list order on the thread delivering the response; a null list means
     * nobody waited.
     */
    private static void notifySpecsWaiters(List<ResultCallback<UserSpecs, ClientException>> waiting, UserSpecs specs, ClientException ex) {
        if (waiting != null) {
            for (ResultCallback<UserSpecs, ClientException> w : waiting) {
                w.onResult(specs, ex);
            }
        }
    }

    /**
     * The recipient's specs come first, from the cache or the server, and the message is encrypted
     * with their pubKey before sendMessage is posted to suid; if another caller's fetch for suid
     * is pending, this call waits in specsWaiters.
     */
    public void sendMessage(final FutureResult futureRes, final String suid, final Message mc) {
        this.fetchUserSpecs(new ResultCallback<UserSpecs, ClientException>() {
            @Override
            public void onResult(UserSpecs sp, ClientException ex) {
                if (sp == null) {
                    futureRes.onResult(false, ex);
                } else {
                    final ServerAction defaultUserAction = new ServerAction(ACTION_SERVICE, SEND_MESSAGE_ACTION, suid);
                    try {
                        // An encryption failure ends the call with false and the DataException;
                        // nothing is sent.
                        defaultUserAction.setJsonValue(mc.encrypt(sp.pubKey, true, 0));
                    } catch (DataException ex2) {
                        futureRes.onResult(false, ex2);
                        return;
                    }
                    defaultUserAction.addResponseListener(new ResponseListener() {
                        @Override
                        public void onResponse(ServerResponse res, ClientException ex) {
                            if (res.isSuccess()) {
                                futureRes.onResult(true, ex);

                            } else {
                                futureRes.onResult(false, ex);
                            }
                        }
                    });
                    connection.submitAction(defaultUserAction);
                }
            }
        }, suid);

    }

    @Override
    public ServerAction process(ServerAction action) throws ClientException {
        // Until the server version is known, every action except currentAction triggers
        // fetchServerResponse; Version falls back to 0 if it is still unknown, and the action is
        // processed again.
        if (action != this.currentAction && !this.getServerList().hasVersion()) {
            this.fetchServerResponse();
            if (!this.getServerList().hasVersion()) {
                this.getServerList().Version = 0;
            }
            return this.process(action);
        }
        // Ordinary actions sent while logged in get the send header and user token; the adapter's
        // own currentAction and currentAction2 skip this.
        if (action != this.currentAction2 && action != this.currentAction && loggedIn == true) {
            action.setObject("_sendHeader", getSendHeader());
            // With encryptUserCommunication on, the whole action text is encrypted with the
            // session secret and wrapped in a "_crypt" action that keeps only the callbacks and
            // the token; the wrapper is returned directly, without super.process.
            if (currentUser.secret != null && ServerManager.getCurrentRights().encryptUserCommunication) {
                String newval = currentUser.secret.encrypt(action.toString());
                ServerAction cryptAction = new ServerAction("_crypt", newval);
                cryptAction.successCallback = action.successCallback;
                cryptAction.errorCallback = action.errorCallback;
                cryptAction.setField("userToken", currentUser.getToken(connection.getTrustedServer()));
                return cryptAction;
            } else {
                action.setField("userToken", currentUser.getToken(connection.getTrustedServer()));
            }
        }
        return super.process(action);
    }

    /**
     * Pings, then logs in again synchronously with a copy of the current user and null realPass,
     * which selects doLogin's relogin path; currentAction2 is restored afterwards because doLogin
     * overwrote it.
     */
    private void relogin(final FutureResult futureRes) {
        this.pingServer(connection.getTrustedServer());
        final ServerAction oldUserAction = currentAction2;
        if (currentUser != null && loggedIn) {
            doLogin(new FutureResult() {
                @Override
                public void onResult(Boolean result, Exception ex) {
                    currentAction2 = oldUserAction;
                    futureRes.onResult(result, ex);
                }
            }, currentUser.copy(), null, true, false, 0);
        } else {
            futureRes.onResult(false, new ClientException(3, "Suser ist null oder nicht eibgeloggt", 6003));
        }

    }

    /**
     * Queued variant of relogin with performWhenOnline true; no ping is sent first.
     */
    public void reloginWhenOnline(FutureResult futureRes) {
        final ServerAction oldUserAction = currentAction2;
        if (currentUser != null && loggedIn) {
            doLogin(new FutureResult() {
                @Override
                public void onResult(Boolean result, Exception ex) {
                    currentAction2 = oldUserAction;
                    futureRes.onResult(result, ex);
                }
            }, currentUser.copy(), null, false, true, 0);
        } else {
            futureRes.onResult(false, new ClientException(3, "Suser ist null oder nicht eibgeloggt", 6003));
        }
    }
    /**
     * performLogout returns false while this is null, so some guard must be set for any logout to
     * reach the server.
     */
    public LogoutGuard logoutGuard=null;
   @Override
    public ServerResponse process(ServerResponse response) throws ClientException {
        // A "_crypt" reply is decrypted with the session secret before the base class sees it. If
        // "_checkUsec" is present it must match the hash of the local key, and a mismatch or a
        // null decryption throws RetryException. JSON errors are only logged, and the response
        // goes on undecrypted.
        if (response.getJson().has("_crypt") && this.currentUser != null && this.currentUser.secret != null) {
            try {
                String md5Usec = null;
                if (response.getJson().has("_checkUsec")) {
                    md5Usec = response.getJson().getString("_checkUsec");
                    if (!Md5Hash.verifyHash(this.currentUser.secret.getKey(), md5Usec)) {
                       Logger.getLogger(RestUserAdapter.class.getName()).log(Level.SEVERE,"UserDecryption failed: Wrong KEY! ServerKey: " + md5Usec);
                       throw new RetryException();
                    }
                }
                String decr = this.currentUser.secret.decrypt(response.getJson().getString("_crypt"));
                if (decr == null) {
                    Logger.getLogger(RestUserAdapter.class.getName()).log(Level.SEVERE, "Decryption2 failed size was: " + response.getJson().getString("_crypt").length() );
                    throw new RetryException();
                }
                JSONObject json = new JSONObject(decr);
                response.setJson(json);
            } catch (JSONException ex) {
                Logger.getLogger(RestUserAdapter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // After base processing the error code decides the follow-up: 4222 fails over, 4224 waits,
        // 4302 pings, 4300/4301 relogs in; any other code is returned unchanged.
        ServerResponse processed = super.process(response);
        if (processed != null && !processed.isSuccess() && processed.getErrorCode() != 0) {
            int error = processed.getErrorCode();
            if (error == 4222) {
                // * ERROR Page auslesen
                try {
                    logger.log(Level.SEVERE, "Server is not master" + processed.getJson().toString(4));
                } catch (JSONException ex) {
                    Logger.getLogger(RestUserAdapter.class.getName()).log(Level.INFO, null, ex);
                }
                // Switches to the next trusted server, marks the connection offline and asks for a
                // retry; when there is no next server the failed response is returned as is.
                TrustedServerEntry news = this.serverList.getNextServer(masterServer);
                if (news != null) {
                    Logger.getLogger(RestUserAdapter.class.getName()).log(Level.SEVERE, "Handle Response -> Set To Failover" + news.url);
                    this.setToFailover(news);
                    this.connection.getConnectionState().setOffline();

                    throw new RetryException(processed.getException());
                }
            } else if (error == 4224) {
                Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.SEVERE, "Server is Busy, sleep a while ..");
                try {
                    // Blocks the processing thread for 30 s, then asks for a retry even if the
                    // sleep was interrupted.
                    Thread.sleep(30000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.INFO, null, ex);
                }
                throw new RetryException(processed.getException());
            } else if (error == 4302) {
                logger.log(LogLevels.TOKEN_TIMEOUT,"RESTUserAdapter Token TimeOut ",processed.getException());
                // Token timeout is handled by pinging the master and retrying, without a relogin.
                this.pingServer(masterServer);
                throw new RetryException(processed.getException());
            } else if (error == 4300 || error == 4301) {
                // Wrong Session Token
                if (processed.connection != null && processed.connection instanceof PingAction) {
                    return processed;
                }
                this.pingServer(masterServer);
                if (processed.connection == this.currentAction2 || processed.connection == this.currentAction) {
                    return processed;
                }
                if (loggedIn)
                    logger.log(Level.INFO, "\n RESTUSERADAPER Wrong Token1",processed.getException());
                    
                // Starts a relogin with up to three attempts in nested callbacks and asks for an
                // immediate retry of the failed action. From 0 the count goes to 1 before the
                // first attempt, to 2 and then 3 after the first two failures; the third failure
                // clears the session whatever the count, and any success resets it to 0.
                if (loggedIn && connection.getConnectionState().isOnline()) {
                    wrongTokenCount++;
                    if (wrongTokenCount > MAX_LOGIN_ATTEMPTS){
                    }                    
                    relogin(new FutureResult() {
                        @Override
                        public void onResult(Boolean result, Exception ex) {
                            if (result) {
                                wrongTokenCount=0;
                                logger.log(Level.INFO, "\n RESTUSERADAPER Wrong Token RELOGIN!",ex);
                            } else {
                                logger.log(Level.INFO, "\n RESTUSERADAPER Wrong Token RELOGIN FAILED!2",ex);
                                if (loggedIn && connection.getConnectionState().isOnline()) {
                                    wrongTokenCount++;
                                    if (wrongTokenCount > MAX_LOGIN_ATTEMPTS) {
                                        clearSession(false);
                                    }
                                    relogin(new FutureResult() {
                                        @Override
                                        public void onResult(Boolean result, Exception ex) {
                                            if (result) {
                                                wrongTokenCount = 0;
                                                logger.log(Level.INFO, "\n RESTUSERADAPER Wrong Token",ex);
                                            } else {
                                                logger.log(Level.SEVERE, "\n RESTUSERADAPER Wrong Token RELOGIN FAILED!3",ex);
                                                wrongTokenCount++;
                                                if (wrongTokenCount > MAX_LOGIN_ATTEMPTS) {
                                                    clearSession(false);
                                                }                                                
                                                relogin(new FutureResult() {
                                                    @Override
                                                    public void onResult(Boolean result, Exception ex) {
                                                        if (result) {
                                                            wrongTokenCount = 0;
                                                            logger.log(Level.INFO, "\n RESTUSERADAPER Wrong Token",ex);
                                                        } else {
                                                            logger.log(Level.SEVERE, "\n RESTUSERADAPER Wrong Token RELOGIN FAILED!4",ex);
                                                            clearSession(false);
                                                        }
                                                    }
                                                });                                                
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                    throw new RetryException(processed.getException());
                }else if (loggedIn && connection.getConnectionState().isOnline()==false){
                    throw new RetryException(processed.getException());
                }else{
                    // Not logged in: logout() has no effect when there is no user or no willing
                    // guard.
                    logout();
                }
            }
        }
        return processed;
    }

    /**
     * Null when nobody is logged in; shareCollection uses it as the sender id of invites.
     */
    public String getUserSuid() {
        if (currentUser == null) {
            return null;
        } else {
            return currentUser.suid;
        }
    }

    /**
     * Listeners are removed first and the logout is silent, so no events fire; it still needs a
     * logoutGuard that agrees, and the local session is cleared before the request is sent.
     */
    public void logoutAndClearListeners() {
        this.listeners.clear();
        this.performLogout(true, null);
        
        
    }
}
