/*
 * Callback that DocController calls with a BlockAction once it has been applied and appended.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.data.actions.BlockAction;

public interface DocActionListener {
	void onActionAdded(BlockAction action);
}
