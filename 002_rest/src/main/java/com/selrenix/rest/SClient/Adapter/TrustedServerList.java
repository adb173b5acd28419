/*
 * Keeps the servers a client may use for one named service: an optional fixed SPOT entry, a
 * Master, a list of further servers and an optional failover that takes precedence over Master.
 * update merges a newer ServerList into this state under a lock, picks a master from its ONLINE
 * MASTER or FAILOVER_MASTER entries and reuses entry objects it already knows. The getters build
 * ordered views from the same fields, and getActiveServer, getNextServer and setFailover work
 * together to move between candidates. Many checks compare entries by identity, so copy rebuilds
 * those links among its own copies.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.data.Server.ServerEntry;
import com.selrenix.rest.data.Server.ServerList;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ExpiredSessionException;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TrustedServerList extends AutoSeriFuzData {

    /**
     * Non-master entries; update replaces the whole list object rather than editing it, while
     * addServer appends to the current list in place.
     */
    protected volatile ArrayList<TrustedServerEntry> Server = new ArrayList<>();
    protected volatile TrustedServerEntry Master;
    protected volatile TrustedServerEntry UseFailover; //to specify to override the use of failover
    protected final String ServiceName;
    /**
     * -1 means no list applied yet; hasVersion tests for more than -1, and update lifts it to at
     * least 0 on every call.
     */
    protected volatile int Version = -1;
    protected volatile String VersionUID;

    /**
     * Set only by the constructors that take a spot URL, always marked private; update never
     * replaces it.
     */
    protected final TrustedServerEntry SPOT;
    
    public TrustedServerList(String serviceName) {
        SPOT = null;
        Master = null;
        ServiceName = serviceName;
    }

    public TrustedServerList(String masterURL, String serviceName) {
        this.Master = new TrustedServerEntry(masterURL, null, 1, false);
        SPOT = null;
        ServiceName = serviceName;
    }

    public TrustedServerList(TrustedServerEntry masterServer, String serviceName) {
        this.Master = masterServer;
        SPOT = null;
        ServiceName = serviceName;
    }

    public TrustedServerList(String masterURL, String spotURL, String spotPublicKey, String serviceName) {
        this.Master = new TrustedServerEntry(masterURL, null, 1, false);
        SPOT = new TrustedServerEntry(spotURL, spotPublicKey, 5, true).setPrivate(true);
        ServiceName = serviceName;
    }
    
    /**
     * Master stays null here, so getActiveServer returns SPOT until update or copy supplies a
     * master.
     */
    public TrustedServerList(boolean anyCustomDevice, String spotURL, String spotPublicKey, String serviceName) {
        SPOT = new TrustedServerEntry(spotURL, spotPublicKey, 5, true).setPrivate(true);
        ServiceName = serviceName;
    }

    public boolean hasVersion() {
        return Version > -1;
    }

    public TrustedServerEntry getSpot() {
        return SPOT;
    }

    public TrustedServerList copy() {
        // The boolean constructor leaves Master null; Master is set below when this list has
        // one.
        TrustedServerList ins = SPOT != null ? new TrustedServerList(false, SPOT.url, SPOT.pubKey, ServiceName) : new TrustedServerList(ServiceName);
        
        if (Master != null) {
            ins.Master = Master.copy();
        }
        
        if (UseFailover != null) {
            ins.UseFailover = UseFailover.copy();
        }
        
        ins.Version = Version;
        ins.VersionUID = VersionUID;
        
        // Entries that are the same object as UseFailover, Master or SPOT map to the copy's own
        // counterparts instead of new copies, so identity checks in getRoleServers, setFailover
        // and getNextServer give the same answers on the copy.
        for (TrustedServerEntry i : Server) {
            if(UseFailover == i){
                ins.Server.add(ins.UseFailover);
                continue;
            }
            
            if(Master == i){
                ins.Server.add(ins.Master);
                continue;
            }
            
            if(SPOT == i){
                ins.Server.add(ins.SPOT);
                continue;
            }
            
            ins.Server.add(i.copy());
        }
        return ins;
    }
    
    /**
     * Carries only version data and the service name, not the servers; returns null after logging
     * if JSONObject throws.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("Version", Version);
            json.put("VersionUID", VersionUID);
            json.put("ServiceName", ServiceName);
            
            return json;
        } catch (JSONException ex) {
            Logger.getLogger(TrustedServerList.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    synchronized public boolean update(ServerList serverList) throws DataException {        
        try {
            // Null lists and lists for another service (case-insensitive) are ignored, and only a
            // strictly higher version is applied: a stored -1 accepts version 0, a stored 4
            // rejects 4.
            if (serverList != null && serverList.ServiceName.equalsIgnoreCase(ServiceName)) {
                if (serverList.Version > Version) {
                    try {
                        ArrayList<TrustedServerEntry> newServerList = new ArrayList<>();
                        TrustedServerEntry newMaster = null;
                        boolean foundMaster = false;
                        ServerEntry masterServer = null;
                        // First pass: the first ONLINE MASTER becomes the new master; any further
                        // ONLINE MASTER entries are kept as ordinary entries.
                        for (ServerEntry entry : serverList.Server) {
                            if (entry.ROLE.equalsIgnoreCase("MASTER")) {
                                if (entry.STATUS.equalsIgnoreCase("ONLINE")) {
                                    if (!foundMaster) {
                                        newMaster = new TrustedServerEntry(entry.URL, null, TrustedServerEntry.roleToInt(entry.ROLE), false);
                                        foundMaster = true;
                                        masterServer = entry;
                                    } else {
                                        newServerList.add(new TrustedServerEntry(entry.URL, null, TrustedServerEntry.roleToInt(entry.ROLE), false));
                                    }
                                }
                            }
                        }

                        if (masterServer != null) {
                            // Removing the chosen master from the caller's list keeps the second
                            // pass from adding it again; this changes the argument passed in.
                            serverList.Server.remove(masterServer);
                        }

                        for (ServerEntry entry : serverList.Server) {
                            // Second pass: MASTER entries that are not ONLINE and every
                            // FAILOVER_MASTER; with no online master yet, the first ONLINE
                            // FAILOVER_MASTER is promoted, and the rest are kept, offline unless
                            // their status is ONLINE.
                            if ((entry.ROLE.equalsIgnoreCase("MASTER") && !entry.STATUS.equalsIgnoreCase("ONLINE")) || entry.ROLE.equalsIgnoreCase("FAILOVER_MASTER")) {
                                if (!foundMaster && entry.STATUS.equalsIgnoreCase("ONLINE")) {
                                    newMaster = new TrustedServerEntry(entry.URL, null, TrustedServerEntry.roleToInt(entry.ROLE), false);
                                    foundMaster = true;
                                } else {
                                    newServerList.add(new TrustedServerEntry(entry.URL, null, TrustedServerEntry.roleToInt(entry.ROLE), false).setOffline(!entry.STATUS.equalsIgnoreCase("ONLINE")));
                                }
                            }
                        }

                        for (ServerEntry entry : serverList.Server) {
                            if (entry.ROLE.equalsIgnoreCase("FAILOVER_SLAVE") || entry.ROLE.equalsIgnoreCase("SLAVE")) {
                                // Slaves count as offline only when their status is OFFLINE, so
                                // any other status counts as online, unlike the second pass;
                                // entries with other roles are dropped.
                                newServerList.add(new TrustedServerEntry(entry.URL, null, TrustedServerEntry.roleToInt(entry.ROLE), false).setOffline(entry.STATUS.equalsIgnoreCase("OFFLINE")));
                            }
                        }

                        // With no online master candidate the list is dropped: Version stays as it
                        // was and false is returned.
                        if (foundMaster) {
                            boolean foundNotify = false;
                            TrustedServerEntry currentMaster = null;

                            if (UseFailover != null) {
                                currentMaster = UseFailover;
                            } else {
                                currentMaster = Master;
                            }
                            
                            // Compared with the server in use, failover included; a different
                            // server replaces Master and clears the failover, while the same one
                            // keeps the old Master object and any failover.
                            if (!TrustedServerEntry.isSameServer(currentMaster, newMaster)) {
                                foundNotify = true;
                            }

                            if (foundNotify) {
                                Master = newMaster;
                                UseFailover = null;
                            }

                            // keep the existing entries of servers that are already known
                            ArrayList<TrustedServerEntry> synClonedServer = new ArrayList<>();
                            // Each incoming entry is swapped for the existing object that matches
                            // it, the last match winning since the loop doesn't stop, keeping that
                            // object's current fields; e.g. Server [A, B] and incoming A, C with
                            // the same master gives [old A, new C] and true, while only dropping B
                            // would give false.
                            for (TrustedServerEntry sunServer : newServerList) {
                                TrustedServerEntry similServer = null;
                                for (TrustedServerEntry clonedServer : Server) {

                                    if (TrustedServerEntry.isSameServer(sunServer, clonedServer)) {
                                        similServer = clonedServer;
                                    }
                                }

                                if (similServer == null) {
                                    similServer = sunServer;
                                    foundNotify = true;
                                }

                                synClonedServer.add(similServer);
                            }
                            Server = synClonedServer;

                            Version = serverList.Version;
                            VersionUID = serverList.VersionUID;
                            return foundNotify;
                        }
                    } finally {
                        // A non-blank error message shows a dialog and throws even though the
                        // state above has already been applied, so the caller gets the exception
                        // instead of the boolean.
                        if (serverList.getErrorMessage() != null && !serverList.getErrorMessage().trim().isEmpty()) {
                            showConflict(serverList.getErrorMessage());
                            throw new ExpiredSessionException(3, "Server Problem");
                        }
                    }
                }
            }
            return false;
        } finally{
            // Runs on every call, including ignored lists and thrown exceptions, so hasVersion is
            // true after the first update even if nothing was applied.
            if(Version < 0){
                Version = 0;
            }
        }
    }

    /**
     * Only the last message is remembered: A, A shows one dialog (case ignored), A, B, A shows
     * three.
     */
    private String lastShowedConflict = null;
    
    protected void showConflict(String msg) {
        if (lastShowedConflict == null || !lastShowedConflict.equalsIgnoreCase(msg)) {
            lastShowedConflict = msg;
            com.selrenix.client.ui.dialog.MessageDialog.show(ViewManager.getInstance(), msg, "", 0);
        }
    }

    /**
     * @return true if the failover selection changed
     */
    public boolean setFailover(TrustedServerEntry failover) {
        // contains uses equals on the role list, which leaves out the current failover, so passing
        // the active failover again returns false; passing Master while a failover is set clears
        // the override.
        if (getRoleServers().contains(failover) && failover != SPOT && failover != Master) {
            UseFailover = failover;
            return true;
        } else if (failover == Master && UseFailover != null) {
            UseFailover = null;
            return true;
        }
        return false;
    }

    public void addServer(TrustedServerEntry entry) {
        Server.add(entry);
    }

    public boolean hasValidRole() {
        // SPOT alone makes the list usable whatever its role.
        if (SPOT != null) {
            return true;
        }
        if (Server.isEmpty()) {
            return false;
        }
        for (TrustedServerEntry entry : Server) {
            if (isValidRole(entry.Role)) {
                return true;
            }
        }
        return false;
    }

    private boolean isValidRole(int role) {
        // Only role codes 1, 2 and 3 pass; the same test filters getRoleServers.
        if (role == 1 || role == 2 || role == 3) {
            return true;
        }
        return false;
    }

    public TrustedServerEntry getActiveServer() {
        // Precedence is failover, then Master, then SPOT.
        if (UseFailover != null) {
            return UseFailover;
        }
        if (Master != null) {
            return Master;
        }

        return SPOT;
    }

    public TrustedServerEntry getNextServer(TrustedServerEntry current) {
        ArrayList<TrustedServerEntry> roleServers = getRoleServers();
        // When the caller is on another server, Master is added at the end of the rotation, so
        // cycling comes back to it; a null current skips this and gets the first candidate.
        if (current != null) {
            if (Master != null) {
                if (!current.equals(Master)) {
                    if (!roleServers.contains(Master)) {
                        roleServers.add(Master);
                    }
                }
            }
        }
        if (!roleServers.isEmpty()) {
            if (current == null || !roleServers.contains(current)) {
                return roleServers.get(0);
            }
            // Example: candidates [S, A, B] with current B gives index 3, which wraps to S.
            int index = roleServers.indexOf(current) + 1;
            if (index >= roleServers.size()) {
                return roleServers.get(0);
            } else {
                return roleServers.get(index);
            }
        }
        return null;
    }

    /**
     * Order is SPOT, then Master only while a failover overrides it, then Server entries other
     * than the active failover, online ones before offline ones; invalid entries are left out.
     */
    public ArrayList<TrustedServerEntry> getRoleServers() {
        ArrayList<TrustedServerEntry> sortedServer = new ArrayList<>();

        if (SPOT != null && isValidRole(SPOT.Role) && !SPOT.isOffline && !SPOT.isInvalid) {
            sortedServer.add(SPOT);
        }

        if (UseFailover != null && Master != null && Master != UseFailover && !Master.isOffline && !Master.isInvalid) {
            sortedServer.add(Master);
        }

        for (TrustedServerEntry server : Server) {
            if (isValidRole(server.Role) && (UseFailover == null || server != UseFailover) && !server.isOffline && !server.isInvalid) {
                sortedServer.add(server);
            }
        }

        if (SPOT != null && isValidRole(SPOT.Role) && SPOT.isOffline && !SPOT.isInvalid) {
            sortedServer.add(SPOT);
        }

        if (UseFailover != null && Master != null && Master != UseFailover && Master.isOffline && !Master.isInvalid) {
            sortedServer.add(Master);
        }

        for (TrustedServerEntry server : Server) {
            if (isValidRole(server.Role) && (UseFailover == null || server != UseFailover) && server.isOffline && !server.isInvalid) {
                sortedServer.add(server);
            }
        }

        // SPOT is always included, appended last if its role or flags kept it out above.
        if (SPOT != null && !sortedServer.contains(SPOT)) {
            sortedServer.add(SPOT);
        }

        return sortedServer;
    }

    /**
     * Unlike getRoleServers, includes Master and the failover whatever the roles, online entries
     * before offline ones, invalid ones left out.
     */
    public ArrayList<TrustedServerEntry> getAllServers() {
        ArrayList<TrustedServerEntry> sortedServer = new ArrayList<>();

        if (SPOT != null && !SPOT.isOffline && !SPOT.isInvalid) {
            sortedServer.add(SPOT);
        }

        if (Master != null && !Master.isOffline && !Master.isInvalid) {
            sortedServer.add(Master);
        }

        for (TrustedServerEntry server : Server) {
            if (!server.isOffline && !server.isInvalid) {
                sortedServer.add(server);
            }
        }

        if (SPOT != null && SPOT.isOffline && !SPOT.isInvalid) {
            sortedServer.add(SPOT);
        }

        if (Master != null && Master.isOffline && !Master.isInvalid) {
            sortedServer.add(Master);
        }

        for (TrustedServerEntry server : Server) {
            if (server.isOffline && !server.isInvalid) {
                sortedServer.add(server);
            }
        }
        return sortedServer;
    }

    public ArrayList<TrustedServerEntry> getOfflineServersExcept(TrustedServerEntry server) {
        ArrayList<TrustedServerEntry> alls = getAllServers();
        ArrayList<TrustedServerEntry> rets = new ArrayList<>();
        for (TrustedServerEntry tse : alls) {
            // Compares by identity, so an equal but separate entry is not excluded.
            if (tse != server && tse.isOffline) {
                rets.add(tse);
            }
        }

        return rets;
    }

    public ArrayList<TrustedServerEntry> getUntrustedServers() {
        ArrayList<TrustedServerEntry> sortedServer = new ArrayList<>();

        // Trust alone decides here; offline and invalid entries are included.
        if (SPOT != null && !SPOT.isTrusted) {
            sortedServer.add(SPOT);
        }

        if (Master != null && !Master.isTrusted) {
            sortedServer.add(Master);
        }

        for (TrustedServerEntry server : Server) {
            if (!server.isTrusted) {
                sortedServer.add(server);
            }
        }
        return sortedServer;
    }

    boolean isActiveTrusted() {
        // False when there is no active server at all.
        return getActiveServer() != null ? getActiveServer().isTrusted : false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so CloneNotSupportedException is never thrown.
        return copy();
    }
}
