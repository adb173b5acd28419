/*
 * Holds the server list for one service and shard, and converts it to and from a string-keyed map.
 * getData extends the superclass map with each scalar field and turns the Server entries into a
 * JSONArray of serialized entries. setData reads the same keys back and deserializes each
 * JSONObject in that array into a ServerEntry. ProblemUrl is stored in StringCodec-encoded form,
 * and getProblemUrlText and setProblemUrlText convert between plain text and that form.
 */
package com.selrenix.rest.data.Server;

import com.selrenix.rest.data.FuzData;
import com.selrenix.serialization.Serializer;
import com.selrenix.tools.StringCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerList extends FuzData {
	public String ServiceName = "";
	public String Shard = "";
	public String LastChangedBy;
	public Integer Version;
	public ArrayList<ServerEntry> Server;
	public int ReplicationMinimum;
	public String VersionUID;
	public String LastVersionUID;
	public String ProblemUrl;

	@Override
	public HashMap<String, Object> getData(final int callByVersion) {
		final HashMap<String, Object> ret = super.getData(callByVersion);

		ret.put("ServiceName", this.ServiceName);
		ret.put("Shard", this.Shard);
		ret.put("LastChangedBy", this.LastChangedBy);
		ret.put("Version", this.Version);
		ret.put("ReplicationMinimum", this.ReplicationMinimum);
		ret.put("VersionUID", this.VersionUID);
		ret.put("LastVersionUID", this.LastVersionUID);
		ret.put("ProblemUrl", this.ProblemUrl);

		final JSONArray arr = new JSONArray();
		// Server must already hold a list before this runs; setData always assigns one.
		for (final ServerEntry servEntry : this.Server) {
			arr.put(Serializer.serialize(servEntry));
		}
		ret.put("Server", arr);

		return ret;
	}

	@Override
	public void setData(final HashMap<String, Object> data, final int callByVersion) {
		super.setData(data, callByVersion);

		if (data.containsKey("ServiceName")) {
			this.ServiceName = (String) data.get("ServiceName");
		}

		if (data.containsKey("Shard")) {
			this.Shard = (String) data.get("Shard");
		}

		if (data.containsKey("LastChangedBy")) {
			this.LastChangedBy = (String) data.get("LastChangedBy");
		}

		if (data.containsKey("ReplicationMinimum")) {
			this.ReplicationMinimum = ((Integer) data.get("ReplicationMinimum")).intValue();
		}

		// Unlike the other keys, Version is read without a containsKey check, so a map without it
		// sets Version to null.
		this.Version = (Integer) data.get("Version");

		if (data.containsKey("VersionUID")) {
			this.VersionUID = (String) data.get("VersionUID");
		}

		if (data.containsKey("LastVersionUID")) {
			this.LastVersionUID = (String) data.get("LastVersionUID");
		}

		if (data.containsKey("ProblemUrl")) {
			this.ProblemUrl = (String) data.get("ProblemUrl");
		}

		// The list is replaced on every call, so entries from an earlier setData are dropped, and
		// an absent "Server" key leaves an empty list.
		this.Server = new ArrayList<ServerEntry>();
		if (data.containsKey("Server")) {
			final JSONArray array = (JSONArray) data.get("Server");

			for (int i = 0; i < array.length(); ++i) {
				@SuppressWarnings("unused")
				HashMap<String, Object> entry = new HashMap<String, Object>();

				try {
					final JSONObject jobj = (JSONObject) array.get(i);
					this.Server.add((ServerEntry) Serializer.deserialize(jobj, 0, ServerEntry.class.getName()));
				} catch (final JSONException ex) {
					Logger.getLogger(ServerList.class.getName()).log(Level.INFO, null, ex);
				}

			}

		}
	}

	public String getProblemUrlText() {
		// Without a stored value the text is "", never null.
		if (this.ProblemUrl != null) {
			return StringCodec.decode(this.ProblemUrl);
		} else {
			return "";
		}
	}

	public void setProblemUrlText(final String text) {
		// Null or blank text, for example "   ", clears ProblemUrl. Any other text is encoded from
		// its bytes in the platform default charset, keeping surrounding spaces.
		if ((text == null) || text.trim().isEmpty()) {
			this.ProblemUrl = null;
		} else {
			this.ProblemUrl = StringCodec.encode(text.getBytes());
		}

	}

	@Override
	public ArrayList<String> getPublicElements() {
		// Returns a new list on each call, holding only the marker "DONT_ENCRYPT".
		final ArrayList<String> list = new ArrayList<String>();
		list.add("DONT_ENCRYPT");
		return list;
	}
}
