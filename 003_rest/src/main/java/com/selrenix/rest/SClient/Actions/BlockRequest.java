/*
 * Holds a block type and an ordered list of SingleRequests; BlockAction2 reads that list to build
 * its nested actions.
 */
package com.selrenix.rest.SClient.Actions;

import java.util.ArrayList;

public class BlockRequest {
    
    
    
    
    public enum BlockRequestEnum {
        createElements,
        getElements,
        updateElements,
        deleteElements,
    }
    
    BlockRequestEnum requestType;
    
    ArrayList<SingleRequest> requests;

    public BlockRequest(BlockRequestEnum re) {
        this.requestType = re;
        requests = new ArrayList<>();
    }
    
    /**
     * Requests keep insertion order; duplicates and null are accepted as given.
     */
    public void addRequest(SingleRequest s){
        requests.add(s);
    }

    public ArrayList<SingleRequest> getRequests() {
        return requests;
    }
}
