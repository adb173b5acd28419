// Stand-in for the maker's serialization library (not available): the base of every persistent
// data object, with its id and the pair of methods that write its fields to a map and read them back.
package com.selrenix.serialization.data;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Data implements Serializable {

    private String id;
    /**
     * Set by the Serializer while this object only stands for a reference whose object was not read.
     */
    private boolean unresolved;

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * The id is drawn on first use, or set when the object is read.
     */
    public String getId() {
        if (id == null) {
            id = generateId();
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return getId();
    }

    public void setUid(String uid) {
        setId(uid);
    }

    public boolean isUnresolved() {
        return unresolved;
    }

    public void setUnresolved(boolean unresolved) {
        this.unresolved = unresolved;
    }

    public String getTypeName() {
        return getClass().getName();
    }

    @Override
    public HashMap<String, Object> toMap(int version) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("_id", getId());
        return map;
    }

    @Override
    public void fromMap(HashMap<String, Object> data, int version) {
        if (data.get("_id") instanceof String) {
            id = (String) data.get("_id");
        }
    }

    public final HashMap<String, Object> getFields(int version) {
        return toMap(version);
    }

    public final void setFields(HashMap<String, Object> data, int version) {
        fromMap(data, version);
    }

    /**
     * The annotations of each field of this class and its superclasses, by field name.
     */
    public HashMap<String, List<Annotation>> getFieldAnnotations(int version) {
        HashMap<String, List<Annotation>> annotations = new HashMap<>();
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!annotations.containsKey(field.getName())) {
                    annotations.put(field.getName(), new ArrayList<>(Arrays.asList(field.getAnnotations())));
                }
            }
        }
        return annotations;
    }
}
