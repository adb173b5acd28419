// Stand-in for the maker's Swing tools library (not available): an icon read from an image resource
// beside a class. ResourceIcon, swing.icons.ImageBackedIcon and ui.icons.PaintableImageIcon are this
// icon.
package com.selrenix.tools.gui.icons;

import java.awt.Graphics;

import javax.swing.ImageIcon;

public class RetinaIcon extends ImageIcon {

	public RetinaIcon(Class<?> owner, String name) {
		super(owner.getResource(name));
	}

	public ImageIcon getImageIcon() {
		return this;
	}

	public void paint(Graphics g, int x, int y) {
		paintIcon(null, g, x, y);
	}
}
