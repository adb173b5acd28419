/*
 * Scene record serialised by hand: toMap stores each field under its own name in the superclass
 * map, and fromMap reads the same keys back, so both lists must change together.
 */
package com.selrenix.rest.test.testdata;

import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.doccontroller.diff.Tracked;

import java.util.HashMap;

@Tracked
public class Scene extends FuzData
{
	public int pages;
	public String nr;
	public String synopsis;
	public boolean shot;
	
	public String newField;

	
	public Scene()
	{
		
	}
	
	
	@Override
	public HashMap<String,Object> toMap(int version)
	{
		HashMap<String,Object> hm = super.toMap(version);
		hm.put("pages", pages);
		hm.put("nr", nr);
		hm.put("synopsis", synopsis);
		hm.put("shot",shot);
		hm.put("newField",newField);
		return hm;
	}

	
	@Override
	@SuppressWarnings("unchecked")
	public void fromMap(HashMap<String,Object> data, int version)
	{
		super.fromMap(data,version);
		// A missing pages or shot entry fails here, because the casts unbox null and throw
		// NullPointerException.
		pages = (int) data.get("pages");
		nr = (String) data.get("nr");
		synopsis = (String) data.get("synopsis");
		shot = (Boolean) data.get("shot");
		newField = (String) data.get("newField");
	}
	
}
