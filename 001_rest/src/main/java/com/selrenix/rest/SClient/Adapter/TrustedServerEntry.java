/*
 * Holds one server's configuration (URL, role, key text) together with runtime state: an offline
 * flag and its timestamp, a trust flag, a cached parsed key, an invalid marker and a clock offset.
 * getPublicKey parses pubKey into actPubKey on first use and sets isInvalid if parsing fails;
 * setPubKey and reset clear that cache and the flag unless the entry is pinned. Two entries count
 * as the same server when their URLs match ignoring case and their roles are equal.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.debug.DebugTimeEntry;
import com.selrenix.rest.SClient.debug.EntryQueue;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.tools.TimeFormatter;

import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TrustedServerEntry extends AutoSeriFuzData {


    /**
     * Role codes run from 1 to 5; parseRole maps their names to these values and returns -1 for
     * any other name.
     */
    public static final int ROLE_MASTER = 1;

    public static final int ROLE_FAILOVER_MASTER = 2;

    public static final int ROLE_FAILOVER_SLAVE = 3;

    public static final int ROLE_SLAVE = 4;

    /**
     * Hört nur den Datenstrom von einem Server
     */
    public static final int ROLE_OBSERVER = 5;

    protected int Role;
    protected String url;
    protected String pubKey;
    protected boolean isTrusted = false;
    protected volatile boolean isOffline = false; // offline state
    protected volatile UserKeySSL actPubKey; // public key, null wenn nicht vorhanden
    protected volatile boolean cantValidateServer = false; // Cant Validate Server
    protected volatile long lastOnlineCheck; // time the server was last marked offline
    /**
     * Final and set only by the constructors; when true, setPubKey and reset leave the key state
     * untouched.
     */
    protected final boolean isPinned; // Der Key steht fest! (verhindert autosetting properties)
    protected boolean isInvalid = false; // key could not be loaded or was marked invalid
    /**
     * Milliseconds added to the local clock by getServerTime; it changes only through
     * setTimeOffset.
     */
    protected volatile long ServerTimeOffset = 0;
    protected volatile long ServerTimeRequestTime = -1;

    public boolean debugTimings = true;

    protected EntryQueue debugTimes = new EntryQueue();

    public Long ServerLastUpload = null;


    /**
     * Example: a local clock of 1000 with an offset of 250 gives a server time of 1250.
     */
    public long getServerTime(){
        return System.currentTimeMillis()+ServerTimeOffset;
    }

    public EntryQueue getDebugTimes() {
        return debugTimes;
    }

    public void setTimeOffset(long requestTime, long offset){
        // A request time of zero or less is ignored, so the offset and its request time are always
        // updated together or not at all.
        if(requestTime>0){
            Logger.getLogger(TrustedServerEntry.class.getName()).log(Level.INFO, "Set Time Offset"+((offset>0)?"+":"-")+
        		TimeFormatter.formatOffset(offset, TimeZone.getDefault()));
            ServerTimeRequestTime = requestTime;
            ServerTimeOffset = offset;
        }
    }

    public boolean isDebugTimings() {
        return debugTimings;
    }

    /**
     * The copy gets a fresh, empty debug queue and keeps a zero offset and no last upload, because
     * only the key and status fields are copied over.
     */
    public TrustedServerEntry copy() {
        TrustedServerEntry ret = new TrustedServerEntry(url, pubKey, Role, isPinned);
        ret.actPubKey = actPubKey;
        ret.cantValidateServer = cantValidateServer;
        ret.isInvalid = isInvalid;
        ret.isOffline = isOffline;
        ret.isTrusted = isTrusted;
        ret.lastOnlineCheck = lastOnlineCheck;

        return ret;
    }


    public boolean isCantValidateServer(){
        return cantValidateServer;
    }


    public boolean isOffline() {
        return isOffline;
    }


    public void addDebugTime(DebugTimeEntry e){
        // Entries are collected only while debugTimings is true; the queue returned by
        // getDebugTimes is the same object, not a snapshot.
        if(debugTimings) {
            debugTimes.entries.add(e);
        }
    }


    public TrustedServerEntry setOffline(boolean isOffline) {
        this.isOffline = isOffline;
        // The timestamp changes only when the entry goes offline; setting it back online keeps the
        // last offline time.
        if(this.isOffline){
            lastOnlineCheck =System.currentTimeMillis();
        }
        return this;
    }



    public boolean isTrusted() {
        return isTrusted;
    }


    public TrustedServerEntry setTrusted(boolean isTrusted) {
        this.isTrusted = isTrusted;
        return this;
    }


    /**
     * Der Server ist mit diesem Key gepinned, also fest konfiguriert.
     *
     * @return
     */
    public boolean isPinned() {
        return isPinned;
    }

    public String getUrl() {
        return url;
    }


    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String key) {
        if(isPinned){// setting of props forbibben
            return;
        }
        // Clearing the cached key and the invalid marker makes the next getPublicKey call parse
        // the new key text.
        isInvalid = false;
        actPubKey = null;
        this.pubKey = key;
    }


    public boolean isSameServer(TrustedServerEntry toCompare) {
        if (toCompare == null) {
            return false;
        }
        if (toCompare.url.equalsIgnoreCase(url) && toCompare.Role == this.Role) {
            return true;
        }
        return false;
    }


    public static boolean areSameServers(TrustedServerEntry server1, TrustedServerEntry server2) {
        // Two null entries count as the same server; exactly one null does not.
        if (server1 == null && server2 == null) {
            return true;
        }

        if ((server1 == null && server2 != null) || (server1 != null && server2 == null)) {
            return false;
        }

        if (server1.url.equalsIgnoreCase(server2.url) && server1.Role == server2.Role) {
            return true;
        }
        return false;
    }


    // Bestimmt die role mit dem String
    public static int parseRole(String key) {
        // Names are compared ignoring case; the key must not be null, since equalsIgnoreCase is
        // called on it.
        if (key.equalsIgnoreCase("MASTER")) {
            return ROLE_MASTER;
        }
        if (key.equalsIgnoreCase("SLAVE")) {
            return ROLE_SLAVE;
        }
        if (key.equalsIgnoreCase("FAILOVER_MASTER")) {
            return ROLE_FAILOVER_MASTER;
        }
        if (key.equalsIgnoreCase("FAILOVER_SLAVE")) {
            return ROLE_FAILOVER_SLAVE;
        }
        if (key.equalsIgnoreCase("OBSERVER")) {
            return ROLE_OBSERVER;
        }
        return -1;
    }

    /**
     * Reset the Server Pub key unless the entry is pinned.
     */
    public void reset(){
        if(!isPinned) {
            this.pubKey = null;
            this.actPubKey = null;
            isTrusted = false;
            isInvalid = false;
        }
    }


    public UserKeySSL getPublicKey() {
        // Checked first so that a key which failed to parse is not parsed again on every call.
        if(isInvalid){
            return null;
        }
        if (actPubKey != null) {
            return actPubKey;
        }
        // With no key text, null is returned without marking the entry invalid, so a key set later
        // can still be loaded.
        if (pubKey != null) {
            // The parsed key is cached. If loading fails, null is returned, and later calls get
            // null as well.
            UserKeySSL key = new UserKeySSL(false);
            try {
                key.load(pubKey);
            } catch (Throwable e) {
                Logger.getLogger(TrustedServerEntry.class.getName()).log(Level.SEVERE, "Cant load ServerKey",e);
                isInvalid = true;
                return null;
            }
            actPubKey = key;
            return key;
        }
        return null;
    }


    /**
     * Lets code in the same package force getPublicKey to return null until setPubKey or reset
     * clears the marker.
     */
    void markInvalid() {
        isInvalid = true;
    }



    public TrustedServerEntry(){
        isPinned = false;
    }

    public TrustedServerEntry(String url){
        this.url = url;
        // An entry built from a URL alone gets the master role and is not pinned.
        Role = TrustedServerEntry.ROLE_MASTER;
        isPinned = false;
    }

    public TrustedServerEntry(String url, String pubKey, int role, boolean pinned) {
        this.url = url;
        this.pubKey = pubKey;
        Role = role;
        isPinned = pinned;

    }

    // Clone
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so this never actually throws CloneNotSupportedException.
        return this.copy();
    }
}
