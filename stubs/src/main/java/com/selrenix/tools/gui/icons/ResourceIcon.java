// Stand-in for the maker's Swing tools library (not available): RetinaIcon under the name resource
// loading uses.
package com.selrenix.tools.gui.icons;

public class ResourceIcon extends RetinaIcon {

	public ResourceIcon(Class<?> owner, String name) {
		super(owner, name);
	}
}
