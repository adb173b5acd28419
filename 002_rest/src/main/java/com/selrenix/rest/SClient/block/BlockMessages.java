/*
 * Translates a BatchRequest into one message: each get or create call becomes an SAction, and
 * these are collected in a JSONArray stored under "blockMessages". Calls of any other action add
 * nothing.
 */
package com.selrenix.rest.SClient.block;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class BlockMessages extends SAction
{

    JSONArray messages = new JSONArray();
    BlockResponse response;
    
    public BlockMessages(String namespace, String host, BatchRequest blockRequest)
    {
        super(namespace, host, null);
	try
	{
	    for(ElementCall call : blockRequest.getCalls())
	    {
		if(call.operation.equals(ElementCall.ElementAction.getElement))
		{
		    SAction element = new SAction("get", "element", call.names[0], "collection", call.names[1]);
		    messages.put(element);
		}
		if(call.operation.equals(ElementCall.ElementAction.createElement))
		{
		    // Create calls also read names[2] as the string value, so their array needs at least
		    // three entries.
		    SAction element = new SAction("create", "element", call.names[0], "collection", call.names[1]);
		    element.setStringValue(call.names[2]);
		    messages.put(element);
		}
	    }
	    put("blockMessages", messages);
	}
	catch(JSONException ex)
	{
	    // A JSONException is only logged; the constructor still returns, possibly without
	    // "blockMessages" set.
	    Logger.getLogger(BlockMessages.class.getName()).log(Level.SEVERE, null, ex);
	}
    }
}
