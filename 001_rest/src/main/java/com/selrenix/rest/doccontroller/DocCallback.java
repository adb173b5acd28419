package com.selrenix.rest.doccontroller;

/**
 * Callback notified about additions, removals and changes of the document.
 */
public interface DocCallback {

	public void notifyAdded(DocumentChangeListener l);
	
	public void notifyRemoved(DocumentChangeListener l);


    /**
     * Receives the update object itself, unlike the listener-based added/removed notifications.
     */
    public void notifyChanged(DocumentUpdate update);
}
