/*
 * Groups block actions into one batch and serializes them as a single JSON transaction object. The
 * batch version comes from its first action. toJSONObject nests each action's own JSON under its
 * version number, and adds the first action's uid and lastAction plus a TransAction flag set to
 * true.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.rest.data.DataIOException;
import com.selrenix.serialization.SerialException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionBatch {

	ArrayList<BlockAction> actions;
	public Long version;
	
	public ActionBatch(){
	}
	
	/**
	 * Precondition: the batch holds at least one action, otherwise get(0) fails.
	 */
	public BlockAction getFirst(){
		return actions.get(0);
	}
	
	public BlockAction getLast(){
		return actions.get(actions.size()-1);
	}
	
	public ActionBatch(ArrayList<BlockAction> actions){
		if(actions != null && !actions.isEmpty() ){
			this.actions = actions;
		}
		this.version = getFirst().version;
	}

    public JSONObject toJSONObject(KeyInterface key, boolean includePW, boolean includeLobby) throws DataIOException {

        JSONObject jBlockAction = new JSONObject();
        // convert Actions
        try {
            KeyInterface z = key;
            if(key == null || key instanceof UserKeySSL){
            	z = new NullKey();
            }
        	JSONObject jA = new JSONObject();
            for (BlockAction a : this.actions) {
            	// Keys are action versions as strings, so two actions with the same version leave
            	// only the later one in the map.
            	jA.put(a.version + "", a.toJSONObject(key,includePW,includeLobby,null));
            }
            jBlockAction.put("Actions", jA);

            jBlockAction.put("uid", ((BlockAction)this.getFirst()).uid);
            jBlockAction.put("lastAction", ((BlockAction)this.getFirst()).lastAction);
            jBlockAction.put("version", version + "");
            jBlockAction.put("TransAction", true);
        } catch (JSONException ex) {
            throw new SerialException("JSONObject for Server could not be created from BlockAction! Code 234561");
        }
        return jBlockAction;
    }
}
