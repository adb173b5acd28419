package com.selrenix.rest.data;

import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.crypt.CryptException;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.data.Server.ServerList;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.Serializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ermöglicht Verschlüsselung der Laufzeit
 *
 *
 */
public class FuzData extends Data {

    public static final String DONT_ENCRYPT = "DONT_ENCRYPT";

    @Override
    public HashMap<String, Object> toMap(int version) {

        HashMap<String, Object> hm = super.toMap(version);
        hm.put("suid", getUid());
        return hm;

    }

    @Override
    public void fromMap(HashMap<String, Object> data, int version) {
        super.fromMap(data, version);
        if (data.containsKey("suid")) {
            Object suid = data.get("suid");
            // The server's suid names the object; it wins over the id the serializer read.
            if (suid instanceof Integer) {
                setUid("" + (Integer) suid);
            } else if (suid instanceof String) {
                setUid((String) suid);
            }
        }
    }

    /**
     * Keys not encrypted by standardmethod
     *
     * @return List of Keys not encrupted. non encrupted by Standard Method
     */
    public ArrayList<String> getPlainKeys() {
        ArrayList<String> r = new ArrayList<String>();
        r.add("suid");
        return r;
    }

    /**
     * Serializes this object and encrypts everything but the plain keys into
     * "value".
     */
    public JSONObject encrypt(KeyInterface key, boolean deep, int version) throws DataException {
        try {

            if (key == null) {
                key = new NullKey();
            }
            JSONObject envelope = new JSONObject();
            JSONObject data = (JSONObject) Serializer.toJson(this, deep, version);

            for (String el : getPlainKeys()) {
                if (el.equalsIgnoreCase(DONT_ENCRYPT)) {
                    return data;
                }
                if (data.has(el)) {
                    envelope.put(el, data.get(el));
                    data.remove(el);
                }
            }
            envelope.put("value", key.encrypt(data.toString()));
            return envelope;

        } catch (JSONException ex) {
            throw new JsonDataException(ex);
        }

    }

    public static <TTarget> TTarget cast(Object toCast) {
        return (TTarget) toCast;
    }

    /**
     * Decrypts the data with an instance of the class named under "_c".
     */
    public static JSONObject decryptClassData(JSONObject data, KeyInterface key, int version) throws DataException {
        String classname = null;
        
        try {
            classname = FuzData.class.getName();
            if (data.has("_c")) {
                try {
                    classname = data.getString("_c");
                } catch (JSONException ex) {
                    throw new JsonDataException(ex);
                }
            }

            classname = mapClassName(classname);
            
            FuzData bla = Class.forName(classname, false, FuzData.class.getClassLoader()).asSubclass(FuzData.class).newInstance();
            
            return bla.decrypt(data, key, version);
        } catch (InstantiationException ex) {
            throw new DataException("Message Decryption1",ex);
        } catch (IllegalAccessException ex) {
            throw new DataException("Message Decryption2",ex);
        } catch (ClassNotFoundException ex) {
            
            throw new DataException("Message Decryption3 For classname + " + classname,ex);
        }

    }

    /**
     * Maps known old class names to the current classes.
     *
     * @param classname
     * @return
     */
    protected static String mapClassName(String classname) {
        if (classname.equalsIgnoreCase("com.selrenix.SClient.User.SUser")) {
            return SUser.class.getName();
        }
        if (classname.equalsIgnoreCase("com.selrenix.data.Server.ServerList")) {
            return ServerList.class.getName();
        }
        return classname;

    }

    /**
     * Decrypts "value" with the key and adds the plain keys back.
     *
     * @param data
     * @param key
     * @param level
     */
    public JSONObject decrypt(JSONObject data, KeyInterface key, int level) throws CryptException {
        try {

            if (key == null) {
                key = new NullKey();
            }

            if (!data.has("value")) {
                return data;
            }
            JSONObject o = new JSONObject(key.decrypt(data.getString("value")));
            //add the plain keys back
             for (String el : getPlainKeys()) {
                if (data.has(el)) {
                 o.put(el,data.get(el));
                }
                
            }
            
            return o;

        } catch (JSONException ex) {
            Logger.getLogger(FuzData.class.getName()).log(Level.SEVERE, "decrypt Intern", ex);
            return data;
        }
    }

    /**
     * Copy without value, but with suid
     *
     * @param d
     * @return copy of D, or null if d == null
     */
    public static FuzData copyOf(FuzData d) {
        if (d == null) {
            return null;
        }
        FuzData copy = new FuzData();
        copy.setUid(d.getUid());
        return copy;

    }

}
