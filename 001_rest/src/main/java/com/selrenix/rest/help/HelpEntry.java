/*
 * Stores an entry name, then calls the overridable onCreate hook.
 */
package com.selrenix.rest.help;

public abstract class HelpEntry {

	protected String name;
	
	public HelpEntry(String name) {
		this.name = name;

		onCreate();
	}
	
	protected void onCreate() { }

}
