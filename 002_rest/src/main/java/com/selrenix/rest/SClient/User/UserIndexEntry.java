/*
 * Extends the base index entry with an email field, adding it to the parent's index field list and
 * carrying it through the data map next to the parent's entries.
 */
package com.selrenix.rest.SClient.User;

import com.selrenix.rest.SClient.Adapter.IndexEntry;
import com.selrenix.tools.ByteCodec;

import java.util.HashMap;

import org.json.JSONArray;

public class UserIndexEntry extends IndexEntry{
    String email=null;
    @Override
	 public JSONArray getIndexFields() {
		JSONArray fields=super.getIndexFields();
	    fields.put("email");
		return  fields;
	 }
    

	public String getEmailKey(){
		// Returns the stored email in ByteCodec form; email stays null until setData supplies it.
		return new String(ByteCodec.encode(email));
	}
	
 
	@Override
	public HashMap<String, Object> getData(int cryptLevel) {
		HashMap<String, Object> data=super.getData(cryptLevel);
		data.put("email",this.email);
		return data;
	}
	@Override
	public void setData(HashMap<String, Object> data, int cryptLevel) {
		super.setData(data, cryptLevel);
		this.email=(String)data.get("email");
	}
}
