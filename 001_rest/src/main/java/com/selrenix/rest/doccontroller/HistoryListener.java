/*
 * Contract for parties told of each history action and of history changes, identified by a history
 * id and a recording flag.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.data.actions.BlockAction;

public interface HistoryListener {

	public boolean onAction(BlockAction action);

	public void onHistoryChanged();

	public String getHistoryId();

	public boolean isRecording();
}
