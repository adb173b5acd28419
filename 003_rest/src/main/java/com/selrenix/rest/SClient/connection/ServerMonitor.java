/*
 * Pings the client's server from a single-thread scheduler every 10 seconds and, after repeated
 * failures, probes other servers for failover. The ping's result listener sets the clock offset,
 * then marks the client online or counts a failure. While online, the timer pings only after 10 s
 * without submitted work; while offline, it pings on each tick. With the client offline and four
 * or more failures, checkConnection keeps a probe client (checkServer) on the next listed server,
 * and switchServer fails over once that probe is online.
 */
package com.selrenix.rest.SClient.connection;

import com.selrenix.rest.SClient.Actions.PingAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.Adapter.TrustedServerEntry;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.SClient.http.ApacheClient;
import com.selrenix.rest.SClient.timing.TimingException;
import com.selrenix.tools.tasks.BackgroundTasks;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

public class ServerMonitor implements  StateListener {

    public final static Logger LOG = LogSetup.getLogger(ServerMonitor.class);
    private boolean closed = false;
    protected final ApacheClient client;
    PingAction connectionCheck;
    Timer checkTimer;
    ScheduledExecutorService scheduler;
    /**
     * Time of the last ping submit; each ping result zeroes it so the next check may ping at once.
     */
    protected AtomicLong lastCheckTime = new AtomicLong(0);
    protected final static long CHECK_INTERVAL_MS = 10000;
    protected volatile ApacheClient checkServer;
    protected volatile TrustedServerEntry checkServerEntry;
    public boolean autoConnect = true;
    
    /**
     * Failed pings since the last success or the last drop to offline; MAX_FAILURES of them enable
     * the probe.
     */
    protected int failureCount = 0;
    protected final int MAX_FAILURES = 4;

    public ServerMonitor(final ApacheClient argClient) {
        this.client = argClient;
        connectionCheck = new PingAction();
        connectionCheck.addResponseListener(new ResultListener() {
            @Override
            public void onResult(ServerResponse res, ClientException ex) {
                 if(connectionCheck.getResultHandler()!=null) {
                    try {
                        client.getTrustedServer().setTimeOffset(connectionCheck.getResultHandler().getStartTime(), connectionCheck.getResultHandler().getClockOffset()); // setting timoffset before setOnline notification
                    } catch (TimingException ex1) {
                       Logger.getLogger(ServerMonitor.class.getName()).log(Level.INFO, null, ex1);
                    }
                 }
                
                lastCheckTime.getAndSet(0);
                if ( res.isOk()) {
                    LOG.log(Level.INFO, "SClientObserver SetOnline");
                    resetConnection();
                } else if(res.getErrorCode() == 4300){
                    LOG.log(Level.FINE, "SClientObserver SetOnline _ logged out");
                    resetConnection();
                } else {
                    ++failureCount;
                }
                if(closed)return;
            }
        });

        argClient.getConnectionState().addListener(this);

        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first run comes 10 s after construction, then each run comes 10 s after the previous
        // one ends.
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if(closed)return;
                LOG.log(Level.FINE, "Timer run");
                if (client.getConnectionState().isOnline() ) {
                    // Quiet test: lastSubmitTime 1000 at now 12000 gives 1000 < 2000, so it pings.
                    // ActionExecutor also refreshes that time on each idle resubmit.
                    if(client.actionExecutor.getPendingCount()<1 &&
                        client.actionExecutor.getLastSubmitTime()<System.currentTimeMillis()-CHECK_INTERVAL_MS
                    ) { // keine Aktivität for 10 Sec
                        LOG.log(Level.FINE, "Timer online" + client.actionExecutor.getPendingCount()+" und "+ client.actionExecutor.getLastSubmitTime());
                        checkConnection();
                    }
                    
                } else {
                    LOG.log(Level.FINE, "Timer offline" + client.actionExecutor.getPendingCount());
                   
                    checkConnection();
                }
            }
        }, CHECK_INTERVAL_MS, CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);

    }

    /**
     * Also used after a successful failover. It only drops the probe reference; callers holding
     * the probe clear it themselves.
     */
    protected void resetConnection(){
        failureCount = 0;
        client.getTrustedServer().setOffline(false);
        client.getConnectionState().setOnline();
        if(checkServer != null ){
            try {
               checkServer = null ;
            } catch (Throwable ey) {
            }
        }

    }

    @Override
    public void onStateChanged(ConnectionState state, Boolean online) {
        LOG.log(Level.INFO, "OBSERVER status changes" + state.state);

        // Only a drop to offline matters: failures restart at zero and a ping goes out if the
        // throttle allows.
        if (!online) {
            failureCount = 0;
            checkConnection();
        }

    }

    public void checkConnection() {
        LOG.log(Level.FINE, "Timer checkConnection"+lastCheckTime.get());
  
       // Throttle: after a ping at 50000, a call at 55000 does nothing and one at 61000 pings. The
       // else branch handles a clock set backwards, where lastCheckTime lies ahead of now.
       if(lastCheckTime.get() + CHECK_INTERVAL_MS < System.currentTimeMillis()){
            lastCheckTime.getAndSet(System.currentTimeMillis());
            client.submitAction(connectionCheck);
        } else if(lastCheckTime.get() > System.currentTimeMillis()){
            // change in systemTime?
            lastCheckTime.getAndSet(System.currentTimeMillis());
            client.submitAction(connectionCheck);
        }
        
        try {
            // Needs an offline client, at least 4 failed pings, autoConnect, and a server list
            // that reports a usable server.
            if (client.getConnectionState().isOffline() && failureCount >= MAX_FAILURES && autoConnect) {
                if (!client.getUserAdapter().getServerList().hasUsableServer()) {
                    return;
                }
                if (checkServer == null) {
                    
                    checkServerEntry = client.getUserAdapter().getServerList().getNextServer(null);
                    checkServer = ApacheClient.createClient(client.getUserAdapter().getServerList(), checkServerEntry);
                    // Captured so the listener can tell whether this probe is still the current
                    // one.
                    final SClientApi lastCheckServer = checkServer;   
                    checkServer.getConnectionState().addListener(new StateListener() {
                        @Override
                        public void onStateChanged(ConnectionState state, Boolean online) {
                            // A dropped or replaced probe unregisters this listener and is
                            // cleared, so stale probes never trigger a switch.
                            if (checkServer == null || checkServer != lastCheckServer) {
                                lastCheckServer.getConnectionState().removeListener(this);
                                 lastCheckServer.clear();
                                 return;
                            }
                            if (checkServer.getConnectionState().isOnline()) {
                                switchServer(checkServerEntry);
                            }
                        }
                    });
                } else if (checkServer.getConnectionState().isOnline()){

                    switchServer(checkServerEntry);
                }else{
                    
                    // Probe still offline: point it at the next server and mark it offline. Per
                    // ConnectionState.setState, its listeners hear this only if it was not already
                    // offline.
                    checkServerEntry = client.getUserAdapter().getServerList().getNextServer(checkServerEntry);
                    Logger.getLogger(ServerMonitor.class.getName()).log(Level.INFO, "Check offline Server ->"+ checkServerEntry.getUrl());
                    LOG.log(Level.INFO, "SClientObserver SetMaster On CheckServer to :"+ checkServerEntry.getUrl());
                    checkServer.getUserAdapter().setMaster(checkServerEntry);
                    checkServer.getConnectionState().setOffline();
                
                }
            }
        } catch (Throwable ex) {
               // Caught so the scheduled task keeps running; a task that ends with an exception
               // would cancel later fixed-delay runs.
               Logger.getLogger(ServerMonitor.class.getName()).log(Level.INFO, null, ex);
        }
    }
    
    /**
     * Runs only while the client is offline. After 100 ms it re-checks that the probe and entry
     * are still the ones this call was made for and that the client is still offline, since other
     * callbacks may change them meanwhile.
     */
    private void switchServer(final TrustedServerEntry check){
        if(!client.getConnectionState().isOffline()) return;
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            Logger.getLogger(ServerMonitor.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(checkServerEntry != check || checkServer == null || checkServer.getTrustedServer() != check) return;
        if(!client.getConnectionState().isOffline()) return;  
        try {
            // If failover is refused, the probe refreshes its server list and then, if still
            // current, is cleared and dropped so a later round builds a new one.
            if (!client.getUserAdapter().setToFailover(checkServerEntry)) {
                // nochmal testen ob es wirklich failed
                checkServer.getUserAdapter().refreshServersAsync( new FutureResult(){
                    @Override
                    public void onResult(Boolean result, Exception ex) {
                        try {

                            if (checkServerEntry != check || checkServer == null || checkServer.getTrustedServer() != check) return; 
                            checkServer.clear();
                            checkServer = null;
                        } catch (Throwable ey) {
                        }
                    }
                }  );
               
            } else {
                // Held before resetConnection nulls checkServer, so it can still be cleared
                // afterwards.
                ApacheClient probe = checkServer;
                resetConnection();
                try {
                    probe.clear();
                    checkServer = null;
                } catch (Throwable ey) {
                }
            }
        } catch (ClientException ex) {
            Logger.getLogger(ServerMonitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    
    
    }

    
    public void shutdown() {
        // Makes the scheduled task return at once; stopping the scheduler and clearing the probe
        // run through BackgroundTasks.runAsync.
        closed = true;
        BackgroundTasks.runAsync(()->{
            scheduler.shutdown();
            if (checkServer != null) {
                checkServer.clear();
                checkServer = null;
            }
        });
       
    }

}
