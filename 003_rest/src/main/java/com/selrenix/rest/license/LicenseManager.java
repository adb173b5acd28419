/*
 * Owns one LicenseClient and turns its statuses into calls to the subclass's onLicenseStatus,
 * adding an offline status when no reply arrives for too long. init must run first: it creates the
 * client with a listener that records the last reply time and forwards changed statuses, and it
 * starts a Swing timer that calls checkTimeout every minute. Most fields are static, so all
 * instances share the client, key and timestamps. lastStatus, which suppresses repeated
 * notifications, belongs to each instance.
 */
package com.selrenix.rest.license;

import com.google.common.base.Strings;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.manager.ServerManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Timer;

/**
 * Gestione licenze server based
 *
 */
public abstract class LicenseManager {

    protected static LicenseClient licenseClient;
    protected static TrustedServerList serverList;
    protected static String licenseKey = null;
    protected static String progId;

    // STATUS
    public static final int STATUS_UNAVAILABLE = -1;

    public static final int STATUS_NOT_FOUND = 0;

    public static final int STATUS_WRONG_KEY = 1;

    public static final int STATUS_PERMANENT = 2;

    public static final int STATUS_ACTIVATED = 3;

    public static final int STATUS_OFFLINE = 4;

    public static final int STATUS_EXPIRED = 5;

    // valori minori desunti dagli errori
    public static final int STATUS_VERSION_DEFAULT = 9;

    public static final int STATUS_VERSION_1 = 10;

    public static final int STATUS_VERSION_2 = 11;

    public static final int STATUS_VERSION_3 = 12;
    
    // TIMER: 1 min- One Day
    private static final long ONE_DAY_MS = 24*60*60*1000;
    private static final int TIMER_PERIOD_MS = 60*1000;
    
    /**
     * Time of the last reply other than STATUS_UNAVAILABLE, or -1 if there has been none;
     * setLicense can restore it from a saved value.
     */
    protected static long lastOnlineTimestamp = -1L;
    
    /**
     * Set once when the class loads. Before any reply arrives, offline is reported only after the
     * first minute counted from this time.
     */
    private static final long startTime = System.currentTimeMillis();
    private AtomicInteger lastStatus = new AtomicInteger(STATUS_UNAVAILABLE);

    public void init(TrustedServerList list, SClientApi argClient, String argProgId) {
        serverList = list;
        if (argProgId != null) {
            progId = argProgId;
        } else {
            // Without a caller id, a random 32-character hex id is generated, so each run gets a
            // new one.
            progId = new UUID(new Random().nextLong(), new Random().nextLong()).toString().replace("-", "");
        }
        licenseClient = new LicenseClient(serverList, new LicenseClient.StatusListener() {

            @Override
            public void onStatusChanged(boolean hasLicense, int status) {

                // in caso di errore -> controllo del timeout offline
                if(status == STATUS_UNAVAILABLE){
                    checkTimeout();
                // altrimenti aggiorniamo il lastOnlineTimestamp
                }
                else lastOnlineTimestamp = System.currentTimeMillis();
                
                
                // Forwarded only when the status is a real reply, differs from the last one
                // notified and a key is set, so STATUS_UNAVAILABLE is never forwarded directly.
                if (status > STATUS_UNAVAILABLE && lastStatus.getAndSet(status) != status && LicenseManager.licenseKey != null) {
                    onLicenseStatus(status);
                }

            }
        }, progId, argClient);
        
        
        // timer di controllo ogni TIMER_PERIOD_MS
        checkTimer = new Timer(TIMER_PERIOD_MS, new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                checkTimeout();
            }
        });
        // The Swing timer fires on the event dispatch thread every TIMER_PERIOD_MS, independently
        // of the client's scheduler.
        checkTimer.setRepeats(true);
        checkTimer.start();
    }

    private static Timer checkTimer;
    
    
    /**
     * Reports STATUS_OFFLINE once until lastStatus changes again. getAndSet runs only after the
     * time limit has passed and notifies only if the previous value differed. Example: with the
     * last reply at time T and the client still offline one day and 1 ms later,
     * onLicenseStatus(STATUS_OFFLINE) fires once.
     */
    private void checkTimeout() {
        // casi particolari (fatti manuali, o edge cases)
        if(lastOnlineTimestamp > System.currentTimeMillis())
            lastOnlineTimestamp = -1L;
        
        // se sono online -> no checks
        if (licenseClient != null && licenseClient.client != null && licenseClient.client.getConnectionState().isOnline()) 
            return;
        
        // controllo se sono al secondo check ( senza hit ) o al ultimo da online
        // macro casistica: se non ho mai ricevuto un response ( done / error )
        if (lastOnlineTimestamp < 0) {
            if (startTime + (TIMER_PERIOD_MS) < System.currentTimeMillis() && lastStatus.getAndSet(STATUS_OFFLINE) != STATUS_OFFLINE) {
                onLicenseStatus(STATUS_OFFLINE);
            }
        } else {
            // caso in cui son almeno una volta riuscito ad essere in uno stato
            if (lastOnlineTimestamp + (ONE_DAY_MS) < System.currentTimeMillis() && lastStatus.getAndSet(STATUS_OFFLINE) != STATUS_OFFLINE) {
                onLicenseStatus(STATUS_OFFLINE);
            }
        }

    }
    
    protected abstract void onLicenseStatus(int licenseStatus);

    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * Returns the uppercase part of the key before its first K; for example abcK123 gives ABC. A
     * null or empty key gives null.
     */
    public String getShortKey() {
        return Strings.isNullOrEmpty(licenseKey) ? null : licenseKey.toUpperCase().substring(0, licenseKey.toUpperCase().indexOf("K"));
    }

    /**
     * The caller supplies the last known online time, so the one-day offline limit carries over
     * from a saved value. A future value is treated as never online.
     */
    public void setLicense(String license, long lastOnlineConnectionTimestamp) {
        licenseKey = license;
        if (license != null) {
            licenseClient.setLicenseKey(license);
            lastOnlineTimestamp = lastOnlineConnectionTimestamp;
            if(lastOnlineTimestamp > System.currentTimeMillis()){
                lastOnlineTimestamp = -1L;
            }
        } else {
            licenseClient.setLicenseKey(null);
        }
    }
    public long getLastOnlineTimestamp(){
        return lastOnlineTimestamp;
    }
    public int getStatus() {
        if (licenseClient != null) {
            return licenseClient.getStatus();
        }
        return STATUS_UNAVAILABLE;
    }

    /**
     * Only tells whether a key is set, not whether the server accepted it.
     */
    public boolean hasLicense() {
        return licenseKey != null;
    }

    public boolean isActivated() {
        if (hasLicense() && getStatus() == STATUS_ACTIVATED) {
            return true;
        } else 
            return false;
    }

    public void forceCheck() {
        if (licenseClient != null) {
            licenseClient.forceCheck();
        }
    }

    /**
     * Only when activated, a check is sent at once, regardless of online state and interval.
     */
    public boolean refreshIfActivated() {
        if (isActivated()) {
            licenseClient.checkNow();
            return true;
        }
        return false;
    }

    /**
     * Starts a manager with a generated program id and the default client, then sets a key; each
     * forwarded status change prints the client status.
     */
    public static void main(String args[]) {
        LicenseManager manager = new LicenseManager() {

            @Override
            protected void onLicenseStatus(int licenseStatus) {
                System.out.print("SYSTEM EXIT" + licenseClient.getStatus());
            }
        };
        manager.init(new TrustedServerList(ServerManager.getServerUrl(), "FuzzlecheckServer"), null, null);
        manager.setLicense("00000KPLACEHOLDER", -1L);

    }
}
