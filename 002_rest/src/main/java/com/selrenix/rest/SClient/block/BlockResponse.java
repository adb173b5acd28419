/*
 * Wraps a server reply and splits its "blockResponse" array into one SResponse per entry, each
 * tied to the request that produced the reply.
 */
package com.selrenix.rest.SClient.block;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockResponse extends SResponse
{
    
    ArrayList<SResponse> blocks;
    private final SAction blockRequest;
    public BlockResponse(SAction originalRequest, JSONObject response) throws JSONException
    {
        super(originalRequest, response);
        blockRequest = originalRequest;
    }
    
    public ArrayList<SResponse> getBlocks()
    {
        // Returns null when there is no value object, so callers must check before iterating.
        if(super.getValueObject() == null)
        {
            return null;
        }
        try 
        {
            JSONObject responses = super.getValueObject();
            if(responses.getJSONArray("blockResponse") ==  null)
            {
                return null;
            }
            // The list is rebuilt on every call, replacing any earlier result held in blocks.
            blocks = new ArrayList<>();
            JSONArray blockArray = responses.getJSONArray("blockResponse");
	    
            int len = blockArray.length();   
            for(int i = 0;i < len; i++)
            {
                // Each entry is a JSON object wrapped in an SResponse; anything else
                // throws JSONException, which is caught below.
                blocks.add(new SResponse(blockRequest, blockArray.getJSONObject(i)));
            }
            return blocks;
        }
        catch(JSONException ex)
        {
            // Any JSON error is logged and the method falls through to return null, discarding
            // entries already added.
            Logger.getLogger(BlockResponse.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
