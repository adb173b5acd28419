/*
 * Keeps the server set of one named service. It holds an optional pinned observer entry (SPOT),
 * the current master, an optional failover that overrides the master, and the remaining servers.
 * update merges a newer ServerList into this state and reuses entries for servers already known,
 * so their keys and trust survive. The getters order servers for connection attempts, online
 * before offline. getActiveServer picks failover, then master, then SPOT.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.GUITools.UIs.Aqua.AquaDialogs;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.ErrorCodeException;
import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.data.Server.ServerEntry;
import com.selrenix.rest.data.Server.ServerList;
import com.selrenix.rest.gui.ViewManager;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.json.JSONException;
import org.json.JSONObject;

public class TrustedServerList extends AutoSeriFuzData {

	protected volatile ArrayList<TrustedServerEntry> Server = new ArrayList<TrustedServerEntry>();
	protected final TrustedServerEntry SPOT;
	protected volatile TrustedServerEntry Master;
	protected volatile TrustedServerEntry UseFailover;
	protected final String ServiceName;
	/**
	 * Stays -1 until the first update call, which raises it to at least 0 even when that call
	 * rejects the list.
	 */
	protected volatile int Version = -1;
	protected volatile String VersionUID;
	private String lastShowedConflict = null;

	public TrustedServerList(String argServiceName) {
		SPOT = null;
		Master = null;
		ServiceName = argServiceName;
	}

	public TrustedServerList(String url, String argServiceName) {
		Master = new TrustedServerEntry(url, null, TrustedServerEntry.ROLE_MASTER, false);
		SPOT = null;
		ServiceName = argServiceName;
	}

	public TrustedServerList(TrustedServerEntry master, String argServiceName) {
		Master = master;
		SPOT = null;
		ServiceName = argServiceName;
	}

	public TrustedServerList(String argMasterUrl, String argSPOTUrl, String argSPOTPubKey, String argServiceName) {
		Master = new TrustedServerEntry(argMasterUrl,null,TrustedServerEntry.ROLE_MASTER,false);
		SPOT = new TrustedServerEntry(argSPOTUrl, argSPOTPubKey, TrustedServerEntry.ROLE_OBSERVER,true).setTrusted(true);
		ServiceName = argServiceName;
	}


	/**
	 * The flag is not read; Master stays null and only the pinned, trusted SPOT is built.
	 */
	public TrustedServerList( boolean onlyInitSPOT, String argSPOTUrl,  String argSPOTPubKey, String argServiceName) {
		SPOT = new TrustedServerEntry(argSPOTUrl, argSPOTPubKey, TrustedServerEntry.ROLE_OBSERVER,true).setTrusted(true);
		ServiceName = argServiceName;
	}


	public boolean hasVersion() {
		return (Version > -1);

	}

	public TrustedServerEntry getSPOT() {
		return SPOT;
	}

	public TrustedServerList copy() {

		TrustedServerList ret;
		if (SPOT != null) {
			// SPOT is rebuilt from its URL and key, so the copy's SPOT is pinned and trusted but
			// has fresh offline, invalid and timing state.
			ret = new TrustedServerList(true, SPOT.url, SPOT.pubKey, ServiceName);
		} else {
			ret = new TrustedServerList(ServiceName);
		}


		if (Master != null) ret.Master = Master.copy();
		if (UseFailover != null) ret.UseFailover = UseFailover.copy();


		ret.Version = Version;
		ret.VersionUID = VersionUID;
		for (TrustedServerEntry e : Server) {
			// Identity checks map shared entries onto the copies made above, so the copy's Server
			// holds its own Master and failover rather than duplicates.
			if (UseFailover == e) ret.Server.add(ret.UseFailover);
			else if (Master == e) ret.Server.add(ret.Master);
			else if (SPOT == e) ret.Server.add(ret.SPOT);
			else ret.Server.add(e.copy());
		}
		return ret;
	}

	public JSONObject toJSON() {
		try {
			JSONObject ret = new JSONObject();
			ret.put("Version", Version);
			ret.put("VersionUID", VersionUID);
			ret.put("ServiceName", ServiceName);
			return ret;
		} catch (JSONException ex) {
			Logger.getLogger(TrustedServerList.class.getName()).log(Level.SEVERE, null, ex);
		}
		return null;
	}

	public synchronized boolean update(ServerList newServerList) throws ClientException {
		try {
			if (newServerList == null) return false;
			// A list for another service, or with a version not above the current one, is rejected
			// before the inner try, so its problem URL is never checked.
			if (!newServerList.ServiceName.equalsIgnoreCase(ServiceName)) return false;
			else if (newServerList.Version <= Version) return false;
			try {
				ArrayList<TrustedServerEntry> newServer = new ArrayList();
				TrustedServerEntry newMaster = null;
				boolean hasNewMaster = false;

				ServerEntry remove=null;
				// Set all ONLINE MASTER as Potential MASTER
				for (ServerEntry se : newServerList.Server) {
					if (se.ROLE.equalsIgnoreCase("MASTER") && se.STATUS.equalsIgnoreCase("ONLINE")) {
						if (!hasNewMaster) {
							newMaster = new TrustedServerEntry(se.URL, null, TrustedServerEntry.parseRole(se.ROLE), false);
							hasNewMaster = true;
							remove=se;
							continue;
						}
						newServer.add(new TrustedServerEntry(se.URL, null, TrustedServerEntry.parseRole(se.ROLE), false));
					}
				}
				// This changes the passed ServerList itself: the chosen master is no longer in its
				// Server list afterwards.
				if (remove!=null) newServerList.Server.remove(remove);
				// Set all MASTER / FAILOVER MASTERS
				for (ServerEntry se : newServerList.Server) {
					if (se.ROLE.equalsIgnoreCase("MASTER") || se.ROLE.equalsIgnoreCase("FAILOVER_MASTER")) {
						// Online MASTER entries were handled by the first loop; an online
						// FAILOVER_MASTER becomes master only if none was found, and every other
						// entry is added, offline unless its status is ONLINE.
						if (se.ROLE.equalsIgnoreCase("MASTER") && se.STATUS.equalsIgnoreCase("ONLINE")) continue;
						if (!hasNewMaster && se.STATUS.equalsIgnoreCase("ONLINE")) {
							newMaster = new TrustedServerEntry(se.URL, null, TrustedServerEntry.parseRole(se.ROLE), false);
							hasNewMaster = true;
							continue;
						}
						newServer.add(new TrustedServerEntry(se.URL, null, TrustedServerEntry.parseRole(se.ROLE), false).setOffline(!se.STATUS.equalsIgnoreCase("ONLINE")));
					}
				}
				// Add all FAILOVER SLAVES / SLAVES
				for (ServerEntry se : newServerList.Server) {
					if (se.ROLE.equalsIgnoreCase("FAILOVER_SLAVE") || se.ROLE.equalsIgnoreCase("SLAVE")) {
						// Slaves count as offline only when the status reads OFFLINE, so any other
						// status leaves them online, unlike the masters above.
						newServer.add(new TrustedServerEntry(se.URL, null, TrustedServerEntry.parseRole(se.ROLE), false).setOffline(se.STATUS.equalsIgnoreCase("OFFLINE")));
					}
				}

				if (hasNewMaster) {
					// We can update the server...
					TrustedServerEntry test = null;
					boolean hasChanges = false;
					if (this.UseFailover != null) test = this.UseFailover;
					else test = this.Master;
					// The new master is compared with the server in use, failover first, so if
					// that server matches it by URL and role, neither Master nor the failover is
					// replaced.
					if (!TrustedServerEntry.areSameServer(test, newMaster)) {
						hasChanges = true;
					}
					if (hasChanges) {
						Master = newMaster;
						UseFailover = null;
					}
					int count = 0;
					ArrayList<TrustedServerEntry> newServerResult = new ArrayList<TrustedServerEntry>();

					for (TrustedServerEntry nse : newServer) {

						TrustedServerEntry contains = null;
						// Known servers are matched by URL and role and reused, keeping their key,
						// trust and offline flags; only unmatched ones count as changes, and the
						// last match wins if several exist.
						for (TrustedServerEntry tse : Server) {
							if (TrustedServerEntry.areSameServer(nse, tse)) contains = tse;
						}
						if (contains != null) {
							newServerResult.add(contains);
						} else {
							hasChanges = true;
							newServerResult.add(nse);
						}
					}
					Server = newServerResult;
					// Version and VersionUID advance only when an online master was found, so a
					// list without one can be offered again.
					Version = newServerList.Version;
					VersionUID = newServerList.VersionUID;
					return hasChanges;
				} else {
					// No online master - we cant update
					return false;
				}
			}finally {
				// A non-blank problem URL shows a dialog and throws, which overrides whatever the
				// try block returned.
				if (newServerList.getProblemUrl() != null) {
					if (!newServerList.getProblemUrl().trim().isEmpty()) {
						showConflict(newServerList.getProblemUrl());
						throw new ErrorCodeException(3, "Server Problem");
					}
				}
			}
		} finally {
			// Runs on every call, even for a null list, so hasVersion reports true after the first
			// call whatever its outcome.
			if (Version < 0) Version = 0;
		}
	}

	protected void showConflict(String problemUrl) {
		if ((lastShowedConflict != null) && (lastShowedConflict.equalsIgnoreCase(problemUrl))) {
			return;
		}
		lastShowedConflict = problemUrl;
		AquaDialogs.showMessage(ViewManager.getActiveWindow(), problemUrl, "", JOptionPane.ERROR_MESSAGE);
	}

	public boolean setFailover(TrustedServerEntry failover) {
		// The candidate must appear in the priority list, which omits the failover already in use,
		// so setting the same failover twice returns false the second time.
		if (getServersInPriorityOrder().contains(failover)) {
			if (failover != SPOT && failover != Master) {
				UseFailover = failover;
				return true;
			}
		}
		if (failover == Master && UseFailover != null) {
			UseFailover = null;
			return true;
		}
		return false;
	}

	public void addServer(TrustedServerEntry server) {
		Server.add(server);
	}

	public boolean hasUsableServer() {
		// Any SPOT makes this true; otherwise a Server entry with a master, failover master or
		// failover slave role is needed, and the Master field alone does not count.
		if (SPOT != null) return true;
		else {
			if (!Server.isEmpty()) {
				for (TrustedServerEntry e : Server) {
					if (isMasterOrFailoverRole(e.Role)) return true;
				}
			}
			return false;
		}
	}

	private boolean isMasterOrFailoverRole(int role) {
		if (role == TrustedServerEntry.ROLE_FAILOVER_MASTER || role == TrustedServerEntry.ROLE_MASTER || role == TrustedServerEntry.ROLE_FAILOVER_SLAVE) return true;
		else return false;
	}

	public TrustedServerEntry getActiveServer() {
		if (UseFailover != null) return UseFailover;
		else if (Master != null) return Master;
		else return SPOT;
	}

	public TrustedServerEntry getNextServer(TrustedServerEntry from) {

		ArrayList<TrustedServerEntry> list = getServersInPriorityOrder();
		if (from != null && Master != null && !from.equals(Master)) {
			if (!list.contains(Master)) {
				list.add(Master);
			}
		}
		if (!list.isEmpty()) {
			if (from != null && list.contains(from)) {
				// Example: for the list S, M, F, starting from F gives index 3, which wraps to S;
				// a null or unlisted start gives the first entry.
				int pos = list.indexOf(from)+1;
				if (pos >= list.size()) {
					return list.get(0);
				}
				return list.get(pos);
			} else {
				return list.get(0);
			}
		} else {
			return null;
		}


	}

	public ArrayList<TrustedServerEntry> getServersInPriorityOrder() {
		// Only master, failover master and failover slave roles take part in the ordered sections,
		// invalid entries are skipped, and the Master field is added by its own checks only while
		// a failover is set.
		ArrayList<TrustedServerEntry> ret = new ArrayList<TrustedServerEntry>();
		// FIRST SPOT (if has!)
		if (SPOT != null && isMasterOrFailoverRole(SPOT.Role) && !SPOT.isOffline && !SPOT.isInvalid) {
			ret.add(SPOT);
		}
		// Next Master (fallback or real master)
		if (UseFailover != null && Master != null && Master != UseFailover && (!Master.isOffline && !Master.isInvalid)) {
			// Failover
			ret.add(Master);
		}
		// Next Failover or Slaves
		for (TrustedServerEntry e : Server) {
			if (!isMasterOrFailoverRole(e.Role)) continue;
			if ((UseFailover != null) && (e == UseFailover)) continue;
			if ((e.isOffline || e.isInvalid)) continue;
			ret.add(e);
		}
		// Repeat again the offlines	
		if (SPOT != null && isMasterOrFailoverRole(SPOT.Role) && SPOT.isOffline && !SPOT.isInvalid) {
			ret.add(SPOT);
		}


		// Next Master (fallback or real master)
		if (UseFailover != null && Master != null && Master != UseFailover && (Master.isOffline && !Master.isInvalid)) {
			// Failover
			ret.add(Master);
		}
		// Next Failover or Slaves
		for (TrustedServerEntry e : Server) {
			if (!isMasterOrFailoverRole(e.Role)) continue;
			if ((UseFailover != null) && (e == UseFailover)) continue;
			if ((!e.isOffline || e.isInvalid)) continue;
			ret.add(e);
		}
		
		// The constructors build SPOT with the observer role, so the role checks above skip it and
		// this line appends it last, whatever its flags.
		if (SPOT != null && !ret.contains(SPOT)) {
			ret.add(SPOT);
		}
		return ret;
	}

	public ArrayList<TrustedServerEntry> getOnlineServers() {
		// No roles are filtered and the master is always included: every entry not marked invalid,
		// online ones first, then offline ones.
		ArrayList<TrustedServerEntry> ret = new ArrayList<TrustedServerEntry>();
		// FIRST SPOT
		if (SPOT != null && !SPOT.isOffline && !SPOT.isInvalid) {
			ret.add(SPOT);
		}
		// Next Master (fallback or real master)
		if (Master != null && (!Master.isOffline && !Master.isInvalid)) {
			ret.add(Master);
		}
		// Next Failover or Slaves
		for (TrustedServerEntry e : Server) {
			if ((e.isOffline || e.isInvalid)) continue;
			ret.add(e);
		}
		// Repeat again the offlines	
		if (SPOT != null && SPOT.isOffline && !SPOT.isInvalid) {
			ret.add(SPOT);
		}
		// Next Master (fallback or real master)
		if (Master != null && (Master.isOffline && !Master.isInvalid)) {
			ret.add(Master);
		}
		// Next Failover or Slaves
		for (TrustedServerEntry e : Server) {
			if ((!e.isOffline || e.isInvalid)) continue;
			ret.add(e);
		}

		return ret;
	}


	public ArrayList<TrustedServerEntry> getOfflineServersExcept(TrustedServerEntry butnot) {
		ArrayList<TrustedServerEntry> onlineServers = getOnlineServers();
		ArrayList<TrustedServerEntry> ret=new ArrayList<>();
		for (TrustedServerEntry el:onlineServers) {
			if (el==butnot) {
				continue;
			} else if (el.isOffline) {
				ret.add(el);
			}
		}
		return ret;

	}

	public ArrayList<TrustedServerEntry> getUntrustedServers() {
		ArrayList<TrustedServerEntry> ret = new ArrayList<TrustedServerEntry>();
		// FIRST SPOT
		if ((SPOT != null) && !SPOT.isTrusted) {
			ret.add(SPOT);
		}
		// Next Master (fallback or real master)
		if (Master != null && !Master.isTrusted) {
			ret.add(Master);
		}
		// Next Failover or Slaves
		for (TrustedServerEntry e : Server) {
			if (!e.isTrusted) {
				ret.add(e);
			}
		}
		return ret;
	}

	boolean isActiveTrusted() {
		if (getActiveServer()!=null) return getActiveServer().isTrusted;

		return false;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
