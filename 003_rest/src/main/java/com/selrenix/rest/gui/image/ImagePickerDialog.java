/*
 * Lets the user load an image, pan and zoom it in a CropPanel, and crop it to a 64x64 image handed
 * to an ImagePickedListener. The image, its size, the offsets, the zoom and the slider are package
 * fields shared with CropPanel, which changes them on drag and wheel events. The slider and the
 * wheel keep each other in step through updatingSlider. Loading from disk or calling setImage runs
 * resetView, which sizes the view so the shorter side fills the square. Done then redraws the same
 * view at a third of the preview scale into the result and hides the dialog, while No Image sends
 * null.
 */
package com.selrenix.rest.gui.image;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.selrenix.rest.Tickable;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.tools.ColorUtils;
import com.selrenix.tools.FontUtils;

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

public class ImagePickerDialog extends JDialog implements Tickable
{
    /**
     * The output side in pixels. The preview square is PREVIEW_SCALE times larger, 192 px, with
     * MARGIN around it in CropPanel.
     */
    public static final int IMAGE_SIZE = 64;    
    public static final int PREVIEW_SCALE = 3;
    public static final int MARGIN = 30;
    
    Image image;
    int imageWidth;
    int imageHeight;
    
    private ImagePickedListener pickListener;
    private CropPanel canvas;
    JSlider zoomSlider;
    private JButton okButton;
    private JButton noImageButton;
    private JButton chooseButton;
    private GridBagLayout layout;
    
    /**
     * Pan offsets before zoom. CropPanel and the Done button both multiply them by zoom to get
     * pixels.
     */
    float offsetX;
    float offsetY;
    /**
     * Scale relative to fitting the longer side in the square. resetView starts it at longer over
     * shorter, so the shorter side fills the square.
     */
    float zoom;    
    float longerSide; // length of the longer of the two sides of the image, for creating the 1x1 view
    float baseZoom; // zoom level for a 1x1 view

    /**
     * Raised while code sets the slider itself, so the slider listener does not overwrite zoom
     * with a truncated value.
     */
    boolean updatingSlider = false;

    
    public ImagePickerDialog()
    {
        initLayout();
        initListeners();
    }
    
    private void initLayout()
    {
        setModal(false);
        setUndecorated(true);

        layout = new GridBagLayout();
        setLayout(layout);
        
        canvas = new CropPanel(this);
        
        // The slider value is zoom times 100, so 100 to 1000 covers zoom 1.0 to 10.0.
        zoomSlider = new JSlider(JSlider.HORIZONTAL, 100, 1000, 100);
        
        okButton = new JButton();
        noImageButton = new JButton();
        chooseButton = new JButton();
        
        FontUtils.addComponent(this, layout, chooseButton, 0, 0, 1, 1, 0, 1, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), GridBagConstraints.NORTHWEST);
        FontUtils.addComponent(this, layout, okButton, 1, 0, 1, 1, 0, 1, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), GridBagConstraints.NORTHWEST);
        FontUtils.addComponent(this, layout, noImageButton, 2, 0, 1, 1, 0, 1, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), GridBagConstraints.NORTHWEST);
        FontUtils.addComponent(this, layout, canvas, 0, 1, 3, 1, 1, 1, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), GridBagConstraints.NORTH);  
        FontUtils.addComponent(this, layout, zoomSlider, 0, 2, 3, 1, 1, 0, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), GridBagConstraints.NORTH);   
        
        // Labels are set before pack so the buttons are sized to their text.
        updateTexts();
        
        pack();
    }
    
    private void initListeners()
    {
        okButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Without a listener, Done does nothing, not even hiding the dialog.
                if (pickListener == null)
                    return;
                if (image != null)
                {
                    // Renders the crop into a fresh white 64x64 RGB image, using the preview
                    // geometry divided by PREVIEW_SCALE. For a 400x200 image at zoom 2, the
                    // preview is 384x192 at x = -96. That gives a 128x64 draw at x = -32, whose
                    // middle 64 px form the result.
                    BufferedImage newImg = new BufferedImage(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g2 = (Graphics2D) newImg.getGraphics();
                    g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                    g2.setClip(new Rectangle(0, 0, IMAGE_SIZE, IMAGE_SIZE));
                    g2.setColor(Color.white);
                    g2.fillRect(0, 0, IMAGE_SIZE, IMAGE_SIZE);
                    Dimension paintedRect = previewSize(PREVIEW_SCALE);
                    int xPos = Math.round(offsetX * zoom - paintedRect.width / 2 + IMAGE_SIZE*PREVIEW_SCALE/2);
                    int yPos = Math.round(offsetY * zoom - paintedRect.height / 2 + IMAGE_SIZE*PREVIEW_SCALE/2);
                    g2.drawImage(image, xPos/PREVIEW_SCALE, yPos/PREVIEW_SCALE, paintedRect.width/PREVIEW_SCALE, paintedRect.height/PREVIEW_SCALE, null);
                    g2.dispose();
                    pickListener.onImagePicked(newImg);
                } else
                    pickListener.onImagePicked(null);
                setVisible(false);
            }
        });
        
        noImageButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (pickListener == null)
                    return;
                pickListener.onImagePicked(null);
                setVisible(false);
            }
        });
        
        zoomSlider.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                if (updatingSlider)
                    return;
                // A slider value of 250 gives zoom 2.5.
                zoom = (float) zoomSlider.getValue()/ (float) 100;
                canvas.repaint();
            }
        });
        chooseButton.addActionListener(new ActionListener()
        {
            
            @Override
            public void actionPerformed(ActionEvent e)
            {
                loadImageFromDisk();
            }
        });
        
        canvas.addMouseListener(new MouseAdapter()
        {
            
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // A double click on the canvas opens the file dialog, the same as the choose
                // button.
                if (e.getClickCount() == 2)
                    loadImageFromDisk();
            }
        });
    }
    /**
     * Refreshes the three button labels from Messages and can be called again to relabel them.
     */
    @Override
    public void updateTexts()
    {
        okButton.setText(Messages.get("Fertig"));
        chooseButton.setText(Messages.get("Auswaehlen") + "…");
        noImageButton.setText(Messages.get("KeinBild"));
    }
    
    /**
     * Each side is its share of the longer side times zoom, 64 and the magnification. For 400x200
     * at zoom 2 and magnification 3, that is 1*2*192 = 384 by 0.5*2*192 = 192.
     */
    public Dimension previewSize(int magnifying)
    {
        return new Dimension(Math.round((imageWidth / longerSide) * zoom * (float) IMAGE_SIZE * (float) magnifying),
                Math.round((imageHeight / longerSide) * zoom * (float) IMAGE_SIZE * (float) magnifying));
    }
    
    /**
     * Replaces the image and resets pan and zoom for it; it does not show or repaint the dialog.
     */
    public void setImage(Image newImage)
    {
        image = newImage;
        resetView();
    }
    
    public void setPickListener(ImagePickedListener imagePickedListener)
    {
        pickListener = imagePickedListener;
    }
    
    private void resetView()
    {
        // compute initial zoom and offset so that the shorter side of the image fills the square
        if (image != null)
        {
            imageWidth = image.getWidth(null);
            imageHeight = image.getHeight(null);
            // A square image takes the else branch, with zoom 1.
            if (imageWidth > imageHeight)
            {
                longerSide = imageWidth;                
                zoom = (float) imageWidth / (float) imageHeight;
                baseZoom = zoom;
            } else
            {
                longerSide = imageHeight;
                zoom = (float) imageHeight / (float) imageWidth;
                baseZoom = zoom;
            }
            offsetX = 0;
            offsetY = 0;
        }
        try
        {
            updatingSlider = true;
            // Syncs the slider to zoom with updatingSlider raised. This runs even with no image,
            // when zoom and the offsets keep their earlier values.
            zoomSlider.setValue((int) (zoom * 100));
        } finally
        {
            updatingSlider = false;
        }
    }

    /**
     * Receives the chosen image, or null when no image is to be used.
     */
    public interface ImagePickedListener
    {
        public void onImagePicked(BufferedImage image);     
    }

    /**
     * Opens a file dialog, loads and orientation-corrects the chosen file, resets the view and
     * shows this dialog. Cancelling, or choosing a path that does not exist, leaves everything
     * unchanged.
     */
    public void loadImageFromDisk()
    {
        FileDialog fd = new FileDialog(ViewManager.getMainFrame(), Messages.get("BildAuswaehlen"), FileDialog.LOAD);
        fd.setVisible(true);
        if (fd.getDirectory() == null || fd.getFile() == null)
        {
            return;
        }
        File f = new File(fd.getDirectory() + fd.getFile());
        if (f.exists())
        {
            try
            {
                // ImageIO.read returns null for a format it cannot decode. The image then becomes
                // null, and resetView leaves the earlier zoom in place.
                image = ImageIO.read(f);
                try
                {
                    // EXIF orientation 3, 6 and 8 rotate the image by 180, 90 and 270 degrees, and
                    // any other value or a missing tag leaves it as read. Any metadata failure is
                    // only printed, so the image keeps its decoded orientation and the view is
                    // still reset.
                    Metadata metadata = ImageMetadataReader.readMetadata(f);
                    ExifIFD0Directory exifDirectory = metadata.getDirectory(ExifIFD0Directory.class);
                
                    try
                    {
                        if (exifDirectory != null && exifDirectory.containsTag(ExifIFD0Directory.TAG_ORIENTATION))
                        {
                            int ori = exifDirectory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                            
                            switch (ori)
                            {
                                case 3:
                                    image = ColorUtils.rotateImage(image, 180.0);
                                    break;
                                    
                                case 6:
                                    image = ColorUtils.rotateImage(image, 90.0);
                                    break;
                                    
                                case 8:
                                    image = ColorUtils.rotateImage(image, 270.0);
                                    break;
                            }
                            
                        }
                    } catch (MetadataException ex)
                    {
                        System.out.println("Image metadata not loaded correctly.");
                    }
                } catch (ImageProcessingException ex)
                {
                    
                    System.out.println("Image metadata not loaded correctly.");
                } catch (NoClassDefFoundError ex)
                {
                    System.out.println("Unknown error while reading metadata.");
                }
                resetView();
            } catch (IOException ex)
            {
                // A read failure is logged and skips resetView, so the dialog then shows the image
                // it held before.
                Logger.getLogger(ImagePickerDialog.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The dialog is shown whenever an existing file was chosen, whether or not it loaded.
            setVisible(true);
            repaint();
        }            
    }
}
