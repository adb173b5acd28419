/*
 * Gathers FuzData objects keyed by id, from a document's objects, from a collection's loaded index
 * entries, or from a map given to setData. getData adds each held object under its key after the
 * base entries, and setData rebuilds the set from whichever map values are FuzData.
 */
package com.selrenix.rest.data;

import com.selrenix.rest.SClient.Adapter.IndexEntry;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FuzCollection extends FuzData{

    /**
     * Keyed by the object's id, or by the index key when filled from a collection.
     */
    private HashMap<String, FuzData> data = new HashMap<String, FuzData>();
    
    
    public FuzCollection(){}
    
    public FuzCollection(Document d){
        addFromDocument(d);
    }
    
    public FuzCollection(SCollection sc){
        addFromCollection(sc);
    }
    
    public void addFromDocument(Document d){
        // Non-FuzData objects in the document are ignored; a later object with the same id
        // replaces an earlier one.
        for (Map.Entry<String, Data> item : d.getAllObjects().entrySet()) {
           Data dd = item.getValue(); 
           if(dd instanceof FuzData){
               data.put(dd.getId(), (FuzData) dd);
           }
        }
    }
    
    public void addFromCollection(SCollection sc){
       // Entries are added inside the callback, so the map holds them only once load has invoked
       // it.
       sc.load(new SCollection.LoadCallback() {
            @Override
            public void onLoaded(HashMap<String, IndexEntry> entrys, Exception e) {
                 for (Map.Entry<String, IndexEntry> entry : entrys.entrySet()) {
                     System.out.append("\n add Entry "+entry.getKey()+" und "+entry.getValue().describe());
                     data.put(entry.getKey(), entry.getValue());
                 }
            }
        });
    }

    @Override
    public HashMap<String, Object> getData(int flags) {
        HashMap<String, Object> data1 = super.getData(flags);
        if(data != null){
            for (Map.Entry<String, FuzData> entry : data.entrySet()) {
                // A held object whose key matches a base entry, such as "suid", overwrites that
                // entry.
                data1.put(entry.getKey(), entry.getValue());
            }
        }
     return data1;
    }

    @Override
    public void setData(HashMap<String, Object> map, int flags) {
        super.setData(map, flags);
        // Replaced, not merged: objects held from earlier calls are dropped.
        data = new HashMap<String, FuzData>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object o = entry.getValue();
            if(o instanceof FuzData)
                data.put(entry.getKey(), (FuzData) o);
        }
    }
    
    
    
}
