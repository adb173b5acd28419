/*
 * Asks a server at intervals about the status of a license key and reports each answer to a
 * listener. Setting a key starts a single-thread scheduler that calls checkLicense once a minute.
 * checkLicense throttles calls by the time of the last check and sends an SAction through
 * ServerApi. The shared responseCallback turns the server's response code into a small status
 * number, stores it in licenseStatus and passes it to the ResultListener. A reconnect event clears
 * the throttle so that a check runs at once. State shared between threads is kept in atomics, and
 * key changes and checks are synchronized on the instance.
 */
package com.selrenix.rest.license;

import com.selrenix.rest.SClient.Adapter.AdapterType;
import com.selrenix.rest.SClient.Adapter.RestBasicUserAdapter;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.action.ApacheHttpClient;
import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.ClientEventSource;
import com.selrenix.rest.SClient.connection.ConnectionChecker;
import com.selrenix.rest.SClient.connection.ConnectionMonitor;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ServerApi;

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

public class LicenseManager implements ClientEventSource{

    // result codes of a successful check
    public static final int CODE_11000 = 11000;
    
    /**
     * The response callback maps this code to status 10, 11002 to 11 and 11003 to 12. Any other
     * positive code on a successful response maps to 9.
     */
    public static final int CODE_11001 = 11001;
    
    public static final int CODE_11002 = 11002;
    
    public static final int CODE_11003 = 11003;
    
    // error codes
    public static final int ERROR_UNKNOWN_PROBLEM = 11400;
    
    /**
     * On a failed response these map to statuses: 11401 to 0, 11402 to 3, 11403 to 1, 11404 to 2,
     * 11405 to 5, and 11400 to -1.
     */
    public static final int ERROR_CANT_FIND_LICENCE = 11401;
    
    public static final int ERROR_CANT_ACCESS_LICENCE = 11402;
    
    public static final int ERROR_WRONG_LICENSE_KEY = 11403;
    
    public static final int ERROR_LICENSE_PERMANENT_ACTIVATED  = 11404;
    
    public static final int ERROR_LICENSE_EXPIRED = 11405;

    protected LicenseChecker licenseChecker;
    
    /** Notified with the license status after every license check response. */
    protected ResultListener resultListener;
    
    /** Called by LicenseManager every time when LICENSE_STATUS gets checked.
     * @param connected true if connected to Server
     * @param code license status */
    public static interface ResultListener {
        public void onResult(boolean connected, int code);
    }
 
    Timer timer;
    /**
     * Non-null only while a license key is set; it is replaced when the key changes.
     */
    ScheduledExecutorService scheduler;

    // milliseconds since 1970
    protected AtomicLong lastCheckMillis = new AtomicLong(0);
    /**
     * Stays -1 until a successful response carries a positive expirationDate, which is given in
     * seconds and stored here in milliseconds.
     */
    protected AtomicLong expirationMillis = new AtomicLong(-1);

    /**
     * Flag held by the most recent request. Setting it to true makes that request skip its run if
     * it has not started yet.
     */
    protected AtomicBoolean cancelFlag;
    /**
     * -1 means unknown or offline; it is reset to -1 whenever a new key is set.
     */
    protected AtomicInteger licenseStatus = new AtomicInteger(-1);
    /**
     * While true, requests carry isFirstRequest=true. The first successful response clears it; a
     * new key, a forced check or a gap longer than interval plus grace sets it again.
     */
    protected AtomicBoolean firstRequest =  new AtomicBoolean(true);

    /**
     * One minute, used both as the scheduler period and as the throttle in checkLicense; the grace
     * period of five minutes is added on top for the first-request rule.
     */
    protected static long checkIntervalMillis = 1000*60;
    protected static long graceMillis = 1000*60*5;

    protected String licenseKey = null;
    final String progId;

    ServerApi serverApi;
    
    public LicenseManager(TrustedServerList list,
            ResultListener resultListener,
            String progId, ServerApi serverApi) {
        if (serverApi == null) {
            this.serverApi = new ApacheHttpClient(list);
            new RestBasicUserAdapter(
                    this.serverApi, list) {
                @Override
                protected AdapterType getAdapterType() {
                    return AdapterType.STRING;
                }
            };
        } else {
            this.serverApi = serverApi;
        }
        // The manager listens for connection events from construction on, so a reconnect triggers
        // resetExpiration even before a key is set.
        this.serverApi.getEvents().addListener(this);
        
        this.progId = progId;
        
        // This changes the level of the shared ConnectionChecker logger, so the FINE and INFO
        // messages below are dropped unless the level is raised elsewhere.
        ConnectionChecker.logger.setLevel(Level.SEVERE);
        this.resultListener = resultListener;
    }
    
    /** This method is lightweight and can be called by UI thread. */
    public int getLicenseStatus() {
        return licenseStatus.get();
    }

    public synchronized void setLicenseKey(String licenseKey) {
        // Keys are compared ignoring case: after "abc", setting "ABC" counts as the same key and
        // falls through to resetExpiration, which does not reset the status.
        if (licenseKey != null &&
                (this.licenseKey == null ||
                !this.licenseKey.equalsIgnoreCase(licenseKey))) {
            if (this.licenseKey != null) {
                // The old scheduler must be stopped first, because startScheduler only creates a
                // new one when the field is null.
                stopScheduler();
            }

            licenseStatus.set(-1);
            firstRequest.set(true);
            this.licenseKey = licenseKey;
            startScheduler();
        } else if (licenseKey == null && this.licenseKey != null) {
            // we used to have licenseKey set and we now are removing it.
            // We need to reset state
            this.licenseKey = licenseKey;
            stopScheduler();
        } else {
            // The same key again, or null while no key is set, only forces an immediate check;
            // with no key, checkLicense returns early.
            resetExpiration();
        }
    }

    /** Starts periodically checking Server for the licence status. */
    private void startScheduler() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // An initial delay of 0 runs the first check at once. Later runs start one interval
            // after the previous run ends, not at fixed clock times.
            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    ConnectionChecker.logger.
                            log(Level.FINE, "License Timer run");
                    checkLicense(false);
                }
            }, 0, checkIntervalMillis, TimeUnit.MILLISECONDS);
        }

        if (serverApi != null) {
            serverApi.getEvents().addListener(this);
        }
    }

    /** Stops checking Server.
     * This doesn't guarantee immediate shutdown, because one check might be
     * in progress at the moment of call to this method. */
    private void stopScheduler() {
        if (scheduler != null) {
            // shutdown lets a running task finish; raising the cancel flag stops a request that
            // was queued but has not run yet.
            scheduler.shutdown();
            if (cancelFlag != null) {
                cancelFlag.set(true);
            }

            scheduler = null;
        }

        if (serverApi != null) {
            serverApi.getEvents().removeListener(this);
        }
    }

    public void resetExpiration() {
        // With -1, the sum -1 + 60000 is far in the past, so the next checkLicense call passes the
        // throttle.
        lastCheckMillis.set(-1);
        checkLicense(false);
    }

    public void forceCheck() {
        if (this.licenseKey != null) {
            checkLicense(true);
        }
    }
    
    private synchronized void checkLicense(boolean forceToDate) {
        // System clock was reset to past time
        if (this.lastCheckMillis.get() > System.currentTimeMillis()) {
            this.lastCheckMillis.set(0);
        }

        // Unforced calls return when no key is set or a check happened within the last interval.
        // For example, after a check at 10:00:00, calls up to and including 10:01:00 return.
        if ((!forceToDate) && (this.licenseKey == null ||
                this.lastCheckMillis.get() + checkIntervalMillis >= System.currentTimeMillis() )) {
            return;
        } 

        // When events are not ready the stamp is left unchanged, so the next scheduler tick tries
        // again.
        if ((!forceToDate) && ( ! serverApi.getEvents().isReady())) {
            return;
        }

        // A gap of more than six minutes marks the next request as first. For example, a last
        // check at 0 ms and now at 400000 ms gives 400000 > 360000.
        if (forceToDate || this.lastCheckMillis.get() + checkIntervalMillis + graceMillis
                < System.currentTimeMillis() ) {
            firstRequest.set(true);
        }

        this.lastCheckMillis.getAndSet(System.currentTimeMillis());
        // Only the newest request may run; an older one that is still queued sees its flag raised
        // and skips.
        if (cancelFlag != null) {
            cancelFlag.set(true);
        }

        cancelFlag = new AtomicBoolean(false);
        serverApi.send(createRequest(cancelFlag));
    }

    /**
     * The key and the isFirstRequest parameter are read when the request is built, not when it
     * runs.
     */
    private SAction createRequest(final AtomicBoolean cancelled) {
        SAction request = new SAction("checkLicense", "checkLicense", licenseKey) {

            @Override
            public void run() {
                // If the key was cleared or a newer check cancelled this request, it never reaches
                // the server.
                if (licenseKey != null && !cancelled.get()) {
                    super.run();
                }
            }
        };
        request.addParameter("ProgId", progId);
        if (firstRequest.get()) {
            request.addParameter("isFirstRequest", "true");
        }
        request.setCallback(responseCallback);

        return request;
    }

    private final BlockCallback responseCallback = new BlockCallback() {
        @Override
        public void onResponse(SResponse response, DataException err) {
            // Responses that arrive after the key was removed are ignored, so no status is set.
            if (licenseKey == null) {
                return;
            }

            if (response.isSuccess()) {
                if (firstRequest.get()) {
                    firstRequest.set(false);
                }

                if (response.getJson() != null) {
                    try {
                        // If "value" is missing, the exception is caught by the outer handler and
                        // logged, and the status is still set below.
                        JSONObject jResponse = response.getJson().getJSONObject("value");

                        if (jResponse.has("expirationDate")) {
                            try {
                                int expirationTimeSeconds = jResponse.getInt("expirationDate");
                                if (expirationTimeSeconds > 0) {
                                    // The cast to long comes before the multiplication, so
                                    // 2000000000 seconds becomes 2000000000000 ms instead of
                                    // overflowing an int.
                                    expirationMillis.set(
                                            (long) expirationTimeSeconds * 1000);
                                }
                            } catch (JSONException e) {
                                //try long 's
                                try {
                                    // If reading the value as an int throws, it is read again as a
                                    // long.
                                    long expirationTimeSeconds = jResponse.getLong("expirationDate");
                                    if (expirationTimeSeconds > 0) {
                                        expirationMillis.set(
                                                expirationTimeSeconds * 1000);
                                    }
                                } catch (JSONException ex) {
                                    Logger.getLogger(LicenseManager.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(LicenseManager.class.getName()).
                                log(Level.SEVERE, null, ex);
                    }
                }

                // connection success
                if (response.getErrorCode() > 0) {
                    int code = response.getErrorCode();
                    if (code == CODE_11001) {
                        setStatus(10);
                    } else if (code == CODE_11002) {
                        setStatus(11);
                    } else if (code == CODE_11003) {
                        setStatus(12);
                    } else {
                        setStatus(9);
                    }
                } else {
                    // no error codes
                    setStatus(9);
                }
            } else {
                if (response.getErrorCode() > 0) {
                    // Code 1100 is treated as offline, just like unknown codes and failures
                    // without a code.
                    if (response.getErrorCode() == 1100) {
                        ConnectionChecker.logger.
                                log(Level.INFO, "Response " + "ERROR_CLIENT_OFFLINE");
                        setStatus(-1);
                    } else if (response.getErrorCode() == ERROR_UNKNOWN_PROBLEM) {
                        ConnectionChecker.logger.
                                log(Level.INFO, "Response " + "ERROR_UnknownProblem");
                        setStatus(-1);
                    } else if (response.getErrorCode() == ERROR_WRONG_LICENSE_KEY) {
                        ConnectionChecker.logger.
                                log(Level.INFO, "Response " + "ERROR_Wrong_License_Key");
                        setStatus(1);
                    } else if (response.getErrorCode() == ERROR_CANT_FIND_LICENCE) {
                        ConnectionChecker.logger.
                                log(Level.INFO, "Response " + "ERROR_Cant_Find_Licence");
                        setStatus(0);
                    } else if (response.getErrorCode() == ERROR_CANT_ACCESS_LICENCE) {
                        ConnectionChecker.logger.
                                log(Level.INFO, "Response " + "ERROR_Cant_Access_Licence");
                        setStatus(3);
                    } else if (response.getErrorCode() == ERROR_LICENSE_PERMANENT_ACTIVATED) {
                        ConnectionChecker.logger.
                                log(Level.INFO, "Response " + "ERROR_License_Permanent_Activated");
                        setStatus(2);
                    } else if (response.getErrorCode() == ERROR_LICENSE_EXPIRED) {
                        ConnectionChecker.logger.
                                log(Level.INFO, "Response " + "ERROR_License_Expired");
                        setStatus(5);
                    } else {
                        ConnectionChecker.logger.
                                log(Level.INFO, "Response " + "ERROR_CLIENT_OFFLINE");
                        setStatus(-1);
                    }
                }
                else {
                    // connection error
                    ConnectionChecker.logger.
                            log(Level.INFO, "Response " + "ERROR_CLIENT_OFFLINE");
                    setStatus(-1);
                }
            }
            try {
                // Logs the response body pretty-printed with an indent of 4; a JSON error here is
                // logged and does not change the status.
                ConnectionChecker.logger.
                        log(Level.INFO, "Response" + response.getBody().toString(4));
            } catch (JSONException ex) {
                Logger.getLogger(LicenseManager.class.getName()).
                        log(Level.SEVERE, null, ex);
            }
        }
    };

    /** Set new value to LICENSE_STATUS and notify listeners. */
    private void setStatus(int status) {
        licenseStatus.getAndSet(status);
        // Only statuses 10, 11 and 12 report connected=true; every other status, including 9 and
        // -1, reports false.
        if (status >= 10) {
            resultListener.onResult(true, status);
        } else {
            resultListener.onResult(false, status);
        }
    }

    @Override
    public void onConnectionChanged(ConnectionMonitor cm, Boolean isConnected) {
        // When the connection comes back, the throttle is cleared and a check is attempted at
        // once.
        if (isConnected) {
            resetExpiration();
        }
    }

}
