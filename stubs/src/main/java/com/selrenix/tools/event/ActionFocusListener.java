// Stand-in for the maker's tool library (not available): TextCommitListener under part 002's name, whose
// callback is handleEvent, which calls onEvent; a subclass overrides one of the two.
package com.selrenix.tools.event;

import java.awt.AWTEvent;

public abstract class ActionFocusListener extends TextCommitListener {

	@Override
	public void onCommit(AWTEvent event) {
		handleEvent(event);
	}

	public void handleEvent(AWTEvent event) {
		onEvent(event);
	}

	public void onEvent(AWTEvent event) {
	}
}
