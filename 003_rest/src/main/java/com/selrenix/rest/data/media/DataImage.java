/*
 * Specialises the file holder for pictures, storing content as JPEG bytes that are flattened onto
 * white and scaled so the longer side is at most maxImageSize. readFile decodes the image, applies
 * the EXIF rotation, flattens, scales and re-encodes it, so the constructors and fromFile get
 * normalised bytes or null. Decoded forms are cached lazily: cacheImage is decoded from file if it
 * is set and from prepareFile otherwise, and one thumbnail field is shared by the three thumbnail
 * getters. The content-changing methods here, including deserialisation through fromMap, clear
 * both caches so that they match the current bytes.
 */
package com.selrenix.rest.data.media;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.selrenix.rest.doccontroller.diff.Tracked;
import com.selrenix.serialization.data.Data;
import com.selrenix.tools.ColorUtils;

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

import org.imgscalr.Scalr;

@Tracked
public class DataImage extends DataFile {

    /**
     * Longest side in pixels kept by readFile and setImage; larger images are scaled down.
     */
    public static int maxImageSize = 4000;
    /**
     * Target longest side for getThumbnail.
     */
    public static int thumbnailSize = 256;

    /**
     * Shared by getThumbnail, getThumbnailOfWidth and getThumbnailOfHeight, so calling one may
     * replace the result of another.
     */
    private volatile BufferedImage thumbnail;

    /**
     * Decoded form of file, or of prepareFile when file is null; filled by loadCacheImage.
     */
    private volatile BufferedImage cacheImage;

    public DataImage() {
        this.fileExtension = "jpg";
        this.name = Data.generateId() + this.getDottedExtension();
    }

    /**
     * The readFile used here returns null instead of throwing for missing or undecodable files,
     * and this constructor turns that into MediaException; fromFile relies on this to fall back to
     * a plain DataFile. The name is forced to the jpg extension because the stored bytes are JPEG.
     */
    public DataImage(File f) throws MediaException {
        this.fileExtension = "jpg";
        this.prepareFile = this.readFile(f);
        this.name = this.ensureExtension(f.getName());
        if (this.prepareFile == null)
            throw new MediaException();
        this.lastChange = new Date();
    }

    /**
     * Encodes the image as given, without flattening or scaling.
     */
    public DataImage(BufferedImage img) {
        this.fileExtension = "jpg";
        this.name = Data.generateId() + this.getDottedExtension();
        this.prepareFile = this.encodeJpeg(img);
        this.lastChange = new Date();
    }

    public DataImage(BufferedImage img, String fileName) {
        this.fileExtension = "jpg";
        this.name = this.ensureExtension(fileName);
        this.prepareFile = this.encodeJpeg(img);
        this.lastChange = new Date();
    }

    /**
     * Examples: "photo.png" becomes "photo.jpg", "photo" becomes "photo.jpg", and "a.jpg" stays as
     * it is.
     */
    private String ensureExtension(String fileName) {
        if (fileName.endsWith(this.fileExtension))
            return fileName;
        int pos = fileName.lastIndexOf(".");
        if (pos >= 0)
            fileName = fileName.substring(0, pos);
        fileName = fileName + "." + this.fileExtension;
        return fileName;
    }

    /**
     * Deserialised data may carry different bytes, so cached decodes are dropped after the
     * superclass fills the fields.
     */
    @Override
    public void fromMap(HashMap<String, Object> data, int version) {
        super.fromMap(data, version);
        this.thumbnail = null;
        this.cacheImage = null;
    }

    @Override
    protected void clearDerivedCaches() {
        this.thumbnail = null;
        this.cacheImage = null;
    }

    /**
     * Shares the other image's prepared byte array rather than copying it, and takes its name and
     * extension; hash and description are not taken.
     */
    public void copyFrom(DataImage img) {
        this.file = null;
        this.isLoading = true;
        this.prepareFile = img.prepareFile;
        this.name = img.name;
        this.fileExtension = img.fileExtension;
        this.thumbnail = null;
        this.cacheImage = null;
        this.lastChange = new Date();
    }

    /**
     * Flattens transparency onto white and caps the longest side at maxImageSize before encoding
     * to JPEG, which stores no alpha.
     */
    public void setImage(BufferedImage img) {
        img = this.flattenOnWhite(img);
        this.file = null;
        this.isLoading = true;
        this.prepareFile = this.encodeJpeg(scaleToMax(img, DataImage.maxImageSize));
        this.thumbnail = null;
        this.cacheImage = null;
        this.lastChange = new Date();
    }

    /**
     * Same as setImage, but it also replaces the description.
     */
    public void setImageWithDescription(BufferedImage img, String argDescription) {
        img = this.flattenOnWhite(img);
        this.file = null;
        this.isLoading = true;
        this.prepareFile = this.encodeJpeg(scaleToMax(img, DataImage.maxImageSize));
        this.description = argDescription;
        this.thumbnail = null;
        this.cacheImage = null;
        this.lastChange = new Date();
    }

    /**
     * Throws when there are no bytes at all or when the bytes cannot be decoded; otherwise it
     * returns the cached decode, so repeated calls decode only once.
     */
    public BufferedImage getImage() throws MediaException {
        if (this.file == null && this.prepareFile == null)
            throw new MediaException();
        this.loadCacheImage();
        if (this.cacheImage == null)
            throw new MediaException();
        return this.cacheImage;
    }

    /**
     * The committed file takes precedence over prepareFile; a failed decode leaves the cache null,
     * and decoding is retried on the next call.
     */
    private void loadCacheImage() {
        if (this.cacheImage == null) {
            if (this.file != null) {
                this.cacheImage = DataImage.decodeImage(this.file);
            } else if (this.prepareFile != null)
                this.cacheImage = DataImage.decodeImage(this.prepareFile);
        }
    }

    /**
     * Flatten a transparent icon to a solid colour
     */
    private BufferedImage flattenOnWhite(BufferedImage img) {
        // A null image passes through, so callers can hand on a failed decode.
        if (img == null)
            return null;
        return DataImage.drawOnBackground(img, Color.WHITE);
    }

    /**
     * Prefers the length of prepareFile, falls back to file, and gives 0 when neither is set.
     */
    public int getByteSize() {
       if (this.prepareFile != null)
            return this.prepareFile.length;
       else if (this.file != null)
           return this.file.length;
        return 0;
    }

    /**
     * ImageIO.write returns false without writing when no writer fits, which yields an empty
     * array; an IOException is logged and gives null.
     */
    public static byte[] encodeJpeg(BufferedImage img) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            String type = "jpg";
            ImageIO.write(img, type, baos);
            baos.flush();
            byte[] da = baos.toByteArray();
            baos.close();
            return da;
        } catch (IOException ex) {
            Logger.getLogger(DataImage.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Returns null when ImageIO finds no reader for the bytes, or on an IOException, which is
     * logged.
     */
    public static BufferedImage decodeImage(byte[] b) {
        try {
            return ImageIO.read(new ByteArrayInputStream(b));
        } catch (IOException ex) {
            Logger.getLogger(DataImage.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * getImage throws MediaException when nothing is decodable. All three thumbnail methods share
     * the thumbnail field, so this one rescales unless the cached one fits thumbnailSize.
     */
    public BufferedImage getThumbnail() throws MediaException {
        this.getImage();
        // Rescales when the cached thumbnail's longer side differs from min(thumbnailSize, the
        // image's longer side); e.g. a 1000x500 image expects 256 and gets 256x128, while a
        // 200x100 image expects 200 and scaleToMax returns it unchanged.
        if (this.thumbnail == null || Math.max(this.thumbnail.getWidth(), this.thumbnail.getHeight())
                != Math.min(DataImage.thumbnailSize, Math.max(this.getImage().getWidth(), this.getImage().getHeight())))
            if (this.getImage() != null)
                this.thumbnail = DataImage.scaleToMax(this.getImage(), DataImage.thumbnailSize);
            else if (this.prepareFile != null)
                this.thumbnail = DataImage.scaleToMax(DataImage.decodeImage(this.prepareFile), DataImage.thumbnailSize);
        return this.thumbnail;
    }

    public BufferedImage getThumbnailOfWidth(int width) throws MediaException {
        this.getImage();
        // Rescales whenever the shared thumbnail's width differs, e.g. after getThumbnailOfHeight
        // stored another size; an 800x600 image at width 400 gives 400x300.
        if (this.thumbnail == null || this.thumbnail.getWidth() != width)
            if (this.getImage() != null)
                this.thumbnail = DataImage.scaleToWidth(this.getImage(), width);
            else if (this.prepareFile != null)
                this.thumbnail = DataImage.scaleToWidth(DataImage.decodeImage(this.prepareFile), width);
        return this.thumbnail;
    }

    public BufferedImage getThumbnailOfHeight(int height) throws MediaException {
        this.getImage();
        // At height 300, an 800x600 image gives width 300 * 1.333 = 400.
        if (this.thumbnail == null || this.thumbnail.getHeight() != height)
            if (this.getImage() != null)
                this.thumbnail = DataImage.scaleToHeight(this.getImage(), height);
            else if (this.prepareFile != null)
                this.thumbnail = DataImage.scaleToHeight(DataImage.decodeImage(this.prepareFile), height);
        return this.thumbnail;
    }

    /**
     * Converts a given Image into a BufferedImage
     *
     * @param img The Image to be converted
     * @return The converted BufferedImage
     */
    public static BufferedImage toBufferedImage(Image img) {
        // Create an opaque RGB buffered image
        BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
        // Draw the image on to the buffered image
        Graphics2D bGr = bimage.createGraphics();
        // Transparent pixels composite over the buffer's initial black, because the target has no
        // alpha.
        bGr.drawImage(img, 0, 0, null);
        bGr.dispose();
        // Return the buffered image
        return bimage;
    }

    @Override
    public byte[] readFile(File f) {
        BufferedImage buffImage = null;
        if (f.exists()) {
            try {
                buffImage = ImageIO.read(f);

                if (buffImage != null) {
                    // Metadata is read only after a successful decode; if reading it fails, the
                    // exception is logged and the unrotated image is still used below.
                    Metadata metadata = ImageMetadataReader.readMetadata(f);
                    ExifIFD0Directory exififd0dir = metadata.getDirectory(ExifIFD0Directory.class);
                    if (exififd0dir != null && exififd0dir.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
                        int ori = exififd0dir.getInt(ExifIFD0Directory.TAG_ORIENTATION);

                        // Only the 90, 180 and 270 degree rotations are handled
                        switch (ori) {
                        case 6:
                            buffImage = ColorUtils.rotate(buffImage, 90.0);
                            break;
                        case 3:
                            buffImage = ColorUtils.rotate(buffImage, 180.0);
                            break;
                        case 8:
                            buffImage = ColorUtils.rotate(buffImage, 270.0);
                            break;
                        default:
                            break;
                        }
                    }
                }

            } catch (NoClassDefFoundError ex) {
                Logger.getLogger(DataImage.class.getName()).log(Level.SEVERE,
                        "NoClassDefFoundError when loading image.", ex);
            } catch (IOException ex) {
                Logger.getLogger(DataImage.class.getName()).log(Level.SEVERE, "IOException when loading image.", ex);
            } catch (MetadataException ex) {
                Logger.getLogger(DataImage.class.getName()).log(Level.SEVERE, "Image metadata not loaded correctly..",
                        ex);
            } catch (ImageProcessingException ex) {
                Logger.getLogger(DataImage.class.getName()).log(Level.SEVERE,
                        "Image metadata not loaded correctly 123.", ex);
            }

            // Runs even when decoding failed; flattenOnWhite passes null through, so the method
            // then returns null.
            buffImage = this.flattenOnWhite(buffImage);

            if (buffImage != null)
                return this.encodeJpeg(DataImage.scaleToMax(buffImage, DataImage.maxImageSize));
        }
        return null;
    }

    /**
     * Keeps the aspect ratio with the longer side at max, and returns the source unchanged when it
     * already fits. Examples: 8000x6000 with max 4000 gives 4000x3000, 3000x6000 gives 2000x4000,
     * and a square 5000x5000 takes the second branch and gives 4000x4000.
     */
    public static BufferedImage scaleToMax(BufferedImage source, Integer max) {
        int h = source.getHeight();
        int w = source.getWidth();

        if (source.getWidth() > source.getHeight()) {
            if (source.getWidth() <= max)
                return source;
            w = max;
            h = (int) (source.getHeight() / (source.getWidth() / (double) max));
        } else {
            w = (int) (source.getWidth() / (source.getHeight() / (double) max));
            if (source.getHeight() <= max)
                return source;
            h = max;
        }

        return Scalr.resize(source, w, h, new BufferedImageOp[0]);
    }

    public static BufferedImage scaleToWidth(BufferedImage source, Integer fixedWidth) {
        // Height follows from the width/height ratio, so an 800x600 source at width 400 gives
        // 400x300; unlike scaleToMax, this also enlarges.
        int h = (int) (fixedWidth / DataImage.computeAspectRatio(source));
        int w = fixedWidth;
        return Scalr.resize(source, w, h, new BufferedImageOp[0]);
    }

    public static BufferedImage scaleToHeight(BufferedImage source, Integer fixedHeight) {
        int h = fixedHeight;
        int w = (int) (fixedHeight * DataImage.computeAspectRatio(source));
        return Scalr.resize(source, w, h, new BufferedImageOp[0]);
    }

    /**
     * getImage throws first when nothing decodes; an 800x600 image gives 1.333.
     */
    public Double getAspectRatio() throws MediaException {
        if (this.getImage() == null)
            throw new MediaException();
        return DataImage.computeAspectRatio(this.getImage());
    }

    public static Double computeAspectRatio(BufferedImage img) {
        return img.getWidth() / (double) img.getHeight();
    }

    /**
     * Fills an opaque RGB canvas with fillColor and draws the image over it, so transparent pixels
     * show the fill colour; the source image is left as it is.
     */
    public static BufferedImage drawOnBackground(BufferedImage image, Color fillColor) {
        int w = image.getWidth();
        int h = image.getHeight();
        BufferedImage image2 = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image2.createGraphics();
        g.setColor(fillColor);
        g.fillRect(0, 0, w, h);
        g.drawRenderedImage(image, null);
        g.dispose();
        return image2;
    }

}
