package com.selrenix.rest.SClient.Adapter;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.common.DataException;
import com.selrenix.rest.SClient.common.ResultCallback2;
import com.selrenix.rest.SClient.common.TryAgainError;
import com.selrenix.rest.SClient.crypto.Crypto;
import com.selrenix.rest.SClient.message.PingRequest;
import com.selrenix.rest.SClient.message.SAction;
import com.selrenix.rest.SClient.message.SResponse;
import com.selrenix.tools.AppLog;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAdapter extends RestBasicUserAdapter {
    public static final String RESET_PASSWORD = "resetPassword";
    public static final int MAX_FAILURES = 4;
    private SAction action;
    public boolean reloginEnabled = false;
    public volatile ConnectionListener.ConnectionState state = ConnectionListener.ConnectionState.LoggedOut;
    protected int failCount = 0;
    private volatile SUser user;
    private CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public SResponse handleResponse(SResponse b) throws DataException {
        // Decryption runs only when the response has "_crypt" and a user secret exists. Otherwise
        // the payload goes on unchanged, and a JSONException in this block is logged and
        // swallowed, leaving the original JSON.
        if (b.getJson().has("_crypt") && user != null && user.secret != null) {
            try {
                Object ret = null;
                if (b.getJson().has("_checkUsec")) {
                    String ckey = b.getJson().getString("_checkUsec");
                    // When "_checkUsec" is present, the key must match before anything is
                    // decrypted. A mismatch requests a retry instead of parsing the payload.
                    if (!Crypto.checkKey(user.secret.getKey(), ckey)) {
                        Logger.getLogger(UserAdapter.class.getName()).log(Level.SEVERE, "UserDecryption failed: Wrong KEY!");
                        throw new TryAgainError();
                    }
                }
                String crypt = user.secret.decrypt(b.getJson().getString("_crypt"));
                // A null result from decrypt means failure; only the ciphertext length is logged.
                if (crypt == null) {
                    Logger.getLogger(UserAdapter.class.getName()).log(Level.SEVERE, "Decryption2 failed size was: " + b.getJson().getString("_crypt").length());
                    throw new TryAgainError();
                } else {
                    // The payload is swapped for plaintext here, so this must happen before
                    // super.handleResponse reads it.
                    b.setJson(new JSONObject(crypt));
                }
            } catch (JSONException ex) {
                Logger.getLogger(UserAdapter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        b = super.handleResponse(b);
        // Only failed responses with a non-zero code are examined. Null, successful or code 0
        // responses are returned as they are.
        if (b != null && !b.isSuccess() && b.getResponseCode() != 0) {
            int code = b.getResponseCode();
            // server is not master: switch to a failover server
            if (code == 4222) {
                try {
                    logger.log(Level.SEVERE, "Server is not master" + b.getJson().toString(4));
                } catch (JSONException ex) {
                    Logger.getLogger(UserAdapter.class.getName()).log(Level.INFO, null, ex);
                }
                TrustedServerEntry entry = trustedServers.selectFailover(failoverServers);
                // With no failover entry available, this falls through and the failed response is
                // returned rather than retried.
                if (entry != null) {
                    Logger.getLogger(UserAdapter.class.getName()).log(Level.SEVERE, "Handle Response -> Set To Failover" + entry.url);
                    setFailover(entry);
                    // The session is reset after switching servers, so the retry does not carry
                    // the old server's session.
                    client.getSession().resetSession();
                    throw new TryAgainError(b.getErrorMessage());
                }
            } else if (code == 4224) {
                Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.SEVERE, "Server is Busy, sleep a while ..");
                try {
                    // This blocks the calling thread for 30 s (30 * 1000 ms). An interrupt is
                    // logged, and the retry is still requested.
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(RestBasicUserAdapter.class.getName()).log(Level.INFO, null, ex);
                }
                throw new TryAgainError(b.getErrorMessage());
            } else if (code == 4302) {
                logger.log(AppLog.TIMEOUT_LEVEL, "RESTUserAdapter Token TimeOut ", b.getErrorMessage());
                notifyFailover(failoverServers);
                throw new TryAgainError(b.getErrorMessage());
            } else if (code == 4300 || code == 4301) {
                // wrong token or user not logged in: try to log in again
                if (b.action != null && b.action instanceof PingRequest) {
                    // Ping responses return before any relogin, so a ping cannot trigger a login.
                    return b;
                }
                notifyFailover(failoverServers);
                // Responses to this adapter's own action or to pingAction are returned directly,
                // so they never start a relogin.
                if (b.action == action || b.action == pingAction) {
                    return b;
                }
                if (reloginEnabled) {
                    logger.log(Level.INFO, "\n RESTUSERADAPER Wrong Token1", b.getErrorMessage());
                }
                if (reloginEnabled && client.getSession().isRetryAllowed()) {
                    failCount++;
                    if (failCount > MAX_FAILURES) {
                    }
                    // Up to three login attempts are chained, each started from the previous one's
                    // failure callback. Any success resets failCount to 0.
                    login(new ResultCallback2<Boolean>() {
                        @Override
                        public void onResult(Boolean success, Exception e) {
                            if (success) {
                                failCount = 0;
                                logger.log(Level.INFO, "\n RESTUSERADAPER Wrong Token RELOGIN!", e);
                            } else {
                                logger.log(Level.INFO, "\n RESTUSERADAPER Wrong Token RELOGIN FAILED!2", e);
                                if (reloginEnabled && client.getSession().isRetryAllowed()) {
                                    failCount++;
                                    // Once failCount exceeds MAX_FAILURES (from the fifth counted
                                    // failure), listeners hear false, but the next attempt still
                                    // runs.
                                    if (failCount > MAX_FAILURES) {
                                        notifyLoggedIn(false);
                                    }
                                    login(new ResultCallback2<Boolean>() {
                                        @Override
                                        public void onResult(Boolean success, Exception e) {
                                            if (success) {
                                                failCount = 0;
                                                logger.log(Level.INFO, "\n RESTUSERADAPER Wrong Token", e);
                                            } else {
                                                logger.log(Level.SEVERE, "\n RESTUSERADAPER Wrong Token RELOGIN FAILED!3", e);
                                                failCount++;
                                                if (failCount > MAX_FAILURES) {
                                                    notifyLoggedIn(false);
                                                }
                                                login(new ResultCallback2<Boolean>() {
                                                    @Override
                                                    public void onResult(Boolean success, Exception e) {
                                                        if (success) {
                                                            failCount = 0;
                                                            logger.log(Level.INFO, "\n RESTUSERADAPER Wrong Token", e);
                                                        } else {
                                                            logger.log(Level.SEVERE, "\n RESTUSERADAPER Wrong Token RELOGIN FAILED!4", e);
                                                            notifyLoggedIn(false);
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
                    // The current request is retried whatever the login outcome turns out to be.
                    throw new TryAgainError(b.getErrorMessage());
                } else if (reloginEnabled && !client.getSession().isRetryAllowed()) {
                    // With relogin on but retry forbidden by the session, a retry is requested
                    // without logging in.
                    throw new TryAgainError(b.getErrorMessage());
                } else {
                    // With relogin off, failover is cleared and the failed response is returned.
                    clearFailover();
                }
            }
        }
        return b;
    }

    /**
     * Returns null while no user is set.
     */
    public String getSuid() {
        if (user == null) {
            return null;
        }
        return user.suid;
    }

    public void close() {
        listeners.clear();
        logout(true, null);
    }

    public interface BooleanCheck {
        boolean check(boolean value);
    }
}
