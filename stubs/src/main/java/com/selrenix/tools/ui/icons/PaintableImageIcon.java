// Stand-in for the maker's Swing tools library (not available): gui.icons.RetinaIcon under the name
// 001 uses.
package com.selrenix.tools.ui.icons;

import com.selrenix.tools.swing.icons.ImageBackedIcon;

public class PaintableImageIcon extends ImageBackedIcon {

	public PaintableImageIcon(Class<?> owner, String name) {
		super(owner, name);
	}
}
