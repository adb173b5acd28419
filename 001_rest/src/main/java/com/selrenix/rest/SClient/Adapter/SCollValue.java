/*
 * Represents one row of a collection as a raw field map that is merged over the base fields on
 * output. On input it takes its id from the SUID key, or from "_id" when that key is missing.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.crypt.CryptException;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.FuzData;

import java.util.HashMap;

import org.json.JSONObject;

public class SCollValue extends FuzData {

    
    private HashMap<String,Object> elements;
    
    @Override
    public JSONObject decryptIntern(JSONObject dec, KeyInterface key, int decryptionType ) throws CryptException {
        return dec;
    }
    
    @Override
    public HashMap<String,Object> getData(int serializeType) {
        
        HashMap<String,Object> map = super.getData(serializeType);
        
        // Row fields overwrite base fields with the same key. A null elements map adds nothing.
        if (this.elements != null) map.putAll(this.elements);
        return map;
    }
    
        
    @Override
    public void setData(HashMap<String,Object> newdata,int serializeType) {
        // The map is stored by reference, and SCollection.SUID wins over "_id" when both are
        // present, while a non-String id throws ClassCastException.
        this.elements = newdata;
        if (this.elements != null) {
            if (this.elements.containsKey(SCollection.SUID)) {
                this.setId((String)this.elements.get(SCollection.SUID));
            } else if (this.elements.containsKey("_id")) {
                this.setId((String)this.elements.get("_id"));
            }
        }
    }
    
}
