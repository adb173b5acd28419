/*
 * Looks up the platform icon for a file extension and turns it into an image, optionally with a
 * text label drawn to its right. getFileIcon asks a shared JFileChooser for the icon of a
 * throwaway temporary file with that extension and caches the result per extension in a static
 * map, so a temp file is created only on a cache miss. getFileImage and getLabeledFileImage build
 * on that lookup and hand the icon to toBufferedImage or createLabeledIcon. Both of those clear a
 * fresh image to transparent and then paint the icon at its top-left corner.
 */
package com.selrenix.rest.data.media;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class IconUtils {
    
    /**
     * Keyed by the extension string exactly as passed in. An entry is added only after a
     * successful lookup, so an IOException leaves no entry and the next call tries again.
     */
    public static HashMap<String, Icon> icons = new HashMap<>();
    public static JFileChooser chooser = new JFileChooser();

	public static Icon getFileIcon(String extension) {
        if (icons.containsKey(extension)){
            return icons.get(extension);
        }
		try {
			// createTempFile appends the suffix verbatim, so callers must include the dot, as in
			// ".pdf", for the temp file to end in that extension.
			File file = File.createTempFile("icon", extension);
			FileSystemView.getFileSystemView();
			Icon icon = chooser.getIcon(file);
			icons.put(extension, icon);
			// The icon is already in hand, so the temp file is removed at once and only the cached
			// Icon is kept.
			file.delete();
			return icon;
		} catch (IOException ex) {
			Logger.getLogger(IconUtils.class.getName()).log(Level.SEVERE, null, ex);
		}
		// Reached only when the temp file cannot be created, so callers must handle null.
		return null;
	}

	/**
	 * Yields null whenever getFileIcon does, because toBufferedImage passes null straight through.
	 */
	public static Image getFileImage(String extension) {
		return toBufferedImage(getFileIcon(extension));
	}
    
    /**
     * Returns null here rather than passing a null icon on to createLabeledIcon, which reads the
     * icon's size straight away.
     */
    public static Image getLabeledFileImage(String extension, String name) {
        Icon icon = getFileIcon(extension);
        if (icon == null)
            return null;
        return createLabeledIcon( icon, name );
    }
    
    public static BufferedImage createLabeledIcon(Icon icon, String label)
    {
        // measure the label
        Graphics2D dummy = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB)
                .createGraphics();
        Font myFont = new Font("Arial", Font.PLAIN, 12);
        dummy.setFont(myFont);
        FontMetrics dummyMetrics = dummy.getFontMetrics();
        // The label is measured on a throwaway 10 by 10 graphics because the final size is unknown
        // until then. Width is the icon width, a 5 pixel gap, then the label in 12 point Arial;
        // for example, a 16 px icon and a 40 px label give 61 px.
        int imgWidth = icon.getIconWidth() + 5 + dummyMetrics.stringWidth(label);
        dummyMetrics.getHeight();
        // Height comes from the icon alone, so label text taller than the icon is cut off at the
        // bottom.
        int imgHeight = icon.getIconHeight();
        dummy.dispose();
        
        // create the graphics
        BufferedImage image = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint( RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY );
		g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		g.setRenderingHint( RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY );
		g.setRenderingHint( RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE );
		g.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON );
		g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
		g.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
		g.setRenderingHint( RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE );
        
        // procedure to draw inside the buffered image
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
        // Clearing to full transparency before switching back to SRC_OVER means the icon and text
        // blend over an empty background.
        g.fillRect(0, 0, imgWidth, imgHeight);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        icon.paintIcon(null, g, 0, 0);
        g.setFont(myFont);
        FontMetrics metrics = g.getFontMetrics();
        g.setColor( Color.BLACK );
        // The text starts 5 px past the icon, and drawing at the ascent puts the tops of the
        // glyphs at the image's top edge.
        g.drawString( label,icon.getIconWidth()+5, metrics.getAscent());
        g.dispose();
        
        return image;
    }
    
    static BufferedImage toBufferedImage(Icon icon) {
        
        if (icon == null)
            return null;
        
		// An ImageIcon already backed by a BufferedImage is returned as is, without painting a new
		// image.
		if (icon instanceof ImageIcon && ((ImageIcon)icon).getImage() instanceof BufferedImage) {
			return (BufferedImage) ((ImageIcon) icon).getImage();
		}

		int w = icon.getIconWidth();
		int h = icon.getIconHeight();

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		GraphicsConfiguration gc = gd.getDefaultConfiguration();
		// Any other icon is painted into a new image compatible with the default screen. BITMASK
		// transparency makes each pixel either fully opaque or fully clear.
		BufferedImage image = gc.createCompatibleImage(w, h, Transparency.BITMASK);
		Graphics2D g = image.createGraphics();

		// fill with transparency
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
		g.fillRect(0, 0, w, h);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return image;
	}
}
