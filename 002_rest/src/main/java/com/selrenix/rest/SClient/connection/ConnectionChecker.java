/*
 * Watches a client's connection by pinging its server on a background schedule and, after repeated
 * failed pings, probing other servers from the server list. A single-thread scheduled executor
 * runs every ten seconds. It calls checkConnection when the client is offline, or when it is
 * online but its executor has been unused for longer than the interval. Changes to the client's
 * connection state also trigger a check. checkConnection limits how often pings are sent through
 * lastCheck, and the ping's result listener either restores the online state or increments
 * checkCount. Once checkCount reaches maxRetries while offline, a second client, serverApi, steps
 * through server entries until one comes online, and checkServerVersion then tries to fail the
 * main client over to it.
 */
package com.selrenix.rest.SClient.connection;

import com.selrenix.rest.SClient.Adapter.TrustedServerEntry;
import com.selrenix.rest.SClient.action.ApacheHttpClient;
import com.selrenix.rest.SClient.Actions.PingAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.SClient.timing.TimingException;
import com.selrenix.tools.concurrent.TaskRunner;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

public class ConnectionChecker implements StateListener {
    public static final Logger LOGGER = LogSetup.getLogger(ConnectionChecker.class);

    private boolean shutdown = false;
    protected final ApacheHttpClient apacheHttpClient;
    PingAction pingRequest;
    Timer timer;
    ScheduledExecutorService executor;
    /**
     * Time in milliseconds of the last ping submission. Zero lets the next check ping at once,
     * since 0 plus the interval is below any current clock reading.
     */
    protected AtomicLong lastCheck = new AtomicLong(0);
    protected static final long CHECK_INTERVAL = 10_000;
    /**
     * Separate client used only to probe an alternative server, null while no probe is active;
     * serverEntry below is the entry it targets.
     */
    protected volatile ApacheHttpClient serverApi;
    protected volatile TrustedServerEntry serverEntry;
    /**
     * Only read in checkConnection, where it gates failover probing.
     */
    public boolean online = true;
    /**
     * Counts failed ping results since the last success; setOnlineState and offline state changes
     * reset it to zero.
     */
    protected int checkCount = 0;
    protected final int maxRetries = 4;

    /**
     * Periodically checks the current online state with the server
     *
     * @param apacheHttpClient the client to be guarded
     */
    public ConnectionChecker(ApacheHttpClient apacheHttpClient) {
        this.apacheHttpClient = apacheHttpClient;

        pingRequest = new PingAction();
        // Runs for each ping result and turns it into the online state or a failure count.
        pingRequest.addResponseListener(new ResultListener() {
            @Override
            public void onResult(ServerResponse response, ClientException error) {
                if (pingRequest.getResultHandler() != null) {
                    try {
                        // Feeds the ping's start time and measured clock offset into the trusted
                        // server; a timing failure is only logged, and the status update below
                        // still runs.
                        apacheHttpClient.getTrustedServer().setTimeOffset(pingRequest.getResultHandler().getStartTime(), pingRequest.getResultHandler().getClockOffset());
                    } catch (TimingException c) {
                        Logger.getLogger(ConnectionChecker.class.getName()).log(Level.INFO, null, c);
                    }
                }
                // Resetting to zero lets the next checkConnection ping immediately instead of
                // waiting out the interval.
                lastCheck.getAndSet(0);
                if (response.isOk()) {
                    LOGGER.log(Level.INFO, "SClientObserver SetOnline");
                    setOnlineState();
                } else if (response.getErrorCode() == 4300) {
                    LOGGER.log(Level.FINE, "SClientObserver SetOnline _ logged out");
                    setOnlineState();
                } else {
                    checkCount++;
                }

                if (shutdown) {
                    return;
                }
            }
        });
        //Listen to the session status changes
        apacheHttpClient.getConnectionState().addListener(this);
        //Check connection every ten seconds
        executor = Executors.newSingleThreadScheduledExecutor();
        // With a fixed delay the first run comes ten seconds after construction and each later run
        // ten seconds after the previous one ends, so runs never overlap.
        executor.scheduleWithFixedDelay(
                new Runnable() {
            @Override
            public void run() {
                if (shutdown) {
                    return;
                }
                LOGGER.log(Level.FINE, "Timer run");
                if (apacheHttpClient.getConnectionState().isOnline()) {
                    // While online, a ping is sent only if the executor has no idle tasks and was
                    // last used more than the interval ago: at now 100000, last use 85000 pings,
                    // last use 95000 does not.
                    if (apacheHttpClient.executor.getIdleTasks() < 1
                            && apacheHttpClient.executor.getLastUsedTime() < System.currentTimeMillis() - CHECK_INTERVAL) {
                        LOGGER.log(Level.FINE, "Timer online" + apacheHttpClient.executor.getIdleTasks() + " und " + apacheHttpClient.executor.getLastUsedTime());
                        ConnectionChecker.this.checkConnection();
                    }
                } else {
                    LOGGER.log(Level.FINE, "Timer offline" + apacheHttpClient.executor.getIdleTasks());
                    ConnectionChecker.this.checkConnection();
                }

            }
        }, CHECK_INTERVAL, CHECK_INTERVAL, TimeUnit.MILLISECONDS);
    }

    /**
     * Clears the failure count, marks the trusted server and connection online, and drops the
     * reference to any probe client without clearing it.
     */
    protected void setOnlineState() {
        checkCount = 0;
        apacheHttpClient.getTrustedServer().setOffline(false);
        apacheHttpClient.getConnectionState().setOnline();
        if (serverApi != null) {
            try {
                serverApi = null;
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onStateChanged(ConnectionState state, Boolean online) {

        LOGGER.log(Level.INFO, "OBSERVER status changes" + state.state);
        // Only a change to offline triggers a check, and resetting checkCount means failover
        // probing waits for another maxRetries failures.
        if (!online) {
            checkCount = 0;
            checkConnection();
        }
    }

    /**
     * Check now the connection
     */
    public void checkConnection() {

        LOGGER.log(Level.FINE, "Timer checkConnection" + lastCheck.get());

        // For example, with lastCheck 50000 a check at 55000 sends nothing because 60000 is not
        // below 55000, while a check at 61000 pings.
        if (lastCheck.get() + CHECK_INTERVAL < System.currentTimeMillis()) {
            lastCheck.getAndSet(System.currentTimeMillis());
            apacheHttpClient.submitAction(pingRequest);
        } //The clock went backwards, ping again
        else if (lastCheck.get() > System.currentTimeMillis()) {
            lastCheck.getAndSet(System.currentTimeMillis());
            apacheHttpClient.submitAction(pingRequest);
        }

        try {
            // Failover probing starts only when offline, after maxRetries failures, with online
            // set and a usable server in the list.
            if (apacheHttpClient.getConnectionState().isOffline()
                    && checkCount >= maxRetries
                    && online
                    && apacheHttpClient.getRestBasicUserAdapter().getServerList().hasUsableServer()) {

                //Check Server addresses
                if (serverApi == null) {
                    // First probe: getNextServer(null) picks the starting entry and a fresh client
                    // is built for it.
                    serverEntry = apacheHttpClient.getRestBasicUserAdapter().getServerList().getNextServer(null); //Init server
                    serverApi = ApacheHttpClient.getNewBasicClientAndBasicAdapter(apacheHttpClient.getRestBasicUserAdapter().getServerList(), serverEntry);
                    ApacheHttpClient api = serverApi;
                    serverApi.getConnectionState().addListener(new StateListener() {
                        @Override
                        public void onStateChanged(ConnectionState state, Boolean online) {
                            // Compares the captured client with the current serverApi; if the
                            // probe has been replaced or discarded, this listener removes itself
                            // and clears its own client.
                            if (serverApi != null && serverApi == (SClientApi) api) {
                                if (serverApi.getConnectionState().isOnline()) {
                                    checkServerVersion(serverEntry);
                                }
                                return;
                            }
                            ((SClientApi) api).getConnectionState().removeListener(this);
                            ((SClientApi) api).clear();
                        }
                    });
                } else if (serverApi.getConnectionState().isOnline()) {
                    checkServerVersion(serverEntry);
                } else {
                    // The probe is still offline, so it moves on to the entry after the current
                    // one, switches its master to that entry and resets its state to offline.
                    serverEntry = apacheHttpClient.getRestBasicUserAdapter().getServerList().getNextServer(serverEntry);
                    Logger.getLogger(ConnectionChecker.class.getName()).log(Level.INFO, "Check offline Server ->" + serverEntry.getUrl());
                    LOGGER.log(Level.INFO, "SClientObserver SetMaster On CheckServer to :" + serverEntry.getUrl());
                    serverApi.getRestBasicUserAdapter().setMaster(serverEntry);
                    serverApi.getConnectionState().setOffline();
                }
            }

        } catch (Throwable c) {
            // Catching every Throwable keeps the scheduled task alive, because an exception
            // escaping a scheduleWithFixedDelay task cancels its later runs.
            Logger.getLogger(ConnectionChecker.class.getName()).log(Level.INFO, null, c);
        }
    }

    /**
     * Handles the alternative server once it is online
     */
    private void checkServerVersion(TrustedServerEntry version) {
        // Acts only while the main client is still offline; after a short pause it checks again
        // that serverEntry and the probe still refer to version, because another check may have
        // moved on.
        if (apacheHttpClient.getConnectionState().isOffline()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                Logger.getLogger(ConnectionChecker.class.getName()).log(Level.SEVERE, null, ex);
            }

            //Stop if the server entry changed meanwhile
            if (serverEntry != version
                    || serverApi == null
                    || serverApi.getTrustedServer() != version) {
                return;
            }
            if (apacheHttpClient.getConnectionState().isOffline()) {
                try {
                    // If failover to the entry is refused, the probe refreshes the server list
                    // asynchronously, and afterwards it is discarded if it still targets the same
                    // entry, so the next check starts again from getNextServer(null).
                    if (!apacheHttpClient.getRestBasicUserAdapter().setToFailover(serverEntry)) {
                        serverApi.getRestBasicUserAdapter().refreshServersAsync(new FutureResult() {
                            public void handleResult(Boolean success, Exception error) {
                                try {
                                    if (serverEntry != version
                                            || serverApi == null
                                            || serverApi.getTrustedServer() != version) {
                                        return;
                                    }
                                    serverApi.clear();
                                    serverApi = null;
                                    return;
                                } catch (Throwable ignored) {
                                    return;
                                }
                            }

                            @Override
                            public void onResult(Boolean result, Exception error) {
                                handleResult(result, error);
                            }
                        });
                        return;
                    }
                    // Failover succeeded. The probe is kept in a local first because
                    // setOnlineState nulls serverApi, and it is cleared after the state is
                    // restored.
                    ApacheHttpClient probe = serverApi;
                    setOnlineState();
                    try {
                        probe.clear();
                        serverApi = null;
                        return;
                    } catch (Throwable ignored) {
                        return;
                    }
                } catch (ClientException ex) {
                    Logger.getLogger(ConnectionChecker.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
            }
        }
    }

    /**
     * The flag stops later scheduled runs from checking, removing the listener stops state events,
     * and stopping the executor and clearing the probe are handed to TaskRunner.
     */
    public void shutdown() {
        shutdown = true;
        apacheHttpClient.getConnectionState().removeListener(this);
        TaskRunner.run(() -> {
            executor.shutdown();
            if (serverApi != null) {
                serverApi.clear();
                serverApi = null;
            }
        });
    }
}
