// Stand-in for the maker's tool library (not available): TextCommitListener whose callback is named textChanged.
package com.selrenix.tools.event;

import java.awt.AWTEvent;

public abstract class TextFieldChangeListener extends TextCommitListener {

	public abstract void textChanged(AWTEvent event);

	@Override
	public void onCommit(AWTEvent event) {
		textChanged(event);
	}
}
