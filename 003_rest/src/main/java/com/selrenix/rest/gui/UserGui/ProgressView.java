/*
 * Display contract covering a percent with a message, indeterminate mode, and a cancel Action.
 */
package com.selrenix.rest.gui.UserGui;

import javax.swing.Action;

public interface ProgressView
{
	void setIndeterminate(boolean indeterminate);

	void setProgress(int percent, String message);

	void setCancelAction(Action cancelAction);
}
