// Stand-in for the maker's Swing tools library (not available): the check mark of gui.icon.SizedIcon
// under the names 001 uses.
package com.selrenix.tools.swing.icon;

import com.selrenix.tools.gui.icon.SizedIcon;

public class ScalableIcon extends SizedIcon {

	public void setSize(int size) {
		setHeight(size);
	}
}
