/*
 * Test document holding an ordered element list; addElement also registers each element with the
 * document, and toMap and fromMap carry the list under "arrs".
 */
package com.selrenix.rest.test.testdata;

import com.selrenix.serialization.data.Document;

import java.util.ArrayList;
import java.util.HashMap;

//class for Unit tests
public class testList extends Document {

    public ArrayList<testElement> arrs;

    public testList() {
        arrs = new ArrayList<testElement>();
    }

    public void addElement(testElement element) {
        arrs.add(element);
        add(element);
    }

    /**
     * Returns null on an empty list instead of throwing; only the list is changed here.
     */
    public testElement removeFirst() {
        testElement ele = null;
        if (arrs.size() > 0) {
            ele = arrs.remove(0);
        }
        return ele;
    }

    public void printElements() {
        for (testElement ele : arrs) {
            // indexOf scans from the start, so with duplicate entries it prints the first match's
            // index each time.
            System.out.print("\n Element Nr" + arrs.indexOf(ele));
            ele.printInfo();
        }
    }

    @Override
    public HashMap<String, Object> toMap(int inheritanceLevel) {
        HashMap<String, Object> result = super.toMap(inheritanceLevel);
        result.put("arrs", arrs);
        return result;
    }

    @Override
    public void fromMap(HashMap<String, Object> data, int inheritanceLevel) {
        super.fromMap(data, inheritanceLevel);
        arrs = (ArrayList<testElement>) data.get("arrs");
    }
}
