package com.selrenix.rest.UserFiles;

import com.selrenix.rest.data.FuzData;
import com.selrenix.tools.TextCodec;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserFile extends FuzData {

    public boolean hasChanges;
    /** Stored encoded; use {@link #getName()} and {@link #setName(String)}. */
    public String name;

    @Override
    public void readFromMap(HashMap<String, Object> json, int version) {
        super.readFromMap(json, version);

        // The map must hold a Boolean here; a missing key fails on unboxing.
        hasChanges = (Boolean) json.get("hasChanges");
        // Taken as stored, still encoded; no decoding on read.
        name = (String) json.get("name");
    }

    public String getName() {

        if (name != null) {
            return TextCodec.decodeToString(name);
        }

        // Null passes through unchanged.
        return name;
    }

    public void setName(String name) {

        if (name != null) {
            try {
                // Encodes the UTF-8 bytes. If that fails, the previous name is kept.
                this.name = TextCodec.encode(name.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(UserFile.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            this.name = name;
        }
    }

    @Override
    public HashMap<String, Object> writeToMap(int version) {

        HashMap<String, Object> ret = super.writeToMap(version);

        ret.put("hasChanges", hasChanges);
        // The encoded form is written, so reading it back needs no re-encoding.
        ret.put("name", name);

        return ret;
    }

    @Override
    public ArrayList<String> getPlainKeys() {

        ArrayList<String> ret = super.getPlainKeys();

        ret.add("_c");

        ret.add("name");

        return ret;
    }
}
