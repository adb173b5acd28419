/*
 * Holds the server entries of one service shard together with version bookkeeping, and converts
 * them to and from a key/value map. toMap writes the scalar fields plus a JSONArray of entries,
 * and fromMap reads the same keys back, rebuilding the entry list from scratch. ProblemUrl is kept
 * in encoded form: setProblemUrl encodes with TextCodec and getProblemUrl decodes, so callers
 * should use the accessors rather than the field. getPlainKeys supplies the key list that the
 * FuzData base asks for.
 */
package com.selrenix.rest.data.Server;

import com.selrenix.rest.data.FuzData;
import com.selrenix.serialization.Serializer;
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

    public ServerList() {
    }

    @Override
    public HashMap<String, Object> toMap(int version) {
        // The base class fills its keys first, and this class's keys are added to the same map
        // afterwards.
        HashMap<String, Object> map = super.toMap(version);
        map.put("ServiceName", ServiceName);
        map.put("Shard", Shard);
        map.put("LastChangedBy", LastChangedBy);
        map.put("Version", Version);
        map.put("ReplicationMinimum", ReplicationMinimum);
        map.put("VersionUID", VersionUID);
        map.put("LastVersionUID", LastVersionUID);
        map.put("ProblemUrl", ProblemUrl);

        JSONArray list = new JSONArray();

        // Server starts as an empty list and fromMap always assigns one, so a new instance serializes too.
        for (ServerEntry entry : Server) {
            // Each entry goes into the array as whatever Serializer.copy returns for it, in list
            // order.
            list.put(Serializer.copy(entry));
        }
        map.put("Server", list);

        return map;
    }

    @Override
    public void fromMap(HashMap<String, Object> map, int version) {
        super.fromMap(map, version);
        if (map.containsKey("ServiceName")) {
            this.ServiceName = (String) map.get("ServiceName");
        }
        if (map.containsKey("Shard")) {
            this.Shard = (String) map.get("Shard");
        }
        if (map.containsKey("LastChangedBy")) {
            this.LastChangedBy = (String) map.get("LastChangedBy");
        }
        if (map.containsKey("ReplicationMinimum")) {
            // The stored value must be a non-null Integer, because it is unboxed into the
            // primitive int field.
            this.ReplicationMinimum = (Integer) map.get("ReplicationMinimum");
        }
        
        // Unlike the other fields, Version is assigned even when the key is absent, so a map
        // without it leaves Version null.
        this.Version = (Integer) map.get("Version");
        if (map.containsKey("VersionUID")) {
            this.VersionUID = (String) map.get("VersionUID");
        }
        if (map.containsKey("LastVersionUID")) {
            this.LastVersionUID = (String) map.get("LastVersionUID");
        }
        if (map.containsKey("ProblemUrl")) {
            this.ProblemUrl = (String) map.get("ProblemUrl");
        } 
        
        
        // The list is replaced before reading, so repeated fromMap calls never append to old
        // entries, and a map without "Server" yields an empty list.
        Server = new ArrayList<>();
        if (map.containsKey("Server")) {
        JSONArray list = (JSONArray) map.get("Server");
        for (int i = 0; i < list.length(); i++) {
            HashMap<String, Object> entryHash = new HashMap<>();

            try {
                // A JSONException on one entry is logged at INFO and only that entry is skipped;
                // the remaining entries still load.
                JSONObject entryJson = (JSONObject) list.get(i);
                ServerEntry entry = (ServerEntry) Serializer.fromJson(entryJson, 0, ServerEntry.class.getName());
                Server.add(entry);
            } catch (JSONException ex) {
                Logger.getLogger(ServerList.class.getName()).log(Level.INFO, null, ex);
            }
        }}
    }

    /**
     * Returns the decoded text, or "" when no URL is set, so callers never receive null.
     */
    public String getProblemUrl() {
        if (this.ProblemUrl != null) {
            return TextCodec.decodeToString(this.ProblemUrl);
        }
        return "";
    }
    
    /**
     * A null or whitespace-only url clears the field. Any other url is stored as the TextCodec
     * encoding of its bytes in the platform default charset, which getProblemUrl reverses.
     */
    public void setProblemUrl(String url) {
        if (url == null || url.trim().isEmpty())
           this.ProblemUrl = null;
        else
            this.ProblemUrl = TextCodec.encode(url.getBytes());
    }
    
    @Override
    public ArrayList<String> getPlainKeys() {
        // A new list holding only "DONT_ENCRYPT" is built on every call, so callers may change it
        // freely.
        ArrayList<String> ausnahmen = new ArrayList<>();
        ausnahmen.add("DONT_ENCRYPT");
        return ausnahmen;
    }
}
