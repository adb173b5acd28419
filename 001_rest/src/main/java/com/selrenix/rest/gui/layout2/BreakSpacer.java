/*
 * Zero-size marker component that WrapLayout treats as a row break.
 */
package com.selrenix.rest.gui.layout2;

import java.awt.Dimension;

import javax.swing.JComponent;

public class BreakSpacer extends JComponent {
	public BreakSpacer() {
		setPreferredSize(new Dimension(0, 0));
	}

}
