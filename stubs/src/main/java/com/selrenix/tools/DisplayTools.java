// Stand-in for the maker's Swing tools library (not available): display helper.
package com.selrenix.tools;

import java.awt.Component;
import java.awt.GraphicsConfiguration;

public class DisplayTools {

	/** Whether the component is shown on a screen with more than one pixel per point. */
	public static boolean isHiDpi(Component component) {
		GraphicsConfiguration configuration = component.getGraphicsConfiguration();
		return configuration != null ? configuration.getDefaultTransform().getScaleX() > 1 : ColorUtils.getScaleFactor() > 1;
	}
}
