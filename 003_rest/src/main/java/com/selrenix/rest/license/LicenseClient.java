/*
 * Keeps a license key checked against a remote server and turns each reply into a status code for
 * one listener. Setting a key starts a single-thread scheduler that calls performCheck every
 * minute. performCheck builds a checkLicense action tagged with the program id and a first-request
 * flag, cancels the previous pending action and submits the new one to the client. The shared
 * response handler reads the expiration date and maps the reply's error code to a LicenseManager
 * status, which setStatus stores and forwards. A connection change to online also forces a check.
 */
package com.selrenix.rest.license;

import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.Actions.ResponseListener;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.Adapter.RestBasicUserAdapter;
import com.selrenix.rest.SClient.Adapter.SecuritySettings;
import com.selrenix.rest.SClient.connection.ServerMonitor;
import com.selrenix.rest.SClient.connection.ConnectionState;
import com.selrenix.rest.SClient.connection.StateListener;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.http.ApacheClient;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseClient implements StateListener {

    /**
     * Receives every status stored by setStatus; hasLicense is true only for codes from
     * LicenseManager.STATUS_VERSION_1 upward.
     */
    public static interface StatusListener {

        void onStatusChanged(boolean hasLicense, int status);
    }

    protected LicenseManager manager;
    protected StatusListener statusListener;

    /**
     * Server codes are offsets from this base: the version replies are 11001 to 11003 and the
     * failure replies 11400 to 11405.
     */
    public static final int CODE_BASE = 11000;
    public static final int CODE_VERSION_1 = CODE_BASE + 1;
    public static final int CODE_VERSION_2 = CODE_BASE + 2;
    public static final int CODE_VERSION_3 = CODE_BASE + 3;

    public static final int ERROR_UNKNOWN_PROBLEM = CODE_BASE + 400;
    public static final int ERROR_CANT_FIND_LICENSE = CODE_BASE + 401;
    public static final int ERROR_CANT_ACCESS_LICENSE = CODE_BASE + 402;
    public static final int ERROR_WRONG_LICENSE_KEY = CODE_BASE + 403;
    public static final int ERROR_LICENSE_PERMANENT = CODE_BASE + 404;
    public static final int ERROR_LICENSE_EXPIRED = CODE_BASE + 405;

    Timer timer;
    /**
     * Created by startTimer and set back to null by stopTimer, so a non-null value means periodic
     * checks are running.
     */
    ScheduledExecutorService executor;

    /**
     * Time of the last submitted check in ms. The initial 0 lets the first scheduled run pass the
     * interval test, and forceCheck sets -1 so that both the interval test and the grace test
     * pass.
     */
    protected AtomicLong lastCheckTime = new AtomicLong(0);

    protected AtomicLong expirationTime = new AtomicLong(-1);

    /**
     * Cancellation flag of the most recently submitted action; it is replaced on each submit, so
     * only the newest pending action can still run.
     */
    protected AtomicBoolean cancelled;

    /**
     * Last status passed to setStatus, or -1 until a reply arrives or after the key changes.
     */
    protected AtomicInteger status = new AtomicInteger(-1);
    /**
     * While true, outgoing actions carry isFirstRequest; the first successful reply clears it.
     */
    protected AtomicBoolean firstRequest = new AtomicBoolean(true);

    /**
     * A check goes out only when more than checkIntervalMs has passed since the last one, and it
     * is flagged as a first request again if the gap also exceeds graceMs on top of that. Example:
     * with the last check 7 minutes ago, 60000 + 300000 = 360000 is below 420000, so
     * isFirstRequest is sent.
     */
    protected static long checkIntervalMs = 60L * 1000L;
    protected static long graceMs = 5L * 60L * 1000L;

    protected String licenseKey = null;
    final String progId;

    SClientApi client;

    /**
     * With no client given, an ApacheClient over the server list is built, together with a
     * RestBasicUserAdapter on it whose settings are SecuritySettings.UNTRUSTED. Registering as a
     * state listener here means going online forces a check even before a key is set, though
     * performCheck does nothing while the key is null.
     */
    public LicenseClient(TrustedServerList list, StatusListener statusChanged, String argProgId, SClientApi argClient) {
        if (argClient == null) {
            this.client = new ApacheClient(list);
            new RestBasicUserAdapter(client, list) {
                @Override
                protected SecuritySettings getSettings() {
                    return SecuritySettings.UNTRUSTED;
                }
            };
        } else {
            this.client = argClient;
        }
        client.getConnectionState().addListener(this);
        progId = argProgId;
        // Raising the ServerMonitor logger to SEVERE hides the FINE and INFO messages this class
        // writes to it.
        ServerMonitor.LOG.setLevel(Level.SEVERE);
        statusListener = statusChanged;
    }

    public int getStatus() {
        return status.get();
    }

    /**
     * Handles three cases. A key that differs from the current one, ignoring case, restarts the
     * timer with status and first-request flag reset. Null after a key stops the checks. Anything
     * else (the same key, or null with no key) only forces a check. Example: switching from abc to
     * ABC just forces a check.
     */
    public synchronized void setLicenseKey(String lic) {
        if (lic != null && (licenseKey == null || !(licenseKey.equalsIgnoreCase(lic)))) {
            if (licenseKey != null) {
                stopTimer();
            }
            status.set(-1);
            firstRequest.set(true);
            this.licenseKey = lic;
            startTimer();
        } else if (lic == null && licenseKey != null) {
            this.licenseKey = lic;
            stopTimer();
        } else {
            forceCheck();
        }
    }

    private void startTimer() {
        // Only one scheduler exists at a time. An initial delay of 0 runs the first check at once,
        // and each later run starts checkIntervalMs after the previous one ends.
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
            executor.scheduleWithFixedDelay(new Runnable() {

                @Override
                public void run() {
                    ServerMonitor.LOG.log(Level.FINE, "License Timer run");
                    performCheck(false);
                }
            }, 0, checkIntervalMs, TimeUnit.MILLISECONDS);
        }
        // Registers for connection changes again, because stopTimer removes this listener.
        if (client != null) {
            client.getConnectionState().addListener(LicenseClient.this);
        }

    }

    /**
     * shutdown stops future runs, and setting the flag also stops a submitted action that has not
     * run yet.
     */
    private void stopTimer() {
        if (executor != null) {
            executor.shutdown();
            if (cancelled != null) {
                cancelled.set(true);
            }
            executor = null;
        }
        if (client != null) {
            client.getConnectionState().removeListener(LicenseClient.this);
        }
    }

    /**
     * Resetting lastCheckTime to -1 makes the interval and grace tests pass, so the check goes out
     * with isFirstRequest, provided a key is set and the client is online.
     */
    public void forceCheck() {
        lastCheckTime.set(-1);
        performCheck(false);
    }

    /**
     * Unlike forceCheck, this skips the online and interval tests and always marks the request as
     * first.
     */
    public void checkNow() {
        if (licenseKey != null) {
            performCheck(true);
        }
    }

    /**
     * Synchronized like setLicenseKey, so the key, the timestamps and the cancellation flag change
     * together between the scheduler thread and callers.
     */
    private synchronized void performCheck(boolean graspLicense) {

        // A last-check time in the future, as after the clock moves back, would block checks until
        // that time passes, so it is reset to 0.
        if (lastCheckTime.get() > System.currentTimeMillis()) {
            lastCheckTime.set(0);
        }

        if (graspLicense || (licenseKey != null && lastCheckTime.get() + checkIntervalMs < System.currentTimeMillis() && client.getConnectionState().isOnline())) {
            if (graspLicense || lastCheckTime.get() + checkIntervalMs + graceMs < System.currentTimeMillis()) {
                firstRequest.set(true);
            }
            lastCheckTime.getAndSet(System.currentTimeMillis());

            // Cancelling the previous action before replacing the flag leaves at most one pending
            // check effective.
            if (cancelled != null) {
                cancelled.set(true);
            }
            cancelled = new AtomicBoolean(false);
            client.submitAction(createCheckAction(cancelled));
        }

    }

    /**
     * Each action captures its own flag, so cancelling it affects only that action.
     */
    private ServerAction createCheckAction(AtomicBoolean isCanceled) {

        ServerAction act = new ServerAction("checkLicense", "checkLicense", licenseKey) {
            @Override
            public void run() {
                // Checked again at run time, because the key may have been cleared or a newer
                // check submitted after this one was queued.
                if (licenseKey == null || isCanceled.get()) {
                    return;
                }
                super.run();
            }
        };
        act.setField("ProgId", progId);
        if (firstRequest.get()) {
            act.setField("isFirstRequest", "true");
        }
        act.addResponseListener(responseHandler);

        return act;
    }

    /**
     * Shared by all actions. Replies can arrive after the key was cleared, so a reply that comes
     * while no key is set is ignored.
     */
    private final ResponseListener responseHandler = new ResponseListener() {

        @Override
        public void onResponse(ServerResponse result, ClientException error) {
            if (licenseKey == null) {
                return;
            }
            // A successful reply may still carry a version in its error code. Any code other than
            // 11001 to 11003, or no code at all, yields STATUS_VERSION_DEFAULT.
            if (result.isOk()) {

                if (firstRequest.get()) {
                    firstRequest.set(false);
                }

                // expirationTime 
                if (result.getValueObject() != null) {
                    try {
                        // expirationDate arrives in seconds. It is read as an int first and as a
                        // long if that fails, then stored in ms; for example 3600 becomes 3600000.
                        // Zero or negative values keep the previous time.
                        JSONObject resv = result.getValueObject().getJSONObject("value");
                        if (resv.has("expirationDate")) {
                            try {

                                int exp = resv.getInt("expirationDate");
                                if (exp > 0) {
                                    expirationTime.set(exp * 1000l);
                                }
                            } catch (JSONException jex) {
                                try {

                                    long exp = resv.getLong("expirationDate");
                                    if (exp > 0) {
                                        expirationTime.set(exp * 1000l);
                                    }

                                } catch (JSONException ex1) {
                                    Logger.getLogger(LicenseClient.class.getName()).log(Level.SEVERE, null, ex1);
                                }
                            }

                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(LicenseClient.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }

                if (result.getErrorCode() > 0) {
                    int vers = result.getErrorCode();
                    if (vers == CODE_VERSION_1) {
                        setStatus(LicenseManager.STATUS_VERSION_1);
                    } else if (vers == CODE_VERSION_2) {
                        setStatus(LicenseManager.STATUS_VERSION_2);
                    } else if (vers == CODE_VERSION_3) {
                        setStatus(LicenseManager.STATUS_VERSION_3);
                    } else {
                        setStatus(LicenseManager.STATUS_VERSION_DEFAULT);
                    }
                } else {
                    setStatus(LicenseManager.STATUS_VERSION_DEFAULT);
                }
            } else {
                // Failure codes map to LicenseManager statuses. 1100, 11400, any unlisted code or
                // no code give STATUS_UNAVAILABLE, which makes LicenseManager run its offline
                // timeout check.
                if (result.getErrorCode() > 0) {
                    if (result.getErrorCode() == 1100) {
                        ServerMonitor.LOG.log(Level.INFO, "Response ERROR_CLIENT_OFFLINE");
                        setStatus(LicenseManager.STATUS_UNAVAILABLE);
                    } else if (result.getErrorCode() == ERROR_UNKNOWN_PROBLEM) {
                        ServerMonitor.LOG.log(Level.INFO, "Response ERROR_UnknownProblem");
                        setStatus(LicenseManager.STATUS_UNAVAILABLE);
                    } else if (result.getErrorCode() == ERROR_WRONG_LICENSE_KEY) {
                        ServerMonitor.LOG.log(Level.INFO, "Response ERROR_Wrong_License_Key");
                        setStatus(LicenseManager.STATUS_WRONG_KEY);
                    } else if (result.getErrorCode() == ERROR_CANT_FIND_LICENSE) {
                        ServerMonitor.LOG.log(Level.INFO, "Response ERROR_Cant_Find_Licence");
                        setStatus(LicenseManager.STATUS_NOT_FOUND);
                    } else if (result.getErrorCode() == ERROR_CANT_ACCESS_LICENSE) {
                        // Code 11402 maps to STATUS_ACTIVATED, the status that
                        // LicenseManager.isActivated tests for.
                        ServerMonitor.LOG.log(Level.INFO, "Response ERROR_Cant_Access_Licence");
                        setStatus(LicenseManager.STATUS_ACTIVATED);
                    } else if (result.getErrorCode() == ERROR_LICENSE_PERMANENT) {
                        ServerMonitor.LOG.log(Level.INFO, "Response ERROR_License_Permanent_Activated");
                        setStatus(LicenseManager.STATUS_PERMANENT);
                    } else if (result.getErrorCode() == ERROR_LICENSE_EXPIRED) {
                        ServerMonitor.LOG.log(Level.INFO, "Response ERROR_License_Expired");
                        setStatus(LicenseManager.STATUS_EXPIRED);
                    } else {
                        ServerMonitor.LOG.log(Level.INFO, "Response ERROR_CLIENT_OFFLINE");
                        setStatus(LicenseManager.STATUS_UNAVAILABLE);
                    }
                } else { // condizione errore sconosciuta -> presumiamo connessione assente
                    ServerMonitor.LOG.log(Level.INFO, "Response ERROR_CLIENT_OFFLINE");
                    setStatus(LicenseManager.STATUS_UNAVAILABLE);
                }
            }
            try {
                ServerMonitor.LOG.log(Level.INFO, "Response" + result.getJson().toString(4));
            } catch (JSONException ex) {
                Logger.getLogger(LicenseClient.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    };

    /**
     * Example: 12 reports hasLicense true, while 9 (STATUS_VERSION_DEFAULT) and all the error
     * statuses report false.
     */
    private void setStatus(int code) {
        status.getAndSet(code);
        if (code >= LicenseManager.STATUS_VERSION_1) {
            statusListener.onStatusChanged(true, code);
        } else {
            statusListener.onStatusChanged(false, code);
        }
    }

    @Override
    public void onStateChanged(ConnectionState state, Boolean online) {
        if (online) {
            forceCheck();
        }
    }
}
