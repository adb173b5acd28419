// Stand-in for the maker's Swing tools library (not available): gui.icons.RetinaIcon under the name
// 001 uses.
package com.selrenix.tools.swing.icons;

import com.selrenix.tools.gui.icons.RetinaIcon;

public class ImageBackedIcon extends RetinaIcon {

	public ImageBackedIcon(Class<?> owner, String name) {
		super(owner, name);
	}
}
