/*
 * Checked exception that carries the BlockAction it concerns, readable through getAction; it sets
 * no message.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.data.actions.BlockAction;

public class ActionException extends Exception {

	BlockAction action;

	public ActionException(BlockAction action) {
		this.action = action;
	}

	public BlockAction getAction() {
		return action;
	}
}
