package com.selrenix.rest.gui.confirm;

/**
 * Passed to MessageDialog, which calls it only after OK with the box checked.
 */
public interface ConfirmListener {

	/**
	 * will be called if the confirm button was pressed while the
	 * "don't show again" box was checked.
	 */
	void onConfirm();
	
}
