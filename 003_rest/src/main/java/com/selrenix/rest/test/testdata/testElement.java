/*
 * Data element with a name and a numeric id, serialised by hand under the keys "name" and "myid".
 */
package com.selrenix.rest.test.testdata;

import com.selrenix.serialization.data.Data;

import java.util.HashMap;

public class testElement extends Data {
    private String name;
    public long myid;
    
    /**
     * Leaves name null and myid zero.
     */
    public testElement()
    {        
    }
    
    public testElement(String argName)
    {
        name = argName;
        // The id is the creation time in milliseconds, so two elements made in the same
        // millisecond share it.
        myid = System.currentTimeMillis();
    }

    public void setName(String argName)
    {
        name = argName;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void printInfo()
    {
        System.out.print("\n testElement Name" + name + " id:" + myid);
    }
    
    @Override
    public HashMap<String,Object> toMap(int version)
    {
    	HashMap<String,Object> hm = super.toMap(version);
    	hm.put("name", name);
    	hm.put("myid", myid);
    	return hm;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void fromMap(HashMap<String,Object> data, int version)
    {
    	super.fromMap(data, version);
    	name = (String) data.get("name");
    	// The cast unboxes, so a missing myid throws NullPointerException.
    	myid = (long) data.get("myid");
    }
    

}
