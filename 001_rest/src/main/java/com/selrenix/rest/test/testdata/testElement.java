/*
 * Named test element whose name and id round-trip through a key-value map after Data's own
 * entries.
 */
package com.selrenix.rest.test.testdata;

import com.selrenix.serialization.data.Data;

import java.util.HashMap;

public class testElement extends Data {

    private String name;
    public long myid;

    public testElement() {
    }

    public testElement(String name) {
        this.name = name;
        // Id is the creation time in milliseconds, so elements made in the same millisecond share
        // it; the no-argument constructor leaves it 0.
        myid = System.currentTimeMillis();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void print() {
        System.out.print("\n testElement Name" + name + " id:" + myid);
    }

    @Override
    public HashMap<String, Object> getData(int inheritanceLevel) {
        HashMap<String, Object> result = super.getData(inheritanceLevel);
        result.put("name", name);
        result.put("myid", myid);
        return result;
    }

    @Override
    public void setData(HashMap<String, Object> data, int inheritanceLevel) {
        super.setData(data, inheritanceLevel);
        name = (String)data.get("name");
        // The cast needs a Long; an Integer entry throws ClassCastException and a missing one
        // NullPointerException.
        myid = (long)data.get("myid");
    }
}
