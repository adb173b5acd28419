/*
 * Describes one entry of the user file index. getIndexKeys adds this entry's keys to the parent's
 * list, getData writes the class name and the security flag, and setData reads fields back while
 * accepting several value types. getSortTime chooses a timestamp for ordering, and getStoragePath
 * joins the base name with the extension.
 */
package com.selrenix.rest.UserFiles;

import com.selrenix.rest.SClient.Adapter.IndexEntry;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SCollectionUserRights;
import com.selrenix.serialization.SerialHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Enthält einen Eintrag für den Dateiindex ( UserFileIndex) und definiert die
 * Methoden und Eigenschaften für einen einzelnen Eintrag im UserFileindex
 *
 */
public class UserFileIndexEntry extends IndexEntry {

    public String className;
    public Long creationDate;
    public Long lastModified;
    public Object specialObject = null;
    public Long expiredDate = null;
    public String OnlineProjektKey = null;
    public SCollectionUserRights userRights;
    public Integer collVersion;
    public boolean needsHighSecurity = false;

    /**
     * @return Liefert die Schlüssel des UserFileIndexes in einem JSONArray
     */
    @Override
    public JSONArray getIndexKeys() {
        // Superclass keys come first, and this entry's keys are appended after them.
        JSONArray retArray = super.getIndexKeys();
        retArray.put("name");
        retArray.put("date");
        retArray.put("_c");
        retArray.put("_docColClass");
        retArray.put(SCollection.VERSION);
        retArray.put(SCollection.USER_TIME);
        retArray.put("_USER_RIGHTS");
        retArray.put("needsHighSecurity");
        return retArray;
    }

    /**
     * Legt die Datenfelder dar
     *
     * @param versionNumber - Versions-Nr. der IndexEntries
     * @return HashMap mit den Daten der FuzData
     */
    @Override
    public HashMap<String, Object> getData(int versionNumber) {
        HashMap<String, Object> hash = super.getData(versionNumber);
        // The same class name is stored under both "_c" and "_docColClass", so readers of either
        // key find it.
        hash.put("_c", this.className);
        hash.put("_docColClass", this.className);
        hash.put("needsHighSecurity", this.needsHighSecurity);
        return hash;
    }

    /**
     * Übernimmt die Daten des IndexEntries aus einer HashMap.
     *
     * @param hash - Map mit den Daten der Unterklasse/Superklasse
     * @param versionNumber - Versions-Nr. der IndexEntries
     */
    @Override
    public void setData(HashMap<String, Object> hash, int versionNumber) {
        super.setData(hash, versionNumber);
        if (hash.containsKey("_c")) {
            this.className = (String) hash.get("_c");
        }
        // The class name falls back to "_docColClass" only when "_c" is absent or maps to null.
        if (this.className == null) {
            if (hash.containsKey("_docColClass")) {
                this.className = (String) hash.get("_docColClass");
            }
        }
        // The version may arrive as an Integer or as a String. For example, "3" is parsed to 3, a
        // non-numeric string throws NumberFormatException, and any other type fails the cast.
        if (hash.containsKey(SCollection.VERSION)) {
            if (hash.get(SCollection.VERSION) instanceof Integer) {
                this.collVersion = (Integer) hash.get(SCollection.VERSION);
            } else {
                this.collVersion = Integer.parseInt((String) hash.get(SCollection.VERSION));
            }
        }
        if (hash.containsKey(SCollection.USER_TIME)) {
            // A USER_TIME value is only taken when it is a Long, so other types leave lastModified
            // unchanged.
            if (hash.get(SCollection.USER_TIME) instanceof Long) {
                this.lastModified = (Long) hash.get(SCollection.USER_TIME);
            }
        }

        if (hash.containsKey("date")) {
            if (hash.get("date") instanceof Long) {
                this.creationDate = ((Long) hash.get("date"));
            } else if (hash.get("date") instanceof Integer) {
                // An Integer date is treated as seconds and scaled to milliseconds, so 5 becomes
                // 5000. Multiplying by 1000L makes the product a long, which keeps large second
                // counts from overflowing int.
                this.creationDate = (((Integer) hash.get("date")) * 1000L);
            }

        }
        if (hash.containsKey("_USER_RIGHTS")) {
            // The rights are only deserialized from a JSONObject, and any other value type is
            // ignored.
            if (hash.get("_USER_RIGHTS") instanceof JSONObject) {
                this.userRights = (SCollectionUserRights) SerialHelper.deserialize(hash.get("_USER_RIGHTS"), SCollectionUserRights.class.getName());
            }
        }

        if (hash.containsKey("needsHighSecurity")) {
            // The cast unboxes the value, so a null value under this key throws
            // NullPointerException.
            this.needsHighSecurity = (boolean) hash.get("needsHighSecurity");
        }
    }

    /**
     * @return gibt lastModified oder creationDate zurück, falls vorhanden.
     * Sonst -1
     */
    public long getSortTime() {
        // lastModified takes priority. For example, with lastModified null and creationDate 5000
        // the result is 5000, and with both null it is -1.
        if (this.lastModified != null) {
            return this.lastModified;
        } else if (this.creationDate != null) {
            return this.creationDate;
        } else {
            return -1;
        }
    }

    /**
     * @return Liefert den Speicherpfad als String
     */
    public String getStoragePath() {
        return this.getBaseName() + this.getExtension();
    }

    public String getExtension() {
        if (this.hasRemoteKey()) {
            return ".fuz";
        } else {
            return ".fuz";
        }
    }
}
