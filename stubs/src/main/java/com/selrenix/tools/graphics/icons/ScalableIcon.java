// Stand-in for the maker's Swing tools library (not available): the check mark of gui.icon.SizedIcon
// under the names 002 uses.
package com.selrenix.tools.graphics.icons;

import com.selrenix.tools.gui.icon.SizedIcon;

public class ScalableIcon extends SizedIcon {

	public void setIconSize(int size) {
		setHeight(size);
	}
}
