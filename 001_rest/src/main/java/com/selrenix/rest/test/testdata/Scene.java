/*
 * Test record whose five fields round-trip through a key-value map, added after whatever FuzData
 * stores.
 */
package com.selrenix.rest.test.testdata;

import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.doccontroller.diff.FieldMarker;

import java.util.HashMap;

@FieldMarker
public class Scene extends FuzData {

    public int pages;
    public String nr, synopsis;

    public boolean shot;
    public String newField;

    @Override
    public HashMap<String, Object> getData(int inheritanceLevel) {
        // Each key here must match the key setData reads back.
        HashMap<String, Object> result = super.getData(inheritanceLevel);
        result.put("pages", pages);
        result.put("nr", nr);
        result.put("synopsis", synopsis);
        result.put("shot", shot);
        result.put("newField", newField);
        return result;
    }

    @Override
    public void setData(HashMap<String, Object> data, int inheritanceLevel) {
        super.setData(data, inheritanceLevel);
        // Primitive casts unbox, so a missing "pages" or "shot" entry throws NullPointerException;
        // an Integer 12 put by getData returns as 12.
        pages = (int)data.get("pages");
        nr = (String)data.get("nr");
        synopsis = (String)data.get("synopsis");
        shot = (boolean)data.get("shot");
        newField = (String)data.get("newField");
    }
}
