/*
 * Index entry that adds a TextCodec-encoded email to the base entry's keys and map, and decodes it
 * to a UTF-8 string on request.
 */
package com.selrenix.rest.SClient.User;

import com.selrenix.rest.SClient.Adapter.IndexEntry;
import com.selrenix.tools.TextCodec;

import java.util.HashMap;

import org.json.JSONArray;

public class UserIndexEntry extends IndexEntry{

	String email=null;
	
	@Override
	public JSONArray getKeys() {
		JSONArray els=super.getKeys();
		// Adds "email" to the key names that the base entry lists.
		els.put("email");
		return els;
	}
	
	public String getEmail(){
		return new String(TextCodec.decode(email), java.nio.charset.Charset.forName("UTF-8"));
	}

	@Override
	public HashMap<String, Object> toMap(int version) {
		HashMap<String, Object> hm=super.toMap(version);
		hm.put("email", email);
		return hm;
	}

	@Override
	public void fromMap(HashMap<String, Object> data, int version) {
		super.fromMap(data, version);
		// Keeps the encoded form; getEmail decodes it on each call.
		this.email=(String) data.get("email");
	}
	

}
