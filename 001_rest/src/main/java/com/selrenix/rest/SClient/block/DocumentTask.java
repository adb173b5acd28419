/*
 * Base for server actions whose subclasses must supply run.
 */
package com.selrenix.rest.SClient.block;

import com.selrenix.rest.SClient.Actions.ServerAction;

public abstract class DocumentTask extends ServerAction {
    @Override
    public abstract void run();
}
