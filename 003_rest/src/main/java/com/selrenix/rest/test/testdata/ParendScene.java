/*
 * Scene that holds a nested Scene under the key "scene": toMap adds it to the inherited map, and
 * fromMap casts it back after super restores the inherited fields.
 */
package com.selrenix.rest.test.testdata;

import java.util.HashMap;

public class ParendScene extends Scene {
	
	public Scene scene;
	
	public ParendScene()
	{}
	
	@Override
	public HashMap<String,Object> toMap(int version)
	{
		HashMap<String,Object> hm = super.toMap(version);
		hm.put("scene", scene);
		return hm;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void fromMap(HashMap<String,Object> data, int version)
	{
		super.fromMap(data, version);
		scene = (Scene) data.get("scene");
	}
	
	

}
