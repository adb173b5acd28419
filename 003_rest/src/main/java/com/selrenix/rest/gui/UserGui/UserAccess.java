/*
 * Holds a user's demo, read and write flags and expiration; only the argument constructor marks it
 * initialized.
 */
package com.selrenix.rest.gui.UserGui;

public class UserAccess {

	public boolean initialized = false;
	public boolean isDemo = false;
	public boolean writable = false;
	public boolean readable = false;
	public long expiration=-1;

	/**
	 * Unboxing the wrapper arguments throws NullPointerException if any of them is null.
	 */
	public UserAccess(Boolean  argIsDemo, Long argExpired, Boolean argIsReadable, Boolean argisWritable) {

		initialized = true;
		isDemo = argIsDemo;
		readable = argIsReadable;
		writable = argisWritable;
		expiration = argExpired;

	}

	public UserAccess() {
		initialized = false;
	}
}
