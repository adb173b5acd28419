// Stand-in for the maker's Swing tools library (not available): painting helpers.
package com.selrenix.tools;

import java.awt.Color;
import java.awt.Graphics2D;

public class GraphicsUtil {

	/** Smaller fonts stay readable only where the graphics draws at more than one pixel per unit. */
	public static boolean canShrink(Graphics2D g) {
		return g.getTransform().getScaleX() > 1;
	}

	/** The mix of the colours, with the share of the first. */
	public static Color blend(Color first, Color second, float share) {
		return new Color(Math.round(first.getRed() * share + second.getRed() * (1 - share)),
				Math.round(first.getGreen() * share + second.getGreen() * (1 - share)),
				Math.round(first.getBlue() * share + second.getBlue() * (1 - share)),
				Math.round(first.getAlpha() * share + second.getAlpha() * (1 - share)));
	}
}
