/*
 * Extends an index entry with a consumed flag: it adds the flag's name to the key list and carries
 * the flag through getData and setData, so it is saved and restored with the rest of the entry.
 */
package com.selrenix.rest.SClient.Message;

import com.selrenix.rest.SClient.Adapter.IndexEntry;

import java.util.HashMap;

import org.json.JSONArray;

public class MessageIndexEntry extends IndexEntry {

    /**
     * Read directly by MessageCollection to skip consumed messages.
     */
    boolean isConsumed = false;

     @Override
    public JSONArray getKeys() {
        JSONArray keys = super.getKeys();
        keys.put("isConsumed");
        return keys;
    }

    public boolean isConsumed(){
        return isConsumed;
    }

     @Override
    public HashMap<String, Object> getData(int version)  {
        HashMap<String,Object> data= (HashMap<String, Object>) super.getData(version);
            data.put("isConsumed",isConsumed);
        return data;
     }

    @Override
    public void setData(HashMap<String, Object> val, int version){
        super.setData(val,version);
        isConsumed = (Boolean) (val.get("isConsumed"));
    }

}
