/*
 * Receives a root task's overall progress and message on the Swing event thread.
 */
package com.selrenix.rest.gui.UserGui;

public interface ProgressListener {

	public void progressChanged(ProgressTask task, double progress, String message);
}
