/*
 * Schedule holding a scene list and an int value that is read and written through getValue and
 * setValue; it defines no toMap or fromMap of its own.
 */
package com.selrenix.rest.test.testdata;

import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.doccontroller.diff.Excluded;
import com.selrenix.rest.doccontroller.diff.Tracked;

import java.util.ArrayList;

@Tracked
public class Schedule extends AutoSeriFuzData
{
	@Excluded
	public ArrayList<Scene> scenes = new ArrayList<>();
	
	int value;
	
	public Schedule()
	{}


	public int getValue()
	{
		return value;
	}


	public void setValue(int value)
	{
		this.value = value;
	}

}
