package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.Message.MessageCollection;
import com.selrenix.rest.SClient.Message.MessageProcessor;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.UserFiles.UserFilesCollection;
import com.selrenix.rest.crypt.AESCrossPlattformKey;
import com.selrenix.serialization.JsonSerializer;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that logs users in through a REST "userAction" request and tracks the current user and
 * connection state; currentUser and connectionState are volatile because they are written from
 * request callbacks.
 */
public class UserAdapter extends RestBasicUserAdapter {

    public static final String LOGOUT_USER = "logoutUser";
    public static final String REGISTER_USER = "registerUser";
    public static final String GRANT_RIGHTS = "grandRights";

    public static final String GET_USER_ID = "getUserId";

    private SAction action;
    volatile private SUser currentUser;
    public boolean online = false;

    public interface BooleanCallback {

        boolean onResult(boolean serverRequest);
    }

    private MessageProcessor messageProcessor = new MessageProcessor(this);
    public volatile RestAdapter.ConnectionState connectionState = RestAdapter.ConnectionState.LoggedOut;

    /**
     * Reports every outcome through callback, never by throwing. verificationId and the code are
     * sent only when verificationId is non-null, after the server asked for a second factor.
     */
    private void loginUser(
            final ResultCallback2<Boolean> callback,
            final SUser user,
            final String serverAdminId,
            final boolean runImmediately,
            final boolean allowOffline,
            final int retryCount,
            String verificationId,
            String verficationCode) {
        try {
            if (user == null) {
                throw new DataException(3, "REST USERADAPTER User ist null", 6003);
            }
            // With allowOffline the login may be queued while disconnected; otherwise a missing
            // connection fails at once.
            if (!connector.getClient().isConnected() && allowOffline == false) {
                throw new DataException(3, "REST USERADAPTER Login Client - Offline ", 6002);
            }

            RestAdapter.ConnectionState lastState = connectionState;

            // A null user or an offline client fails before this line, so the previous state is
            // kept in those cases.
            setConnectionState(RestAdapter.ConnectionState.IsLoggingIn);

            clientMonitor.checkClient();

            JSONObject object = new JSONObject();

            // Each attempt, retries included, creates a fresh key, and its encoded form goes to
            // the server as userSecret.
            user.secret = new AESCrossPlattformKey();

            object.put("userSecret", user.secret.getEncodedKey());
            object.put("password", user.password);
            object.put("email", user.email);
            if (user.ServerAdminID != null) {
                object.put(SUser.ServerAdminIDName, user.ServerAdminID);
            }
            object.put("LocaleLang", Locale.getDefault().getLanguage());

            if (verificationId != null) {
                object.put("verificationId", verificationId);
                object.put("verificationCode", verficationCode);
            }

            // The field is replaced on every call, so only the newest login action is held here.
            action = new SAction("userAction", "loginUser", null);
            action.setParams(object);
            action.setParam("_sendHeader", getHeader());

            action.setCallback(new BlockCallback() {

                @Override
                public void onResult(SResponse b, DataException error) {
                    if (b.isSuccess()) {

                        JSONObject json = b.getJson();

                        boolean oldReLogin = false;
                        // With serverAdminId the server's user is taken as is; without it, only a
                        // relogin of the already known user is accepted.
                        if (serverAdminId != null) {
                            currentUser = (SUser) JsonSerializer.deserialize(json, SUser.class.getName());
                            // The deserialized user gets the key that was sent with this request.
                            currentUser.secret = user.secret;

                            currentUser.setLoginName(serverAdminId);
                            currentUser.ServerAdminID = user.ServerAdminID;
                        } else {
                            // a relogin is only allowed for the user that is already known
                            boolean sameUser = (currentUser != null && currentUser.getLoginName() != null && currentUser.getUserName().equalsIgnoreCase(user.getUserName()));
                            if (sameUser) {
                                oldReLogin = true;
                            }
                            if (oldReLogin == false) {
                                setLoggedIn(false);
                                callback.onResult(false, new DataException(3, "Cant relogin", 6003));
                                return;
                            }
                            try {
                                SUser newUser = (SUser) JsonSerializer.deserialize(json, SUser.class.getName());
                                newUser.ServerAdminID = user.ServerAdminID;

                                // The open collections of the previous user are carried over so a
                                // relogin keeps them.
                                newUser.userCollection = currentUser.userCollection;
                                newUser.userMessages = currentUser.userMessages;

                                newUser.restoreFrom(currentUser);
                                if (newUser.isLoginNameSet()) {
                                    newUser.setLoginName(null);
                                } else {
                                    newUser.inheritLoginName(currentUser.getLoginName());
                                }

                                currentUser = newUser;
                            } catch (Throwable ex) {
                                setLoggedIn(false);
                                callback.onResult(false, new DataException(3, "Cant relogin", 6003, ex));
                                return;
                            }
                        }

                        // an incomplete relogin is treated as a fresh login
                        if (oldReLogin && (messageProcessor == null || currentUser.userCollection == null || currentUser.userMessages == null)) {
                            // Everything is shut down and oldReLogin is cleared, so the full
                            // set-online path below runs as for a new login.
                            if (messageProcessor != null) {
                                messageProcessor.stop();
                            }
                            if (currentUser.userCollection != null) {
                                currentUser.userCollection.close();
                                currentUser.userCollection = null;
                            }
                            if (currentUser.userMessages != null) {
                                currentUser.userMessages.close();
                                currentUser.userMessages = null;
                            }
                            oldReLogin = false;
                        }

                        // A user without a login name cannot finish the login and ends LoggedOut.
                        if (currentUser == null || currentUser.getLoginName() == null) {
                            setConnectionState(RestAdapter.ConnectionState.LoggedOut);
                            callback.onResult(false, new DataException(3, "Cant Login - no Keybound found", 6003));
                            return;
                        }
                        online = true;

                        logger.log(Level.FINE, " Login User" + user.firstName + "  " + user.lastName);

                        // A fresh login becomes LoggedIn and reports success only after setOnline
                        // confirms.
                        if (oldReLogin == false) {
                            if (messageProcessor != null) {
                                messageProcessor.stop();
                            }
                            // Captured so the callback can tell whether a later login replaced
                            // currentUser while setOnline was pending.
                            final SUser previousUser = currentUser;
                            currentUser.setOnline(new ResultCallback2<Boolean>() {

                                @Override
                                public void onResult(Boolean result, Exception e) {
                                    if (result == false) {
                                        try {
                                            logger.log(Level.WARNING, "UserLogin Set Online failed!", e);
                                            // Waits 5 seconds on the callback thread before
                                            // retrying; retryCount is increased but not checked on
                                            // this path.
                                            Thread.sleep(5000);
                                        } catch (InterruptedException ex) {
                                            Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.INFO, null, ex);
                                        } finally {
                                            loginUser(callback, user, serverAdminId, runImmediately, allowOffline, retryCount + 1);
                                        }
                                    } else {
                                        UserFilesCollection collection = previousUser.userCollection;
                                        MessageCollection messageCollection = previousUser.userMessages;

                                        // The processor is reset only if no other login replaced
                                        // the user meanwhile.
                                        if (previousUser == currentUser) {
                                            messageProcessor.reset();
                                        }

                                        setConnectionState(RestAdapter.ConnectionState.LoggedIn);

                                        callback.onResult(true, null);
                                    }
                                }
                            }, connector);
                        } else {
                            setConnectionState(RestAdapter.ConnectionState.LoggedIn);
                        }
                    } else {
                        if (b.getCode() != 0) {
                            int serror = b.getCode();

                            // retry a limited number of times
                            if (serror == 4222 && retryCount < 4) {
                                loginUser(callback, user, serverAdminId, runImmediately, allowOffline, retryCount + 1);
                                return;
                            }

                            if (serror == 4224) {
                                Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.SEVERE, "Server is Busy, sleep a while ..");
                                try {
                                    // Blocks the callback thread for 30 seconds before retrying;
                                    // this path also does not check retryCount.
                                    Thread.sleep(30000);
                                } catch (InterruptedException ex) {
                                    Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.INFO, null, ex);
                                } finally {
                                    loginUser(callback, user, serverAdminId, runImmediately, allowOffline, retryCount + 1);
                                }
                                return;
                            }

                            // the server asks for a verification code
                            if (serror == 4202) {
                                // The numeric code is turned into text and handed with its id to
                                // the caller, who repeats the login with both values.
                                String scode = b.getJson().getInt("verificationCode") + "";
                                String sid = b.getJson().getString("verificationId");
                                callback.onResult(false, new TwoFactorRequiredException("Two Factor Authentification requierd", error, sid, scode));
                                return;
                            }
                        }
                        // Any other failure, including unhandled non-zero codes, ends LoggedOut.
                        setConnectionState(RestAdapter.ConnectionState.LoggedOut);
                        callback.onResult(false, new DataException(3, "Cant Login", 6003));
                    }
                }
            });

            // runImmediately runs the action on the calling thread with the connector attached;
            // otherwise it is queued when offline use is allowed, or sent.
            if (runImmediately) {
                action.setConnector(connector);
                action.run();
            } else if (allowOffline) {
                connector.queueAction(action);
            } else {
                connector.sendAction(action);
            }

        } catch (DataException ex) {
            Logger.getLogger(UserAdapter.class.getName()).log(Level.WARNING, null, ex);
            callback.onResult(false, ex);
        } catch (JSONException ex) {
            Logger.getLogger(UserAdapter.class.getName()).log(Level.SEVERE, null, ex);
            callback.onResult(false, new DataException(3, "JSONEx", 6003, ex));
        }
    }

}
