// Stand-in for the maker's Swing tools library (not available): colour, image and screen helpers.
// ImageRotator, ImageTools, ScreenUtils and compute are the same helpers under other names.
package com.selrenix.tools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class ColorUtils {

	public static Color withAlpha(Color color, int alpha) {
		return FontUtils.withAlpha(color, alpha);
	}

	/** Darker for a negative amount (-0.4 takes 40 % off), lighter towards white for a positive one. */
	public static Color shade(Color color, float amount) {
		int[] rgb = { color.getRed(), color.getGreen(), color.getBlue() };
		for (int i = 0; i < 3; i++) {
			rgb[i] = Math.round(amount < 0 ? rgb[i] * (1 + amount) : rgb[i] + (255 - rgb[i]) * amount);
			rgb[i] = Math.max(0, Math.min(255, rgb[i]));
		}
		return new Color(rgb[0], rgb[1], rgb[2], color.getAlpha());
	}

	public static Color adjustBrightness(Color color, float amount) {
		return shade(color, amount);
	}

	public static String toHex(Color color) {
		return FontUtils.toHex(color);
	}

	/** The image turned clockwise by the angle in degrees. */
	public static BufferedImage rotateImage(Image image, double degrees) {
		BufferedImage source = toBufferedImage(image);
		double radians = Math.toRadians(degrees);
		double sin = Math.abs(Math.sin(radians)), cos = Math.abs(Math.cos(radians));
		int w = source.getWidth(), h = source.getHeight();
		int newW = (int) Math.round(w * cos + h * sin), newH = (int) Math.round(h * cos + w * sin);
		BufferedImage result = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.translate(newW / 2.0, newH / 2.0);
		g.rotate(radians);
		g.drawImage(source, -w / 2, -h / 2, null);
		g.dispose();
		return result;
	}

	public static BufferedImage rotate(BufferedImage image, double degrees) {
		return rotateImage(image, degrees);
	}

	/** The image with each colour inverted, alpha kept. */
	public static BufferedImage createNegative(Image image) {
		BufferedImage result = toBufferedImage(image);
		for (int y = 0; y < result.getHeight(); y++) {
			for (int x = 0; x < result.getWidth(); x++) {
				int argb = result.getRGB(x, y);
				result.setRGB(x, y, (argb & 0xff000000) | (~argb & 0x00ffffff));
			}
		}
		return result;
	}

	/** A new ARGB copy of the image. */
	static BufferedImage toBufferedImage(Image image) {
		Image loaded = new ImageIcon(image).getImage();
		BufferedImage copy = new BufferedImage(Math.max(1, loaded.getWidth(null)), Math.max(1, loaded.getHeight(null)),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = copy.createGraphics();
		g.drawImage(loaded, 0, 0, null);
		g.dispose();
		return copy;
	}

	/** The HiDPI scale of the main screen: 2 on a retina display, else 1. */
	public static float getScaleFactor() {
		GraphicsConfiguration configuration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration();
		return (float) configuration.getDefaultTransform().getScaleX();
	}

	/** The bounds of the screen that holds the point, or of the main screen. */
	public static Rectangle getScreenBounds(Point point) {
		GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		for (GraphicsDevice device : environment.getScreenDevices()) {
			Rectangle bounds = device.getDefaultConfiguration().getBounds();
			if (point != null && bounds.contains(point)) {
				return bounds;
			}
		}
		return environment.getDefaultScreenDevice().getDefaultConfiguration().getBounds();
	}
}
