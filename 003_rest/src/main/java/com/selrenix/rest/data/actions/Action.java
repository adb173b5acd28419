/*
 * Base type for reversible edits to a Document. Each subclass applies itself with addTo, undoes
 * itself with removeFrom, and supplies its opposite through inverse. For transport, subclasses
 * extend the empty object from toJson, and the static fromJson reads the "action" field to choose
 * which subclass parser rebuilds the action. The key-name constants are shared, so writers and
 * readers agree on field names.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.data.DataException;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.JsonDataException;
import com.selrenix.serialization.data.Document;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Action extends AutoSeriFuzData {

    /**
     * These are the JSON key names that subclasses use when they write and parse actions.
     */
    public static final String valueName = "value";
    public static final String oldvalueName = "oldvalue";
    public static final String categoryName = "category";
    public static final String actionName = "action";
    public static final String idName = "id";

    public abstract void addTo(Document doc);

    public abstract void removeFrom(Document doc);

    public abstract Action inverse();

    /**
     * The base version returns an empty object; subclasses such as AddAction call it and then add
     * their own keys.
     */
    public JSONObject toJson(KeyInterface argDocKey, boolean deep, boolean onlyElementsforServer) throws DataException {
        JSONObject implementJSON = new JSONObject();
        return implementJSON;
    }

    public JSONObject elementToJson(FuzData argElement, KeyInterface argDocKey, boolean deep) throws DataException {
        // Delegates to the element's own encrypt, passing the document key and deep flag with
        // version 0.
        return argElement.encrypt(argDocKey, deep, 0);
    }

    public static Action fromJson(JSONObject jsonObject, KeyInterface argDocKey) throws DataException {
        try {
            // A missing "action" key makes getString throw a JSONException, which surfaces as a
            // JsonDataException.
            String action = jsonObject.getString(actionName);
            if (action.equals(AddAction.addName)) {
                return AddAction.parseJson(jsonObject, argDocKey); }
            else if (action.equals("delete")) {
                return DelAction.fromJson(jsonObject, argDocKey); }
            else if (action.equals("update")) {
                return UpdateAction.fromJson(jsonObject, argDocKey); }
            else if (action.equals("createcollection")) {
                return CollectionAddAction.fromJSON(jsonObject, argDocKey); }
            else if (action.equals("deletecollection")) {
                return CollectionDelAction.fromJSON(jsonObject, argDocKey); }
            else if (action.equals("updatecollection")) {
                return CollectionUpdateAction.fromJson(jsonObject, argDocKey); }
            else {
                // Any name outside the six handled ones ends here with a DataException rather than
                // returning null.
                throw new DataException("Action with name '" + action + "' is not a valid action. Cannot be unserialized. Code 23847");
                
            }
        } catch (JSONException ex) {
            throw new JsonDataException(ex);
        }
        
    }

}
