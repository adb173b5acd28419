/*
 * Checked exception that carries a BlockAction, which callers read back through getAction().
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.data.actions.BlockAction;

public class DocActionException extends Exception {
	BlockAction action;

	public DocActionException(BlockAction action) {
		this.action = action;
	}

	public BlockAction getAction() {
		return action;
	}
}
