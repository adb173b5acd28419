/*
 * Index entry for a user file. getKeys lists the keys to include, and readEntryMap fills the class
 * name, collection version, modification and creation times, and user rights from a received map.
 * writeEntryMap writes the class name under both "_c" and "_docColClass". getTimestamp and
 * getFileName build values from these fields.
 */
package com.selrenix.rest.UserFiles;

import com.selrenix.rest.SClient.Adapter.IndexEntry;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SCollectionUserRights;
import com.selrenix.serialization.Serializer;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFileIndexEntry extends IndexEntry {
    public String className;

    public Integer collVersion;
    public Long lastModified;
    public Long creationDate;

    public SCollectionUserRights userRights;

    public Object specialObject = null;
    public Long expiredDate = null;
    public String OnlineProjektKey = null;

    @Override
    public JSONArray getKeys() {
        JSONArray els = super.getKeys();

        els.put("name");
        els.put("date");

        els.put("_c");
        els.put("_docColClass");
        els.put(SCollection.VERSION);
        els.put(SCollection.USER_TIME);
        els.put("_USER_RIGHTS");

        return els;
    }

    @Override
    public HashMap<String, Object> writeEntryMap(int version) {

        HashMap<String, Object> hm = super.writeEntryMap(version);

        hm.put("_c", className);
        // Writing both keys lets readers that look for either one find the class name.
        hm.put("_docColClass", className);

        return hm;
    }

    @Override
    public void readEntryMap(HashMap<String, Object> data, int version) {
        super.readEntryMap(data, version);

        if (data.containsKey("_c")) {
            className = (String) data.get("_c");
        }

        // "_docColClass" is used only when "_c" is missing or null.
        if (className == null && data.containsKey("_docColClass")) {
            className = (String) data.get("_docColClass");
        }

        if (data.containsKey(SCollection.VERSION)) {

            // Accepts an Integer or a numeric String. Another type throws ClassCastException, and
            // text that is not a number throws NumberFormatException.
            if (data.get(SCollection.VERSION) instanceof Integer) {
                collVersion = (Integer) data.get(SCollection.VERSION);
            } else {
                collVersion = Integer.parseInt((String) data.get(SCollection.VERSION));
            }
        }

        // Only a Long is accepted; any other type leaves lastModified unchanged.
        if (data.containsKey(SCollection.USER_TIME) && data.get(SCollection.USER_TIME) instanceof Long) {
            lastModified = (Long) data.get(SCollection.USER_TIME);
        }

        if (data.containsKey("date")) {
            if (data.get("date") instanceof Long) {
                creationDate = (Long) data.get("date");
            } else if (data.get("date") instanceof Integer) {
                // integer dates are in seconds
                creationDate = ((Integer) data.get("date")) * (long) 1000;
            }
        }

        // Only a JSONObject is deserialized; a plain map under this key is ignored.
        if (data.containsKey("_USER_RIGHTS") && data.get("_USER_RIGHTS") instanceof JSONObject) {
            userRights = (SCollectionUserRights) Serializer.deserialize(data.get("_USER_RIGHTS"), SCollectionUserRights.class.getName());
        }
    }

    /** Last modification time, else creation time, else -1. */
    public long getTimestamp() {
        if (lastModified != null) {
            return lastModified;
        }
        if (creationDate != null) {
            return creationDate;
        }

        return -1;
    }

    public String getFileName() {
        // The decoded name followed by ".fuz".
        return getDecodedName() + getFileExtension();
    }

    public String getFileExtension() {
        if (isElement()) {
            return ".fuz";
        }

        return ".fuz";
    }
}
