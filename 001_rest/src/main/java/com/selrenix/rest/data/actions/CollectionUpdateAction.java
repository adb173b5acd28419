/*
 * Carries an update to a collection: a replacement value plus user rights and column parameters.
 * fromJSONObject parses the nested "value" object into these fields and keeps that raw object as
 * elements. applyTo then copies the elements "value" entry, the params and the rights onto a
 * fetched SCollection, while execute swaps the first data entry of a local Document. toJSONObject
 * rebuilds elements from the current fields, so calling it replaces whatever elements held before.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.SClient.Adapter.SCollValue;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SCollectionColParams;
import com.selrenix.rest.SClient.Adapter.SCollectionUserRights;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.DataIOException;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.JsonDataException;
import com.selrenix.serialization.SerialHelper;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;
import com.selrenix.serialization.data.Serializable;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionUpdateAction extends Action {

    public static final String updateName = "updatecollection";

    public Data newValue;

    /**
     * Raw nested "value" object. fromJSONObject sets it from incoming JSON and toJSONObject
     * replaces it with a rebuilt one; applyTo reads only its "value" key.
     */
    public JSONObject elements;

    public Integer newVersion;

    public SCollectionColParams newCollParams;

    public SCollectionUserRights newUserRights;

    /**
     * Holds a copy of the whole document taken just before execute replaces its data, so it keeps
     * the state from before the update.
     */
    public Data oldValue;

    public JSONObject newSerializedValue;

    public CollectionUpdateAction self() {
        return this;
    }

    @Override
    public void execute(Document d) {
        // Without a new value there is nothing to swap in, and the document is left as it is.
        if (this.newValue == null) {
            return;
        }
        if (this.newValue instanceof Document) {
            // The copy is taken before setData runs, so oldValue is not affected by the change
            // below.
            oldValue = (Data) SerialHelper.copy((Serializable) d);
            Document telem = (Document) SerialHelper.copy((Serializable) this.newValue);
            // Only the entry at index 0 of the copied value is moved into index 0 of d, and
            // because it comes from a copy the document shares no objects with this action.
            d.setData(telem.getData(0), 0);
        }

        if (newUserRights != null && newUserRights instanceof SCollectionUserRights) {
        }
    }

    public void applyTo(SCollection fetchedFile) {
        // Needs both a target and elements; an action built in code whose toJSONObject has not yet
        // run has elements null and changes nothing.
        if (fetchedFile == null || this.elements == null) {
            return;
        }
        if (elements != null && elements.has("value")) {
            try {
                fetchedFile.value = elements.getJSONObject("value");
            } catch (JSONException ex) {
                // A "value" that is not a JSON object is logged at INFO and skipped, so the params
                // and rights below are still applied.
                Logger.getLogger(CollectionUpdateAction.class.getName()).log(Level.INFO, null, ex);
            }
        }

        if (newCollParams != null) {
            fetchedFile.colParams = newCollParams;
        }

        if (newUserRights != null) {
            fetchedFile.colUser = newUserRights;
        }
    }

    @Override
    public void undo(Document d) {
        // Undo is not supported: it only logs at SEVERE and leaves the document unchanged.
        Logger.getLogger(CollectionUpdateAction.class.getName()).log(Level.SEVERE, "Cant Undo CollectionUpdateAction");
    }

    @Override
    public Action reverse() {
        // Returns this same instance rather than a copy, so any change made to the reversed action
        // also changes this one.
        return self();
    }

    @Override
    public JSONObject toJSONObject(KeyInterface ki, boolean encrypt,
            boolean onlyIdAsId)
            throws DataIOException {
        try {
            JSONObject ret = super.toJSONObject(ki, encrypt, onlyIdAsId);
            ret.put("action", this.updateName);
            // elements is rebuilt on every call, so it matches the current fields and any
            // previously parsed elements is discarded.
            elements = new JSONObject();
            if (this.newValue != null) {
                JSONObject jsonObject = (JSONObject) SerialHelper.toJSON(this.newValue, encrypt);
                jsonObject.put("suid", this.newValue.getId());

                //here we need to change _c to _docColClass
                if (jsonObject.has("_c")) {
                    // "_docColClass" is the key fromJSONObject checks to choose a Document class
                    // for the value, so the class name has to travel under it.
                    jsonObject.put("_docColClass", jsonObject.get("_c"));
                    jsonObject.remove("_c");
                }

                elements.put("value", jsonObject);
            }
            if (newSerializedValue != null) {
                // Put after newValue, so when both are set the pre-serialised value replaces the
                // one just built.
                elements.put("value", newSerializedValue);
            }
            if (newUserRights != null) {
                elements.put("_USER_RIGHTS", SerialHelper.toJSON(newUserRights, encrypt));
            }
            if (newCollParams != null) {
                elements.put("colParams", SerialHelper.toJSON(newCollParams, encrypt));
            }

            // Result shape, for example:
            // {"action":"updatecollection","value":{"value":{...},"_USER_RIGHTS":{...},"colParams":{...}}},
            // plus whatever the superclass wrote.
            ret.put("value", elements);
            return ret;
        } catch (JSONException ex) {
            throw new JsonDataException(ex);
        }
    }

    public static CollectionUpdateAction fromJSONObject(JSONObject o, KeyInterface ki) {
        try {
            CollectionUpdateAction a = new CollectionUpdateAction();
            JSONObject el;
            if (o.has("value")) {
                el = o.getJSONObject("value");
                a.elements = el;

                if (el.has("value")) {
                    // A "_docColClass" key marks a document-typed value; without it the value is
                    // read as SCollValue.
                    if (el.getJSONObject("value").has("_docColClass")) {
                        // The class name is checked before SerialHelper builds an instance of it,
                        // so only Document subclasses are accepted here.
                        String docClassName = documentClassName(el.getJSONObject("value").getString("_docColClass"));
                        a.newValue = (Document) SerialHelper.fromJSON(el.getJSONObject("value"), docClassName);
                    } else {
                        a.newValue = (FuzData) SerialHelper.fromJSON(el.getJSONObject("value"), SCollValue.class.getName());
                    }
                }
                if (el.has("colParams")) {
                    a.newCollParams = (SCollectionColParams) SerialHelper.fromJSON(el.get("colParams"), SCollectionColParams.class.getName());
                }
                if (el.has("_USER_RIGHTS")) {
                    a.newUserRights = (SCollectionUserRights) SerialHelper.fromJSON(el.get("_USER_RIGHTS"), SCollectionUserRights.class.getName());
                }
            }
            return a;
        } catch (JSONException ex) {
            // Any parse error, including an unsupported class from documentClassName, is logged
            // and turned into a null result rather than thrown, so callers must check for null.
            Logger.getLogger(CollectionUpdateAction.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    private static String documentClassName(String name) throws JSONException {
        try {
            // initialize is false, so loading the class for the type check does not run its static
            // initialisers.
            Class<?> c = Class.forName(name, false, CollectionUpdateAction.class.getClassLoader());
            if (Document.class.isAssignableFrom(c)) {
                return name;
            }
        } catch (ClassNotFoundException | LinkageError ex) {
            // A class that is missing or fails to link is logged and then falls through to the
            // same JSONException as a non-Document class.
            Logger.getLogger(CollectionUpdateAction.class.getName()).log(Level.INFO, null, ex);
        }
        throw new JSONException("Unsupported collection class: " + name);
    }

}
