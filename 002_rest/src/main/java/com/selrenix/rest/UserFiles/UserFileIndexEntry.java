/*
 * Index record for a stored user file that reads its metadata from loosely typed maps and writes
 * part of it back. fromMap accepts several value types per key and converts them, getKeys lists
 * the keys it looks for, and getTimestamp and getFileName derive values from the parsed fields.
 */
package com.selrenix.rest.UserFiles;

import com.selrenix.rest.SClient.Adapter.IndexEntry;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SCollectionUserRights;
import com.selrenix.serialization.Serializer;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFileIndexEntry extends IndexEntry {
	
	public Long creationDate;
	public Long lastModified;	
	public String className;
	public Integer collVersion;
	public SCollectionUserRights userRights;
	public boolean needsHighSecurity = false;
	
	public Object specialObject = null;
	public Long expiredDate = null;
	public String OnlineProjektKey = null;
	public int fileVersion;
	
	@Override
	public HashMap<String,Object> toMap(int v){
		
		HashMap<String,Object> data = super.toMap(v);
		
		data.put("_c", className);
		// The class name goes out under both keys, matching the fallback in fromMap.
		data.put("_docColClass", className);
		data.put("needsHighSecurity",needsHighSecurity);
		return data;
	}
	@Override
	public void fromMap(HashMap<String,Object> data, int v){
		
		super.fromMap(data,v);
		if(data.containsKey("_c")){
			this.className = (String) data.get("_c");
		}
		// The fallback runs only while className is null, so an existing value is kept when "_c"
		// is absent.
		if(this.className==null){
			if(data.containsKey("_docColClass")){
				this.className = (String) data.get("_docColClass");
			}
		}
		
		if (data.containsKey(SCollection.VERSION)){
			if(data.get(SCollection.VERSION) instanceof Integer){
				this.collVersion = (Integer) data.get(SCollection.VERSION);
			}else{
				// Any value other than an Integer must be a numeric String; other types throw
				// ClassCastException.
				this.collVersion = Integer.parseInt((String) data.get(SCollection.VERSION));
			}
		}
		
		if (data.containsKey(SCollection.USER_TIME)){
			if(data.get(SCollection.USER_TIME) instanceof Long){
				this.lastModified = (Long) data.get(SCollection.USER_TIME);
			}
		}
		
        if (data.containsKey("date")){
            
            if (data.get("date") instanceof Long)
            {
                this.creationDate = (Long) data.get("date");
            }
            else if (data.get("date") instanceof Integer)
            {
                // Long multiplication: 2,000,000,000 becomes 2,000,000,000,000 instead of
                // overflowing int.
                this.creationDate = (Integer) data.get("date") * 1000L;
            }
        }
        
		if (data.containsKey("_USER_RIGHTS") && data.get("_USER_RIGHTS") instanceof JSONObject){
			this.userRights = (SCollectionUserRights) Serializer.deserialize(data.get("_USER_RIGHTS"), SCollectionUserRights.class.getName());
		}
		if (data.containsKey("needsHighSecurity")){
			// A null value throws NullPointerException on unboxing.
			this.needsHighSecurity = (Boolean) data.get("needsHighSecurity");
		}
		if(data.containsKey("fileVersion")){
			if(data.get("fileVersion") instanceof Long){
				// Narrowed to int, so Long values beyond int range are truncated; other types
				// leave fileVersion unchanged.
				this.fileVersion = ((Long) data.get("fileVersion")).intValue();
			}else if(data.get("fileVersion") instanceof Integer){
				this.fileVersion = (int) data.get("fileVersion");
			}
		}
		
	}
	/**
	 * Prefers lastModified, then creationDate, and returns -1 when neither was parsed.
	 */
	public long getTimestamp(){
		
		if (this.lastModified != null){
			return this.lastModified;
		}
		if (this.creationDate != null){
			return	this.creationDate;
		}
		return -1;
		
	}
	public String getFileName(){
		
		return this.getDecodedName() + this.getFileExtension();
	
	}

	public String getFileExtension(){
		if (this.isElement()){
			return ".fuz";
			}

		return ".fuz";
	}

    @Override
    public JSONArray getKeys(){
		
		// Adds this class's keys to the base list, including both class name keys and the version,
		// time and rights constants.
		JSONArray propertyNames = super.getKeys();
		
		propertyNames.put("name");
		propertyNames.put("date");
		propertyNames.put("_c");	
		propertyNames.put("_docColClass");
		propertyNames.put(SCollection.VERSION);
		propertyNames.put(SCollection.USER_TIME);
		propertyNames.put("_USER_RIGHTS");
		propertyNames.put("needsHighSecurity");
		propertyNames.put("fileVersion");
		return propertyNames;
	}

}
