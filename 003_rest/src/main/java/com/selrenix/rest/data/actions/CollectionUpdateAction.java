/*
 * Carries a change to a collection: a new value, column parameters and user rights. toJson packs
 * whichever parts are set into a nested "value" object, and fromJson reads that object back and
 * rebuilds the typed parts. applyToCollection copies them onto an SCollection. The elements field
 * is shared state: toJson rebuilds it, fromJson fills it with the received JSON, and
 * applyToCollection acts only when it is set. The change cannot be undone, and its inverse is the
 * action itself.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.SClient.Adapter.SCollValue;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SCollectionColParams;
import com.selrenix.rest.SClient.Adapter.SCollectionUserRights;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.DataException;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.JsonDataException;
import com.selrenix.serialization.Serializer;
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
   
   public Data oldValue;
   
   public Integer newVersion; 
   
   public JSONObject newSerializedValue;
   
   public SCollectionColParams newCollParams;
   
   public SCollectionUserRights newUserRights;
   
   public JSONObject elements;
   
   /**
    * Only a newValue that is a Document changes doc. A copy of doc's state is kept in oldValue,
    * and then the fields of a copy of newValue are written into doc, so doc stays the same object
    * and newValue is not shared with it.
    */
   @Override
   public void addTo(Document doc) {
      if(newValue!=null) {
         if(newValue instanceof Document) {
            oldValue = (Data) Serializer.copy((Serializable) doc);
            Document duplicate = (Document) Serializer.copy((Serializable) newValue);
            // The fields of the new document are written into doc.
            doc.fromMap(duplicate.toMap(0), 0);
         }
      }
      if(newUserRights !=null) {
         if(newUserRights instanceof SCollectionUserRights) {
         }
      }
   }
   
   /**
    * Nothing happens when s or elements is null, so an action built only in code needs a toJson or
    * fromJson call first; colParams and user rights are skipped in that case too. A "value" that
    * is not a JSON object is logged and left out while the other parts still apply.
    */
   public void applyToCollection(SCollection s) {
      if(s!=null) {
         if(elements!=null) {
            // TODO keine allg merge function bisher
            if(elements.has("value")) {
               try {
                  s.value = elements.getJSONObject("value");
               } catch (JSONException ex) {
                  Logger.getLogger(CollectionUpdateAction.class.getName()).log(Level.INFO, null, ex);
               }
            }
            if(newCollParams!=null) {
               s.colParams = newCollParams;
            }
            if(newUserRights !=null) {
               s.colUser = newUserRights;
            }
         }
      }
   }
   
   @Override
   public void removeFrom(Document doc) {
      Logger.getLogger(CollectionUpdateAction.class.getName()).log(Level.SEVERE, "Cant Undo CollectionUpdateAction");
   }

   /**
    * Returns the same instance, so applying the inverse repeats the change rather than undoing it.
    */
   public CollectionUpdateAction getInverse() {
       return this;
   }

   @Override
   public JSONObject toJson(KeyInterface argDocKey, boolean deep, boolean onlyElementsforServer) throws DataException {
      try {
         JSONObject obj = super.toJson(argDocKey, deep, onlyElementsforServer);
         obj.put("action", updateName);
         // Replaced on every call, so elements mirrors the last serialization.
         elements = new JSONObject();
         if(newValue!=null) {
            JSONObject seval = (JSONObject) Serializer.toJson(newValue, deep);
            seval.put("suid", newValue.getUid());
            // The class tag "_c" is moved to "_docColClass", the key fromJson uses to pick a
            // Document class; without it the value is read back as SCollValue.
            if(seval.has("_c")) {
               seval.put("_docColClass", seval.get("_c"));
               seval.remove("_c");
            }
            elements.put("value", seval);
         }
         // A preset serialized value replaces the one built from newValue.
         if(newSerializedValue!=null) {
            elements.put("value", newSerializedValue);
         }
         if(newUserRights!=null) {
            elements.put("_USER_RIGHTS", Serializer.toJson(newUserRights, deep));
         }
         if(newCollParams!=null) {
            elements.put("colParams", Serializer.toJson(newCollParams, deep));
         }
         obj.put("value", elements);
         return obj;
      } catch (JSONException ex) {
         throw new JsonDataException(ex);
      }
   }
   
   /**
    * Returns null, after logging, when the JSON is malformed or names a class that is not a
    * Document. Without an outer "value" the action comes back empty.
    */
   public static CollectionUpdateAction fromJson(JSONObject jsonObject1, KeyInterface argDocKey) {
      Data newValue;
      try {
         CollectionUpdateAction action = new CollectionUpdateAction();
         if(jsonObject1.has("value")) {
            JSONObject jsonObject = jsonObject1.getJSONObject("value");
            action.elements = jsonObject;
            if(jsonObject.has("value")) {
               newValue = null;
               if(jsonObject.getJSONObject("value").has("_docColClass")) {
                  newValue = (Document) Serializer.fromJson(jsonObject.getJSONObject("value"), 
                     documentClassName(jsonObject.getJSONObject("value").getString("_docColClass")));
               }
               else {
                  newValue = (FuzData) Serializer.fromJson(jsonObject.getJSONObject("value"), SCollValue.class.getName());
               }
               action.newValue = newValue;
            }
            if(jsonObject.has("colParams")) {
               action.newCollParams = (SCollectionColParams) Serializer.fromJson(jsonObject.get("colParams"), SCollectionColParams.class.getName());
            }
            if(jsonObject.has("_USER_RIGHTS")) {
               action.newUserRights = (SCollectionUserRights) Serializer.fromJson(jsonObject.get("_USER_RIGHTS"), SCollectionUserRights.class.getName());
            }
         }
         return action;
      } catch (JSONException ex) {
         Logger.getLogger(CollectionUpdateAction.class.getName()).log(Level.SEVERE, null, ex);
      }
      return null;
   }

   /**
    * Loads the class without initializing it and accepts it only if it is a Document subclass. An
    * unknown or other class becomes a JSONException, which fromJson turns into a null result.
    */
   private static String documentClassName(String className) throws JSONException {
      try {
         Class<?> c = Class.forName(className, false, CollectionUpdateAction.class.getClassLoader());
         if (Document.class.isAssignableFrom(c)) {
            return className;
         }
      } catch (ClassNotFoundException ex) {
         Logger.getLogger(CollectionUpdateAction.class.getName()).log(Level.INFO, null, ex);
      }
      throw new JSONException("Unsupported collection class: " + className);
   }

   @Override
   public Action inverse() {
      return getInverse();
   }

}
