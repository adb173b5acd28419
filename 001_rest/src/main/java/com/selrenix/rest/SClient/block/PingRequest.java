/*
 * A DocumentHandle built with the "action"/"ping" pair that can also hold a server entry and a
 * debug time entry.
 */
package com.selrenix.rest.SClient.block;

import com.selrenix.rest.SClient.Adapter.TrustedServerEntry;
import com.selrenix.rest.SClient.debug.DebugTimeEntry;

public class PingRequest extends DocumentHandle {
	public static final String PING = "ping";
	public static final String ACTION = "action";
	protected TrustedServerEntry entry;
	protected DebugTimeEntry  timeEntry;


	public PingRequest() {
		super(ACTION, PING);
	}
	
	/**
	 * Only this constructor sets entry; the others leave it null.
	 */
	public PingRequest(TrustedServerEntry entry) {
		super(ACTION, PING);
		this.entry = entry;
	}
	/**
	 * Passes name and collectionSize on to setup after the base constructor runs.
	 */
	public PingRequest(String name, int collectionSize) {
		super(ACTION, PING);
		setup(name, collectionSize);
	}

	/**
	 * Stores the debug time entry for this request.
	 */
	public void setTimeEntry(DebugTimeEntry timeEntry){
		this.timeEntry = timeEntry;
	}
	public DebugTimeEntry getTimeEntry(){
		return timeEntry;
	}

}
