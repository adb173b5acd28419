/*
 * Models one entry in a parent collection's index, which is either a sub-collection or a data
 * element, with an optional loaded payload. setData fills the type, suid (also used as the id),
 * name and payload from a map, and getData writes the type and name on top of the base fields.
 * setDataObject replaces or merges the payload, sets the type from the payload's runtime class,
 * and then feeds the key fields named by createKeyArray back through setData. getPath and the
 * typed getters depend on parentCollection, type and data having been set first.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.logging.Loggers;
import com.selrenix.rest.SClient.request.TypedResultCallback;
import com.selrenix.rest.data.FuzData;
import com.selrenix.serialization.data.Data;
import com.selrenix.tools.LogLevels;

import java.util.Base64;
import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class IndexEntry extends FuzData  {

    
    /**
     * Set to true only when a non-null payload is stored, and reset by clearData or by
     * setDataObject(null) when no payload was held.
     */
    private boolean hasData=false;
    /**
     * Holds either a Data element or an SCollection, and the type field decides which getter will
     * cast it.
     */
    private Object data;
    private String suid;
    private int type;
    public SCollection parentCollection;
    public String name;
    
    /**
     * Any other type value, including the default 0 before setData runs, makes both isCollection
     * and isElement return false.
     */
    public static int indexTypeCollection=1;
    public static int indexTypeElement=2;
    
    public static final Logger logger=Loggers.getLogger(IndexEntry.class);

    /**
     * Supplies the payload keys that setDataObject copies into this entry, and because the array
     * is empty here, that copy adds nothing.
     */
    public JSONArray createKeyArray() {
        return new JSONArray();    
    }
    
    public interface IndexEntryCallback extends TypedResultCallback<IndexEntry, Exception> {
        
    }
    
    /**
     * Throws if parentCollection is null, and for a parent path "/a/b" with suid "x" it returns
     * "/a/b/x".
     */
    public String getPath() {
        return parentCollection.getPath() + "/" + suid;
    }
    
    public boolean isCollection() {
        if (type == indexTypeCollection) return true; else return false;
    }//isCollection
    
    public boolean isElement() {
        if (type == indexTypeElement) return true ; else return false;
    }//isElement
    
    public boolean hasData() {
        return hasData;
    }//hasData
    
    public void clearData() {
        this.hasData=false;
        this.data = null;
    }
    
    @Override
    public HashMap<String,Object> getData(int serializeType) {
        // _stype and name are put after the base fields, so they overwrite any base entries with
        // the same keys.
        HashMap<String,Object> map = super.getData(serializeType);
        map.put("_stype",this.type);
        map.put("name",this.name);
        
        return map;
    }

    public static final String  loadRealElement = "LoadRealElement";
    
    @Override
    public void setData(HashMap<String,Object> thedata,int type) {
        
        // A field changes only when its key is present, so a partial map leaves the other fields
        // as they were, and a value of another class, such as a Long _stype, throws
        // ClassCastException.
        if (thedata.containsKey("_stype")) {
            this.type = (Integer) thedata.get("_stype");
        }
        
        if (thedata.containsKey("suid")) {
            this.suid = (String) thedata.get("suid");
            this.setId(suid);
        }
        
        if (thedata.containsKey("name")) {
            this.name = (String) thedata.get("name");
        }
        
        // If the key is present with a null value, data becomes null but hasData keeps its
        // previous value.
        if (thedata.containsKey(this.loadRealElement)) {
            this.data = thedata.get(this.loadRealElement);
            if (this.data != null) {
                this.hasData = true;
            }
        }
    }//setData
    
    /**
     * Falls back to suid when name is null, and falls back to the raw name when it is not valid
     * Base64, with the decoded bytes read in the platform default charset.
     */
    public String getDecodedName() {
        String name = suid;
        
        if (this.name != null) {
            try {
                name = new String(Base64.getDecoder().decode(this.name));
            } catch (Exception e) {
                name = this.name;
            }
        }
        
        return name;
        
    }
    
    public String getSuid() {
        return suid;
    }
    
    /**
     * The check uses the type field, not the payload's class, so the cast relies on the type
     * matching the stored object.
     */
    public Data getElementData() {
        if (this.isElement() && this.data != null) {
            return (Data) data;
        } else {
            return null;
        }
    }
    
    public SCollection getCollectionData() {
        if (this.isCollection() && this.data != null) {
            return (SCollection) data;
        } else {
            return null;
        }
    }

    /**
     * With a payload present, an SCollection is replaced by rdata even when rdata is null, a Data
     * payload with a Data rdata is updated in place, and a Data rdata otherwise replaces it, while
     * any other combination leaves data unchanged.
     */
    public void setDataObject(Object rdata) {
        
        if (this.data != null) {
            if (this.data instanceof SCollection) {
                this.data = rdata;
                this.setType(indexTypeCollection);
                this.hasData = rdata != null;
            } else if (this.data instanceof Data && rdata instanceof Data) {
                ((Data)data).setData(((Data)rdata).getData(0),0);
                this.hasData=true;
            } else if (rdata instanceof Data) {
                this.data = rdata;
                this.setType(indexTypeElement);
                this.hasData = true;
            }
        } else {
            if (rdata == null) {
                this.data=null;
                this.hasData=false;
            } else {
                if (rdata instanceof Data) {
                    this.data = rdata;
                    this.setType(indexTypeElement);
                    this.hasData = true;
                } else if (rdata instanceof SCollection) {
                    this.data = rdata;
                    this.setType(indexTypeCollection);
                    this.hasData =true;
                }
            }
        }
        
        
        //copy the key fields of the loaded element into this index entry
        if (this.data instanceof FuzData) {
            HashMap<String,Object> elData = ((FuzData)this.data).getData(0);
            HashMap<String,Object> newData = new HashMap<>();
            
            // A JSONException raised while reading a key is logged and the loop moves on, and keys
            // missing from the payload are skipped.
            JSONArray tuples = this.createKeyArray();
            for (int i=0;i<tuples.length();i++) {
                try {
                    String key = (String) tuples.get(i);
                    if (elData.containsKey(key)) {
                        newData.put(key,elData.get(key));
                    }
                } catch (JSONException e) {
                    logger.log(LogLevels.FuzGER,"cant set IndexElementz data",e);
                }
            }
            
            // setData runs only when at least one key matched, and it can then overwrite type,
            // suid and name from the payload's fields.
            if (newData.isEmpty()==false) {
                this.setData(newData,0);
            }
        }
        
    }//setDataObject
    
    public void setSuid(String theSuid) {
        this.suid=theSuid;
    }
    
    public void setType(int theType) {
        this.type=theType;
    }
    
}
