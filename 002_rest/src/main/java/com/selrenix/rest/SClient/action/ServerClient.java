/*
 * Couples an HTTP client with a CollectionUpdateAction2 that collects incoming RemoteRequest
 * messages as listeners and runs as the executor's idle action. handle, filter and clearPending
 * add, remove or drop those listeners. setActive switches the action on or off, and clear stops it
 * on another thread.
 */
package com.selrenix.rest.SClient.action;

import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.connection.RemoteRequest;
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
    public boolean handle(RemoteRequest message) {
        // Only an accepted message changes the executor. An out-of-sync one first stops the
        // current idle work, and then the action is installed as the idle action.
        if (updateAction.addListener(message)) {
            if (message.isOutOfSync()) {
                executor.stopIdle();
            }
            executor.setIdleAction(updateAction);
            return true;
        }
        return false;
    }

    @Override
    public void setActive(boolean active) {
        // Guards against calls made before the constructor has assigned updateAction.
        if (updateAction != null) {
            updateAction.setEnabled(active);
        }
    }

    @Override
    public boolean filter(RemoteRequest message) {
        return updateAction.removeListener(message);
    }

    @Override
    public void clearPending() {
        updateAction.listeners.clear();
    }

    @Override
    public boolean clear() {
        // stop the update action in the background
        ThreadUtil.run(() -> {
            updateAction.working = true;
            updateAction.stop();
        });
        return super.clear();
    }
}
