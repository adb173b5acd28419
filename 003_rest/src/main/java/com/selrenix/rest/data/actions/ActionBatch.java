/*
 * Groups a list of block actions into one JSON transaction for the server. The first action
 * supplies the batch's version, uid and lastAction. Every action is serialized under its own
 * version number inside an "Actions" object.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.rest.data.DataException;
import com.selrenix.serialization.SerializeException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON Sendable Batch of Actions
 */
public class ActionBatch {

   /**
    * Stays null when the constructor receives a null or empty list.
    */
   ArrayList<BlockAction> actions;
   public Long version;

   public ActionBatch() {

   }

   public BlockAction getFirst() {
      return actions.get(0);
   }

   public BlockAction getLast() {
      return actions.get(actions.size() - 1);
   }

   /**
    * Needs a non-null, non-empty list: otherwise actions stays null and the getFirst call below
    * fails with a NullPointerException.
    */
   public ActionBatch(ArrayList<BlockAction> actions) {
      if (actions != null && actions.isEmpty() == false) {
         this.actions = actions;
      }
      this.version = getFirst().version;
   }

   public JSONObject toServerJson(KeyInterface argDocKey, boolean deep,
          boolean onlyElementsForServer) throws DataException {

      JSONObject jsonObject = new JSONObject();
      try {
         KeyInterface useKey = argDocKey;
         if (argDocKey == null || argDocKey instanceof UserKeySSL) {
            useKey = new NullKey();
         }
         JSONObject jsonArray = new JSONObject();
         // Keys are the actions' versions as strings, e.g. versions 7 and 8 give keys "7" and "8",
         // so two actions with the same version leave only the later one.
         for (BlockAction action : actions) {
            jsonArray.put("" + action.version, action.toEncryptedJSON(argDocKey, deep, onlyElementsForServer, null));
         }
         jsonObject.put("Actions", jsonArray);
         jsonObject.put("uid", getFirst().uid);
         jsonObject.put("lastAction", getFirst().lastAction);
         jsonObject.put("version", version + "");
         jsonObject.put("TransAction", true);
         return jsonObject;
      } catch (JSONException ex) {
         throw new SerializeException(
            "JSONObject for Server could not be created from BlockAction! Code 234561");
      }
   }

}
