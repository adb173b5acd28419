/*
 * Contract for enabling, setting a value on and binding a Swing Action.
 */
package com.selrenix.rest.gui.icon;

import javax.swing.Action;

public interface ActionBinder {

	void setEnabled(boolean b);

	void setValue(int i, String descriptive);

	void bind(Action a);
}
