// Stand-in for the maker's serialization library (not available): writes objects as JSON and reads
// them back as the classes they were written from, makes deep copies, and resolves the references
// between the data objects of a Document.
//
// The JSON: a String, Boolean, Integer or null stands as it is, an ArrayList is a JSON array and a
// HashMap with String keys a JSON object. Any other value is a JSON object that names its class in
// "_c". A data object adds "_id" and its fields (toMap), or only "_ref": true where it stands for a
// reference to an object written elsewhere; another Serializable adds its fields; a class with a
// registered Converter adds what the converter writes; any other value keeps its content in "_v"
// (and the keys of a map in "_k"), or, for other java.io.Serializable objects, in "_s" as Base64 of
// Java serialization.
package com.selrenix.serialization;

import com.selrenix.serialization.converter.Converter;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;
import com.selrenix.serialization.data.JSONHashMap;
import com.selrenix.serialization.data.Serializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Serializer {

    private static final Map<Class<?>, Converter<?>> converters = new ConcurrentHashMap<>();

    /**
     * Objects of the class are written and read by the converter.
     */
    public static <T> void register(Class<T> type, Converter<T> converter) {
        converters.put(type, converter);
    }

    /**
     * The object as JSON: a JSONObject for objects, a JSONArray for an ArrayList. With deep false, a
     * data object inside another data object is written as a reference only.
     */
    public static Object serialize(Object object, boolean deep) {
        return serialize(object, deep, 0);
    }

    public static Object serialize(Object object, boolean deep, int version) {
        return new Writer(deep, version).write(object, false);
    }

    public static Object toJson(Object object, boolean deep) {
        return serialize(object, deep, 0);
    }

    public static Object toJson(Object object, boolean deep, int version) {
        return serialize(object, deep, version);
    }

    /**
     * Reads JSON that serialize wrote. A reference whose object is not in the JSON gives an
     * unresolved data object that only has its id (see updateDocument).
     */
    public static Object deserialize(Object json) {
        return deserialize(json, 0, null);
    }

    public static Object deserialize(Object json, int version) {
        return deserialize(json, version, null);
    }

    /**
     * Reads the outer object as the named class, whatever class the JSON names.
     */
    public static Object deserialize(Object json, String className) {
        return deserialize(json, 0, className);
    }

    public static Object deserialize(Object json, int version, String className) {
        return new Reader(version).read(json, className);
    }

    public static Object fromJson(Object json, String className) {
        return deserialize(json, 0, className);
    }

    public static Object fromJson(Object json, int version, String className) {
        return deserialize(json, version, className);
    }

    public static Object decode(Object json) {
        return deserialize(json);
    }

    /**
     * A copy of the object and of everything it reaches; unresolved references stay unresolved.
     */
    public static Object copy(Object object) {
        return deserialize(serialize(object, true));
    }

    public static Object deepCopy(Object object) {
        return copy(object);
    }

    /**
     * Every data object reachable from the fields of the document, the document left out.
     */
    public static Collection<Data> getChildren(Document doc) {
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        ArrayList<Data> children = new ArrayList<>();
        seen.add(doc);
        collect(doc.toMap(0).values(), seen, children);
        return children;
    }

    private static void collect(Object value, Set<Object> seen, List<Data> children) {
        if (value instanceof Data) {
            if (seen.add(value)) {
                children.add((Data) value);
                collect(((Data) value).toMap(0).values(), seen, children);
            }
        } else if (value instanceof Serializable) {
            collect(((Serializable) value).toMap(0).values(), seen, children);
        } else if (value instanceof Map) {
            collect(((Map<?, ?>) value).keySet(), seen, children);
            collect(((Map<?, ?>) value).values(), seen, children);
        } else if (value instanceof Collection || value instanceof Object[]) {
            for (Object item : asCollection(value)) {
                collect(item, seen, children);
            }
        }
    }

    /**
     * The way of field names from the object to the data object with the id, or null.
     */
    public static String findReferencePath(HashSet<Object> visited, ArrayList<String> path, Object from, String id) {
        if (from instanceof Data) {
            if (!path.isEmpty() && ((Data) from).getId().equals(id)) {
                return String.join("", path);
            }
            if (!visited.add(((Data) from).getId())) {
                return null;
            }
        }
        Map<?, ?> fields = null;
        if (from instanceof Serializable) {
            fields = ((Serializable) from).toMap(0);
        } else if (from instanceof Map) {
            fields = (Map<?, ?>) from;
        } else if (from instanceof Collection || from instanceof Object[]) {
            LinkedHashMap<String, Object> items = new LinkedHashMap<>();
            for (Object item : asCollection(from)) {
                items.put("[" + items.size() + "]", item);
            }
            fields = items;
        }
        if (fields != null) {
            for (Map.Entry<?, ?> field : fields.entrySet()) {
                path.add(field.getKey().toString().startsWith("[") ? field.getKey().toString() : "." + field.getKey());
                String found = findReferencePath(visited, path, field.getValue(), id);
                path.remove(path.size() - 1);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Points the references of the element at the objects the document holds under the same ids.
     * Objects the element reaches that the document does not hold yet are added to it.
     */
    public static void updateDocument(Data element, Document doc) {
        if (element == null) {
            return;
        }
        HashMap<String, Object> fields = element.toMap(0);
        boolean[] changed = new boolean[1];
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            field.setValue(resolve(field.getValue(), doc, changed));
        }
        if (changed[0]) {
            element.fromMap(fields, 0);
        }
    }

    /**
     * Writes the fields of the element into the object the document holds under its id, or into the
     * document itself; Serializer.updateDocument then resolves the references.
     */
    public static void applyTo(Data element, Document doc) {
        Data target = element.getId().equals(doc.getId()) ? doc : doc.findById(element.getId());
        if (target == null) {
            throw new IllegalArgumentException(element.getClass().getName() + " id:" + element.getId() + " is not in the document");
        }
        target.fromMap(element.toMap(0), 0);
    }

    @SuppressWarnings("unchecked")
    private static Object resolve(Object value, Document doc, boolean[] changed) {
        if (value instanceof Data && value != doc) {
            Data data = (Data) value;
            Data held = data.getId().equals(doc.getId()) ? doc : doc.getElements().get(data.getId());
            if (held == null && !data.isUnresolved()) {
                doc.add(data);
            }
            if (held != null && held != data) {
                changed[0] = true;
                return held;
            }
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                Object item = resolve(list.get(i), doc, changed);
                if (item != list.get(i)) {
                    list.set(i, item);
                }
            }
        } else if (value instanceof Collection) {
            Collection<Object> collection = (Collection<Object>) value;
            boolean[] replaced = new boolean[1];
            ArrayList<Object> items = new ArrayList<>();
            for (Object item : collection) {
                items.add(resolve(item, doc, replaced));
            }
            if (replaced[0]) {
                collection.clear();
                collection.addAll(items);
                changed[0] = true;
            }
        } else if (value instanceof Map) {
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                Object item = resolve(entry.getValue(), doc, changed);
                if (item != entry.getValue()) {
                    entry.setValue(item);
                }
            }
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            for (int i = 0; i < array.length; i++) {
                array[i] = resolve(array[i], doc, changed);
            }
        }
        return value;
    }

    /**
     * The items of a collection or an array.
     */
    @SuppressWarnings("unchecked")
    public static Collection<Object> asCollection(Object value) {
        if (value instanceof Collection) {
            return (Collection<Object>) value;
        }
        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < Array.getLength(value); i++) {
            items.add(Array.get(value, i));
        }
        return items;
    }

    /**
     * An array of the same class as the given one, holding the items.
     */
    public static Object fromCollection(Object array, Collection<?> items) {
        return toArray(array.getClass(), items);
    }

    /**
     * The value read for an array field as an array of the field's class.
     */
    public static Object convertArray(Object current, Object value, Class<?> arrayType) {
        if (value == null || arrayType.isInstance(value)) {
            return value;
        }
        return toArray(arrayType, asCollection(value));
    }

    private static Object toArray(Class<?> arrayType, Collection<?> items) {
        Object array = Array.newInstance(arrayType.getComponentType(), items.size());
        int i = 0;
        for (Object item : items) {
            Array.set(array, i++, item);
        }
        return array;
    }

    public static List<Object> toList(char[] chars) {
        ArrayList<Object> list = new ArrayList<>();
        for (char c : chars) {
            list.add(c);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Converter<Object> converterFor(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (converters.containsKey(c)) {
                return (Converter<Object>) converters.get(c);
            }
        }
        return null;
    }

    private static JSONObject typed(Class<?> type) {
        return new JSONObject().put("_c", type.getName());
    }

    /**
     * The class, if it can be made again by its public constructor without arguments, else the
     * fallback.
     */
    private static Class<?> creatable(Class<?> type, Class<?> fallback) {
        try {
            return Modifier.isPublic(type.getModifiers()) && Modifier.isPublic(type.getConstructor().getModifiers()) ? type : fallback;
        } catch (NoSuchMethodException ex) {
            return fallback;
        }
    }

    private static class Writer {

        private final boolean deep;
        private final int version;
        private final HashSet<String> written = new HashSet<>();

        Writer(boolean deep, int version) {
            this.deep = deep;
            this.version = version;
        }

        Object write(Object value, boolean insideData) {
            if (value == null || value == JSONObject.NULL) {
                return JSONObject.NULL;
            }
            if (value instanceof String || value instanceof Boolean || value instanceof Integer) {
                return value;
            }
            if (value instanceof Data) {
                Data data = (Data) value;
                JSONObject json = typed(value.getClass()).put("_id", data.getId());
                if (data.isUnresolved() || (insideData && !deep) || !written.add(data.getId())) {
                    return json.put("_ref", true);
                }
                return fields(json, data.toMap(version), true);
            }
            if (value instanceof Serializable) {
                return fields(typed(value.getClass()), ((Serializable) value).toMap(version), insideData);
            }
            Converter<Object> converter = converterFor(value.getClass());
            if (converter != null) {
                return converter.toJson(value).put("_c", value.getClass().getName());
            }
            if (value instanceof Enum) {
                return typed(((Enum<?>) value).getDeclaringClass()).put("_v", ((Enum<?>) value).name());
            }
            if (value instanceof Number || value instanceof Character) {
                return typed(value.getClass()).put("_v", value.toString());
            }
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return typed(value.getClass()).put("_v", value);
            }
            if (value instanceof byte[]) {
                return typed(byte[].class).put("_v", Base64.getEncoder().encodeToString((byte[]) value));
            }
            if (value instanceof Map) {
                return writeMap((Map<?, ?>) value, insideData);
            }
            if (value instanceof Collection || value.getClass().isArray()) {
                JSONArray items = new JSONArray();
                for (Object item : asCollection(value)) {
                    items.put(write(item, insideData));
                }
                if (value.getClass() == ArrayList.class) {
                    return items;
                }
                Class<?> type = value.getClass().isArray() ? value.getClass()
                        : creatable(value.getClass(), value instanceof List ? ArrayList.class : LinkedHashSet.class);
                return typed(type).put("_v", items);
            }
            if (value instanceof java.io.Serializable) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(value);
                } catch (IOException ex) {
                    throw new SerializationException("Can't write " + value.getClass().getName(), ex);
                }
                return typed(value.getClass()).put("_s", Base64.getEncoder().encodeToString(bytes.toByteArray()));
            }
            throw new SerializationException("Can't write objects of " + value.getClass().getName());
        }

        private JSONObject fields(JSONObject json, Map<String, Object> fields, boolean insideData) {
            if (fields != null) {
                for (Map.Entry<String, Object> field : fields.entrySet()) {
                    json.put(field.getKey(), write(field.getValue(), insideData));
                }
            }
            return json;
        }

        private JSONObject writeMap(Map<?, ?> map, boolean insideData) {
            boolean plain = map.getClass() == HashMap.class || map.getClass() == JSONHashMap.class;
            for (Object key : map.keySet()) {
                plain &= key instanceof String;
            }
            if (plain) {
                JSONObject json = typed(map.getClass());
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    json.put((String) entry.getKey(), write(entry.getValue(), insideData));
                }
                return json;
            }
            JSONArray keys = new JSONArray();
            JSONArray values = new JSONArray();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                keys.put(write(entry.getKey(), insideData));
                values.put(write(entry.getValue(), insideData));
            }
            return typed(creatable(map.getClass(), HashMap.class)).put("_k", keys).put("_v", values);
        }
    }

    private static class Reader {

        private final int version;
        /**
         * The data objects read so far, by id, so that each id gives one object.
         */
        private final HashMap<String, Data> read = new HashMap<>();

        Reader(int version) {
            this.version = version;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        Object read(Object json, String className) {
            if (json == null || json == JSONObject.NULL) {
                return null;
            }
            if (json instanceof JSONArray) {
                ArrayList<Object> list = new ArrayList<>();
                for (Object item : (JSONArray) json) {
                    list.add(read(item, null));
                }
                return list;
            }
            if (json instanceof BigDecimal) {
                return ((BigDecimal) json).doubleValue();
            }
            Class<?> named = className == null ? null : classFor(className);
            if (json instanceof Map && named != null && Serializable.class.isAssignableFrom(named)) {
                // fields read before, as a map
                Serializable serializable = (Serializable) create(named);
                serializable.fromMap(new HashMap<>((Map<String, Object>) json), version);
                return serializable;
            }
            if (!(json instanceof JSONObject)) {
                return json;
            }
            JSONObject object = (JSONObject) json;
            String name = className != null ? className : object.optString("_c", null);
            Class<?> type = name == null ? null : classFor(name);
            if (type == null) {
                // JSON without a class name, as the server sends it, stays JSON
                return object;
            }
            if (Map.class.isAssignableFrom(type) && !object.has("_k")) {
                Map<String, Object> map = (Map<String, Object>) create(type);
                for (String key : object.keySet()) {
                    if (!key.equals("_c")) {
                        map.put(key, read(object.get(key), null));
                    }
                }
                return map;
            }
            if (Data.class.isAssignableFrom(type)) {
                return readData(object, type);
            }
            if (Serializable.class.isAssignableFrom(type)) {
                Serializable serializable = (Serializable) create(type);
                serializable.fromMap(fields(object), version);
                return serializable;
            }
            Converter<Object> converter = converterFor(type);
            if (converter != null) {
                return converter.fromJson(object);
            }
            if (object.has("_s")) {
                byte[] bytes = Base64.getDecoder().decode(object.getString("_s"));
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
                    return in.readObject();
                } catch (IOException | ClassNotFoundException ex) {
                    throw new SerializationException("Can't read " + name, ex);
                }
            }
            Object value = object.opt("_v");
            if (type == JSONObject.class) {
                return new JSONObject(value.toString());
            }
            if (type == JSONArray.class) {
                return new JSONArray(value.toString());
            }
            if (type == byte[].class) {
                return Base64.getDecoder().decode(value.toString());
            }
            if (type.isArray()) {
                return toArray(type, (Collection<?>) read(value, null));
            }
            if (Map.class.isAssignableFrom(type)) {
                Map map = (Map) create(type);
                Iterator<?> values = ((List<?>) read(value, null)).iterator();
                for (Object key : (List<?>) read(object.get("_k"), null)) {
                    map.put(key, values.next());
                }
                return map;
            }
            if (Collection.class.isAssignableFrom(type)) {
                Collection collection = (Collection) create(type);
                collection.addAll((Collection) read(value, null));
                return collection;
            }
            if (type.isEnum()) {
                return Enum.valueOf((Class) type, value.toString());
            }
            if (type == Character.class) {
                return value.toString().charAt(0);
            }
            try {
                return type.getMethod("valueOf", String.class).invoke(null, value.toString());
            } catch (NoSuchMethodException ex) {
                try {
                    return type.getConstructor(String.class).newInstance(value.toString());
                } catch (ReflectiveOperationException exx) {
                    throw new SerializationException("Can't read " + name, exx);
                }
            } catch (ReflectiveOperationException ex) {
                throw new SerializationException("Can't read " + name, ex);
            }
        }

        private Data readData(JSONObject object, Class<?> type) {
            String id = object.optString("_id", null);
            Data data = id == null ? null : read.get(id);
            if (data == null || !type.isInstance(data)) {
                data = (Data) create(type);
                data.setUnresolved(true);
                if (id != null) {
                    data.setId(id);
                    read.put(id, data);
                }
            }
            if (!object.optBoolean("_ref")) {
                data.setUnresolved(false);
                data.fromMap(fields(object), version);
            }
            return data;
        }

        private HashMap<String, Object> fields(JSONObject object) {
            HashMap<String, Object> fields = new HashMap<>();
            for (String key : object.keySet()) {
                fields.put(key, read(object.get(key), null));
            }
            return fields;
        }

        private static Class<?> classFor(String name) {
            try {
                return Class.forName(name, true, Serializer.class.getClassLoader());
            } catch (ClassNotFoundException ex) {
                return null;
            }
        }

        private static Object create(Class<?> type) {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException | RuntimeException ex) {
                throw new SerializationException("Can't create " + type.getName(), ex);
            }
        }
    }
}
