package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.logging.LogFactory;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * This document holds its objects by id in a concurrent map, each wrapped in an IndexEntry.
 */
public class SDocument extends Document {
    /**
     * Allgemeines Logger Objekt.
     */
    public static Logger          logger     = LogFactory.getLogger(SDocument.class);

    /**
     * Enthält alle Objekte (für id - objekt Zugriff)
     */
    private ConcurrentHashMap<String, IndexEntry>  allObjects;


    public SDocument(){
        allObjects = new ConcurrentHashMap<String, IndexEntry>();
    }



    /**
     * Hinzufügen eines Elements über die ID.
     *
     * @param obj
     *            Das hinzuzufügende Element
     */
    @Override
    public final boolean add(Data obj) {
        // A second object with an id already present throws instead of overwriting. The method
        // never returns false.
        if (contains(obj)) {
            throw new UnsupportedOperationException("Objekt schon enthalten!, add fehlgeschlagen! Klasse: "
                    + obj.getClass().getName() + ", Objekt:" + obj);
        }

        IndexEntry ie = new IndexEntry();
        ie.setId(obj.getId());
        ie.setIndexType(IndexEntry.indexTypeElement);
        ie.setData(obj);
        allObjects.put(obj.getId(), ie);
        return true;
    }


    /**
     * Fügt eine Collection von Objekten dem {@link com.selrenix.serialization.data.Document}
     * hinzu.
     *
     * @param collection
     *            die hinzuzufügenden Objekte
     */
    @Override
    public final void addAll(Collection<Data> collection) {
        // This stops at the first duplicate; objects added before it stay in the document.
        for (Data obj : collection) {
            add(obj);
        }
    }


    /**
     * Liefert alle Objekte des Dokumentes wie im {@link IndexEntry} enthalten zurück.
     *
     * @see com.selrenix.rest.SClient.Adapter.IndexEntry
     * @return Map mit Schlüssel = ID des Objektes und Wert = {@link IndexEntry}
     *         mit den Daten des Objektes.
     */
    @Override
    public final Map getAllObjects() {
        // The result is a read-only view of the live map, so later adds show through it.
        return Collections.unmodifiableMap(allObjects);
    }


    /**
     * Fügt alle Objekte des angegebenen {@link Document} diesem hinzu. Alle Objekte werden über
     * {@link SDocument#add(Data)} hinzugefügt.
     *
     * @see #add(Data)
     */
    public void copyObjects(Document doc) {
        // The existing entries are discarded first, so afterwards only the objects of doc remain.
        allObjects = new ConcurrentHashMap<String, IndexEntry>();
        Set<Map.Entry> entrySet = (Set<Map.Entry>) (Set) doc.getAllObjects().entrySet();
        for (Map.Entry entry : entrySet) {
            Object value = entry.getValue();
            Data addEntry = value instanceof IndexEntry ? ((IndexEntry) value).getData() : (Data) value;
            // Entries with a null value are skipped. A duplicate id inside doc throws from add.
            if(addEntry instanceof Data) {
                add(addEntry);
            }
        }
    }

    @Override
    public HashMap<String, Object> getData(int version) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Each object is written under its own id, next to the document id under "_l".
        data.put("_l", this.getId());
        if (allObjects != null) {
            Set<Map.Entry<String, IndexEntry>> entrySet = allObjects.entrySet();
            for (Map.Entry<String, IndexEntry> entry : entrySet) {
                // Only valid, loaded entries are written; all others are left out without notice.
                Data obj = resolveData(entry.getValue());
                if(obj!=null){
                    data.put(obj.getId(), obj);
                }
            }
        }
        return data;
    }

    @Override
    public void setData(HashMap<String, Object> data, int version) {
        // Only the id is restored here; the objects are not read back.
        if (data.containsKey("_id")) {
            this.setId((String) data.get("_id"));
        }
    }


    /**
     * Ermittelt die Daten hinter einem IndexEntry.
     *
     * @return Daten hinter dem IndexEntry oder null wenn IndexEntry ungültig oder nicht geladen ist.
     */
    private Data resolveData(IndexEntry indexEntry) {
        if (indexEntry == null) {
            return null;
        }
        if (indexEntry.isValid()) {
            if (indexEntry.isLoaded()) {
                return indexEntry.getData();
            }
        }
        return null;
    }
}
