package com.selrenix.rest.gui.icon;

/**
 * Told of each change of a progress node: Node2 calls it, ProgressPanel and the file dialog listen.
 */
public interface ProgressListener {

	void progressChanged(Node2 node, double progress, String message);
}
