/*
 * A message with sender, title and text, which adds these three fields to the map built by the
 * superclass's getData and reads them back in setData.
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
    public HashMap<String, Object> getData(int v) {
        HashMap<String, Object> data = super.getData(v);
        data.put ("from" ,from);
        data.put ("titel" ,titel);
        data.put ("message" ,message);
        return data;
    }

    @Override
    public void setData(HashMap<String,Object> dat,int v){
        super.setData(dat,v);
        from = (String) dat.get("from");
        titel = (String) dat.get("titel");
        message = (String) dat.get("message");
    }

    @Override
    public ArrayList<String> getPublicElements(){
        // Adds the _c element to the public elements that the superclass reports.
        ArrayList<String> ret = super.getPublicElements();
        ret.add("_c");
        return ret;
    }
}
