/*
 * Contract for dispatching an ActionGroup together with the ServerAction it belongs to.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.doccontroller.diff.ActionGroup;

public interface ActionDispatcher {

	public void dispatch( ServerAction dh, ActionGroup action );
}
