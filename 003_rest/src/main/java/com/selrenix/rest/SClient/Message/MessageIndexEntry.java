/*
 * Index entry that adds an isConsumed flag, false by default, to the base entry's keys and to its
 * map form.
 */
package com.selrenix.rest.SClient.Message;

import com.selrenix.rest.SClient.Adapter.IndexEntry;

import java.util.HashMap;

import org.json.JSONArray;

public class MessageIndexEntry extends IndexEntry
{
    boolean isConsumed=false;
    
    @Override
    public JSONArray getKeys()
    {
         JSONArray els=super.getKeys();
         els.put("isConsumed");
         return els;
    }

    public boolean isConsumed()
    {
        return this.isConsumed;
    }

    @Override
    public HashMap<String, Object> toMap(int version)
    {
        HashMap<String,Object> hm=super.toMap(version);
        hm.put("isConsumed", this.isConsumed);
        return hm; 
    }

    @Override
    public void fromMap(HashMap<String, Object> data, int version)
    {
        super.fromMap(data, version); 
        // The unboxing cast requires an isConsumed entry holding a Boolean; a missing one throws
        // NullPointerException.
        this.isConsumed=(boolean)data.get("isConsumed") ; 
    }
}
