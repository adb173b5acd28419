/*
 * Tracks a license's state from a license client's status callbacks and from a one-minute Swing
 * timer, and reports each change of state to a subclass through onStateChanged. init must run
 * before load, reset or refreshIfLicensed, because they use the client it creates. Each status
 * answer of 0 or more records the time of the last check. While the client is not online, the
 * timer marks the license expired once a day passes without a check, or once a minute passes after
 * class load if there was never a check. The key, client, server list, session id and last check
 * time are static, so every instance shares them.
 */
package com.selrenix.rest.license;

import com.google.common.base.Strings;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.manager.ServerManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Timer;

public abstract class LicenseChecker {
    protected static String key = null;
    protected static TrustedServerList serverList;
    protected static LicenseClient licenseManager;
    protected static String sessionId;

    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_NONE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PENDING = 2;
    public static final int STATE_LICENSED = 3;
    public static final int STATE_EXPIRED = 4;
    public static final int STATE_BLOCKED = 5;
    public static final int STATE_CODE_9 = 9;
    public static final int STATE_CODE_10 = 10;
    public static final int STATE_CODE_11 = 11;
    public static final int STATE_CODE_12 = 12;

    private static final long ONE_DAY_MILLIS = 1000l * 60l * 60l * 24l;
    private static final int ONE_MINUTE_MILLIS = 60 * 1000;

    protected static long lastCheckTime = -1l;

    private static final long startTime = System.currentTimeMillis();

    /**
     * Holds the last code seen; getAndSet compares it with the new code so that onStateChanged
     * fires only when the code actually changes.
     */
    private AtomicInteger state = new AtomicInteger(STATE_UNKNOWN);

    private static Timer timer;

    public void init(TrustedServerList serverList, SClientApi clientSession, String appSessionId) {
        this.serverList = serverList;
        if (appSessionId != null) {
            this.sessionId = appSessionId;
        } else {
            // With no application session id, a random UUID is used; removing its four dashes
            // leaves 32 hex characters.
            UUID uuid = new UUID(new SecureRandom().nextLong(), new SecureRandom().nextLong());
            sessionId = uuid.toString().replace("-", "");
        }

        licenseManager = new LicenseClient(
                LicenseChecker.serverList,
                new LicenseClient.StatusListener() {
                    @Override
                    public void onStatusChanged(boolean isValid, int statusCode) {
                        // A code of -1 records no check time and instead runs the offline expiry
                        // test at once.
                        if (statusCode == -1) {
                            checkStatus();
                        } else {
                            lastCheckTime = System.currentTimeMillis();
                        }

                        if (statusCode > -1) {
                            // The state is stored even without a key, but the subclass hears of it
                            // only when a key is loaded; for example 2 then 3 notifies once, and 3
                            // then 3 not at all.
                            if (state.getAndSet(statusCode) != statusCode) {
                                if (key != null) {
                                    onStateChanged(statusCode);
                                }
                            }
                        }
                    }
                }, sessionId, clientSession);

        // re-check the license state every minute
        timer = new Timer(ONE_MINUTE_MILLIS, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkStatus();
            }
        });
        // A javax.swing.Timer fires actionPerformed on the Swing event dispatch thread, so
        // checkStatus and any onStateChanged call from it run there.
        timer.setRepeats(true);
        timer.start();
    }

    private void checkStatus() {
        if (lastCheckTime > System.currentTimeMillis()) {
            // last check lies in the future: clock was set back
            lastCheckTime = -1;
        }
        // While the client reports itself online, the state is left to its callbacks.
        if (licenseManager != null && licenseManager.client != null
                && licenseManager.client.getConnectionState().isOnline()) {
            return;
        } else if (lastCheckTime < 0) {
            // With no recorded check, e.g. startTime 0 and now 61000, 60000 < 61000, so the state
            // becomes expired.
            if (startTime+ONE_MINUTE_MILLIS < System.currentTimeMillis()) {
                if (state.getAndSet(STATE_EXPIRED) != STATE_EXPIRED) {
                    onStateChanged(LicenseChecker.STATE_EXPIRED);
                }
            }

        } else if (lastCheckTime + ONE_DAY_MILLIS < System.currentTimeMillis()) {
            if (state.getAndSet(STATE_EXPIRED) != STATE_EXPIRED) {
                onStateChanged(LicenseChecker.STATE_EXPIRED);
            }
        }
    }

    protected abstract void onStateChanged(int newState);

    public String getKey() {
        return this.key;
    }

    public String getProductCode() {
        if (!Strings.isNullOrEmpty(key)) {
            // Takes the upper-cased text before the first "K" of the original key, e.g. "abK12"
            // gives index 2 and "AB"; a key with no "K" makes substring throw
            // StringIndexOutOfBoundsException.
            return this.key.toUpperCase().substring(0, this.key.indexOf("K"));
        }
        return null;
    }

    /**
     * The time is a stored last check time; a value after the current clock is reset to -1, which
     * counts as never checked.
     */
    public void load(String key, long time) {
        this.key = key;
        if (key != null) {
            licenseManager.setLicenseKey(key);
            lastCheckTime = time;
            if (lastCheckTime > System.currentTimeMillis()) {
                // last check lies in the future: clock was set back
                lastCheckTime = -1;
            }
        } else {
            licenseManager.setLicenseKey(null);
        }
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    /**
     * Reads the client's status rather than the cached state field; before init it returns
     * STATE_UNKNOWN.
     */
    public int getLicenseStatus() {
        if (licenseManager != null) {
            return licenseManager.getStatus();
        }
        return LicenseChecker.STATE_UNKNOWN;
    }
    
    public boolean hasKey() {
        return this.key != null;
    }

    public boolean isLicensed() {
        if (hasKey() && getLicenseStatus() == STATE_LICENSED) {
            return true;
        }
        return false;
    }

    public void reset() {
        if (licenseManager != null) {
            licenseManager.forceCheck();
        }
    }

    /**
     * A check is requested only when a key is held and the client reports STATE_LICENSED.
     */
    public boolean refreshIfLicensed() {
        if (isLicensed()) {
            licenseManager.checkNow();
            return true;
        }
        return false;
    }

    public static void main(String[] args) {
        LicenseChecker checker = new LicenseChecker() {

            @Override
            protected void onStateChanged(int newState) {
                System.out.print("SYSTEM EXIT" + licenseManager.getStatus());
            }

        };
        // Null client session and session id, so init creates a random session id.
        checker.init(new TrustedServerList(ServerManager.getServerUrl(), "FuzzlecheckServer"), null, null);
        checker.load("LICENSE_KEY_PLACEHOLDER", -1L);

    }

}
