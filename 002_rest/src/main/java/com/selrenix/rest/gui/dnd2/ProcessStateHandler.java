package com.selrenix.rest.gui.dnd2;

/** Handles process state events for a target.
 * 
 */
public abstract class ProcessStateHandler <T>{
	
	public static enum ProcessEvent {
	    activate,
		deactivate,
		select,
		update,
		error,
		startProcess,stoppProccess,finishProcess
	}
	
	T target;
	
	public ProcessStateHandler() {
	
	}
	
	/**
	 * Keeps the target for subclasses; the no-argument constructor leaves it null.
	 */
	public ProcessStateHandler(T table) {
		this.target=table;
	}

	/**
	 * 
	 * @param target the object the event belongs to
	 * @param event the event that occurred
	 */
	public abstract void handleEvent(T target, ProcessEvent event);
	
}
