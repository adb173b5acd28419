// Stand-in for the maker's serialization library (not available): collects the data objects that
// one change adds, updates and deletes; copy hands out deep copies to change, kept as updates.
package com.selrenix.serialization;

import com.selrenix.serialization.data.Data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public class DeepCopier {

    private final LinkedHashMap<String, Data> adds = new LinkedHashMap<>();
    private final LinkedHashMap<String, Data> updates = new LinkedHashMap<>();
    private final LinkedHashMap<String, Data> deletes = new LinkedHashMap<>();

    /**
     * A deep copy of the object, recorded as an update. An object copied before gives the same copy
     * again.
     */
    public Data copy(Data data) {
        Data copy = updates.get(data.getId());
        if (copy == null) {
            copy = (Data) Serializer.copy(data);
            updates.put(copy.getId(), copy);
        }
        return copy;
    }

    public void addAdd(Data data) {
        adds.put(data.getId(), data);
    }

    public void addUpdate(Data data) {
        updates.put(data.getId(), data);
    }

    public void addDelete(Data data) {
        deletes.put(data.getId(), data);
    }

    public Collection<Data> getAdds() {
        return new ArrayList<>(adds.values());
    }

    public Collection<Data> getUpdates() {
        return new ArrayList<>(updates.values());
    }

    public Collection<Data> getDeletes() {
        return new ArrayList<>(deletes.values());
    }
}
