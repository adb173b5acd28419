/*
 * Holds a directory entry that extends the user file with a list of contained file ids and an
 * optional parent directory link. It writes both of these to the data map and reads them back
 * under the same keys.
 */
package com.selrenix.rest.UserFiles;

import java.util.ArrayList;
import java.util.HashMap;

public class UserDirectoryFile extends UserFile {

    public ArrayList<String> containedFileIds = new ArrayList<String>();
    public String parentUserDirectoryFileLink;

    @Override
    public void setData(HashMap<String, Object> hashMap, int version) {
        super.setData(hashMap, version);
        // This replaces the default empty list with the map's value, so a map without
        // "containedFileIds" leaves the field null.
        containedFileIds = (ArrayList<String>) hashMap.get("containedFileIds");
        // The parent link is only overwritten when its key exists, so a missing key keeps the
        // previous value; getData, by contrast, always writes the key, even when it is null.
        if (hashMap.containsKey("parentUserDirectoryFileLink")) {
            parentUserDirectoryFileLink = (String) hashMap.get("parentUserDirectoryFileLink");
        }
    }

    @Override
    public HashMap<String, Object> getData(int version) {
        HashMap<String, Object> retHash = super.getData(version);
        retHash.put("containedFileIds", this.containedFileIds);
        retHash.put("parentUserDirectoryFileLink", parentUserDirectoryFileLink);
        return retHash;
    }

    /**
     * Returns the name as UserFile.getName does, undoing what UserFile.setName stored.
     */
    @Override
    public String getName() {
        return super.getName();
    }

}
