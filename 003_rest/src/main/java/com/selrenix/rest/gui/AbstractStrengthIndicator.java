/*
 * Turns the single yes/no criterion from isMet into an all-or-nothing strength of 0 or 100, and
 * accepts exactly when it is met.
 */
package com.selrenix.rest.gui;

public abstract class AbstractStrengthIndicator extends PasswordStrengthIndicator {

	public abstract String getLabel();

	protected abstract boolean isMet();

	@Override
	public int getStrength() {
		if (isMet())
			return 100;
		return 0;
	}

	@Override
	public boolean isAcceptable() {
		return isMet();
	}


}
