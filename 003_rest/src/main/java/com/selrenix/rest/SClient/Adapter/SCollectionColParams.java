/*
 * Holds a collection's column setup, meaning its properties, maps and element definitions, as
 * JSON, and maps it to and from the keys "colProps", "maps" and "elements".
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.serialization.data.Serializable;

import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SCollectionColParams implements Serializable
{
    public static Logger logger = LogSetup.getLogger(SCollectionColParams.class);
    public JSONObject colProps;
    public JSONArray colMaps;
    public JSONObject colElements;

    @Override
    public HashMap<String, Object> toMap(int version) {
        HashMap<String, Object> hm = new HashMap<>();
        hm.put("colProps", colProps);
        hm.put("maps",colMaps);
        hm.put("elements", colElements);
        return hm;
    }

    @Override
    public void fromMap(HashMap<String, Object> data, int version) {
        colProps = (JSONObject) data.get("colProps");
        // "maps" may arrive as a single object or an array; a single object is wrapped into a
        // one-item array, and any other type leaves colMaps as it was.
        if(data.get("maps") instanceof JSONObject){
            JSONObject object  = (JSONObject) data.get("maps");
            colMaps = new JSONArray().put(object);

        }else if (data.get("maps") instanceof JSONArray){
            colMaps = (JSONArray) data.get("maps");

        }
        colElements = (JSONObject) data.get("elements");
    }
}
