/*
 * Holds a user file's change flag and name on top of FuzData, copying both into and out of the
 * versioned maps the base class fills, and passing the name through ByteCodec when it is set or
 * read in encoded form.
 */
package com.selrenix.rest.UserFiles;

import com.selrenix.rest.data.FuzData;
import com.selrenix.tools.ByteCodec;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("unused")
public class UserFile extends FuzData {
	
	public UserFile() {
		super();
	}

	public boolean hasChanges;
	public String name;
	
	@Override
	public void setData(HashMap<String,Object> data, int v){
		super.setData(data, v);
		
		
		// Unboxing cast: a missing or null hasChanges entry throws NullPointerException.
		hasChanges = (boolean) data.get("hasChanges");
		name = (String) data.get("name");
	}
	public String getEncodedName(){
		
		if(name != null){
			return ByteCodec.encode(name);
		}else{return name;}
		
	}
	public void setName(String name){
		
		if(name != null){
			try {
				// If the encoding error is raised it is only logged, and the previous name stays.
				this.name = ByteCodec.decode(name.getBytes("UTF-8")); 
			} catch (UnsupportedEncodingException e) {
			
				Logger.getLogger(UserFile.class.getName()).log(Level.SEVERE, null, e);
			}
		}else{this.name = name;}
		
}	
	@Override
	public HashMap<String,Object> getData(int v){	
		HashMap<String,Object> data = super.getData(v);
		
		data.put("hasChanges",hasChanges);
		data.put("name", name);
		
		return data;	
	}

	@Override
	public ArrayList<String> getPublicElements(){
		ArrayList<String> data = super.getPublicElements();
		
		data.add("_c");
		data.add("name");
		return data;
	}

}
