/*
 * Obtains the platform file-type icon for an extension by creating an empty temporary file, asking
 * a JFileChooser for its icon and deleting it again. Icons are cached per extension in a static
 * map. ScaledIcon renders a cached icon once at an integer scale.
 */
package com.selrenix.rest.gui.UserGui;

import com.selrenix.rest.manager.PersistenceManager;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JFileChooser;

public class IconCache {

    /**
     * The map is keyed by the exact extension string, so ".pdf" and ".PDF" are cached separately.
     */
    private static HashMap<String, Icon> icons = new HashMap<>();
    private static JFileChooser chooser = new JFileChooser();
    
    /**
     * ie ".pdf"
     */
    public static Icon getFileIcon(String ext) {
        if (!icons.containsKey(ext)) {
            File tempFile = new File(PersistenceManager.ensureTempDir() + "test" + ext);
            try {
                // If creating the file fails, the error is logged and the chooser is still asked
                // for an icon, and that result is cached as well.
                tempFile.createNewFile();
            } catch (IOException ex) {
                Logger.getLogger(IconCache.class.getName()).log(Level.SEVERE, null, ex);
            }
            Icon icon = chooser.getIcon(tempFile);
            icons.put(ext, icon);
            // The file is deleted only after its icon has been taken, because the chooser looks at
            // the file itself.
            tempFile.delete();
        }
        return icons.get(ext);
    }
    
    /**
     * ie ".pdf"
     */
    public static Icon getScaledIcon(String ext, int factor) {
        return new ScaledIcon(getFileIcon(ext), factor);
    }
    
    /**
     * The image is rasterized once in the constructor; a 16x16 source with factor 2 becomes a
     * 32x32 ARGB image.
     */
    public static class ScaledIcon implements Icon {
        
        Icon source;
        int factor;
        BufferedImage image;
        
        public ScaledIcon(Icon source, int factor) {
            this.source = source;
            this.factor = factor;
            renderImage();
        }
        
        private void renderImage() {
            image = new BufferedImage(source.getIconWidth() * factor, source.getIconHeight() * factor, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            graphics.scale(factor, factor);
            // The source is painted with no component, so it must not need one to draw itself.
            source.paintIcon(null, graphics, 0, 0);
            graphics.dispose();
        }
        
        @Override
        public void paintIcon(Component component, Graphics graphics, int x, int y) {
            graphics.drawImage(image, x, y, component);
        }
        
        @Override
        public int getIconWidth() {
            // Sizes are recomputed from the source on each call rather than read from the rendered
            // image.
            return source.getIconWidth() * factor;
        }
        
        @Override
        public int getIconHeight() {
            return source.getIconHeight() * factor;
        }
        
    }

}
