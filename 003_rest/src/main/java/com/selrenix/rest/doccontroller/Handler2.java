/*
 * Callback contract for handling a BlockActionsException raised for a given DocController.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.doccontroller.diff.BlockActionsException;

public interface Handler2 {
	public void handle(DocController sessionBubbles, BlockActionsException e);
}
