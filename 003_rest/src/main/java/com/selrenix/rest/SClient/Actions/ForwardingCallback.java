/*
 * Relays each result to a wrapped ResultListener until clearTarget detaches it; from then on,
 * results arriving through onResult are dropped without any call.
 */
package com.selrenix.rest.SClient.Actions;

import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.ResultListener;

public class ForwardingCallback implements ResultListener {

    ResultListener target;

    public ForwardingCallback(ResultListener target) {
        this.target = target;
    }

    public void clearTarget() {
        target = null;
    }

    @Override
    public void onResult(ServerResponse res, ClientException ex) {
        if (target != null) {
            target.onResult(res, ex);
        }
    }

}
