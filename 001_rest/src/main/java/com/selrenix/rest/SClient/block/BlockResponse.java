/*
 * Wraps a server reply and exposes its "blockResponse" array as BlockResult objects that all share
 * the same DocumentHandle. getBlocks rebuilds the list from the stored JSON object on every call.
 */
package com.selrenix.rest.SClient.block;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockResponse extends BlockResult {
    ArrayList<BlockResult> blocks;
    private final DocumentHandle fsResource;
    
    public BlockResponse(DocumentHandle fsResource, JSONObject oBody) throws JSONException {
        super(fsResource, oBody);
        this.fsResource = fsResource;
    }
    
    /**
     * Returns null when there is no JSON body or when org.json raises JSONException, for example
     * on a missing key or a non-object entry; the exception is logged first.
     */
    public ArrayList<BlockResult> getBlocks(){
        JSONArray jzEntries;
        if(super.getJsonObject() != null)
            try {
                JSONObject oBody = super.getJsonObject();
                if(oBody.getJSONArray("blockResponse") == null)
                    return null;
                // A fresh list is made on each call, so lists returned earlier are not changed.
                blocks = new ArrayList<BlockResult>();
                jzEntries = oBody.getJSONArray("blockResponse");
                int size = jzEntries.length();
                for(int i = 0; i < size; i++) {
                    // Each entry is a JSON object wrapped in a BlockResult for the same resource.
                    blocks.add(new BlockResult(fsResource, jzEntries.getJSONObject(i)));
                }
                return blocks;
            } 
            catch (JSONException ex) {
                Logger.getLogger(BlockResponse.class.getName()).log(Level.SEVERE, null, ex);
            }
        return null;
    }

}
