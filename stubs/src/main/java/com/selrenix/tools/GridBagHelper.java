// Stand-in for the maker's Swing tools library (not available): the helpers of FontUtils under the
// names GridBagHelper's callers use.
package com.selrenix.tools;

import javax.swing.JTextField;

public class GridBagHelper extends FontUtils {

	public static void add(JTextField field) {
		applyFont(field);
	}
}
