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
import com.selrenix.tools.AppLog;
import com.selrenix.tools.ByteCodec;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Clients should communicate with the server using this class.
 */
public class UserAdapter extends RestUserAdapter{

  
  /**
   * Gate that logout consults with its force flag; logout goes ahead only when this returns true,
   * and does nothing while no callback is set.
   */
  public static interface BooleanCallback 
  {
	  boolean onResult(boolean eventName);
  }

  public static final String USERS_PATH = "users";
  public static final String USERS_BASE = "users";

  /**
   * Most recent login, logout, registration, delete or update request. Both process methods
   * compare incoming objects to it by identity, so this request gets no extra token or encryption
   * and its 4300/4301 errors start no relogin. requestUser and requestUserSpecs save and restore
   * it because doLogin overwrites it.
   */
  private ServerAction action;
  
  public static final String USER_ACTION = "userAction";

  /**
   * Command names of "userAction" requests; the methods below pass the same strings as literals,
   * and GRANT_RIGHTS holds "grandRights", the exact command that grantRights sends.
   */
  public static final String LOGIN_USER = "loginUser";
  public static final String LOGOUT_USER = "logoutUser";
  public static final String CREATE_USER = "createUser";
  public static final String DELETE_USER = "deleteUser";
  public static final String REGISTER_USER = "registerUser";
  public static final String RESET_PASSWORD = "resetPassword";
  public static final String UPDATE_USER = "updateUser";
  public static final String GRANT_RIGHTS = "grandRights";
  public static final String UPDATE_RIGHTS = "updateRights";
  public static final String DELETE_RIGHTS = "deleteRights";
  public static final String GET_USER_SPECS = "getUserSpecs";
  public static final String GET_USER_ID = "getUserId";
  public static final String SEND_MESSAGE = "sendMessage";
  public static final String GET_USER = "getUser";
  public static final String GET_USER_FILE = "getUserFile";

  /**
   * Bounds the login retries in loginUser, which retries while its retryCount is below 4 and so
   * makes at most five attempts. It also bounds the relogin counter used in
   * process(ServerResponse).
   */
  public static final int RETRY_LIMIT = 4;

  /**
   * Null while nobody is logged in. A successful login or update replaces it with a freshly
   * deserialized SUser, and its secret is the key that process uses to encrypt requests and
   * decrypt "_crypt" responses.
   */
  private volatile SUser currentUser;

  public boolean loggingOut = false;

  /**
   * Cleared on logout and on a fresh login, and subscribed once the collections have loaded; it
   * may be null, and most callers check for that.
   */
  private MessageProcessor messageProcessor;

  /**
   * A copy-on-write list lets setConnectionState and fireBeforeLogout walk the listeners while
   * other threads add or remove them.
   */
  private CopyOnWriteArrayList<RestUserAdapterListener> listeners;
  /**
   * Counts consecutive failed relogins started from process(ServerResponse), and a successful
   * relogin resets it to 0. loginUser has a parameter with the same name that hides this field.
   */
  protected int retryCount;

  /**
   * Written only through setConnectionState; volatile so other threads read the newest state at
   * once, before listeners have been told.
   */
  public volatile LogStatus connectionState;

  public BooleanCallback booleanCallback = null;
  
  /**
   * Delegates to the named constructor with the name "test".
   */
  public UserAdapter(SClientApi api) {
    this(api,"test");
  }

  /**
   * Starts logged out, with an empty specs cache, a MessageProcessor bound to this adapter and no
   * listeners; this constructor body runs after the field initializers, so the map set here
   * replaces the one from the declaration.
   */
  public UserAdapter(SClientApi api,String name) {
    super(api,name);
    this.userSpecsCache = new HashMap<>();
    messageProcessor = new MessageProcessor(this);
    this.listeners = new CopyOnWriteArrayList<>();
    retryCount = 0;
    this.connectionState = LogStatus.LoggedOut;
  }

  /**
   * Same initial state as the named constructor, but the base class is built from a trusted server
   * list.
   */
  public UserAdapter(SClientApi api, TrustedServerList trusted) {
    super(api,trusted);
    this.userSpecsCache = new HashMap<>();
    messageProcessor = new MessageProcessor(this);
    this.listeners = new CopyOnWriteArrayList<>();
    retryCount = 0;
    this.connectionState = LogStatus.LoggedOut;
  }

  public void setMessageProcessor(MessageProcessor p) {
    this.messageProcessor = p;
  }

  @Override
  public boolean isServiceAvailable() {
    // Reports only whether the connection is online, not whether a user is logged in.
    return connection.getConnectionState().isOnline();
  }

  /**
   * Returns null both when no user is set and when the user has no key bound.
   */
  public KeyBound getKeyBound() {
    if(currentUser!=null && currentUser.getKeyBound()!=null)return currentUser.getKeyBound();
    else return null;
  }

  public boolean addListener(RestUserAdapterListener l) {
    // Refuses a listener already in the list, matched by equals, and then returns false instead of
    // adding a duplicate.
    if(!this.listeners.contains(l)) return this.listeners.add(l);
    else return false;
  }

  public boolean removeListener(RestUserAdapterListener l) {
    return this.listeners.remove(l);
  }

  /**
   * The field changes right away on the calling thread. Listeners are told later through
   * invokeLater, with the captured state, so quick changes such as IsLoggingIn then LoggedIn reach
   * every listener in that order.
   */
  private void setConnectionState(LogStatus state) {
	this.connectionState = state;
	SwingUtilities.invokeLater(()-> { 
		listeners.forEach((l) -> {
			l.onLogStatusChanged(this,state);
		});
	});
  }

  /**
   * Runs on the calling thread, unlike setConnectionState; a listener that throws is logged and
   * the loop goes on with the others.
   */
  private void fireBeforeLogout() {
	  for(RestUserAdapterListener l : this.listeners) {
		  try {
			l.onAdapterChanged(this);
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "FireBeforeLogout",e);
		}
	  }
  }

  public SUser getCurrentUser() {
    return this.currentUser;
  }

  /**
   * Clears the local session. sync true skips the onAdapterChanged calls and the LoggedOut
   * notification, and connectionState keeps its old value. It serves silent user swaps in
   * setLoggedInUser and forced logouts. The user's messages are synced first, while the user and
   * its token still exist; a ClientException there is logged and the teardown continues.
   */
  private void logoutInternal(Boolean sync) {
	  if (!sync)
		  fireBeforeLogout();
    try {
      if(this.currentUser!=null ) {
        this.currentUser.syncMessages(connection);
      }
    } catch (ClientException ex) {
      Logger.getLogger(UserAdapter.class.getName()).log(
              Level.SEVERE, null, ex);
    }
    if(this.messageProcessor!=null)this.messageProcessor.clear();
    this.loggingOut = false;
    if(this.messageProcessor!=null) this.messageProcessor.clear();
    // Collections are closed while the user object is still referenced; afterwards currentUser and
    // loggedIn are reset, so process(ServerAction) stops adding tokens.
    if (this.currentUser!=null)
    this.currentUser.closeCollections();
    this.currentUser = null;
    this.loggedIn = false;
    // Only a non-sync logout announces LoggedOut.
    if (!sync) {
	    this.setConnectionState(LogStatus.LoggedOut);
    }
  }

  /**
   * Logs the stored user in again and discards the outcome through an empty callback.
   */
  public boolean login() {
    return this.login((result, e) -> { });
  }

  /**
   * Logs the current user in again with its stored credentials; false when there is none.
   */
  public boolean login(FutureResult callback) {
    if (currentUser == null) return false;
    // The copy is what the login works on, and currentUser is replaced only when the server
    // answers. The null password selects the relogin branch of loginUser; runImmediately is false
    // and allowOffline is true, so an offline connection is not refused.
    doLogin(callback, currentUser.copy(), null, false, true, 0);
    return true;
  }

    /**
     * True after setLoggedInUser or a successful server login and false after logoutInternal;
     * process(ServerAction) adds the header and token only while it is true.
     */
    public boolean loggedIn = false;

    /**
     * Needs a current user, loggedIn and a booleanCallback that returns true for force; otherwise
     * it returns false and sends nothing. force is handed to logoutInternal as its sync flag, so a
     * forced logout tells no listeners. The return value only says that the request was submitted.
     */
    public boolean logout(final boolean force, final FutureResult resultCallback) {
        if (currentUser != null && loggedIn && booleanCallback != null && booleanCallback.onResult(force)) {
            action = new ServerAction("userAction", "logoutUser", null);
            // The token is read before any teardown, because logoutInternal sets currentUser to
            // null.
            action.setField("userToken", currentUser.getToken(connection.getTrustedServer()));
            if (resultCallback != null) {
                action.addResponseListener(new ResponseListener() {
                    @Override
                    public void onResponse(ServerResponse response, ClientException error) {
                        // Local teardown happens on every response, successful or not, before the
                        // caller hears whether the server accepted.
                        UserAdapter.this.logoutInternal(Boolean.valueOf(force));
                        if (response == null || !response.isSuccess()) {
                            resultCallback.onResult(false, error);
                        } else {
                            resultCallback.onResult(true, error);
                        }
                    }
                });
            } else {
                // Without a callback the local state is cleared before submission; the action
                // already carries the token.
                logoutInternal(Boolean.valueOf(force));
            }
            connection.submitAction(action);
            return true;
        }
        return false;
    }

    /**
     * The password goes to loginUser as its serverAdminId argument. A non-null value there selects
     * the fresh-login branch, which deserializes a new currentUser and calls loadKeyBound with
     * that password.
     */
    public void login(FutureResult resultCallback, String username, String password) {
        SUser sUser = new SUser();
        sUser.login(username, password);
        doLogin(resultCallback, sUser, password, false, true, 0);
    }

    /**
     * Adopts a user without asking the server when loadKeyBound accepts the token. A previous user
     * is torn down silently with sync true. The state is announced as IsLoggingIn, not LoggedIn. A
     * null user or token, a rejected token or any throwable returns false.
     */
    public boolean setLoggedInUser(SUser loggedInUser, String token) {
        if (loggedInUser == null || token == null) {
            return false;
        }
        try {
            if (loggedInUser.loadKeyBound(token)) {
                if (currentUser != null) {
                    logoutInternal(Boolean.valueOf(true));
                    currentUser = null;
                }
                currentUser = loggedInUser;
                loggedIn = true;
                setConnectionState(LogStatus.IsLoggingIn);
                return true;
            }
        } catch (Throwable e) {
            // any failure while checking the token counts as a rejected login
        }
        return false;
    }

    /**
     * Like the credential login, but with allowOffline false: an offline connection fails at once
     * with code 6002, and an online one submits the request through the normal queue.
     */
    public void loginSimple(FutureResult resultCallback, String username, String password) {
        SUser sUser = new SUser();
        sUser.login(username, password);
        doLogin(resultCallback, sUser, password, false, false, 0);
    }

    /**
     * Credential login that also sends verification values: token1 goes out as verificationId and
     * token2 as verificationCode. It skips doLogin and calls loginUser directly for that reason.
     */
    public void loginExtended(FutureResult resultCallback, String username, String password, String token1, String token2) {
        SUser sUser = new SUser();
        sUser.login(username, password);
        loginUser(resultCallback, sUser, password, false, false, 0, token1, token2);
    }

    /**
     * Sends a password reset. The email travels as ByteCodec-encoded UTF-8 bytes, and the client
     * key's value goes with it only on the step where verificationId is the empty string. On
     * success the callback gets the returned SUser; error 4202 yields a TwoFactorRequiredException
     * with the server's code and id, and other errors a ClientException.
     */
    public void resetPassword(final ResultCallback<SUser, Exception> callback,
                                   final String email, final String password, final String verificationId, final String verificationCode, final AESCrossPlattformKey key)
    {

        ServerAction action = new ServerAction("userAction", "resetPassword", null);
        JSONObject params = new JSONObject();
        params.put("password", password);
        try
        {
            // UTF-8 support is required of every Java platform, so the checked
            // UnsupportedEncodingException only needs wrapping to satisfy the compiler.
            params.put("email", ByteCodec.encode(email.getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
        params.put("verificationId", verificationId);
        params.put("verificationCode", verificationCode);
        params.put("LocaleLang", Locale.getDefault().getLanguage());
        // The constant-first equals also handles a null verificationId, which sends no ServerCert.
        if (key != null && "".equals(verificationId))
        {
            params.put("ServerCert", key.getKey());
        }
        action.setJsonValue(params);
        action.addResponseListener(new ResponseListener()
        {
            @Override
            public void onResponse(ServerResponse response, ClientException exception)
            {
                // The response is dereferenced without a null check here.
                if (response.isSuccess())
                {
                    JSONObject body = response.getValueObject();
                    try
                    {
                        SUser suser = (SUser) Serializer.fromJson(body, SUser.class.getName());
                        // When the response carries serverCert and a key was given, the client
                        // keeps that value encrypted with the key as suser.serverSecret.
                        String serverCert = response.getString("serverCert");
                        // the server certificate is stored encrypted with the client key
                        if (serverCert != null && key != null)
                        {
                           suser.serverSecret = key.encrypt(serverCert);
                        }
                        callback.onResult(suser, null);
                        return;
                    }
                    catch (Exception e)
                    {
                        callback.onResult(null, e);
                        return;
                    }
                }
                int errorCode = response.getErrorCode();
                if (errorCode == 4202)
                {
                    try
                    {
                        // The server sends the code as an int; concatenation with "" turns it into
                        // text, so 4711 becomes "4711".
                        String vcInt =  "" + response.getJson().getInt("verificationCode");
                        String vcId = response.getJson().getString("verificationId");
                        callback.onResult(null, new TwoFactorRequiredException(vcInt, vcId));
                        return;
                    }
                    catch (Exception e3)
                    {
                        // A 4202 answer without a readable verificationCode and verificationId
                        // becomes ClientException 6003.
                        exception = new ClientException(2, "Cant Find User", 6003);
                    }
                }
                else if (errorCode > 0 && exception == null)
                {
                    exception = new ClientException(2, response.getError(), response.getErrorCode());
                }
                callback.onResult(null, exception);
                logger.log(Level.FINE, "n resetPassword" + response.getValueObject().toString());
            }
        });
        connection.submitAction(action);
    }

    /**
     * Resets the password of the user with the given login, acting as server admin.
     */
    public void resetServerAdminPassword(final FutureResult callback, final String email, final String password)
    {

        // Runs an ordinary login whose payload also carries ServerAdminID "true" under
        // SUser.ServerAdminIDName; the password again selects the fresh-login branch.
        SUser suser = new SUser();
        suser.login(email, password);
        suser.ServerAdminID = "true";

        doLogin(callback, suser, password, false, true, 0);
    }

    /**
     * Starts loginUser without verification values. The arguments map by position: password
     * becomes serverAdminId, login becomes runImmediately, storeUserLocally becomes allowOffline
     * and count becomes retryCount.
     */
    private void doLogin(final FutureResult callback, final SUser user, final String password, final boolean login, final boolean storeUserLocally, final int count)
    {

        loginUser(callback, user, password, login, storeUserLocally, count, null, null);
    }


    /**
     * Core login. serverAdminId decides the branch: non-null starts a fresh session from the
     * server's answer, null is a relogin that the current user must already own. runImmediately
     * and allowOffline choose how the request is dispatched, and retryCount counts attempts for
     * the retry rules. Exceptions thrown before dispatch reach the callback on the calling thread.
     */
    private void loginUser(
            final FutureResult callback,
            final SUser user,
            final String serverAdminId,
            final boolean runImmediately,
            final boolean allowOffline,
            final int retryCount,
            String verificationId,
            String verficationCode) {
        try {
            // The null-user check and the offline check run before the state changes, so these
            // failures leave connectionState as it was.
            if (user == null) {
                throw new ClientException(3, "REST USERADAPTER User ist null", 6003);
            }
            if (!connection.getConnectionState().isOnline() && allowOffline == false) {
                throw new ClientException(3, "REST USERADAPTER Login Client - Offline ", 6002);
            }

            LogStatus lastState = connectionState;

            setConnectionState(LogStatus.IsLoggingIn);

            masterServer.reset();

            JSONObject object = new JSONObject();

            // Each attempt, retries included, creates a new secret. Its key goes to the server as
            // userSecret, and the object later becomes currentUser.secret, which process uses for
            // the "_crypt" exchange.
            user.secret = new AESCrossPlattformKey();

            object.put("userSecret", user.secret.getKey());
            object.put("password", user.password);
            object.put("email", user.email);
            if (user.ServerAdminID != null) {
                object.put(SUser.ServerAdminIDName, user.ServerAdminID);
            }
            object.put("LocaleLang", Locale.getDefault().getLanguage());

            // verificationCode is sent only with a verificationId; doLogin passes null for both.
            if (verificationId != null) {
                object.put("verificationId", verificationId);
                object.put("verificationCode", verficationCode);
            }

            // Stored in the field, so process(ServerAction) leaves this request alone; that is why
            // the send header is attached here by hand.
            action = new ServerAction("userAction", "loginUser", null);
            action.setJsonValue(object);
            action.setObject("_sendHeader", getSendHeader());

            action.addResponseListener(new ResponseListener() {

                @Override
                public void onResponse(ServerResponse b, ClientException error) {
                    // The response is assumed non-null.
                    if (b.isSuccess()) {

                        JSONObject json = b.getValueObject();

                        boolean oldReLogin = false;
                        // Fresh login: the server's SUser replaces currentUser without tearing the
                        // old one down, and keeps the secret this attempt sent. Whether
                        // loadKeyBound worked is judged by the key-bound check after both
                        // branches.
                        if (serverAdminId != null) {
                            currentUser = (SUser) Serializer.deserialize(json, SUser.class.getName());
                            currentUser.secret = user.secret;

                            currentUser.loadKeyBound(serverAdminId);
                            currentUser.ServerAdminID = user.ServerAdminID;
                        } else {
                            // a relogin is only allowed for the user that is already known
                            boolean sameUser = (currentUser != null && currentUser.getKeyBound() != null && currentUser.getEmail().equalsIgnoreCase(user.getEmail()));
                            // On a relogin for another email, or with no current key bound, the
                            // session ends with a listener-visible logout and the callback gets
                            // 6003.
                            if (sameUser) {
                                oldReLogin = true;
                            }
                            if (oldReLogin == false) {
                                logoutInternal(false);
                                callback.onResult(false, new ClientException(3, "Cant relogin", 6003));
                                return;
                            }
                            try {
                                // The new server copy takes over the old user's open collections
                                // and messages and its credentials. It reloads the key bound from
                                // its password, or reuses the old key bound when it has none.
                                SUser newUser = (SUser) Serializer.deserialize(json, SUser.class.getName());
                                newUser.ServerAdminID = user.ServerAdminID;

                                newUser.userCollection = currentUser.userCollection;
                                newUser.userMessages = currentUser.userMessages;

                                newUser.copyCredentials(currentUser);
                                if (newUser.hasPassword()) {
                                    newUser.loadKeyBound(null);
                                } else {
                                    newUser.setKeyBound(currentUser.getKeyBound());
                                }

                                currentUser = newUser;
                            } catch (Throwable ex) {
                                logoutInternal(false);
                                callback.onResult(false, new ClientException(3, "Cant relogin", 6003, ex));
                                return;
                            }
                        }

                        // an incomplete relogin is treated as a fresh login
                        if (oldReLogin && (messageProcessor == null || currentUser.userCollection == null || currentUser.userMessages == null)) {
                            // For example, a relogin whose userMessages is null clears the
                            // processor, empties and drops both collections, and then goes through
                            // loadCollections like a fresh login.
                            if (messageProcessor != null) {
                                messageProcessor.clear();
                            }
                            if (currentUser.userCollection != null) {
                                currentUser.userCollection.clear();
                                currentUser.userCollection = null;
                            }
                            if (currentUser.userMessages != null) {
                                currentUser.userMessages.clear();
                                currentUser.userMessages = null;
                            }
                            oldReLogin = false;
                        }

                        // Both branches meet here: without a current user or key bound the login
                        // fails with 6003 and state LoggedOut.
                        if (currentUser == null || currentUser.getKeyBound() == null) {
                            setConnectionState(LogStatus.LoggedOut);
                            callback.onResult(false, new ClientException(3, "Cant Login - no Keybound found", 6003));
                            return;
                        }
                        // loggedIn becomes true before the collections load, so requests made from
                        // now on get the user token in process(ServerAction).
                        loggedIn = true;

                        logger.log(Level.FINE, " Login User" + user.firstName + "  " + user.lastName);

                        if (oldReLogin == false) {
                            if (messageProcessor != null) {
                                messageProcessor.clear();
                            }
                            // Captures the user whose collections are loading. If another login
                            // has replaced currentUser by the time loading ends, the message
                            // processor is not subscribed for this user.
                            final SUser previousUser = currentUser;
                            currentUser.loadCollections(new FutureResult() {

                                @Override
                                public void onResult(Boolean result, Exception e) {
                                    // A failed load retries the whole login after 5 seconds.
                                    // Attempts with retryCount 0 to 3 each schedule another, and a
                                    // failure at 4 sets LoggedOut and passes the load error on.
                                    if (result == false) {
                                        if (retryCount >= RETRY_LIMIT) {
                                            setConnectionState(LogStatus.LoggedOut);
                                            callback.onResult(false, e);
                                            return;
                                        }
                                        try {
                                            logger.log(Level.WARNING, "UserLogin Set Online failed!", e);
                                            // Waits 5 seconds on the callback thread before
                                            // retrying, up to RETRY_LIMIT attempts.
                                            Thread.sleep(5000);
                                        } catch (InterruptedException ex) {
                                            Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.INFO, null, ex);
                                        } finally {
                                            // The retry sits in finally, so it runs even when the
                                            // sleep is interrupted.
                                            doLogin(callback, user, serverAdminId, runImmediately, allowOffline, retryCount + 1);
                                        }
                                    } else {
                                        UserFilesCollection collection = previousUser.userCollection;
                                        MessageCollection messageCollection = previousUser.userMessages;

                                        if (previousUser == currentUser) {
                                            messageProcessor.subscribe();
                                        }

                                        // Listeners hear LoggedIn only after collections are
                                        // loaded and, for an unchanged user, the processor is
                                        // subscribed.
                                        setConnectionState(LogStatus.LoggedIn);

                                        callback.onResult(true, null);
                                    }
                                }
                            }, connection);
                        } else {
                            // A complete relogin keeps its loaded collections and reports LoggedIn
                            // at once.
                            setConnectionState(LogStatus.LoggedIn);
                            callback.onResult(true, null);
                        }
                    } else {
                        if (b.getErrorCode() != 0) {
                            int serror = b.getErrorCode();

                            // retry a limited number of times
                            if (serror == 4222 && retryCount < RETRY_LIMIT) {
                                doLogin(callback, user, serverAdminId, runImmediately, allowOffline, retryCount + 1);
                                return;
                            }

                            if (serror == 4224 && retryCount < RETRY_LIMIT) {
                                Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.SEVERE, "Server is Busy, sleep a while ..");
                                try {
                                    // Blocks the callback thread for 30 seconds before retrying.
                                    Thread.sleep(30000);
                                } catch (InterruptedException ex) {
                                    Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.INFO, null, ex);
                                } finally {
                                    doLogin(callback, user, serverAdminId, runImmediately, allowOffline, retryCount + 1);
                                }
                                return;
                            }

                            // the server asks for a verification code
                            if (serror == 4202) {
                                // Error 4202 is not retry-limited; the server's code and id reach
                                // the caller inside TwoFactorRequiredException, and
                                // connectionState is left unchanged.
                                String scode = b.getJson().getInt("verificationCode") + "";
                                String sid = b.getJson().getString("verificationId");
                                callback.onResult(false, new TwoFactorRequiredException(scode, sid));
                                return;
                            }
                        }
                        // Every other failure, including error code 0, ends as LoggedOut with
                        // ClientException 6003.
                        setConnectionState(LogStatus.LoggedOut);
                        callback.onResult(false, new ClientException(3, "Cant Login", 6003));
                    }
                }
            });

            // runImmediately runs the action directly on this thread against the connection
            // instead of queueing it; requestUser relies on this. With allowOffline alone the
            // action is handed to connection.cancelAction, and otherwise it joins the submit
            // queue.
            if (runImmediately) {
                action.setServer(connection);
                action.run();
            } else if (allowOffline) {
                connection.cancelAction(action);
            } else {
                connection.submitAction(action);
            }

        } catch (ClientException ex) {
            Logger.getLogger(UserAdapter.class.getName()).log(Level.WARNING, null, ex);
            callback.onResult(false, ex);
        } catch (JSONException ex) {
            Logger.getLogger(UserAdapter.class.getName()).log(Level.SEVERE, null, ex);
            callback.onResult(false, new ClientException(3, "JSONEx", 6003, ex));
        }
    }


    /**
     * Deletes the given user, or the current one when null is passed, named by email and
     * authorized with the current user's token. The outcome comes only through the callback; the
     * method returns false in every case, and when nobody is logged in nothing is sent and the
     * callback is not called.
     */
    public boolean deleteUser(FutureResult callback, SUser deletedUser) throws ClientException {
        if (loggedIn) {
            if (deletedUser == null) {
                deletedUser = this.currentUser;
            }
            action = new ServerAction("userAction", "deleteUser", deletedUser.getEmail());
            action.setField("userToken", currentUser.getToken(connection.getTrustedServer()));
            action.addResponseListener(new ResponseListener() {
                @Override
                public void onResponse(ServerResponse response, ClientException failure) {
                    if (response != null && response.isSuccess()) {
                        callback.onResult(true, failure);
                    } else {
                        String msg = response != null ? response.getError() : null;
                        callback.onResult(false, new ClientException(1, "Cant delete User:" + msg, 6003, null));
                    }
                }
            });
            connection.submitAction(action);
        }
        return false;
    }

    /**
     * Builds a new account from name, email and password and sends it for registration; this does
     * not log the user in.
     */
    public void createUser(FutureResult result, String fname, String lname, String email, String pwd) {
        SUser defUser = new SUser();
        defUser.createAccount(email, pwd, fname, lname);
        sendRegistration(result, defUser);
    }

    /**
     * Registers an account that reuses an existing KeyBound; with share set, the account is also
     * given access for keySsl before it is sent.
     */
    public void createUserWithKey(FutureResult result, KeyBound bound, String fname, String lname, String email, String pwd, boolean share, UserKeySSL keySsl) {
        SUser defUser = new SUser();
        defUser.setupAccount(bound, email, pwd, fname, lname);
        defUser.shareUserAccess = share;
        if (share) {
            defUser.shareAccessWith(keySsl);
        }
        sendRegistration(result, defUser);
    }

    /**
     * Registers a server-admin account, which carries a separate login name besides the email.
     */
    public void createUser(FutureResult result, String fname, String lname, String email, String login, String pwd) throws ClientException {
        SUser defUser = new SUser();
        defUser.createServerAdminAccount(email, pwd, fname, lname, login);
        sendRegistration(result, defUser);
    }

    /**
     * Sends the whole serialized user as registerUser. The request becomes the field action, so
     * process(ServerAction) skips it; for that reason the send header is set here. Success or
     * failure goes to the callback together with the transport's exception.
     */
    private void sendRegistration(FutureResult result, final SUser user) {
        masterServer.reset();
        action = null;
        this.action = new ServerAction("userAction", "registerUser", null);
        this.action.setJsonValue((JSONObject) Serializer.serialize(user, true));
        this.action.setObject("_sendHeader", getSendHeader());
        this.action.addResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ServerResponse response, ClientException failure) {
                if (response != null && response.isSuccess()) {
                    UserAdapter.this.logger.log(Level.FINE, "Register User" + user.firstName + "  " + user.lastName);
                    result.onResult(true, failure);
                } else {
                    result.onResult(false, failure);
                }
            }
        });
        connection.submitAction(action);
    }

    /**
     * Sends the current user as an update, with its own password as the old password; a current
     * user must be set.
     */
    public void registerDefaultUser(FutureResult result) {
        this.updateUser(result, this.currentUser);
    }

    /**
     * Goes through updateUser and forwards its result unchanged; updateUser reads
     * currentUser.password, so a logged-in user is required.
     */
    public void registerUser(FutureResult res, SUser user) {
        updateUser(new FutureResult() {
            public void onBooleanResult(Boolean result, Exception failure) {
                res.onResult(result, failure);
            }

            @Override
            public void onResult(Boolean result, Exception failure) {
                this.onBooleanResult(result, failure);
            }
        }, user);
    }

    /**
     * The invite message names the current user's suid as sender. email is passed as the user id,
     * and ttl as the rights value that sendInvite hands to grantRights.
     */
    public void inviteUser(FutureResult callback, SCollection call, String email, int ttl) throws ClientException {
        sendInvite(callback, call, email, ttl, new InviteMessage(call, this.getSuid()));
    }

    /**
     * Sends the UnInviteYou message first. Only when it is delivered are the user's rights on the
     * path ownerSuid/colSuid deleted, so a failed message leaves the rights in place.
     */
    public void unInviteYou(final FutureResult callback, String ownerSuid, String colSuid, String userSuid, String chatSuid) {
        UnInviteYouMessage message = new UnInviteYouMessage(ownerSuid, colSuid, chatSuid);
        sendMessage(new FutureResult() {
            public void onUnShared(Boolean aBoolean, Exception e) {
                logger.log(Level.FINE, "UnShare Collection: " + aBoolean, e);
                if (aBoolean) {
                    deleteRights(new FutureResult() {
                        public void onCollectionUnShared(Boolean aBoolean, Exception e) {
                            callback.onResult(aBoolean, e);
                        }

                        @Override
                        public void onResult(Boolean result, Exception e) {
                            onCollectionUnShared(result, e);
                        }
                    }, ownerSuid + '/' + colSuid, userSuid);
                } else {
                    callback.onResult(aBoolean, e);
                }
            }

            @Override
            public void onResult(Boolean result, Exception e) {
                onUnShared(result, e);
            }
        }, userSuid, (Message) message);
    }

    /**
     * Rights are granted before the invite is sent, so the recipient is told only after access
     * exists. If the message then fails, the granted rights stay and the callback gets false.
     */
    public void sendInvite(final FutureResult callback, SCollection collection, String userSuid, int type, final InviteMessage message) {
        grantRights(new FutureResult() {
            public void onShared(Boolean aBoolean, Exception e) {
                if (aBoolean) {
                    sendMessage(new FutureResult() {
                        public void onCollectionShared(Boolean aBoolean, Exception e) {
                            logger.log(Level.FINE, "Share Collection: " + aBoolean, e);
                            callback.onResult(aBoolean, e);
                        }

                        @Override
                        public void onResult(Boolean result, Exception e) {
                            onCollectionShared(result, e);
                        }
                    }, userSuid, message);
                } else {
                    callback.onResult(false, e);
                }
            }

            @Override
            public void onResult(Boolean result, Exception e) {
                onShared(result, e);
            }
        }, collection, userSuid, type);
    }

    /**
     * Message first, then rights deletion, like unInviteYou. The path comes from the message, so
     * ColParent "p" and ColSuid "c" give "p/c".
     */
    public void sendUnInviteYou(final FutureResult callback, String userSuid, final UnInviteYouMessage message) {
        sendMessage(new FutureResult() {
            public void onUnInviteSent(Boolean aBoolean, Exception e) {
                logger.log(Level.FINE, "UnShare Collection: " + aBoolean, e);
                if (aBoolean) {
                    deleteRights(new FutureResult() {
                        public void onUnInviteCollectionUnShared(Boolean aBoolean, Exception e) {
                            callback.onResult(aBoolean, e);
                        }

                        @Override
                        public void onResult(Boolean result, Exception e) {
                            onUnInviteCollectionUnShared(result, e);
                        }
                    }, message.ColParent + '/'+ message.ColSuid, userSuid);
                } else {
                    callback.onResult(aBoolean, e);
                }
            }

            @Override
            public void onResult(Boolean result, Exception e) {
                onUnInviteSent(result, e);
            }
        }, userSuid, (Message) message);
    }

    /**
     * Only sends the UnInviteMe message to userSuid; no rights change on this side.
     */
    public void unInviteMe(final FutureResult callback, String ownerSuid, String colSuid, String parentSuid, String userSuid) {
        UnInviteMeMessage message = new UnInviteMeMessage(ownerSuid, colSuid, parentSuid);
        sendMessage(new FutureResult() {
            public void onUnInviteMeSent(Boolean aBoolean, Exception e) {
                logger.log(Level.FINE, "UnShare Collection: " + aBoolean, e);
                callback.onResult(aBoolean, e);
            }

            @Override
            public void onResult(Boolean result, Exception e) {
                onUnInviteMeSent(result, e);
            }
        }, userSuid, message);
    }


    /**
     * Sends an UnInviteMe message to file.fromUserId about file.linkParent and file.linkSuid. On
     * success it deletes the file entry from userFiles and then removes the file's key from the
     * current key bound. A failure at any step stops the chain and reaches the callback with its
     * exception.
     */
    public void linkFile(final FutureResult callback, final UserFilesCollection userFiles, final UserLinkedFile file, final String fromUserId) {
        // first request the link, then load the linked file into the collection
        unInviteMe(new FutureResult() {
            @Override
            public void onResult(Boolean b, Exception e) {
                if (b) {
                    userFiles.deleteElement(new FutureResult() {
                        @Override
                        public void onResult(Boolean b, Exception e) {
                            if (b) {
                                // The key is dropped only after the entry is gone; getKeyBound()
                                // is assumed non-null here.
                                getKeyBound().removeKey(file.keyName);
                                callback.onResult(true,null);
                            } else {
                                callback.onResult(false,e);
                            }
                        }
                    },file);
                } else {
                    callback.onResult(false,e);
                }
            }
        },file.linkParent, file.linkSuid,fromUserId,file.fromUserId);
    }


    /**
     * Sends the rights as a decimal string, so rights 3 travels as "3". Only on success does it
     * record the grant in the collection's cached rights map and reload the current user's
     * collection index, if there is one.
     */
    public void grantRights(final FutureResult callback,final SCollection collection,final String userId, final int rights){
        final ServerAction request = new ServerAction("userAction","grandRights",null);
        request.setField("collectionSuid",collection.getSuid());
        request.setField("UserID",userId);
        request.setField("userRights",""+rights);
        request.addResponseListener( new ResponseListener() {
            @Override
            public void onResponse(ServerResponse b, ClientException error) {
                // The response may be null here, so it is logged only when present.
                if (b != null) logger.log(Level.FINE,"n Grand Rights"+b.getJson().toString());
                if (b != null && b.isSuccess()) {
                    collection.getUserRights().getUsers().put(userId, rights);
                    if (getCurrentUser() != null && getCurrentUser().userCollection != null ) {
                        getCurrentUser().userCollection.reloadIndex((SCollection.Callback) null);
                    }
                    callback.onResult(true,error);
                } else {
                    callback.onResult(false,error);
                }

            }

        });
        connection.submitAction(request);

    }


    //Update rights in Listing
    public void updateRights(final FutureResult listener, SCollection collection, final String userId, final int rights) throws ClientException {
        ServerAction request = new ServerAction("userAction","updateRights",null);
        request.setField("collectionSuid", collection.getSuid());
        request.setField("UserID", userId);
        request.setField("userRights", rights + "");
        request.addResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ServerResponse response, ClientException exception) {
                logger.log(Level.FINE, " Update Rights" + response.getJson().toString());
                if (response.isSuccess()) {
                    // Replace the cached rights of this user in the collection
                    collection.getUserRights().getUsers().remove(userId);
                    collection.getUserRights().getUsers().put(userId, rights);

                    if (getCurrentUser() != null && getCurrentUser().userCollection != null) {
                        getCurrentUser().userCollection.reloadIndex((SCollection.Callback) null);
                    }
                    listener.onResult(true, exception);
                } else {
                    listener.onResult(false, exception);
                }
            }
        });
        connection.submitAction(request);
    }

    //Delete rights in listing
    public void deleteRights(final FutureResult listener, String collectionSuid, final String userId) {
        ServerAction request = new ServerAction("userAction","deleteRights",null);
        request.setField("collectionSuid", collectionSuid);
        request.setField("UserID", userId);
        request.addResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ServerResponse response, ClientException exception) {
                logger.log(Level.FINE, "Delete Rights" + response.getJson().toString());
                if (getCurrentUser() != null && getCurrentUser().userCollection != null) {
                    getCurrentUser().userCollection.reloadIndex((SCollection.Callback) null);
                }
                if (response.isSuccess()) {
                    listener.onResult(true, exception);
                } else {
                    listener.onResult(false, exception);
                }
            }
        });

        connection.submitAction(request);
    }

    // Deletes the user's rights and, on success, drops them from the collection's cached rights
    public void handleRightsResult(final FutureResult listener, SCollection collection, final String userId) {

        // complete is routed to the same onResult, so the cache update and forwarding run
        // whichever of the two is called.
        FutureResult rightsListener = new FutureResult() {
            public void onResult(Boolean success, Exception e) {
                if (success) {
                    collection.getUserRights().getUsers().remove(userId);
                    if (getCurrentUser() != null && getCurrentUser().userCollection != null) {
                        getCurrentUser().userCollection.reloadIndex((SCollection.Callback) null);
                    }
                }
                listener.onResult(success, e);
            }

            @Override
            public void complete(Boolean result, Exception e) {
                onResult(result, e);
            }
        };

        deleteRights(rightsListener, collection.getSuid(), userId);
    }


	/**
	 * Uses the "action" category rather than "userAction". On success it reports newExpireDate in
	 * milliseconds and otherwise -1.
	 */
	public void reassignProjectKey(final ResultCallback<Long, Exception> callback, String collectionSuid, String projectKey) {
		ServerAction action = new ServerAction("action", "reassignProjectKey", null);
		action.setField("collectionSuid", collectionSuid);
		action.setField("projectKey", projectKey);
		action.addResponseListener(new ResponseListener() {

			@Override
			public void onResponse(ServerResponse response, ClientException e) {
				logger.log(Level.FINE, "n reassignProjectKey" + response.getJson().toString());
				if (response != null && response.isSuccess()) {

					try {
						// the server sends the expiry date in seconds
						callback.onResult((long) (response.getJson().getInt("newExpireDate") * 1000l), e);
					} catch (JSONException e1) {
						callback.onResult((long) (-1), e1);
					}

				} else {
					// The transport's exception is preferred; otherwise the response's own
					// exception is reported with -1.
					if (e == null) {
						e = response.getException();
					}
					callback.onResult((long) (-1), e);
				}
			}
		});

		connection.submitAction(action);
	}

	/**
	 * The current user's password becomes the oldPassword, and currentUser is replaced on success.
	 */
	public void updateUser(final FutureResult callback, final SUser user) {

        updateUserInternal(callback, user, currentUser.password, true);

    }


    /**
     * Sends the whole serialized user with oldPassword; a null user or old password fails at once.
     * synchronized covers only building and submitting the request, and the response is handled
     * later outside the lock.
     */
    public synchronized void updateUserInternal(final FutureResult callback, final SUser user, String oldPass, final boolean changeCurrent) {

		if (user == null || oldPass == null) {
			callback.onResult(false, new Exception("Cant Update User"));
			return;
		}

		action = null;
		action = new ServerAction("userAction", "updateUser", null);
		masterServer.reset();
		action.setJsonValue((JSONObject) Serializer.serialize(user, true));
        action.setField("oldPassword", oldPass);

		action.addResponseListener(new ResponseListener() {

			@Override
			public void onResponse(ServerResponse response, ClientException e) {

                // With a null callback the update is still sent, and the response is ignored.
                if(callback != null){
                    if (response.isSuccess()) {
                        try {
                            SUser unserialized = (SUser) Serializer.deserialize(response.getValueObject(), SUser.class.getName());
                            // The server's copy keeps the local admin id, credentials and key
                            // bound only when the sent user had a key bound and the emails match
                            // case-insensitively. With changeCurrent it also takes the open
                            // collections and messages and becomes currentUser.
                            if (user.getKeyBound() != null) {
                                if (user.getEmail().equalsIgnoreCase(unserialized.getEmail())) {
                                    unserialized.ServerAdminID = user.ServerAdminID;
                                    unserialized.copyCredentials(user);
                                    unserialized.setKeyBound(user.getKeyBound());
                                    if (changeCurrent) {
                                        unserialized.userCollection = currentUser.userCollection;
                                        unserialized.userMessages = currentUser.userMessages;
                                        currentUser = unserialized;
                                    }
                                }

                            }
                        } catch (Throwable t) {
                            logger.log(Level.SEVERE, "Cant unserialize Userdate", t);
                        }

                        callback.onResult(true, e);
                    } else {

                        callback.onResult(false, e);
                    }
                }
			}
		});
		connection.submitAction(action);
	}

	/**
	 * Submits a caller-built action through the same connection queue as this adapter's own
	 * requests.
	 */
	public void execute(ServerAction action) {
		connection.submitAction(action);
	}

    /**
     * Maps a user id to its UserSpecs. An entry with loadSpecs set is a placeholder holding the
     * start time of a pending fetch. An entry with loadSpecs null holds loaded specs dated by
     * lastUpdate.
     */
    private HashMap<String, UserSpecs> userSpecsCache = new HashMap<>();

    /**
     * Looks up a user id by email through getUserId; the callback gets the response value on
     * success and null otherwise.
     */
    public void getUserPerEmail(final ResultCallback<String, Exception> callback, String email) {
        ServerAction f1 = new ServerAction("userAction", "getUserId", email);
        f1.addResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ServerResponse response, ClientException error) {
                try {
                    logger.log(Level.FINE,"getUSerPerEmail:"+ response.getJson().toString(4));
                } catch (JSONException e1) {
                    // debug output only, a failure is ignored
                }
                if (response.isSuccess()) {
                    String userId = response.getValue();
                    callback.onResult(userId, error);
                } else
                    callback.onResult(null, error);
            }
        });
        connection.submitAction(f1);
    }

    /**
     * Reads the cache without any request; placeholders for pending fetches and missing ids both
     * give null.
     */
    public UserSpecs getCachedUserSpecs(String userId) {
        if (userSpecsCache.containsKey(userId) && userSpecsCache.get(userId).loadSpecs == null)
            return userSpecsCache.get(userId);
        return null;
    }
    /**
     * Returns loaded specs directly, even stale ones, and null whenever a fetch is pending or has
     * just started. A success replaces the placeholder with the deserialized specs; a failure
     * removes the entry, so the next call fetches again.
     */
    public UserSpecs getUserSpecs(final ResultCallback<UserSpecs, ClientException> callback, String userId) {
        if (userSpecsCache.containsKey(userId) ) {
            if (userSpecsCache.get(userId).loadSpecs == null) {
                UserSpecs specs = userSpecsCache.get(userId);
                // cached specs older than two minutes are refreshed in the background
                if (specs.lastUpdate < System.currentTimeMillis() - 120000L) {
                    userSpecsCache.remove(userId);
                    getUserSpecs(new ResultCallback<UserSpecs, ClientException>() {
                        @Override
                        public void onResult(UserSpecs result, ClientException error) {

                        }
                    }, userId);
                }
                callback.onResult(specs, null);
                return specs;
            }
            // a load started less than two minutes ago is still pending
            if (userSpecsCache.get(userId).loadSpecs >= System.currentTimeMillis() - 120000L) {
                callback.onResult(null, null);
                return null;
            }
            userSpecsCache.get(userId).loadSpecs = System.currentTimeMillis();
        }
        else
            userSpecsCache.put(userId, new UserSpecs(System.currentTimeMillis()));
        // get the specs of an user
        ServerAction f1 = new ServerAction("userAction", "getUserSpecs", userId) {
            @Override
            public void run() {
                super.run();
            }
        };
        f1.addResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ServerResponse response, ClientException error) {
                // The response is assumed non-null; the stored specs point back to this adapter.
                if (response.isSuccess()) {
                    UserSpecs specs = (UserSpecs) Serializer.deserialize(response.getValueObject(), UserSpecs.class.getName());
                    specs.userAdapter = UserAdapter.this;
                    userSpecsCache.put(userId, specs);
                    callback.onResult(specs, error);
                } else {
                    if (userSpecsCache.containsKey(userId))
                        userSpecsCache.remove(userId);
                    callback.onResult(null, error);
                }
            }
        });
        connection.submitAction(f1);
        return null;
    }

    /**
     * Fetches the recipient's specs, encrypts the message with the recipient's pubKey and sends it
     * to that user id. While a specs fetch for this user is pending, getUserSpecs answers null, so
     * the send fails with a null error.
     */
    public void sendMessage(final FutureResult callback, final String userId, final Message message) {
        getUserSpecs(new ResultCallback<UserSpecs, ClientException>() {
            @Override
            public void onResult(UserSpecs specs, ClientException error) {
                if (specs == null) {
                    callback.onResult(false, error );
                    return;
                }
                ServerAction f1 = new ServerAction("userAction", "sendMessage", userId);
                try {
                    f1.setJsonValue(message.encrypt(specs.pubKey, true, 0));
                } catch (DataException e) {
                    callback.onResult(false, e);
                    return;
                }
                f1.addResponseListener(new ResponseListener() {
                    @Override
                    public void onResponse(ServerResponse response, ClientException error) {
                        if ( response.isSuccess() )
                            callback.onResult(true, error);
                        else
                            callback.onResult(false, error);
                    }
                });
                connection.submitAction(f1);
            }
        }, userId);
    }

    @Override
    public ServerAction process(ServerAction action) throws ClientException {

        // Before any request other than currentAction is shaped, the server list must hold a
        // version. fetchServerResponse is tried, Version is set to 0 if there is still none, and
        // the action is processed again.
        if (action != currentAction && !getServerList().hasVersion()) {
            fetchServerResponse();
            if (!getServerList().hasVersion()) {
                getServerList().Version = 0;
            }
            return process(action);
        }

        // The adapter's own action, currentAction and every request made while logged out pass to
        // the base class unchanged.
        if (action != this.action && action != currentAction)
            if (loggedIn) {
                action.setObject("_sendHeader", getSendHeader());
                // When the user has a secret and the current rights ask for encrypted user
                // traffic, the whole action is encrypted into a "_crypt" action, and the original
                // is not sent. The wrapper takes over the original's callbacks so results still
                // reach the caller, and it carries the token in the clear.
                if (currentUser.secret != null && ServerManager.getCurrentRights().encryptUserCommunication)  {
                    // send the action encrypted with the user's secret
                    String actionStr = currentUser.secret.encrypt(action.toString());
                    ServerAction secreatAction = new ServerAction("_crypt", actionStr);
                    secreatAction.successCallback = action.successCallback;
                    secreatAction.errorCallback = action.errorCallback;
                    String s =   currentUser.getToken(connection.getTrustedServer());
                    secreatAction.setField("userToken", s);
                    return secreatAction;

                }
                // Without encryption, the token is added to the action itself in the clear.
                action.setField("userToken", currentUser.getToken(connection.getTrustedServer()));
            }
        return  super.process(action);
    }


    /**
     * Pings the trusted server and then relogs the current user synchronously, with runImmediately
     * true and allowOffline false. It saves and restores the action field, which doLogin
     * overwrites. Without a logged-in user it fails at once with 6003.
     */
    private void requestUser(FutureResult callback){
        this.pingServer(connection.getTrustedServer());
        final ServerAction savedAction = action;

        if(currentUser == null || loggedIn == false){
            callback.onResult(false, new ClientException(3,
                    "Suser ist null oder nicht eibgeloggt", 6003));
        }    else{
            doLogin(new FutureResult() {
                @Override
                public void onResult(Boolean success, Exception e) {
                    action = savedAction;
                    callback.onResult(success, e);
                }
            },currentUser.copy(), null, true,false, 0);
        }
    }

    /**
     * Relogs the current user like requestUser, but with no ping and with runImmediately false and
     * allowOffline true, so loginUser hands the action to connection.cancelAction. It also
     * restores the action field afterwards.
     */
    public void requestUserSpecs(FutureResult  callback) {
        final ServerAction savedAction = action;

        if (currentUser == null || loggedIn == false) {
            callback.onResult(false, new ClientException(3,
                    "Suser ist null oder nicht eibgeloggt", 6003));
        } else {

            doLogin(new FutureResult() {
                @Override
                public void onResult(Boolean success, Exception e) {
                    action = savedAction;
                    callback.onResult(success, e);
                }
            }, currentUser.copy(), null, false, true, 0);
        }
    }

    @Override
    public ServerResponse process(ServerResponse b) throws ClientException {
        // Decryption needs a current user with a secret; otherwise a "_crypt" body goes to the
        // base class as it is.
        if (b.getJson().has("_crypt") && currentUser != null && currentUser.secret != null) {
            try {
                Object ret = null;
                if (b.getJson().has("_checkUsec")) {
                    String ckey = b.getJson().getString("_checkUsec");
                    // "_checkUsec" is matched through Md5Hash.verifyHash against the secret's key.
                    // A mismatch, or a decryption that yields null, throws RetryException so the
                    // request is tried again.
                    if (!Md5Hash.verifyHash(currentUser.secret.getKey(), ckey)) {
                        Logger.getLogger(UserAdapter.class.getName()).log(Level.SEVERE, "UserDecryption failed: Wrong KEY!");
                        throw new RetryException();
                    }
                }
                String crypt = currentUser.secret.decrypt(b.getJson().getString("_crypt"));
                if (crypt == null) {
                    Logger.getLogger(UserAdapter.class.getName()).log(Level.SEVERE, "Decryption2 failed size was: " + b.getJson().getString("_crypt").length());
                    throw new RetryException();
                } else {
                    b.setJson(new JSONObject(crypt));
                }
            } catch (JSONException ex) {
                Logger.getLogger(UserAdapter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // The base class sees the decrypted body, and its result drives the error handling below.
        b = super.process(b);
        if (b != null && !b.isSuccess() && b.getErrorCode() != 0) {
            int code = b.getErrorCode();
            // server is not master: switch to a failover server
            if (code == 4222) {
                try {
                    logger.log(Level.SEVERE, "Server is not master" + b.getJson().toString(4));
                } catch (JSONException ex) {
                    Logger.getLogger(UserAdapter.class.getName()).log(Level.INFO, null, ex);
                }
                // With a next server after masterServer, the adapter switches to it as failover,
                // marks the connection offline and asks for a retry. Without one, the 4222
                // response is returned as a plain failure.
                TrustedServerEntry entry = this.serverList.getNextServer(masterServer);
                if (entry != null) {
                    Logger.getLogger(UserAdapter.class.getName()).log(Level.SEVERE, "Handle Response -> Set To Failover" + entry.url);
                    setToFailover(entry);
                    connection.getConnectionState().setOffline();
                    throw new RetryException(b.getException());
                }
            } else if (code == 4224) {
                Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.SEVERE, "Server is Busy, sleep a while ..");
                try {
                    // The 30-second wait blocks the thread that is handling the response.
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.INFO, null, ex);
                }
                throw new RetryException(b.getException());
            } else if (code == 4302) {
                // Error 4302 pings the master server and then retries.
                logger.log(AppLog.TIMEOUT_LEVEL, "RESTUserAdapter Token TimeOut ", b.getException());
                this.pingServer(masterServer);
                throw new RetryException(b.getException());
            } else if (code == 4300 || code == 4301) {
                // wrong token or user not logged in: try to log in again
                if (b.connection != null && b.connection instanceof PingAction) {
                    return b;
                }
                this.pingServer(masterServer);
                // Responses to the login action itself or to currentAction are returned unchanged;
                // this keeps a failing relogin from starting a further relogin.
                if (b.connection == action || b.connection == currentAction) {
                    return b;
                }
                if (loggedIn) {
                    logger.log(Level.INFO, "\n RESTUSERADAPER Wrong Token1", b.getException());
                }
                // While logged in and online, the failure is counted, the relogin chain starts and
                // the request is retried. While logged in but offline, the request is retried with
                // no relogin.
                if (loggedIn && connection.getConnectionState().isOnline()) {
                    retryCount++;
                    if (retryCount > RETRY_LIMIT) {
                    }
                    // Up to three login attempts are chained, each started from the previous one's
                    // failure callback. Any success resets retryCount to 0.
                    requestUser(new FutureResult() {
                        @Override
                        public void onResult(Boolean success, Exception e) {
                            if (success) {
                                retryCount = 0;
                                logger.log(Level.INFO, "\n RESTUSERADAPER Wrong Token RELOGIN!", e);
                            } else {
                                logger.log(Level.INFO, "\n RESTUSERADAPER Wrong Token RELOGIN FAILED!2", e);
                                if (loggedIn && connection.getConnectionState().isOnline()) {
                                    retryCount++;
                                    // Once retryCount exceeds RETRY_LIMIT (from the fifth counted
                                    // failure), listeners hear false, but the next attempt still
                                    // runs.
                                    if (retryCount > RETRY_LIMIT) {
                                        logoutInternal(false);
                                    }
                                    requestUser(new FutureResult() {
                                        @Override
                                        public void onResult(Boolean success, Exception e) {
                                            if (success) {
                                                retryCount = 0;
                                                logger.log(Level.INFO, "\n RESTUSERADAPER Wrong Token", e);
                                            } else {
                                                logger.log(Level.SEVERE, "\n RESTUSERADAPER Wrong Token RELOGIN FAILED!3", e);
                                                retryCount++;
                                                if (retryCount > RETRY_LIMIT) {
                                                    logoutInternal(false);
                                                }
                                                requestUser(new FutureResult() {
                                                    @Override
                                                    public void onResult(Boolean success, Exception e) {
                                                        if (success) {
                                                            retryCount = 0;
                                                            logger.log(Level.INFO, "\n RESTUSERADAPER Wrong Token", e);
                                                        } else {
                                                            logger.log(Level.SEVERE, "\n RESTUSERADAPER Wrong Token RELOGIN FAILED!4", e);
                                                            // The innermost failure logs out whatever the count:
                                                            // starting from 0, the counter reaches 1, 2 and 3
                                                            // across the three attempts, and the third failure
                                                            // ends the session here.
                                                            logoutInternal(false);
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
                    throw new RetryException(b.getException());
                } else if (loggedIn && !connection.getConnectionState().isOnline()) {
                    throw new RetryException(b.getException());
                } else {
                    // Reached when the adapter is not logged in; the logout is requested without
                    // force and without a callback.
                    logout(false, null);
                }
            }
        }
        return b;
    }

    /**
     * Null while no user is set.
     */
    public String getSuid() {
        if (currentUser == null) {
            return null;
        }
        return currentUser.suid;
    }

    /**
     * Listeners are cleared before the logout. force true also suppresses notifications, and the
     * logout runs only if booleanCallback agrees.
     */
    public void close() {
        listeners.clear();
        logout(true, null);
    }

}
