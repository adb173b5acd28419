package com.selrenix.rest.data.actions;

import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.data.DataIOException;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.JsonDataException;
import com.selrenix.serialization.data.Document;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stellt einen Änderungsauftrag dar.
 */
public abstract class Action extends AutoSeriFuzData {

	public static final String valueName = "value";
	/**
	 * the key of the old value (in a document)
	 */
	public static final String oldvalueName = "oldvalue";
	public static final String categoryName = "category";
	public static final String actionName = "action";
	public static final String idName = "id";

	/**
	 * Applies this Action to a Document
	 * @param doc in which this action should be applied to
	 */
	public abstract void addToDocument(Document doc);
	
	/**
	 * Reverts this Action from a Document
	 * @param doc in which this action should be removed from
	 */
	public abstract void removeFromDocument(Document doc);

	/**
	 * Return the inverse of this action.
	 * @return for add -> del, for update(oldvalue, newvalue) -> update(newvalue, oldvalue), for del-add
	 */
	public abstract Action getInverseAction();

	/**
	 * Base returns an empty object; subclasses add the "action", "id" and "value" entries.
	 */
	public JSONObject toJSON(KeyInterface key, boolean encrypt, boolean encryptMS) throws DataIOException {
		return new JSONObject();
	}

	public JSONObject encryptElement(FuzData element, KeyInterface key, boolean encrypt) throws DataIOException {
		// Always encrypts with version 0.
		return element.getEncrypted(key, encrypt, 0);
	}
	
	/**
	 * Dispatches on the "action" string, which must match the name the subclass writes. An unknown
	 * name throws DataIOException; a missing "action" key becomes a JsonDataException.
	 */
	public static Action fromJSON (JSONObject json, KeyInterface key) throws DataIOException {
		try {
			String action = json.getString(actionName);
			
			if (action.equals(AddAction.addName)) {
				return AddAction.fromJSON(json, key);
			} else if (action.equals("delete")) {
				return DelAction.fromJSON(json, key);
			} else if (action.equals("update")){
				return UpdateAction.fromJSON(json, key);
			} else if (action.equals(CollectionAddAction.addName)){
				return CollectionAddAction.fromJSON(json, key);
			} else if (action.equals("deletecollection")){
				return CollectionDelAction.fromJSON(json, key);
			} else if (action.equals("updatecollection")){
				return CollectionUpdateAction.fromJSON(json, key);
			} else {
				throw new DataIOException("Action with name '"+action+"' is not a valid action. Cannot be unserialized. Code 23847");
			}
		} catch(JSONException ex){
			throw new JsonDataException(ex);
		}
	}
	
	
}
