// Stand-in for the maker's Swing tools library (not available): image helpers of ColorUtils under the
// names 001 and 002 use.
package com.selrenix.tools;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.GrayFilter;

public class ImageTools extends ColorUtils {

	public static BufferedImage rotate(Image image, double degrees) {
		return rotateImage(image, degrees);
	}

	/** The negative of the image, as drawn for a pressed or selected button. */
	public static BufferedImage rotate(Image image) {
		return createNegative(image);
	}

	/** The image in grey, as drawn for a disabled button. */
	public static Image grayed(Image image) {
		return GrayFilter.createDisabledImage(image);
	}
}
