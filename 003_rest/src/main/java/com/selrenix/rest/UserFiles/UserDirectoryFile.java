/*
 * Directory entry that extends UserFile with a list of contained file ids and a link to a parent
 * directory. Both are written to and read from the same map as UserFile's fields.
 */
package com.selrenix.rest.UserFiles;

import java.util.ArrayList;
import java.util.HashMap;

public class UserDirectoryFile extends UserFile {
    public ArrayList<String> containedFileIds = new ArrayList<>();
    public String parentUserDirectoryFileLink;

    @Override
    public void fromMap(HashMap<String, Object> json, int version) {

        super.fromMap(json, version);

        // If the key is absent, this stores null and replaces the default empty list.
        containedFileIds = (ArrayList<String>) json.get("containedFileIds");

        // The parent link is only overwritten when the key is present, while toMap always writes
        // it, even when it is null.
        if (json.containsKey("parentUserDirectoryFileLink")) {
            parentUserDirectoryFileLink = (String) json.get("parentUserDirectoryFileLink");
        }
    }

    @Override
    public HashMap<String, Object> toMap(int version) {

        HashMap<String, Object> ret = super.toMap(version);

        ret.put("containedFileIds", containedFileIds);
        ret.put("parentUserDirectoryFileLink", parentUserDirectoryFileLink);

        return ret;
    }

    /** Directory names are stored encoded, as UserFile.setName leaves them. */
    @Override
    public String getName() {
        return super.getName();
    }
}
