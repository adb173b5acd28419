// Stand-in for the maker's serialization library (not available): the root data object of a
// document. It holds every data object reachable from its fields by id, and finds, adds and
// removes them.
package com.selrenix.serialization.data;

import com.selrenix.serialization.SerializationException;
import com.selrenix.serialization.Serializer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class Document extends Data {

    /**
     * Built on first use from the objects reachable from the fields, then kept by add and remove.
     */
    private transient LinkedHashMap<String, Data> elements;
    private String name;

    /**
     * The name the document was saved under, else its id.
     */
    public String getName() {
        return name != null ? name : getId();
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public HashMap<String, Object> toMap(int version) {
        HashMap<String, Object> map = super.toMap(version);
        // stored encoded, as the online file lists read it (IndexEntry.getDecodedName)
        map.put("name", name == null ? null : Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8)));
        return map;
    }

    @Override
    public void fromMap(HashMap<String, Object> data, int version) {
        super.fromMap(data, version);
        name = data.get("name") == null ? null : new String(Base64.getDecoder().decode((String) data.get("name")), StandardCharsets.UTF_8);
    }

    public Map<String, Data> getElements() {
        if (elements == null) {
            elements = new LinkedHashMap<>();
            for (Data data : Serializer.getChildren(this)) {
                if (!data.isUnresolved()) {
                    elements.putIfAbsent(data.getId(), data);
                }
            }
        }
        return elements;
    }

    public Map<String, Data> getAllObjects() {
        return getElements();
    }

    /**
     * Replaces the held objects; their references are resolved afterwards by Serializer.updateDocument.
     */
    public void setChildren(Collection<? extends Data> children) {
        elements = new LinkedHashMap<>();
        for (Data data : children) {
            elements.put(data.getId(), data);
        }
    }

    /**
     * Holds the object under its id, replacing one with the same id, and resolves its references:
     * objects it reaches that are not held yet are added too.
     */
    public boolean add(Data data) {
        getElements().put(data.getId(), data);
        Serializer.updateDocument(data, this);
        return true;
    }

    public void addAll(Collection<Data> collection) {
        for (Data data : collection) {
            add(data);
        }
    }

    public void remove(Data data) {
        getElements().remove(data.getId());
    }

    public Data findById(String id) {
        return getElements().get(id);
    }

    public boolean contains(Data data) {
        return getElements().containsKey(data.getId());
    }

    /**
     * Documents kept on this machine only, and never saved, override this.
     */
    public boolean isLocal() {
        return false;
    }

    public boolean isValid() {
        try {
            checkIntegrity();
            return true;
        } catch (SerializationException ex) {
            return false;
        }
    }

    /**
     * Every object reachable from the fields is held, resolved and has an id of its own, and every
     * held object is reachable.
     */
    public void checkIntegrity() throws SerializationException {
        Collection<Data> children = Serializer.getChildren(this);
        HashSet<String> ids = new HashSet<>();
        for (Data data : children) {
            if (data.isUnresolved()) {
                throw new SerializationException("Unresolved reference to " + data.getClass().getName() + " id:" + data.getId());
            }
            if (!ids.add(data.getId())) {
                throw new SerializationException("Id not unique: " + data.getClass().getName() + " id:" + data.getId());
            }
            if (getElements().get(data.getId()) != data) {
                throw new SerializationException(data.getClass().getName() + " id:" + data.getId() + " is not held by the document");
            }
        }
        if (children.size() != getElements().size()) {
            throw new SerializationException("The document holds " + getElements().size() + " objects, " + children.size() + " are reachable");
        }
    }
}
