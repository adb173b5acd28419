/*
 * Keeps the whole incoming map as its data and returns that same map, instead of mapping fields.
 */
package com.selrenix.rest.data;

import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.serialization.SerialHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class DefaultFuzData extends FuzData {

    /**
     * The last map passed to setData; null before the first call.
     */
    HashMap<String, Object> datas;

    @Override
    public HashMap<String, Object> getData(int flags) {
        return datas;
    }

    @Override
    public void setData(HashMap<String, Object> map, int flags) {
        try{
            super.setData(map, flags);
        }catch(Exception e){
            if(!map.containsKey("_id")){
                if(map.containsKey("suid")){
                    setId((String) map.get("suid"));
                }
            }else{
                setId((String) map.get("_id"));
            }
        }
        this.datas = map;
    }

    @Override
    public JSONObject getEncrypted(KeyInterface key, boolean compressed, int verificationLevel) throws DataIOException {
        JSONObject send = (JSONObject) SerialHelper.toJsonObject(this, compressed, verificationLevel);
        // The class-name key is dropped and nothing is encrypted, so the key argument is not used.
        send.remove("_c");
        return send;
    }
}
