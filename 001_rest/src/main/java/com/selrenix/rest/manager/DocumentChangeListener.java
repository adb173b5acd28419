/*
 * Callback given a managed document, minutes before auto-save, and whether changes exist.
 */
package com.selrenix.rest.manager;

public interface DocumentChangeListener {
	void documentChanged(ManagedDoc d, long minutesBeforeAutoSave,  boolean hasChanges);
}
