/*
 * Checks that a DataImage shows new content after it was first built from a picture. A JPEG given
 * through setPreparedContent, and then a PNG loaded through updateFromFile, each replace what
 * getImage returns; the file update also replaces the thumbnail. Every picture is one solid colour
 * at a different size, so only the centre pixel is compared.
 */
package com.selrenix.rest.data.media;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/** New content given to an image that was already shown is what its image and thumbnail show then. */
public class DataImageTest {

	private static BufferedImage filled(Color color, int width, int height) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return img;
	}

	/**
	 * Compares the centre pixel channel by channel and allows a difference under 30. JPEG encoding
	 * and scaling to a thumbnail shift solid colours slightly: red read back as (250, 3, 2) still
	 * passes, while (200, 0, 0) fails.
	 */
	private static void assertShows(Color color, BufferedImage img) {
		Color shown = new Color(img.getRGB(img.getWidth() / 2, img.getHeight() / 2));
		assertTrue("shows " + shown, Math.abs(shown.getRed() - color.getRed()) < 30
				&& Math.abs(shown.getGreen() - color.getGreen()) < 30 && Math.abs(shown.getBlue() - color.getBlue()) < 30);
	}

	@Test
	public void preparedContentAndUpdateFromFileReplaceTheShownPicture() throws Exception {
		DataImage image = new DataImage(filled(Color.RED, 40, 20));
		assertShows(Color.RED, image.getImage());
		assertShows(Color.RED, image.getThumbnail());

		image.setPreparedContent(DataImage.encodeJpeg(filled(Color.BLUE, 20, 40)));
		assertShows(Color.BLUE, image.getImage());

		// deleteOnExit removes the temporary file when the JVM ends, not when the test finishes.
		File file = File.createTempFile("green", ".png");
		file.deleteOnExit();
		ImageIO.write(filled(Color.GREEN, 30, 30), "png", file);
		assertTrue(image.updateFromFile(file));
		assertShows(Color.GREEN, image.getImage());
		assertShows(Color.GREEN, image.getThumbnail());
	}
}
