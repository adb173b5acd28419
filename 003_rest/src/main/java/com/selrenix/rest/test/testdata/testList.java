/*
 * Document keeping testElement objects in a list: addElement appends each one and registers it
 * with addData, takeFirst removes from the front, and the list travels under the key "arrs".
 */
package com.selrenix.rest.test.testdata;

import com.selrenix.serialization.data.Document;

import java.util.ArrayList;
import java.util.HashMap;

public class testList extends Document {
    public ArrayList<testElement> arrs = new ArrayList<testElement>();
    
    public testList()
    {
        
    }
    
    
    public void addElement(testElement el)
    {
        arrs.add(el);
        addData(el);
    }
    
    public testElement takeFirst()
    {
        // An empty list gives null rather than an exception.
        if(arrs.size() > 0)
        {
            return arrs.remove(0);
        }
        return null;
    }


    public void printElements()
    {
        for (testElement el : arrs) 
        {
            // indexOf finds the first match, so an element added twice prints the same number both
            // times.
            System.out.print("\n Element Nr" + arrs.indexOf(el));
            el.printInfo();
        }
    
    }
    
    @Override
    public HashMap<String,Object> toMap(int version)
    {
    	HashMap<String,Object> hm = super.toMap(version);
    	hm.put("arrs", arrs);
    	return hm;
    	
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public void fromMap(HashMap<String,Object> data, int version)
    {
    	super.fromMap(data, version);
    	arrs = (ArrayList<testElement>) data.get("arrs");	
    }
    
}
