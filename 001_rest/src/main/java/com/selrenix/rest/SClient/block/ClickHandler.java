/*
 * Forwards each result and fault unchanged to a chained listener until reset clears it.
 */
package com.selrenix.rest.SClient.block;

import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.ResultListener;

public class ClickHandler implements ResultListener {
    ResultListener next;
    public ClickHandler(ResultListener 	next){
        this.next = next;
    }
    
    /**
     * After reset, onResult drops results silently because next is null.
     */
    public void reset(){
        next = null;
    }
    @Override
    public void onResult(ServerResponse response, ClientException fault){
        if(next != null)
            next.onResult(response, fault);
    }
       
    

}
