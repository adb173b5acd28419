// Stand-in for the maker's Swing tools library (not available): the helpers of FontUtils under the
// names Layouts' callers use.
package com.selrenix.tools;

import javax.swing.JComponent;

public class Layouts extends GridBagHelper2 {

	public static void prepare(JComponent component) {
		applyFont(component);
	}
}
