/*
 * Message data that adds sender, title and text to the base record and copies them into and out of
 * its map form under the keys "from", "titel" and "message".
 */
package com.selrenix.rest.SClient.Message;

import com.selrenix.rest.data.FuzData;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleMessage extends FuzData {

	public String from;
	public String titel;
	public String message;
	
	@Override
	public HashMap<String, Object> toMap(int version) {
		HashMap<String, Object> ret = super.toMap(version);
		ret.put("from", from);
		ret.put("titel", titel);
		ret.put("message", message);
		return ret;
	}

	@Override
	public void fromMap(HashMap<String, Object> data, int version) {
		super.fromMap(data, version);
		from = (String) data.get("from");
		titel = (String) data.get("titel");
		message = (String) data.get("message");
	}

	/**
	 * Returns the base class's plain-key list with "_c" appended.
	 */
	@Override
	public ArrayList<String> getPlainKeys() {
		ArrayList<String> r = super.getPlainKeys();
		r.add("_c");
		return r;
	}

}
