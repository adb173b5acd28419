/*
 * FuzData that keeps the exact map it was loaded from: fromMap stores the map and toMap returns
 * that same instance, so unknown content passes through as is. encrypt emits the serialised JSON
 * unencrypted, minus the "_c" class key.
 */
package com.selrenix.rest.data;

import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.serialization.Serializer;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Keeps the map it was loaded from and writes it back unchanged.
 */
public class DefaultFuzData extends FuzData {
    
    
    /**
     * Null until fromMap runs, so toMap returns null before any load.
     */
    HashMap<String, Object> datas ;
    

    @Override
    public HashMap<String, Object> toMap(int version) {
        return datas;
    }

    @Override
    public void fromMap(HashMap<String, Object> data, int version) {
        
        try{
          super.fromMap(data, version);
        }catch(Exception ex){
            if(!data.containsKey("_id")){
                    if(data.containsKey("suid")){
                        setUid((String)data.get("suid"));
                    }
                }else{
            setUid((String)data.get("_id"));
                    }
            
            
            
        }
            this.datas = data;
        
        
        
    }

    @Override
    public JSONObject encrypt(KeyInterface key, boolean deep, int version) throws DataException{
        JSONObject ob = (JSONObject)Serializer.toJson(this, deep, version);
        ob.remove("_c");
        return ob;
    }
    
    
    
    
    
    
}
