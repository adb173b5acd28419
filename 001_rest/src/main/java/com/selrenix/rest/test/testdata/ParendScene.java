/*
 * Scene that also holds another Scene, passed through the inherited map round trip under the key
 * "scene".
 */
package com.selrenix.rest.test.testdata;

import java.util.HashMap;

public class ParendScene extends Scene {

    public Scene scene;

    @Override
    public HashMap<String, Object> getData(int inheritanceLevel) {
        HashMap<String, Object> result = super.getData(inheritanceLevel);
        result.put("scene", scene);
        return result;
    }

    @Override
    public void setData(HashMap<String, Object> data, int inheritanceLevel) {
        super.setData(data, inheritanceLevel);
        // A missing key leaves the field null; any non-Scene value throws ClassCastException.
        scene = (Scene) data.get("scene");
    }
}
