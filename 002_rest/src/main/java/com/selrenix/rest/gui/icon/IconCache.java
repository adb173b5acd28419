/*
 * Returns the platform file-type icon for a file extension, looking it up once per extension and
 * reusing it afterwards. getIcon creates an empty temporary file whose name ends in the extension
 * and asks a shared JFileChooser for that file's icon. It stores the icon in a static map and then
 * deletes the file. getScaledIcon wraps the cached icon in ScaledIcon, which paints it once into
 * an enlarged image when constructed.
 */
package com.selrenix.rest.gui.icon;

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

import com.selrenix.rest.manager.PersistenceManager;

/**
 * Caches file type icons by extension, obtained from a JFileChooser
 * through a temporary file.
 * 
 * This class will abstract the process of retrieving the same file type icon multiple times.
 */
public class IconCache {
    private static HashMap<String,Icon> cache = new HashMap<String, Icon>();
    private static JFileChooser chooser = new JFileChooser();
    public static Icon getIcon(String extension) {
        if(!cache.containsKey(extension)) {
            // The extension is appended directly after the fixed name, so the file name ends in
            // exactly the string given.
            File temp = new File(PersistenceManager.ensureTempDir()+"test"+extension);
            try {
                temp.createNewFile();
            } catch (IOException ex) {
                Logger.getLogger(IconCache.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The icon is requested whether or not createNewFile succeeded; the file is deleted
            // right after, since only the icon is kept.
            cache.put(extension,chooser.getIcon(temp));
            temp.delete();
        }
        return cache.get(extension);
    }
    
    public static Icon getScaledIcon(String extension, int scale) {
        return new ScaledIcon(getIcon(extension),scale);
    }
    
    public static class ScaledIcon implements Icon {
        Icon icon;
        int scale;
        BufferedImage image;
        public ScaledIcon(Icon icon, int scale) {
            this.icon  = icon;
            this.scale = scale;
            createImage();
        }
        
        private void createImage() {
            // The image is the original size times scale, so a 16x16 icon at scale 2 gives a 32x32
            // image.
            image = new BufferedImage(scale  * icon.getIconWidth(), scale  * icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            // Scaling the graphics lets the wrapped icon paint at its own size and still fill the
            // enlarged image.
            g.scale(scale, scale);
            icon.paintIcon(null, g, 0, 0);
            g.dispose();
        }
        
        @Override
        public void paintIcon(Component component, Graphics graphics, int x, int y) {
            // Draws the image rendered at construction, so the wrapped icon is not repainted on
            // each call.
            graphics.drawImage(image,x,y,component);
        }
        
        @Override
        public int getIconWidth() {
            return icon.getIconWidth() * scale;
        }
        
        @Override
        public int getIconHeight() {
            return icon.getIconHeight() * scale;
        }        
    }
}
