// Stand-in for the maker's Swing tools library (not available): the field styling of FontUtils under
// the name 002 uses.
package com.selrenix.tools;

import javax.swing.JTextField;

public class FieldStyler {

	public static void style(JTextField field) {
		FontUtils.applyFont(field);
	}
}
