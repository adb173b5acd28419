/*
 * Base type for transferable data objects: getData adds the id under "suid" and setData reads it
 * back. getEncrypted serializes to JSON, keeps the keys named by getPublicElements in clear and
 * encrypts the rest into one "value" string. The static decrypt picks the class from "_c", creates
 * an instance and lets its decryptIntern reverse this, putting the clear keys back. A subclass can
 * override getPublicElements to expose more keys.
 */
package com.selrenix.rest.data;

import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.crypt.CryptException;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.data.Server.ServerList;
import com.selrenix.serialization.SerialHelper;
import com.selrenix.serialization.data.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FuzData extends Data
{
    /**
     * Marker entry for getPublicElements; when listed, getEncrypted hands back the JSON
     * unencrypted.
     */
    public static final String DONT_ENCRYPT = "DONT_ENCRYPT";

    @Override
    public HashMap<String, Object> getData(int flags) {
        HashMap<String, Object> data =  super.getData(flags);
        data.put("suid", getId()); //damit der Client weiss welches das Objekt ist.
        return data;
    }
    
    @Override
    public void setData(HashMap<String, Object> data, int flags){
        super.setData(data, flags);
        //set the suid same as _id if you can
        if(data.containsKey("suid")){
            // An Integer suid becomes its decimal string, e.g. 42 gives "42"; links keep the id
            // set by the base class.
            Object o = data.get("suid");
            if(o instanceof Integer && !super.isLink())
                setId("" +( (Integer) o));
            else if(o instanceof String && !super.isLink())
                setId((String) o);
        }
    }
    
    public ArrayList<String> getPublicElements(){
        ArrayList<String> res = new ArrayList<String>();
        res.add("suid"); //suid,_id,_c duerfen nur public sein
        return  res;
    }
    

    public JSONObject getEncrypted(KeyInterface key, boolean compressed, int verificationLevel) throws DataIOException{
        try {
            if(key == null)
                key = new NullKey();
            JSONObject noncrypted = new JSONObject();
            JSONObject send = (JSONObject) SerialHelper.toJsonObject(this, compressed, verificationLevel);
            
            for (String s : getPublicElements()) {
                // Compared case-insensitively; on a match, send is returned as it stands at that
                // point.
                if(s.equalsIgnoreCase(DONT_ENCRYPT)){
                    return send; //d.h. dieses Objekt wird gar nicht encrypted
                }
                if(send.has(s)){
                    noncrypted.put(s, send.get(s));
                    send.remove(s);
                }
            }
            // The result holds the public keys beside one "value" string with the encrypted
            // remainder.
            noncrypted.put("value", key.encrypt(send.toString()));
           return noncrypted;
        } catch (JSONException ex) {
            throw new JsonDataException(ex);
        }
    }

    /**
     * Unchecked cast; a wrong target type shows up as a ClassCastException where the result is
     * used.
     */
    public static <TTarget> TTarget cast(Object obj) {
        return (TTarget)obj;
    }

    public static JSONObject decrypt(JSONObject src, KeyInterface key, int verificationLevel)  throws DataIOException{
        String className = null;
        try {
            className  = FuzData.class.getName();
            // Without "_c" the object is decrypted as a plain FuzData.
            if(src.has("_c"))
                try {
                    className = src.getString("_c");
                } catch (JSONException ex) {
                    throw new JsonDataException(ex);
                }
            className = checkUpdatedClassPath(className);
            // Loads the class without initializing it; only FuzData subclasses pass the check
            // below, and newInstance needs an accessible no-argument constructor.
            Class<?> cl = Class.forName(className, false, FuzData.class.getClassLoader());
            if(!FuzData.class.isAssignableFrom(cl))
                throw new DataIOException("Message Decryption3 For classname + "+className);
            FuzData instance = (FuzData)cl.newInstance();
           return  instance.decryptIntern(src,key, verificationLevel);

        } catch (InstantiationException ex) {
            throw new DataIOException("Message Decryption1",ex);
        } catch (IllegalAccessException ex) {
            throw new DataIOException("Message Decryption2",ex);
        } catch (ClassNotFoundException ex) {
           throw new DataIOException("Message Decryption3 For classname + "+className,ex);
        }
    }

    protected static String checkUpdatedClassPath(String className) {
        // Maps two old class names, ignoring case, to the current classes; any other name passes
        // through.
        if(className.equalsIgnoreCase("com.selrenix.SClient.User.SUser")){
            return SUser.class.getName(); //important update for old clients after move
        }
        if(className.equalsIgnoreCase("com.selrenix.data.Server.ServerList")){
            return ServerList.class.getName(); //important update for old clients after move
        }
        return className;
    }

    
    public JSONObject decryptIntern(JSONObject src, KeyInterface key, int verificationLevel) throws CryptException{
        try {
            if(key == null)
                key = new NullKey();
            // Input without "value" is treated as unencrypted and returned as is.
            if(!src.has("value"))// kein verschluesseltest feld.
                return src;
            JSONObject d = new JSONObject(key.decrypt(src.getString("value")));
            for (String s : getPublicElements()) {
                // Clear public keys replace same-named keys in the decrypted object.
                if(src.has(s))
                    d.put(s, src.get(s));
            }
            return d;
        } catch (JSONException     ex) {
            Logger.getLogger(FuzData.class.getName()).log(Level.SEVERE, "decrypt Intern", ex);
        }
        return src;
    }

    /**
     * Gives a bare FuzData carrying only the other object's id, or null for null input.
     */
    public static FuzData getReplacementObjectWidthId(FuzData data) {
       if(data == null)
           return null;
       FuzData d = new FuzData();
       d.setId(data.getId());
       return d;
    }
    
    
    
}
