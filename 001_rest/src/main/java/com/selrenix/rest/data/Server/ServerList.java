/*
 * Holds a list of ServerEntry records together with naming, shard, version and replication fields,
 * and converts them to and from the flat map used by FuzData serialization. getData writes the
 * scalar fields and turns each entry into one element of a JSON array through SerialHelper.
 * setData reads the fields back and rebuilds the entry list from scratch. ProblemUrl is stored in
 * TextCodec-encoded form, so the map carries the encoded text, and getProblemUrl and setProblemUrl
 * are the way to work with plain text.
 */
package com.selrenix.rest.data.Server;

import com.selrenix.rest.data.FuzData;
import com.selrenix.serialization.SerialHelper;
import com.selrenix.tools.TextCodec;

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
	public ArrayList<ServerEntry> Server = new ArrayList<>();
	public int ReplicationMinimum;
	public String VersionUID;
	public String LastVersionUID;
	public String ProblemUrl;

	@Override
	public HashMap<String, Object> getData(int version) {
		HashMap<String, Object> data = super.getData(version);
		data.put("ServiceName", ServiceName);
		data.put("Shard", Shard);
		data.put("LastChangedBy", LastChangedBy);
		data.put("Version", Version);
		data.put("ReplicationMinimum", ReplicationMinimum);
		data.put("VersionUID", VersionUID);
		data.put("LastVersionUID", LastVersionUID);
		data.put("ProblemUrl", ProblemUrl);

		JSONArray servers = new JSONArray();
		for (ServerEntry server : Server) {
			servers.put(SerialHelper.serialize(server));
		}
		data.put("Server", servers);
		return data;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setData(HashMap<String, Object> data, int version) {
		super.setData(data, version);
		if (data.containsKey("ServiceName")) {
			ServiceName = (String) data.get("ServiceName");
		}
		if (data.containsKey("Shard")) {
			Shard = (String) data.get("Shard");
		}
		if (data.containsKey("LastChangedBy")) {
			LastChangedBy = (String) data.get("LastChangedBy");
		}
		if (data.containsKey("ReplicationMinimum")) {
			ReplicationMinimum = (Integer) data.get("ReplicationMinimum");
		}
		// Unlike the other fields, Version is read without a containsKey check, so a map lacking
		// it leaves Version null.
		Version = (Integer) data.get("Version");
		if (data.containsKey("VersionUID")) {
			VersionUID = (String) data.get("VersionUID");
		}
		if (data.containsKey("LastVersionUID")) {
			LastVersionUID = (String) data.get("LastVersionUID");
		}
		if (data.containsKey("ProblemUrl")) {
			ProblemUrl = (String) data.get("ProblemUrl");
		}

		// The list is replaced before reading, so a map without a Server key yields an empty list
		// rather than keeping the previous entries.
		Server = new ArrayList<>();
		if (data.containsKey("Server")) {
			JSONArray servers = (JSONArray) data.get("Server");
			for (int i = 0; i < servers.length(); i++) {
				HashMap<String, Object> serverdata = new HashMap<>();
				try {
					JSONObject server = (JSONObject) servers.get(i);
					Server.add((ServerEntry) SerialHelper.deserialize(server,0, ServerEntry.class.getName()));
				} catch (JSONException ex) {
					Logger.getLogger(ServerList.class.getName()).log(Level.INFO, null, ex);
				}
			}
		}
	}
	
	public String getProblemUrl() {
		// A null field reads as an empty string rather than null.
		return ProblemUrl != null ? TextCodec.decode(ProblemUrl) : "";
	}
	
	public void setProblemUrl(String problemUrl) {
		// Null, empty or whitespace-only input clears the field to null, which getProblemUrl then
		// reports as an empty string.
		if (problemUrl == null || problemUrl.trim().isEmpty()) {
			ProblemUrl = null;
		} else {
			ProblemUrl = TextCodec.encode(problemUrl.getBytes());
		}
	}
	
	@Override
	public ArrayList<String> getPublicElements() {
		ArrayList<String> publicvars = new ArrayList<>();
		publicvars.add("DONT_ENCRYPT");
		return publicvars;
	}
}
