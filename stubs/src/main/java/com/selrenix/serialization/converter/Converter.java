// Stand-in for the maker's serialization library (not available): writes and reads objects of one
// class that the Serializer can't write by itself (see Serializer.register).
package com.selrenix.serialization.converter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Converter<T> {

    public abstract T fromJson(JSONObject data) throws JSONException;

    public abstract JSONObject toJson(T data) throws JSONException;
}
