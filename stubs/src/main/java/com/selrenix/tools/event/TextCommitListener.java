// Stand-in for the maker's tool library (not available): one callback for a text field's commit, called on
// Enter (ActionEvent) and when the field loses the focus (FocusEvent). ActionFocusListener and
// TextFieldChangeListener are the same under other parts' names.
package com.selrenix.tools.event;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public abstract class TextCommitListener implements ActionListener, FocusListener {

	public abstract void onCommit(AWTEvent event);

	@Override
	public void actionPerformed(ActionEvent e) {
		onCommit(e);
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
		onCommit(e);
	}
}
