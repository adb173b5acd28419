/*
 * Reflection-based serialisation for FuzData subclasses. toMap adds every public instance field
 * that is not transient, final or static to the parent's map, and fromMap writes map entries back
 * into such fields by name. During loading, non-Data entries that match no field are kept in
 * unknownPrimitives and written back on the next store, so they survive a load/store round trip.
 * Both directions run after the parent's own toMap or fromMap.
 */
package com.selrenix.rest.data;

import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.SerializationException2;
import com.selrenix.serialization.Serializer;
import com.selrenix.tools.collections.DuplicateKeyException;
import com.selrenix.tools.collections.NotOverwritableHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Auto Serialisation for Classes extends FuzData: stores and loads all public
 * fields that are not transient, final or static by reflection.
 */
public class AutoSeriFuzData extends FuzData {

    /**
     * Keys that carry the class name and ids rather than field values; loadFields never counts
     * them as unknown, so they are not kept in unknownPrimitives.
     */
    public static HashSet<String> dontStoreKeys = new HashSet<String>(Arrays.asList("_c", "_id", "suid"));

    /**
     * Values from the loaded map that match no field; written back on store.
     */
    private transient HashMap<String, Object> unknownPrimitives;

    @Override
    public HashMap<String, Object> toMap(int version) {
        // Parent entries go in first, so a public field with the same name as a parent key
        // replaces that value.
        HashMap<String, Object> hm = super.toMap(version);
        storeFields(this, hm, version);
        return hm;
    }

    @Override
    public void fromMap(HashMap<String, Object> data, int version) {
        super.fromMap(data, version);
        loadFields(this, data, version);
    }

    /**
     * getFields returns only public fields, inherited ones included, so non-public fields are
     * never stored. Null values are skipped, so a null field leaves no key in the map.
     */
    public static  void storeFields(AutoSeriFuzData obj, HashMap<String, Object> hm, int version) {
        if (hm == null) {
            hm = new NotOverwritableHashMap();
        }

        Class c = obj.getClass();
        Field[] fields = c.getFields();
        for (Field field : fields) {

            if ((field.getModifiers() & Modifier.TRANSIENT) == 0 && (field.getModifiers() & Modifier.FINAL) == 0 && (field.getModifiers() & Modifier.STATIC) == 0) {
                String seriName = field.getName();
                try {
                    Object v = field.get(obj);
                    if (v != null) {
                        hm.put(seriName, v);
                    }

                } catch (IllegalAccessException ex) {
                    throw new SerializationException2(ex);
                }catch (DuplicateKeyException ex){
                    // Turns a duplicate-key rejection from the map into a SerializationException2
                    // naming the key and the class.
                    throw new SerializationException2("Key '" +
                            seriName + "' already exists in UnoverwritableHashmap. Class: '" + c.getName() + "'.", ex);
                    
                }

            }

        }
        // An unknown entry never replaces a key already written by the parent or by a field, so a
        // current field wins over an old stored value of the same name.
        if (obj.unknownPrimitives != null && !obj.unknownPrimitives.isEmpty()) {
            for (Map.Entry<String, Object> entry : obj.unknownPrimitives.entrySet()) {
                if (!hm.containsKey(entry.getKey())) {
                    hm.put(entry.getKey(), entry.getValue());
                }
            }
        }

    }

     public static void loadFields(AutoSeriFuzData obj, HashMap<String, Object> data, int version) {

        Class c = obj.getClass();
        Field[] fields = c.getFields();

        // Starts from every map key and removes the reserved keys and each matched field name;
        // what remains has no field in this class.
        HashSet<String> unknownFields = new HashSet<String>(data.keySet());

        unknownFields.removeAll(dontStoreKeys);
        for (Field field : fields) {

            if ((field.getModifiers() & Modifier.TRANSIENT) == 0 && (field.getModifiers() & Modifier.FINAL) == 0 && (field.getModifiers() & Modifier.STATIC) == 0) {
                //check if der Wert gefunden wird
                String seriName = field.getName();
                // Removed before any value check, so a field counts as known even when its value
                // is null or skipped.
                unknownFields.remove(seriName);

                try {
                    // Object arrays are passed through Serializer.convertArray with the current
                    // array, the stored value and the field type, instead of being assigned
                    // directly.
                    if (field.getType().isArray() && !field.getType().getComponentType().isPrimitive()) {
                        Object newSet = field.get(obj);
                        field.set(obj, Serializer.convertArray(newSet, data.get(seriName), field.getType()));
                    } else {
                        Object value = data.get(seriName);
                        // Null is not assigned to primitive fields, where Field.set would throw
                        // IllegalArgumentException, nor to enum fields, so those keep their value.
                        // Other reference fields become null when their key is missing.
                        if (!(value == null && field.getType().isPrimitive()) && !(value == null && field.getType().isEnum())) {
                            field.set(obj, value);
                        }
                    }
                } catch (IllegalAccessException ex) {
                    throw new SerializationException2(ex);
                }

            }

        }

        
        // Reset on every load so entries from an earlier load do not carry into the next store.
        obj.unknownPrimitives = null;
        if (!unknownFields.isEmpty()) {
            obj.unknownPrimitives = new HashMap<String, Object>();
            Iterator<String> it  = unknownFields.iterator();
            while(it.hasNext()){
                String uf = it.next();
              
                // Keeps only non-null values that are not Data, such as strings or numbers; nested
                // Data entries are dropped.
                if(data.get(uf) != null && !(data.get(uf) instanceof Data)){
                   obj.unknownPrimitives.put(uf, data.get(uf));
                }
            }

        }
    }

}
