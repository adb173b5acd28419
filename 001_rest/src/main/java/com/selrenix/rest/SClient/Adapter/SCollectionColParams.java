/*
 * Holds a collection's schema as JSON: its properties, its maps and its element field definitions.
 * It converts them to and from a map with the keys "colProps", "maps" and "elements".
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.logging.Loggers;
import com.selrenix.serialization.data.Serializable;

import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SCollectionColParams implements Serializable {
    
    public static Logger logger = Loggers.getLogger(SCollectionColParams.class);
    
    public JSONObject colProps;
    public JSONArray colMaps;
    public JSONObject colElements;
    
    
    /**
     * Null fields are written as null values under their keys, and the map keys differ from the
     * field names for maps and elements.
     */
    public HashMap<String,Object> getData(int seriazetype) {
        HashMap<String,Object> data = new HashMap<String,Object>();
        data.put("colProps", this.colProps);
        data.put("maps",this.colMaps);
        data.put("elements",this.colElements);
        return data;
    }
    
        
    public void setData(HashMap<String,Object> data,int seriazetype) {
        this.colProps = (JSONObject)data.get("colProps");
        
        // A single map object is wrapped in a one-entry array, and any other type, including a
        // missing key, leaves colMaps unchanged, while colProps and colElements become null when
        // their keys are missing.
        if (data.get("maps") instanceof JSONObject) {
            JSONObject jobj =(JSONObject)data.get("maps");
            this.colMaps = new JSONArray().put(jobj);
        } else if (data.get("maps") instanceof JSONArray) {
            this.colMaps = (JSONArray)data.get("maps");
        }
        
        this.colElements = (JSONObject) data.get("elements");
    }

    
}
