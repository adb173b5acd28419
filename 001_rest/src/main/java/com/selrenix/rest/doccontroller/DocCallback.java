package com.selrenix.rest.doccontroller;

/**
 * Callback notified about additions, removals and changes of the document.
 */
public interface DocCallback {

	public void notifyAdded(DocListener l);
	
	public void notifyRemoved(DocListener l);


    /**
     * Receives the update object itself, unlike the listener-based added/removed notifications.
     */
    public void notifyChanged(DocEvent update);
}
