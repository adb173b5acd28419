/*
 * Checked exception with the four usual constructors plus a boolean flag that defaults to false.
 */
package com.selrenix.rest.manager;

public class ManagerException extends Exception {
	private boolean flag = false;
	
	public ManagerException() {
		super();
	}
	
	public ManagerException(String string) {
		super(string);
	}
	
	public ManagerException(Throwable thrwbl) {
		super(thrwbl);
	}
	
	public ManagerException(String string, Throwable thrwbl) {
		super(string, thrwbl);
	}
	
	/**
	 * Returns this, so the flag can be set inline in a throw expression.
	 */
	public ManagerException setFlag(boolean bln) {
		this.flag = bln;
		return this;
	}
	
	public boolean isFlag() {
		return this.flag;
	}
}
