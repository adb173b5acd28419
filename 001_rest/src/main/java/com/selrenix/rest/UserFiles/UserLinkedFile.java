package com.selrenix.rest.UserFiles;

import java.util.HashMap;

/**
 * Definiert die Methoden und Eigenschaften für alle verlinkten Dateien eines
 * Benutzers
 *
 */
public class UserLinkedFile extends UserFile {

    public String linkSuid;
    public String linkClassName;
    public String linkedFileOwner;
    public String keyName;
    public String fromUserId;
    public String linkParent;
    public String docClassName;
    /**
     * Instances count as new until setData reads "isNew".
     */
    public boolean isNew = true;

    /**
     * Übernimmt die Daten der UserFile aus einer HashMap.
     *
     * @param hashMap - Map mit den Daten der Unterklasse/Superklasse
     * @param version - Versions-Nr. der FuzData
     */
    @Override
    public void setData(HashMap<String, Object> hashMap, int version) {
        super.setData(hashMap, version);
        // Every key except "docClassName" is read unconditionally: missing string keys become
        // null, and a missing "isNew" fails when unboxed.
        this.linkParent = (String) hashMap.get("linkParent");
        this.linkSuid = (String) hashMap.get("linkSuid");
        this.linkClassName = (String) hashMap.get("linkClassName");
        this.linkedFileOwner = (String) hashMap.get("linkedFileOwner");
        this.keyName = (String) hashMap.get("keyName");
        this.isNew = (boolean) hashMap.get("isNew");
        this.fromUserId = (String) hashMap.get("fromUserId");
        // docClassName keeps its previous value when the key is absent, although getData always
        // writes it, possibly as null.
        if (hashMap.containsKey("docClassName")) {
            this.docClassName = (String) hashMap.get("docClassName");
        }

    }

    /**
     * Legt die Datenfelder dar
     *
     * @param version - Versions-Nr. der FuzData
     * @return HashMap mit den Daten der FuzData
     */
    @Override
    public HashMap<String, Object> getData(int version) {
        HashMap<String, Object> retHash = super.getData(version);
        retHash.put("linkParent", this.linkParent);
        retHash.put("linkSuid", this.linkSuid);
        retHash.put("linkClassName", this.linkClassName);
        retHash.put("linkedFileOwner", this.linkedFileOwner);
        retHash.put("keyName", this.keyName);
        retHash.put("isNew", this.isNew);
        retHash.put("fromUserId", this.fromUserId);
        retHash.put("docClassName", this.docClassName);
        return retHash;
    }

}
