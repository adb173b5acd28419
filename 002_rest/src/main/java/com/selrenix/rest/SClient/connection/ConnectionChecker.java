package com.selrenix.rest.SClient.connection;

import com.selrenix.rest.SClient.Adapter.TrustedServerEntry;
import com.selrenix.rest.SClient.action.ServerClient;
import com.selrenix.rest.SClient.block.PingRequest;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.SClient.progress.ProgressException;
import com.selrenix.tools.concurrent.TaskRunner;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

/**
 * Watches the main client's connection. It pings when the session is offline or has been idle, and
 * after maxRetries failed pings it probes the alternative servers through a second client held in
 * serverApi.
 */
public class ConnectionChecker implements ClientEventSource {
    public static final Logger LOGGER = LogSetup.getLogger(ConnectionChecker.class);

    private boolean shutdown = false;
    protected final ServerClient apacheHttpClient;
    PingRequest pingRequest;
    Timer timer;
    ScheduledExecutorService executor;
    protected AtomicLong lastCheck = new AtomicLong(0);
    protected static final long CHECK_INTERVAL = 10_000;
    protected volatile ServerClient serverApi;
    protected volatile TrustedServerEntry serverEntry;
    public boolean online = true;
    protected int checkCount = 0;
    protected final int maxRetries = 4;

    /**
     * Periodically checks the current online state with the server
     *
     * @param apacheHttpClient the client to be guarded
     */
    public ConnectionChecker(ServerClient apacheHttpClient) {
        this.apacheHttpClient = apacheHttpClient;

        pingRequest = new PingRequest();
        pingRequest.setCallback(new ActionCallback() {
            @Override
            public void onResult(SResponse response, ConnectionException error) {
                if (pingRequest.getServerApi() != null) {
                    try {
                        apacheHttpClient.getEntry().setServer(pingRequest.getServerApi().getVersion(), pingRequest.getServerApi().getEntry());
                    } catch (ProgressException c) {
                        Logger.getLogger(ConnectionChecker.class.getName()).log(Level.INFO, null, c);
                    }
                }
                // Zeroing lastCheck lets the next checkConnection ping at once instead of waiting
                // out CHECK_INTERVAL after a result.
                lastCheck.getAndSet(0);
                if (response.isOk()) {
                    LOGGER.log(Level.INFO, "SClientObserver SetOnline");
                    setOnlineState();
                } else if (response.getCode() == 4300) {
                    LOGGER.log(Level.FINE, "SClientObserver SetOnline _ logged out");
                    setOnlineState();
                } else {
                    // Counts consecutive failed pings. Only setOnlineState resets it, and
                    // checkConnection starts failover once it reaches maxRetries.
                    checkCount++;
                }

                if (shutdown) {
                    return;
                }
            }
        });
        //Listen to the session status changes
        apacheHttpClient.getSession().addListener(this);
        //Check connection every ten seconds
        executor = Executors.newSingleThreadScheduledExecutor();
        // Fixed delay means a run never overlaps the previous one. The first run comes after one
        // interval, not at construction.
        executor.scheduleWithFixedDelay(
                new Runnable() {
            @Override
            public void run() {
                if (shutdown) {
                    return;
                }
                LOGGER.log(Level.FINE, "Timer run");
                if (apacheHttpClient.getSession().isOnline()) {
                    // While online, ping only when nothing is pending and no response came in the
                    // last 10 s, so normal traffic replaces the ping.
                    if (apacheHttpClient.statistics.getPendingCount() < 1
                            && apacheHttpClient.statistics.getLastResponseTime() < System.currentTimeMillis() - CHECK_INTERVAL) {
                        LOGGER.log(Level.FINE, "Timer online" + apacheHttpClient.statistics.getPendingCount() + " und " + apacheHttpClient.statistics.getLastResponseTime());
                        ConnectionChecker.this.checkConnection();
                    }
                } else {
                    LOGGER.log(Level.FINE, "Timer offline" + apacheHttpClient.statistics.getPendingCount());
                    ConnectionChecker.this.checkConnection();
                }

            }
        }, CHECK_INTERVAL, CHECK_INTERVAL, TimeUnit.MILLISECONDS);
    }

    /**
     * Resets the retry count and the session. It drops the reference to the probe client without
     * closing it; the probe's listener closes it on its next status change, when serverApi no
     * longer matches.
     */
    protected void setOnlineState() {
        checkCount = 0;
        apacheHttpClient.getEntry().setOffline(false);
        apacheHttpClient.getSession().reset();
        if (serverApi != null) {
            try {
                serverApi = null;
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onStatusChanged(ClientState state, Boolean online) {

        LOGGER.log(Level.INFO, "OBSERVER status changes" + state.status);
        if (!online) {
            // Going offline restarts the retry count and checks at once, still subject to the
            // interval throttle.
            checkCount = 0;
            checkConnection();
        }
    }

    /**
     * Check now the connection
     */
    public void checkConnection() {

        LOGGER.log(Level.FINE, "Timer checkConnection" + lastCheck.get());

        // At most one ping per interval. For example, lastCheck 1000 and now 11001 pings, while
        // now 11000 does not. A lastCheck of 0 always pings.
        if (lastCheck.get() + CHECK_INTERVAL < System.currentTimeMillis()) {
            lastCheck.getAndSet(System.currentTimeMillis());
            apacheHttpClient.ping(pingRequest);
        } //The clock went backwards, ping again
        else if (lastCheck.get() > System.currentTimeMillis()) {
            lastCheck.getAndSet(System.currentTimeMillis());
            apacheHttpClient.ping(pingRequest);
        }

        try {
            // Failover probing needs all four conditions: the session is available, maxRetries
            // pings have failed, online is set, and the list has alternatives.
            if (apacheHttpClient.getSession().isAvailable()
                    && checkCount >= maxRetries
                    && online
                    && apacheHttpClient.getConfig().getServerList().hasAlternatives()) {

                //Check Server addresses
                if (serverApi == null) {
                    serverEntry = apacheHttpClient.getConfig().getServerList().getEntry(null); //Init server
                    serverApi = ServerClient.create(apacheHttpClient.getConfig().getServerList(), serverEntry);
                    // The listener keeps this instance in api so it can tell whether it still
                    // belongs to the current probe. A stale one removes itself and closes its
                    // client.
                    ServerClient api = serverApi;
                    serverApi.getSession().addListener(new ClientEventSource() {
                        @Override
                        public void onStatusChanged(ClientState state, Boolean online) {
                            if (serverApi != null && serverApi == (ServerApi) api) {
                                if (serverApi.getSession().isOnline()) {
                                    checkServerVersion(serverEntry);
                                }
                                return;
                            }
                            ((ServerApi) api).getSession().removeListener(this);
                            ((ServerApi) api).close();
                        }
                    });
                } else if (serverApi.getSession().isOnline()) {
                    checkServerVersion(serverEntry);
                } else {
                    // Asks the server list for an entry based on the current one, then reconnects
                    // the existing probe client to it instead of creating a new one.
                    serverEntry = apacheHttpClient.getConfig().getServerList().getEntry(serverEntry);
                    Logger.getLogger(ConnectionChecker.class.getName()).log(Level.INFO, "Check offline Server ->" + serverEntry.getVersion());
                    LOGGER.log(Level.INFO, "SClientObserver SetMaster On CheckServer to :" + serverEntry.getVersion());
                    serverApi.getConfig().setEntry(serverEntry);
                    serverApi.getSession().reconnect();
                }
            }

        } catch (Throwable c) {
            Logger.getLogger(ConnectionChecker.class.getName()).log(Level.INFO, null, c);
        }
    }

    /**
     * Handles the alternative server once it is online
     */
    private void checkServerVersion(TrustedServerEntry version) {
        if (apacheHttpClient.getSession().isAvailable()) {
            try {
                // After the pause, the entry is checked again because another thread may have
                // replaced serverEntry or serverApi.
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                Logger.getLogger(ConnectionChecker.class.getName()).log(Level.SEVERE, null, ex);
            }

            //Stop if the server entry changed meanwhile
            if (serverEntry != version
                    || serverApi == null
                    || serverApi.getEntry() != version) {
                return;
            }
            if (apacheHttpClient.getSession().isAvailable()) {
                try {
                    // A non-primary entry is only checked for availability and then the probe is
                    // closed. Only a primary entry marks the main client online.
                    if (!apacheHttpClient.getConfig().isPrimary(serverEntry)) {
                        serverApi.getConfig().checkAvailability(new ResultCallback() {
                            public void handleResult(Boolean success, Exception error) {
                                try {
                                    // Re-checked because the callback may arrive after the probe
                                    // was replaced.
                                    if (serverEntry != version
                                            || serverApi == null
                                            || serverApi.getEntry() != version) {
                                        return;
                                    }
                                    serverApi.close();
                                    serverApi = null;
                                    return;
                                } catch (Throwable ignored) {
                                    return;
                                }
                            }

                            @Override
                            public void onResult(Object result, Exception error) {
                                handleResult((Boolean) result, error);
                            }
                        });
                        return;
                    }
                    setOnlineState();
                    try {
                        serverApi.close();
                        serverApi = null;
                        return;
                    } catch (Throwable ignored) {
                        return;
                    }
                } catch (ConnectionException ex) {
                    Logger.getLogger(ConnectionChecker.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
            }
        }
    }

    /**
     * The flag stops later scheduled runs and ping callbacks. The executor shutdown and probe
     * close run through TaskRunner instead of on the caller.
     */
    public void shutdown() {
        shutdown = true;
        TaskRunner.run(() -> {
            executor.shutdown();
            if (serverApi != null) {
                serverApi.close();
                serverApi = null;
            }
        });
    }
}
