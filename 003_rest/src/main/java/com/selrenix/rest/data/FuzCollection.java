/*
 * FuzData holding child FuzData objects by key, filled from a Document's elements, an
 * SCollection's index or a loaded map. toMap puts each child into the parent's map under its key.
 * fromMap picks every FuzData value back out, so children and the parent's own entries share one
 * map.
 */
package com.selrenix.rest.data;

import com.selrenix.rest.SClient.Adapter.IndexEntry;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FuzCollection extends FuzData {

    /**
     * Keyed by child uid when loaded from a Document, by index key from an SCollection, and by map
     * key in fromMap.
     */
    private HashMap<String, FuzData> data = new HashMap<String, FuzData>();

    public FuzCollection() {
    }

    public FuzCollection(Document doc) {

        loadDocument(doc);
    }

    public FuzCollection(SCollection doc) {
      loadCollection(doc);
    }

    /**
     * Non-FuzData elements are skipped; of several children with the same uid only one is kept.
     */
    public void loadDocument(Document doc) {
        Map<String, Data> ddata = doc.getElements();
        Iterator<Map.Entry<String, Data>> i = ddata.entrySet().iterator();

        while (i.hasNext()) {
            Data next = i.next().getValue();
            if (next instanceof FuzData) {
                data.put(next.getUid(), (FuzData) next);
            }
        }

      
    }

    public void loadCollection(SCollection doc) {
        // Entries are added inside the callback whenever loadIndex invokes it, and existing
        // entries are not cleared first.
        doc.loadIndex(new SCollection.Callback() {
            @Override
            public void onResult(HashMap<String, IndexEntry> ddata, Exception ex) {
                Iterator<Map.Entry<String, IndexEntry>> i = ddata.entrySet().iterator();

                while (i.hasNext()) {
                    Map.Entry<String, IndexEntry> next = i.next();
                    System.out.append("\n add Entry " +next.getKey() + " und " + next.getValue().getSuid());
                    // Each IndexEntry is stored as a FuzData child and so takes part in toMap like
                    // any other child.
                    FuzCollection.this.data.put(next.getKey(), next.getValue());
                }

            }
        });

       
    }

    @Override
    public HashMap<String, Object> toMap(int version) {
        HashMap<String, Object> hm = super.toMap(version);
        if (data != null) {
            Iterator<Map.Entry<String, FuzData>> i = data.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, FuzData> next = i.next();
                // A child key equal to a parent key such as "suid" replaces the parent's value.
                hm.put(next.getKey(), next.getValue());
            }
        }

        return hm;

    }

    @Override
    public void fromMap(HashMap<String, Object> argdata, int version) {
        super.fromMap(argdata, version);
        // Replaced rather than added to, so children from an earlier load or from loadDocument are
        // dropped.
        data = new HashMap<String, FuzData>();

        Iterator<Map.Entry<String, Object>> i = argdata.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, Object> next = i.next();
            if (next.getValue() instanceof FuzData) {
                data.put(next.getKey(), (FuzData) next.getValue());
            }
        }

    }
}
