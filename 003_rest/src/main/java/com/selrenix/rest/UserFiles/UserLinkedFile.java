/*
 * Extends UserFile with a link target (parent, suid, class name), its owner, a key name, a sender
 * id, a document class name and a new-flag. These fields round-trip through the same map that the
 * parent's fromMap and toMap use.
 */
package com.selrenix.rest.UserFiles;

import java.util.HashMap;

public class UserLinkedFile extends UserFile{
    public String linkParent;
    public String linkSuid;
    public String linkClassName;
    public String linkedFileOwner;
    public String keyName;
    public String fromUserId;
    public String docClassName;
    public boolean isNew = true;

    @Override
    public void fromMap(HashMap<String, Object> data, int version) {
        super.fromMap(data, version);
        
        linkParent = (String) data.get("linkParent");
        linkSuid = (String) data.get("linkSuid");
        linkClassName = (String) data.get("linkClassName");
        linkedFileOwner = (String) data.get("linkedFileOwner");
        keyName = (String) data.get("keyName");
        // isNew must be present in the map, since a missing or null value fails when it is
        // unboxed.
        isNew = (boolean) data.get("isNew");
        fromUserId = (String) data.get("fromUserId");
        
        // docClassName is read only when present, so a map without it leaves the field as it was;
        // toMap always writes it, even when it is null.
        if (data.containsKey("docClassName")) {
            docClassName = (String) data.get("docClassName");
        }
    }

    @Override
    public HashMap<String, Object> toMap(int version) {
        HashMap<String, Object> ret = super.toMap(version);
        
        ret.put("linkParent", linkParent);
        ret.put("linkSuid", linkSuid);
        ret.put("linkClassName", linkClassName);
        ret.put("linkedFileOwner", linkedFileOwner);
        ret.put("keyName", keyName);
        ret.put("isNew", isNew);
        ret.put("fromUserId", fromUserId);
        ret.put("docClassName", docClassName);
        
        return ret;
    }
}
