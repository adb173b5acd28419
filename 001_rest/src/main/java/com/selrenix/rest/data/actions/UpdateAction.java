/*
 * Replaces a document element with a new version matched by id and remembers the version it
 * replaced, so the change can be reverted, inverted and written as JSON. apply must run before
 * revert can restore anything and before a full toJson or invertUpdate can use oldElement;
 * fromJson rebuilds oldElement only when the JSON carries one. The document only receives copies,
 * so later changes to this action's fields don't reach it.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.DataIOException;
import com.selrenix.rest.data.DefaultFuzData;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.JsonDataException;
import com.selrenix.rest.doccontroller.diff.DocUpdateInfo;
import com.selrenix.serialization.SerialHelper;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;
import com.selrenix.serialization.data.Serializable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateAction extends Action {

    public FuzData newElement;
    public FuzData oldElement;
    public transient DocUpdateInfo updateInfo;
    public final static String updateName = "update";

    public UpdateAction() {
    }

    /**
     * The constructor keeps a copy of d, so changing d afterwards does not alter what apply
     * stores.
     */
    public UpdateAction(FuzData d) {
        newElement = (FuzData) SerialHelper.copy((Serializable) d);
    }

    /**
     * Each element is cast to FuzData, so a Data that isn't one raises ClassCastException.
     */
    public static Collection<UpdateAction> wrapAll(Collection<? extends Data> dl) {
        List<UpdateAction> result = new ArrayList<>();
        for(Data d : dl) {
            result.add(new UpdateAction((FuzData)d));
        }
        return result;
    }

    @Override
    public void apply(Document doc) {
        // The element must already exist under newElement's id; an update never inserts a new
        // element.
        Data old = doc.getElementById(newElement.getId());
        if(old == null) throw new IllegalArgumentException("element to update with class '"+newElement.getClass().getName()+"' and id '"+newElement.getId()+"' not found in document! Code 2348071");
        oldElement = (FuzData) SerialHelper.copy((Serializable) old);
        //inject a copy and not the object itself
        SerialHelper.store((FuzData) SerialHelper.copy((Serializable) newElement), doc);
    }

    @Override
    public void revert(Document doc) {
        // Without a prior apply or a loaded old value there is nothing to restore, so revert does
        // nothing.
        if (oldElement == null) {
            return;
        }
        SerialHelper.store((FuzData) SerialHelper.copy((Serializable) oldElement), doc);
    }

    public UpdateAction invertUpdate() {
        UpdateAction result = new UpdateAction();
        result.newElement = (FuzData) SerialHelper.copy((Serializable) oldElement);
        result.oldElement = (FuzData) SerialHelper.copy((Serializable) newElement);
        return result;
    }

    @Override
    public JSONObject toJson(KeyInterface storekey, boolean saltId, boolean brief) throws DataIOException {
        try {
            JSONObject json = super.toJson(storekey, saltId, brief);
            json.put("action", updateName);
            json.put("id", ""+newElement.getId());
            json.put("value", encrypt(newElement, storekey, saltId));
            // Brief output omits the old value; the full form needs oldElement to be set.
            if (!brief) {
                json.put("oldvalue", oldElement.getEncrypted(storekey, saltId, 0));
            }
            return json;
        } catch (JSONException ex) {
            throw new JsonDataException(ex);
        }
    }

    /**
     * JSON without a value gives an action with both elements null, and an unreadable value gives
     * null. A decoded value that isn't a FuzData is loaded again from the raw JSON as
     * DefaultFuzData; the old value is read the same way.
     */
    public static UpdateAction fromJson(JSONObject json, KeyInterface storeKey) throws DataIOException {
        UpdateAction result = new UpdateAction();
        if (json.has("value")) {
            try {
                JSONObject ne = json.getJSONObject("value");
                Object de = SerialHelper.unwrap(FuzData.decrypt(ne, storeKey, 0), 0);
                if(de instanceof FuzData){
                    result.newElement=(FuzData) de;
                }else{
                    result.newElement = (FuzData) SerialHelper.load(ne, DefaultFuzData.class.getName());
                }
            } catch (JSONException ex) {
                return null;
            }
            if (json.has("oldvalue")) {
                try {
                    JSONObject ne = json.getJSONObject("oldvalue");
                    Object de = SerialHelper.unwrap(FuzData.decrypt(ne, storeKey, 0), 0);
                    if(de instanceof FuzData){
                        result.oldElement=(FuzData) de;
                    }else{
                        result.oldElement = (FuzData) SerialHelper.load(ne, DefaultFuzData.class.getName());
                    }
                } catch (JSONException ex) {
                    // an unreadable old value is ignored
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "UpdateAction{" + "newElement=" + newElement + ", oldElement=" + oldElement+'}';
    }

    @Override
    public Action invert() {
        return invertUpdate();
    }

}
