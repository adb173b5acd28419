/*
 * Lets the user pick an image file, turns it upright from its EXIF orientation, shows it in a
 * zoomable preview and, on confirmation, draws it into a 64-pixel square thumbnail passed to an
 * ImageCallback. chooseImageFile loads the file and calls fitImage, which records the image size,
 * long side and starting zoom and moves the slider to match. previewSize turns those values into
 * pixel sizes, and the OK handler reuses them to draw the thumbnail. The image, zoom and offsets
 * are shared by the slider listener, the OK handler and the preview component, which receives this
 * dialog. OK and "no image" do nothing until setCallback has been called.
 */
package com.selrenix.rest.gui.image;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.selrenix.rest.CalendarListener;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.ImageTools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ImagePickerDialog extends JDialog implements CalendarListener {
  public ImagePickerDialog() {
    initLayout();
    addListeners();
  }
  
  private void initLayout() {
    setModal(false);
    setUndecorated(true);
    layout = new GridBagLayout();
    setLayout(layout);
    
    preview = new ProxyUtils(this);    
    // The range 100 to 1000 is divided by 100 in the change listener, so dragging the slider gives
    // zoom values from 1.0 to 10.0.
    zoomSlider = new JSlider(JSlider.HORIZONTAL, 100, 1000, 100);
    okButton = new JButton();
    noImageButton = new JButton();
    chooseButton = new JButton();
    
    GridBagHelper2.add(this, layout, chooseButton, 0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NONE, new Insets(5,5,5,5), GridBagConstraints.NORTHWEST);
    GridBagHelper2.add(this, layout, okButton, 1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NONE, new Insets(5,5,5,5), GridBagConstraints.NORTHWEST);
    GridBagHelper2.add(this, layout, noImageButton, 2, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NONE, new Insets(5,5,5,5), GridBagConstraints.NORTHWEST);
    
    GridBagHelper2.add(this, layout, preview, 0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.NONE, new Insets(5,5,5,5), GridBagConstraints.NORTH);
    GridBagHelper2.add(this, layout, zoomSlider, 0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), GridBagConstraints.NORTH);
    
    updateTexts();
    
    pack();
  }
  
  private void addListeners() {
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Without a callback the click is ignored and the dialog stays open.
        if (callback == null) return;
        
        if (image != null) {
          // The thumbnail is an opaque RGB image filled with white, so areas the picture does not
          // cover come out white.
          BufferedImage small = new BufferedImage(PREVIEW_SIZE, PREVIEW_SIZE, BufferedImage.TYPE_INT_RGB);
          Graphics2D g = (Graphics2D)small.getGraphics();
          g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
          g.setClip(new Rectangle(0, 0, PREVIEW_SIZE, PREVIEW_SIZE));
          g.setColor(Color.white);
          g.fillRect(0, 0, PREVIEW_SIZE, PREVIEW_SIZE);
          // Sizes are worked out at three times the thumbnail scale (192 pixels) and divided back
          // down when drawing, which keeps the offset arithmetic in the same scale as previewSize.
          Dimension size = previewSize(THUMB_FACTOR);
          // The constant 96 is half of PREVIEW_SIZE times THUMB_FACTOR, so the image is centred in
          // the 192-pixel space. For example, an 800x600 image at fit zoom is 256x192, which gives
          // absOffsetX = -128 + 96 = -32, drawn at -32/3 = -10 with width 85, so both sides are
          // cropped evenly.
          int absOffsetX = Math.round(offsetX * zoom - (size.width / 2) + 96.0F);
          int absOffsetY = Math.round(offsetY * zoom - (size.height / 2) + 96.0F);
          g.drawImage(image,
            absOffsetX / THUMB_FACTOR,
            absOffsetY / THUMB_FACTOR,
            size.width / THUMB_FACTOR,
            size.height / THUMB_FACTOR,
            null);
          g.dispose();
          
          
          callback.onImageChosen(small);
        }
        else {
          callback.onImageChosen(null);
        }
        setVisible(false);
      }
    });
    noImageButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (callback == null) return;
        callback.onImageChosen(null);
        setVisible(false);
      }
    });    
    zoomSlider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // Set while fitImage moves the slider in code, so that setting the slider does not
        // overwrite the exact fit zoom with the slider's whole-number percent.
        if (updatingSlider) return;
        
        zoom = zoomSlider.getValue() / 100f;
        preview.repaint();
      }
    });
    chooseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chooseImageFile();
      }
    });
    preview.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          chooseImageFile();
        }
      }
    });
  }
  
  @Override
  public void updateTexts() {
    okButton.setText(Messages.get("Fertig"));
    chooseButton.setText(Messages.get("Auswaehlen") + "…");
    noImageButton.setText(Messages.get("KeinBild"));
  }
  
  /**
   * imageWidth / longSide is float division because longSide is a float. At fit zoom (long side
   * over short side), the short side comes out exactly PREVIEW_SIZE times scale. For 800x600 with
   * scale 3, zoom is 1.333, which gives 256x192.
   */
  public Dimension previewSize(int scale) {
    return new Dimension(
      Math.round((imageWidth / longSide) * zoom * PREVIEW_SIZE * scale),
      Math.round((imageHeight / longSide) * zoom * PREVIEW_SIZE * scale));
  }
  
  
  public void setImage(Image image) {
    this.image = image;
    
    fitImage();
  }
  
  private void fitImage() {
    if (image != null) {
      imageWidth = image.getWidth(null);
      imageHeight = image.getHeight(null);
      
      // Zoom starts at the ratio of long side to short side, so the short side fills the square
      // and the long side overflows it. A square image starts at 1.0.
      if (imageWidth > imageHeight) {
        longSide = imageWidth;
        zoom = (float)imageWidth / imageHeight;
        lastZoom = zoom;
      }
      else {
        longSide = imageHeight;
        zoom = (float)imageHeight / imageWidth;
        lastZoom = zoom;
      }
      // Offsets are reset for each new image. The OK handler reads them, scaled by zoom, as a
      // shift from the centre.
      offsetX = 0;
      offsetY = 0;
    }
    try {
      // The slider takes the truncated percent, for example 133 for a zoom of 1.333. The flag
      // keeps the listener from applying that rounded value.
      updatingSlider = true;
      zoomSlider.setValue((int)(zoom * 100));
    }
    finally {
      updatingSlider = false;
    }
  }
  
  
  public void setCallback(ImageCallback callback) {
    this.callback = callback;
  }
  
  public void chooseImageFile() {
    FileDialog fd = new FileDialog(ViewManager.getFrame(), Messages.get("BildAuswaehlen"), FileDialog.LOAD);
    fd.setVisible(true);
    // A cancelled dialog leaves the file null, so nothing changes.
    if (fd.getDirectory() != null && fd.getFile() != null) {
      File f = new File(fd.getDirectory() + fd.getFile());
      if (f.exists()) {
        try {
          image = ImageIO.read(f);
          try {
            Metadata metadata = ImageMetadataReader.readMetadata(f);
            ExifIFD0Directory directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
            try {
              // Only orientation values 6, 3 and 8 cause a rotation. Every other value leaves the
              // image as it was read.
              if (directory != null && directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
                int orientation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                switch (orientation) {
                  case 1:
                  default:
                    break;
                  case 6:
                    image = ImageTools.rotate(image, 90);
                    break;
                  case 3:
                    image = ImageTools.rotate(image, 180);
                    break;
                  case 8:
                    image = ImageTools.rotate(image, 270);
                    break;
                }
              }
            }
            catch (MetadataException e) {
              // Metadata problems only cost the rotation. The image that was already read is still
              // fitted and shown.
              System.out.println("Image metadata not loaded correctly.");
            }
          }
          catch (ImageProcessingException e) {          
            System.out.println("Image metadata not loaded correctly.");
          }
          catch (NoClassDefFoundError e) {
            System.out.println("Unknown error while reading metadata.");
          }
          fitImage();
        } catch (IOException ex) {
          // When reading fails, fitImage is skipped but the dialog is still shown with whatever
          // image it held before.
          Logger.getLogger(ImagePickerDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        setVisible(true);
        repaint();
      }
    }
  }
  
  /**
   * The thumbnail edge in pixels. previewSize and the OK handler multiply it by THUMB_FACTOR.
   */
  public static final int PREVIEW_SIZE = 64;
  public static final int THUMB_FACTOR = 3;
  public static final int PADDING = 30;
  
  Image image;
  int imageWidth, imageHeight;
  private ImageCallback callback;
  private ProxyUtils preview;
  JSlider zoomSlider;
  private JButton okButton, noImageButton, chooseButton;
  private GridBagLayout layout;
  
  float offsetX, offsetY;
  float zoom, longSide, lastZoom;
  
  boolean updatingSlider = false;
  
  /**
   * Receives the finished thumbnail, or null when the user chose no image.
   */
  public static interface ImageCallback {
    public void onImageChosen(BufferedImage image);
  }
}
