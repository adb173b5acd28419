// Stand-in for the maker's Swing tools library (not available): the GridBagLayout, font, mouse and
// window helpers that the GUI calls. GridBagHelper2, GridBagHelper, Layouts, Colors and the other
// helpers of this package are the same helpers under other names and hand on to this class.
package com.selrenix.tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class FontUtils {

	private static final JLabel METRICS_SOURCE = new JLabel();

	/**
	 * Adds the component to a container laid out by the given GridBagLayout, in the grid cell
	 * x, y spanning w by h cells.
	 */
	public static void addComponent(Container container, GridBagLayout layout, Component component, int x, int y, int w,
			int h, double weightX, double weightY, int fill, Insets insets, int anchor) {
		GridBagConstraints constraints = new GridBagConstraints(x, y, w, h, weightX, weightY, anchor, fill, insets, 0, 0);
		layout.setConstraints(component, constraints);
		container.add(component, constraints);
	}

	/** As above, with the container's own GridBagLayout (one is set when it has another layout). */
	public static void addComponent(Container container, Component component, int x, int y, int w, int h,
			double weightX, double weightY, int fill, Insets insets, int anchor) {
		if (!(container.getLayout() instanceof GridBagLayout)) {
			container.setLayout(new GridBagLayout());
		}
		addComponent(container, (GridBagLayout) container.getLayout(), component, x, y, w, h, weightX, weightY, fill,
				insets, anchor);
	}

	public static void addGridBagComponent(Container container, GridBagLayout layout, Component component, int x, int y,
			int w, int h, double weightX, double weightY, int fill, Insets insets, int anchor) {
		addComponent(container, layout, component, x, y, w, h, weightX, weightY, fill, insets, anchor);
	}

	public static void addToGrid(Container container, GridBagLayout layout, Component component, int x, int y, int w,
			int h, double weightX, double weightY, int fill, Insets insets, int anchor) {
		addComponent(container, layout, component, x, y, w, h, weightX, weightY, fill, insets, anchor);
	}

	public static void addToGrid(Container container, Component component, int x, int y, int w, int h,
			double weightX, double weightY, int fill, Insets insets, int anchor) {
		addComponent(container, component, x, y, w, h, weightX, weightY, fill, insets, anchor);
	}

	public static void addToGridBag(Container container, Component component, int x, int y, int w, int h,
			double weightX, double weightY, int fill, Insets insets, int anchor) {
		addComponent(container, component, x, y, w, h, weightX, weightY, fill, insets, anchor);
	}

	public static void addToLayout(Container container, GridBagLayout layout, Component component, int x, int y, int w,
			int h, double weightX, double weightY, int fill, Insets insets, int anchor) {
		addComponent(container, layout, component, x, y, w, h, weightX, weightY, fill, insets, anchor);
	}

	public static FontMetrics getFontMetrics(Font font) {
		return METRICS_SOURCE.getFontMetrics(font);
	}

	public static FontMetrics getMetrics(Font font) {
		return getFontMetrics(font);
	}

	/** The text cut to fit the width, ending in an ellipsis when it was cut. */
	public static String abbreviate(String text, FontMetrics metrics, int width) {
		if (text == null || metrics.stringWidth(text) <= width) {
			return text;
		}
		String ellipsis = "\u2026";
		int end = text.length();
		while (end > 0 && metrics.stringWidth(text.substring(0, end) + ellipsis) > width) {
			end--;
		}
		return text.substring(0, end) + ellipsis;
	}

	/** Offset that centres a length inner within a length outer. */
	public static int getCenteredOffset(int outer, int inner) {
		return (outer - inner) / 2;
	}

	public static boolean isLeftButton(MouseEvent e) {
		return SwingUtilities.isLeftMouseButton(e) && !e.isPopupTrigger();
	}

	public static boolean isRightButton(MouseEvent e) {
		return SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger();
	}

	/**
	 * Sizes the window (to size, or else to its preferred size) and places its top left corner at
	 * location, moved as far as needed to lie wholly on the screen (screen, or else the screen that
	 * holds location).
	 */
	public static void positionOnScreen(Window window, Point location, Dimension size, Rectangle screen) {
		window.setSize(size != null ? size : window.getPreferredSize());
		Rectangle bounds = screen != null ? screen : ColorUtils.getScreenBounds(location);
		int x = Math.max(bounds.x, Math.min(location.x, bounds.x + bounds.width - window.getWidth()));
		int y = Math.max(bounds.y, Math.min(location.y, bounds.y + bounds.height - window.getHeight()));
		window.setLocation(x, y);
	}

	/** Gives the component the standard font of text fields. */
	public static void applyFont(Component component) {
		component.setFont(UIManager.getFont("TextField.font"));
	}

	public static void apply(Component component) {
		applyFont(component);
	}

	/** "#rrggbb" */
	public static String toHex(Color color) {
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	/** The text as HTML for a Swing label: angle brackets escaped, line breaks as br tags. */
	public static String toHtml(String text) {
		return "<html>" + text.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>") + "</html>";
	}

	public static Window windowOf(Component component) {
		return component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
	}

	public static Color withAlpha(Color color, int alpha) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}
}
