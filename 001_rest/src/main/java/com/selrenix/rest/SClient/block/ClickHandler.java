package com.selrenix.rest.SClient.block;

import com.selrenix.rest.SClient.request.ResultCallback;
import com.selrenix.rest.SClient.request.ServiceFault;

public class ClickHandler implements ResultCallback {
    ResultCallback next;
    public ClickHandler(ResultCallback 	next){
        this.next = next;
    }
    
    /**
     * After reset, results are silently dropped instead of forwarded.
     */
    public void reset(){
        next = null;
    }
    @Override
    public void handle(BlockResult response, ServiceFault fault){
        if(next != null)
            next.handle(response, fault);
    }
       
    

}
