package com.selrenix.rest.SClient.action;

import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.connection.ClientListener;
import com.selrenix.rest.SClient.connection.ResponseListener;
import com.selrenix.tools.thread.ThreadUtil;

public class ServerClient extends ApacheHttpClient implements ResponseListener {

    private CollectionUpdateAction2 updateAction;

    public ServerClient(TrustedServerList tsl) {
        super(tsl);
        this.updateAction = new CollectionUpdateAction2(this);
    }

    public ServerClient(String tsl) {
        super(tsl);
        this.updateAction = new CollectionUpdateAction2(this);
    }

    @Override
    public boolean handle(ClientListener message) {
        // reset runs before register, so a finished message still leaves the update action
        // registered.
        if (updateAction.apply(message)) {
            if (message.isDone()) {
                handler.reset();
            }
            handler.register(updateAction);
            return true;
        }
        return false;
    }

    @Override
    public void setActive(boolean active) {
        // updateAction is assigned only after super(...) returns, so a call during superclass
        // construction would see null.
        if (updateAction != null) {
            updateAction.setActive(active);
        }
    }

    @Override
    public boolean filter(ClientListener message) {
        return updateAction.filter(message);
    }

    @Override
    public void clearPending() {
        updateAction.pending.clear();
    }

    @Override
    public boolean start() {
        // mark the update action as ready in the background
        ThreadUtil.run(() -> {
            updateAction.ready = true;
            updateAction.notifyReady();
        });
        return super.start();
    }
}
