/*
 * Holds an image as JPEG bytes and decodes it on demand into a cached BufferedImage, from which
 * thumbnails are made and cached. Files, BufferedImages passed to setImage and images read through
 * readFile are drawn onto white, scaled so the longer side is at most maxImageSize, then encoded
 * to JPEG in prepareFile; files also get their EXIF orientation applied first. Decoding prefers
 * file over prepareFile, and every path that changes either byte source clears both caches. The
 * three thumbnail getters share one thumbnail field, so each may replace what another built.
 */
package com.selrenix.rest.data.media;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.selrenix.rest.doccontroller.diff.FieldMarker;
import com.selrenix.serialization.data.Data;
import com.selrenix.tools.ImageRotator;

import org.imgscalr.Scalr;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * An image stored as JPEG data, with a cached decoded image and thumbnail.
 */
@FieldMarker
public class DataImage extends DataFile {
    /**
     * Upper bound in pixels for the longer side of images stored through setImage and readFile;
     * being static and mutable, a change affects every later encode of every instance.
     */
    public static int maxImageSize = 4000;
    /**
     * Target longest side used by getThumbnail; smaller images are not enlarged.
     */
    public static int thumbnailSize = 256;

    {
        // Instance initializers run before the constructor bodies, so withExtension already sees
        // "jpg" there.
        fileExtension = "jpg";
    }
    /**
     * Volatile so a cache reference set by one thread is visible to others; both caches are
     * rebuilt from the bytes whenever they are null.
     */
    private volatile BufferedImage thumbnail;
    private volatile BufferedImage cacheImage;

    public DataImage() {
        // No bytes are set, so getCacheImage throws until setImage or copyFrom supplies some.
        name = Data.createId() + nameSuffix();
    }

    public DataImage(File f) throws DataException {
        // readFile returns null for a missing or undecodable file, which the check below turns
        // into a DataException.
        prepareFile = readFile(f);
        name = withExtension(f.getName());
        if (prepareFile == null) {
            throw new DataException();
        }
        lastChange = new Date();
    }

    public DataImage(BufferedImage bi) {
        name = Data.createId() + nameSuffix();
        // Unlike setImage, the image is encoded as given, with no white background and no size
        // limit.
        prepareFile = toBytes(bi);
        lastChange = new Date();
    }

    public DataImage(BufferedImage bi, String name) {
        this.name = withExtension(name);
        prepareFile = toBytes(bi);
        lastChange = new Date();
    }

    /**
     * Forces the jpg extension: "photo.jpg" is kept, "photo" becomes "photo.jpg", and "photo.png"
     * becomes "photo.jpg".
     */
    private String withExtension(String name) {
        if (name.endsWith(fileExtension)) {
            return name;
        } else if (name.lastIndexOf(".") < 0) {
            return name + "." + fileExtension;
        } else {
            return name.substring(0, name.lastIndexOf(".")) + "." + fileExtension;
        }
    }

    @Override
    public void setData(HashMap<String, Object> map, int version) {
        // The superclass loads new data, so the decoded image and thumbnail built from the old
        // bytes would be stale.
        super.setData(map, version);
        thumbnail = null;
        cacheImage = null;
    }

    @Override
    protected void clearDerivedCaches() {
        thumbnail = null;
        cacheImage = null;
    }

    public void copyFrom(DataImage temp) {
        file = null;
        isLoading = true;
        // Assigns the same array reference, so both objects point at one byte array; file is
        // cleared so decoding uses these bytes.
        prepareFile = temp.prepareFile;
        name = temp.name;
        fileExtension = temp.fileExtension;
        thumbnail = null;
        cacheImage = null;
        lastChange = new Date();
    }

    public void setImage(BufferedImage bi) {
        // Drawing onto white gives an opaque RGB image before JPEG encoding.
        BufferedImage bi2 = withWhiteBackground(bi); 
        file = null;
        isLoading = true;
        // For example an 8000x6000 input is stored as 4000x3000 when maxImageSize is 4000.
        prepareFile = toBytes(scaleToFit(bi2, maxImageSize));
        thumbnail = null;
        cacheImage = null;
        lastChange = new Date();
    }

    public void setImage(BufferedImage bi, String description) {
        BufferedImage bi2 = withWhiteBackground(bi);
        file = null;
        isLoading = true;
        prepareFile = toBytes(scaleToFit(bi2, maxImageSize));
        this.description = description;
        thumbnail = null;
        cacheImage = null;
        lastChange = new Date();
    }

    /**
     * Returns the decoded image, loading it on first use.
     *
     * @return the decoded image
     * @throws DataException if there is no data or it cannot be decoded
     */
    public BufferedImage getCacheImage() throws DataException {
        if (file == null && prepareFile == null) {
            throw new DataException();
        }
        ensureCacheImage();
        // fromBytes yields null when the bytes cannot be decoded, so the cache stays null and this
        // throws.
        if (cacheImage == null) {
            throw new DataException();
        }
        return cacheImage;
    }

    private void ensureCacheImage() {
        if (cacheImage == null) {
            // file wins over prepareFile when both are set.
            if (file != null) {
                cacheImage = fromBytes(file);
            } else if (prepareFile != null) {
                cacheImage = fromBytes(prepareFile);
            }
        }
    }

    private BufferedImage withWhiteBackground(BufferedImage bi) {
        if (bi == null) {
            return null;
        }
        return withBackground(bi, Color.WHITE);
    }
    
    public int getSize() {
        // Byte count, not pixels; prepareFile is checked first here, the reverse of the order used
        // for decoding.
        if (prepareFile != null) {
            return prepareFile.length;
        } else if (file != null) {
            return file.length;
        } else {
            return 0;
        }
    }

    public static byte[] toBytes(BufferedImage bi) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Writes JPEG; on IOException the error is logged and null is returned instead of
            // throwing.
            ImageIO.write(bi, "jpg", baos);
            baos.flush();
            byte[] bytes = baos.toByteArray();
            baos.close();
            return bytes;
        } catch (IOException ex) {
            Logger.getLogger(DataImage.class.getName())
                    .log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public static BufferedImage fromBytes(byte[] bytes) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            // ImageIO.read returns null when no reader recognises the data, and that null is
            // passed on to the caller.
            return ImageIO.read(bais);
        } catch (IOException ex) {
            Logger.getLogger(DataImage.class.getName())
                    .log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public BufferedImage getThumbnail() throws DataException {
        // Throws when there is no data or it cannot be decoded, so the checks below work on a
        // loaded image.
        getCacheImage(); // ensures the cache image is loaded
        // Rebuilds unless the cached thumbnail's longest side equals min(thumbnailSize, image's
        // longest side). Example: a 1000x500 image expects 256; a thumbnail left at 600 wide by
        // getThumbnailByWidth fails the test and is replaced. A 200x100 image expects 200, and
        // scaleToFit returns the cached image itself.
        if (thumbnail == null || Math.max(thumbnail.getWidth(), thumbnail.getHeight())
                != Math.min(thumbnailSize, Math.max(getCacheImage().getWidth(), getCacheImage().getHeight()))) {
            if (getCacheImage() != null) {
                thumbnail = scaleToFit(getCacheImage(), thumbnailSize);
            } else if (prepareFile != null) {
                thumbnail = scaleToFit(fromBytes(prepareFile), thumbnailSize);
            }
        }
        return thumbnail;
    }

    public BufferedImage getThumbnailByWidth(int width) throws DataException {
        getCacheImage(); // ensures the cache image is loaded
        // Only the width is compared, so a thumbnail of matching width made by another getter is
        // reused as is.
        if (thumbnail == null || thumbnail.getWidth() != width) {
            if (getCacheImage() != null) {
                thumbnail = scaleToWidth(getCacheImage(), width);
            } else if (prepareFile != null) {
                thumbnail = scaleToWidth(fromBytes(prepareFile), width);
            }
        }
        return thumbnail;
    }
    
    public BufferedImage getThumbnailByHeight(int height) throws DataException {
        getCacheImage(); // ensures the cache image is loaded
        // Only the height is compared, as in getThumbnailByWidth.
        if (thumbnail == null || thumbnail.getHeight() != height) {
            if (getCacheImage() != null) {
                thumbnail = scaleToHeight(getCacheImage(), height);
            } else if (prepareFile != null) {
                thumbnail = scaleToHeight(fromBytes(prepareFile), height);
            }
        }
        return thumbnail;
    }    

    /**
     * Changes image to BufferedImage. This method assumes that the image is
     * already loaded.
     *
     * @param image a java.awt.Image object
     * @return a java.awt.image.BufferedImage object
     */
    public static BufferedImage toBufferedImage(Image image) {
        // getWidth(null) returns -1 for an image that is not yet loaded, and the BufferedImage
        // constructor rejects that; TYPE_INT_RGB drops any alpha.
        BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = bufferedImage.createGraphics();
        g2.drawImage(image, 0, 0, null);
        g2.dispose();
        return bufferedImage;
    }

    @Override
    public byte[] readFile(File f) {
        BufferedImage bi = null;
        byte[] result = null;
        // A missing file gives null, which the File constructor turns into a DataException.
        if (f.exists()) {
            try {
                bi = ImageIO.read(f);
                if (bi != null) {
                    Metadata metadata;
                    // Metadata is read from the file in a second pass, after the pixels were
                    // decoded.
                    metadata = ImageMetadataReader.readMetadata(f);
                    ExifIFD0Directory directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
                    if (directory != null) {
                        if (directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
                            // Orientation 1 needs no change; 3, 6 and 8 are rotated by 180, 90 and
                            // 270 degrees through ImageRotator; any other value leaves the image
                            // as decoded.
                            switch (directory.getInt(ExifIFD0Directory.TAG_ORIENTATION)) {
                                case 1:
                                    break; // normal orientation
                                case 3:
                                    bi = ImageRotator.rotate(bi, 180.0);
                                    break;
                                case 6:
                                    bi = ImageRotator.rotate(bi, 90.0);
                                    break;
                                case 8:
                                    bi = ImageRotator.rotate(bi, 270.0);
                                    break;
                            }
                        }
                    }
                }
            } catch (NoClassDefFoundError ex) {
                Logger.getLogger(DataImage.class.getName())
                        .log(Level.SEVERE, "NoClassDefFoundError when loading image.", ex);
            } catch (IOException ex) {
                Logger.getLogger(DataImage.class.getName())
                        .log(Level.SEVERE, "IOException when loading image.", ex);
            } catch (MetadataException ex) {
                Logger.getLogger(DataImage.class.getName())
                        .log(Level.SEVERE, "Image metadata not loaded correctly..", ex);
            } catch (ImageProcessingException ex) {
                Logger.getLogger(DataImage.class.getName())
                        .log(Level.SEVERE, "Image metadata not loaded correctly 123.", ex);
            }
            // Runs after any caught error, so an image whose metadata failed is still stored,
            // unrotated; bi is null only when ImageIO could not decode the file, and then result
            // stays null.
            bi = withWhiteBackground(bi);
            if (bi != null) {
                result = toBytes(scaleToFit(bi, DataImage.maxImageSize));
            }
        }
        return result;
    }

    /**
     * Scales the longer side down to maxSize, keeping the proportions; a square takes the height
     * branch. Example: 5000x2000 with 4000 gives width 4000 and height 2000 / (5000 / 4000.0) =
     * 1600. An image that already fits is returned as the same instance.
     */
    public static BufferedImage scaleToFit(BufferedImage bi, Integer maxSize) {
        int width = bi.getWidth();
        int height = bi.getHeight();
        if (bi.getWidth() > bi.getHeight()) {
            if (bi.getWidth() > maxSize ) {
                width = maxSize;
                height = (int) (bi.getHeight() / (bi.getWidth() / (double) maxSize));
            } else {
                return bi;
            }
        } else {
            if (bi.getHeight() > maxSize ) {
                height = maxSize;
                width = (int) (bi.getWidth() / (bi.getHeight() / (double) maxSize));
            } else {
                return bi;
            }
        }
        BufferedImage thumbnail = Scalr.resize(bi, width, height, new BufferedImageOp[0]);
        return thumbnail;
    }

    public static BufferedImage scaleToWidth(BufferedImage bi, Integer width) {
        // Height follows from the aspect ratio: an 800x400 image (ratio 2.0) at width 200 gets
        // height 100.
        int height = (int) (width / aspectRatio(bi));
        BufferedImage thumbnail = Scalr.resize(bi, width, height, new BufferedImageOp[0]);
        return thumbnail;
    }
    

    public static BufferedImage scaleToHeight(BufferedImage bi, Integer height) {
        // Width follows from the aspect ratio: an 800x400 image at height 100 gets width 200.
        int width = (int) (height * aspectRatio(bi));
        BufferedImage thumbnail = Scalr.resize(bi, width, height, new BufferedImageOp[0]);
        return thumbnail;
    }    

    public Double getAspectRatio() throws DataException {
        // getCacheImage throws before this check when there is no data.
        if (getCacheImage() == null) {
            throw new DataException();
        }
        return aspectRatio(getCacheImage());
    }

    public static Double aspectRatio(BufferedImage bi) {
        // The double cast avoids integer division: 800x600 gives 1.333 rather than 1.
        return (bi.getWidth() / (double) bi.getHeight());
    }

    /**
     * Returns a new RGB image of the same size, filled with the color and with bi drawn over it,
     * so transparent pixels take the color.
     */
    public static BufferedImage withBackground(BufferedImage bi, Color color) {
        final int imageWidth = bi.getWidth();
        final int imageHeight = bi.getHeight();
        final BufferedImage backgroundMask
                = new BufferedImage(imageWidth, imageHeight,
                        BufferedImage.TYPE_INT_RGB);
        final Graphics2D graphics = backgroundMask.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, imageWidth, imageHeight);
        graphics.drawRenderedImage(bi, null);
        graphics.dispose(); // release the graphics context's resources
        return backgroundMask;
    }
}
