/*
 * Describes one server of a service: its URL, role, public key and trust, plus offline and invalid
 * flags and an offset between the local and server clocks. Two entries count as the same server
 * when their URLs match ignoring case and their roles are equal. A pinned entry keeps its key,
 * because setPubKey and reset leave it alone. loadServerKey parses the key lazily and caches it
 * until the key changes or proves unloadable.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.timing.RequestTimings;
import com.selrenix.rest.SClient.timing.RequestTimingsList;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.tools.DateUtils2;

import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TrustedServerEntry extends AutoSeriFuzData {

	public static final int ROLE_MASTER = 1;
	public static final int ROLE_FAILOVER_MASTER = 2;
	public static final int ROLE_FAILOVER_SLAVE = 3;
	public static final int ROLE_SLAVE = 4;
	public static final int ROLE_OBSERVER = 5;

	protected int Role;
	protected String url;
	protected String pubKey;
	protected boolean isTrusted = false;
	protected volatile boolean isOffline = false;
	protected volatile UserKeySSL actPubKey;
	protected volatile boolean cantValidateServer = false;
	protected volatile long lastOnlineCheck;
	protected final boolean isPinned;
	protected boolean isInvalid = false;
	protected volatile long ServerTimeOffset = 0;
	protected volatile long ServerTimeRequestTime = -1;

	public boolean debugTimings = true;
	protected RequestTimingsList debugTimes = new RequestTimingsList();

	public Long ServerLastUpload = null;

	public TrustedServerEntry() {
		isPinned = false;
	}

	public TrustedServerEntry(String argUrl) {
		url = argUrl;
		Role = ROLE_MASTER; // use Master as Role if none is given
		isPinned = false;
	}

	public TrustedServerEntry(String argUrl, String argPupKey, int argRole, boolean argIsPinned) {
		url = argUrl;
		pubKey = argPupKey;
		Role = argRole;
		isPinned = argIsPinned;
	}

	public TrustedServerEntry setTrusted(boolean trusted) {
		this.isTrusted = trusted;
		return this;
	}

	public long getServerTime() {
		// Example: an offset of 5000 returns local time plus five seconds; before any
		// setTimeOffset call the offset is 0 and plain local time is returned.
		return System.currentTimeMillis() + ServerTimeOffset;
	}

	public RequestTimingsList getDebugTimes() {
		return debugTimes;
	}

	public void setTimeOffset(long RequestTime, long offset) {
		// A request time of zero or less leaves both the stored offset and request time unchanged.
		if (RequestTime > 0) {
			Logger.getLogger(TrustedServerEntry.class.getName()).log(Level.INFO, "Set Time Offset" + ((offset > 0) ? "+" : "-") + DateUtils2.formatTime(offset, TimeZone.getDefault()));
			ServerTimeRequestTime = RequestTime;
			ServerTimeOffset = offset;
		}
	}

	public boolean isDebugTimings() {
		return debugTimings;
	}

	public TrustedServerEntry copy() {
		// The new entry gets only the constructor values and the fields set below; time offset,
		// debug timings and ServerLastUpload start at their defaults.
		TrustedServerEntry ret = new TrustedServerEntry(url, pubKey, Role, isPinned);
		ret.actPubKey = actPubKey;
		ret.cantValidateServer = cantValidateServer;
		ret.isInvalid = isInvalid;
		ret.isOffline = isOffline;
		ret.isTrusted = isTrusted;
		ret.lastOnlineCheck = lastOnlineCheck;
		return ret;
	}

	public boolean isCantValidateServer() {
		return cantValidateServer;
	}

	public boolean isServerOffline() {
		return isOffline;
	}

	public void addDebugTime(RequestTimings timings) {
		if (debugTimings) debugTimes.timings.add(timings);
	}

	public TrustedServerEntry setOffline(boolean offline) {
		this.isOffline = offline;
		// The timestamp records when the server was last marked offline; marking it online keeps
		// the old value.
		if (isOffline) {
			lastOnlineCheck=System.currentTimeMillis();
		}
		return this;
	}

	public boolean isServerTrusted() {
		return isTrusted;
	}

	public boolean isKeyPinned() {
		return isPinned;
	}

	public String getUrl() {
		return url;
	}

	public String getPubKey() {
		return pubKey;
	}

	public void setPubKey(String key) {
		if (isPinned) return;
		// Clearing the cached key and the invalid flag makes the next loadServerKey parse the new
		// key.
		isInvalid = false;
		actPubKey = null;
		pubKey = key;
	}

	public boolean isSameAs(TrustedServerEntry other) {
		if (other == null) return false;
		if (other.url.equalsIgnoreCase(url) && other.Role == Role) return true;
		return false;
	}

	public static boolean areSameServer(TrustedServerEntry first, TrustedServerEntry second) {
		// Two nulls count as the same server, while exactly one null counts as different.
		if (first == null && second == null) return true;
		if (first == null && second != null) return false;
		if (first != null && second == null) return false;

		if (first.url.equalsIgnoreCase(second.url) && first.Role == second.Role) return true;
		return false;
	}

	public static int parseRole(String role) {
		if (role.equalsIgnoreCase("MASTER")) return TrustedServerEntry.ROLE_MASTER;
		if (role.equalsIgnoreCase("SLAVE")) return TrustedServerEntry.ROLE_SLAVE;
		if (role.equalsIgnoreCase("FAILOVER_MASTER")) return TrustedServerEntry.ROLE_FAILOVER_MASTER;
		if (role.equalsIgnoreCase("FAILOVER_SLAVE")) return TrustedServerEntry.ROLE_FAILOVER_SLAVE;
		if (role.equalsIgnoreCase("OBSERVER")) return ROLE_OBSERVER;
		// Names are matched ignoring case; any other name gives -1, which matches no role
		// constant.
		return -1;
	}

	public void reset() {
		if (!isPinned) {
			pubKey = null;
			actPubKey = null;
			isTrusted = false;
			isInvalid = false;
		}
	}

	public UserKeySSL loadServerKey() {
		// After one failed parse the entry returns null without retrying until an unpinned
		// setPubKey or reset clears the flag.
		if (isInvalid) return null;
		if (actPubKey != null) return actPubKey;
		else if (pubKey != null) {
			actPubKey = new UserKeySSL(false);
			try {
				actPubKey.loadPublicKey(pubKey);
			} catch (Throwable ex) {
				Logger.getLogger(TrustedServerEntry.class.getName()).log(Level.SEVERE, "Cant load ServerKey", ex);
				isInvalid = true;
				actPubKey = null;
			}
			return actPubKey;
		} else return null;
	}

	void markInvalid() {
		isInvalid = true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Delegates to copy, so the clone carries only the values copy sets.
		return copy();
	}
}
