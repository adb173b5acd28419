/*
 * Maps a subclass's public instance fields to and from the serialization map by reflection, on top
 * of the base FuzData entries. setData records keys that match no field and whose values are
 * non-null and not Data, keeping them in unknownPrimitives. A later getData writes those values
 * back without replacing keys that came from fields or the base class, so they survive a round
 * trip through objects that don't declare them.
 */
package com.selrenix.rest.data;

import com.selrenix.serialization.SerialHelper;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.SerialException;
import com.selrenix.tools.collections.DuplicateKeyException;
import com.selrenix.tools.collections.NotOverwritableHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class AutoSeriFuzData extends FuzData {

    /**
     * Keys never kept as unknowns; public, static and mutable, so a change affects every instance.
     */
    public static HashSet<String> dontStoreKeys = new HashSet<String>(Arrays.asList("_c", "_id", "suid"));
    /**
     * Filled only by autoSetData; null before that or when every incoming key matched a field.
     */
    private transient HashMap<String, Object> unknownPrimitives;

    @Override
    public HashMap<String, Object> getData(int flags) {
        HashMap<String, Object> map = super.getData(flags);
        autoGetData(this, map, flags);
        return map;
    }

    @Override
    public void setData(HashMap<String, Object> map, int flags) {
        super.setData(map, flags);
        autoSetData(this, map, flags);
    }

    public static void autoGetData(AutoSeriFuzData obj, HashMap<String, Object> map, int flags) {
        if (map == null) {
            map = new NotOverwritableHashMap<String, Object>();
        }
        Class cl = obj.getClass();
        // getFields returns only public fields, inherited ones included, so private or protected
        // state is never written.
        for (Field f : cl.getFields()) {
            // Transient, static and final fields are skipped, the same filter autoSetData uses, so
            // what is written can be read back.
            if ((f.getModifiers() & Modifier.TRANSIENT) == 0 &&
                    (f.getModifiers() & Modifier.STATIC) == 0 &&
                    (f.getModifiers() & Modifier.FINAL) == 0) {
                String key = f.getName();
                try {
                    Object o = f.get(obj);
                    // Null field values are left out of the map.
                    if (o != null) {
                        map.put(key, o);
                    }
                } catch (IllegalAccessException ex) {
                    throw new SerialException(ex);
                } catch (DuplicateKeyException e) {
                    throw new SerialException("Key '" + key + "' already exists in UnoverwritableHashmap. Class: '" + cl.getName() + "'.", e);
                }
            }
        }
        //then set the unknown primitive again, but don't overwrite stuff
        if (obj.unknownPrimitives != null && !obj.unknownPrimitives.isEmpty()) {
            for (Map.Entry<String, Object> entry : obj.unknownPrimitives.entrySet()) {
                // Field and base entries win: an unknown value is added back only under a key
                // nothing else took.
                if (!map.containsKey(entry.getKey())) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    public static void autoSetData(AutoSeriFuzData obj, HashMap<String, Object> map, int flags) {
        Field[] fields = obj.getClass().getFields();
        // Starts from every incoming key; each matched field name is removed below, leaving keys
        // with no field.
        HashSet<String> unknownPrimitiveSet = new HashSet<String>(map.keySet());
        // Ignore class name and id keys:
        unknownPrimitiveSet.removeAll(dontStoreKeys);
        for (Field f : fields) {
            if ((f.getModifiers() & Modifier.TRANSIENT) == 0 &&
                    (f.getModifiers() & Modifier.STATIC) == 0 &&
                    (f.getModifiers() & Modifier.FINAL) == 0) {
                String key = f.getName();
                unknownPrimitiveSet.remove(key);
                try {
                    // Arrays of objects are merged with the current array by SerialHelper instead
                    // of being replaced.
                    if (f.getType().isArray() && !f.getType().getComponentType().isPrimitive()) {
                        f.set(obj, SerialHelper.mergeArrays(f.get(obj), map.get(key), f.getType()));
                    } else {
                        Object set = map.get(key);
                        // A missing key leaves primitive and enum fields at their current values;
                        // other fields are set to null.
                        if (set == null && f.getType().isPrimitive()) {
                            continue;
                        }
                        if (set == null && f.getType().isEnum()) {
                            continue;
                        }
                        f.set(obj, set);
                    }
                } catch (IllegalAccessException ex) {
                    throw new SerialException(ex);
                }
            }
        }
        // Reset first so unknowns from an earlier setData don't linger.
        obj.unknownPrimitives = null;
        if (!unknownPrimitiveSet.isEmpty()) {
            obj.unknownPrimitives = new HashMap<String, Object>();
            for (String key : unknownPrimitiveSet) {
                // Null values and nested Data objects are not kept as unknowns.
                if (map.get(key) != null && !(map.get(key) instanceof Data)) {
                    obj.unknownPrimitives.put(key, map.get(key));
                }
            }
        }
    }
}
