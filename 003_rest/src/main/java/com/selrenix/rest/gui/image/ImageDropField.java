/*
 * Shows a picked image as a thumbnail. The user can replace it by double-clicking to open a file
 * or by dropping a DataImage, and can clear it by pressing Backspace. None of these inputs changes
 * the shown image. Each one hands the new image, or null, to the ImagePickedListener, and only a
 * later call to setImage(BufferedImage) stores and repaints it. A listener has to be set with
 * setPickListener before the user acts, because each path calls it without a check. The editable
 * flag gates the double-click and Backspace paths, while focus, enabled state and acceptingDrag
 * change only the painting.
 */
package com.selrenix.rest.gui.image;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.selrenix.rest.data.media.DataFile;
import com.selrenix.rest.data.media.DataImage;
import com.selrenix.rest.data.media.MediaException;
import com.selrenix.rest.gui.DnD.DataDropListener;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.dnd.ImageDragGestureListener;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.icons.Icons;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.tools.ColorUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class ImageDropField extends JComponent implements ImageHolder
{
    /**
     * When false, double-click and Backspace do nothing; changing it does not repaint.
     */
    private boolean editable = true;
    private BufferedImage image;
    /**
     * Drives the blue overlay in paintComponent. It is set through setAcceptingDrag, which does
     * not repaint.
     */
    private boolean acceptingDrag = false;
    private ImagePickerDialog.ImagePickedListener pickListener;
    private boolean hovered = false;
    
    public ImageDropField()
    {
        // Focus is needed for the Backspace binding and for the focus ring drawn in paintBorder.
        setFocusable(true);

        initMouseListeners();        
        initDropTarget();
        
        // Bound for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Backspace works while this field or any
        // component inside it has focus.
        this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "delete_action");
        this.getActionMap().put("delete_action", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Acts only when the field is editable and an image is shown. The listener receives
                // null, and the field is not changed here.
                if (editable && image != null)
                    pickListener.onImagePicked(null);
            }
        });
    }

    
    private void initMouseListeners()
    {
        // Repaints on each focus change because paintBorder draws the ring only while the field
        // owns focus.
        addFocusListener(new FocusListener()
        {

            @Override
            public void focusGained(FocusEvent e)
            {
                repaint();
            }

            @Override
            public void focusLost(FocusEvent e)
            {
                repaint();
            }
        });
        addMouseListener(new MouseAdapter()
        {
            
            @Override
            public void mouseEntered(MouseEvent e)
            {
                hovered = true;
                repaint();
            }                                    

            @Override
            public void mouseExited(MouseEvent e)
            {
                hovered = false;
                repaint();
            }                                    
            
            @Override
            public void mouseClicked(MouseEvent e)
            {
                
                // A disabled or read-only field ignores clicks entirely, including the focus
                // request.
                if (!editable || !isEnabled())
                    return;
                
                // Every click takes focus, so a single click is enough to arm the Backspace
                // binding.
                requestFocusInWindow();
                repaint();
                
                if (e.getClickCount() == 2)
                {
                    FileDialog fd = new FileDialog(ViewManager.getMainFrame(), Messages.get("BildAuswaehlen"), FileDialog.LOAD);
                    fd.setVisible(true);
                    // Either part is null when the user cancels the file dialog.
                    if (fd.getDirectory() == null || fd.getFile() == null)
                    {
                        return;
                    }
                    // The path joins the dialog's directory and file name; a path that does not
                    // exist is ignored.
                    File f = new File(fd.getDirectory() + fd.getFile());
                    if (f.exists())
                    {
                        BufferedImage picked = null;
                        try
                        {
                            // Reads into a local image; the field is not changed here. ImageIO returns
                            // null for a format it cannot decode, and then the listener is not called.
                            picked = ImageIO.read(f);

                            if (picked != null)
                            {
                                // Reads EXIF metadata from the same file. Orientation 3 turns the
                                // image by 180 degrees, 6 by 90 and 8 by 270. Any other value, or
                                // a missing tag, leaves it as read.
                                Metadata metadata = ImageMetadataReader.readMetadata(f);
                                ExifIFD0Directory exifDirectory = metadata.getDirectory(ExifIFD0Directory.class);

                                if (exifDirectory != null && exifDirectory.containsTag(ExifIFD0Directory.TAG_ORIENTATION))
                                {
                                    int ori = exifDirectory.getInt(ExifIFD0Directory.TAG_ORIENTATION);

                                    switch (ori)
                                    {
                                        case 3:
                                            picked = ColorUtils.rotateImage(picked, 180.0);
                                            break;

                                        case 6:
                                            picked = ColorUtils.rotateImage(picked, 90.0);
                                            break;

                                        case 8:
                                            picked = ColorUtils.rotateImage(picked, 270.0);
                                            break;
                                    }

                                }
                            }
                        }
                        catch (NoClassDefFoundError ex)
                        {
                            // A class that fails to load, like a metadata or processing error
                            // below, only skips the rotation. The picked image keeps its decoded
                            // orientation and still reaches the listener.
                            System.out.println("NoClassDefFoundError when loading image.");
                        }
                        catch (IOException ex)
                        {
                            System.out.println("IOException when loading image.");
                            // Only a read failure abandons the pick, and the listener is not
                            // called.
                            return;
                        }
                        catch (MetadataException ex)
                        {
                            System.out.println("Image metadata not loaded correctly.");
                        }
                        catch (ImageProcessingException ex)
                        {
                            System.out.println("Image metadata not loaded correctly.");
                        }
                        if (picked != null)
                            pickListener.onImagePicked(picked);
                    }
                }

            }
        });
    }
    
    private void initDropTarget()
    {
        // Besides accepting drops, the field registers itself as a copy drag source, with
        // ImageDragGestureListener handling the gesture.
        ImageDragGestureListener gestureListener = new ImageDragGestureListener(this);
        
        DragSource dragSource = DragSource.getDefaultDragSource();
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, gestureListener);
        
        setDropTarget(new DropTarget(this, new DataDropListener(this, null)
        {

            @Override
            public boolean importFile(ManagedDoc doc, DataFile file)
            {
                // Only DataImage files are taken, and anything else returns false. An image from
                // getImage is forwarded to the listener and reported as imported. A MediaException
                // is logged and reported as not imported.
                if (file instanceof DataImage)
                {
                    try
                    {
                        pickListener.onImagePicked(((DataImage) file).getImage());
                        return true;
                    }
                    catch (MediaException ex)
                    {
                        Logger.getLogger(ImageDropField.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    return false;
                }
                return false;
            }
        }));
    }
    
    public boolean isAcceptingDrag()
    {
        return acceptingDrag;
    }

    @Override
    public void setAcceptingDrag(boolean showAcceptingDrag)
    {
        acceptingDrag = showAcceptingDrag;
    }
            
    
    public void setPickListener(ImagePickerDialog.ImagePickedListener listener)
    {
        pickListener = listener;
    }

    /**
     * This is the only method that assigns the image field. The pick paths rely on the listener
     * calling back here to show a result.
     */
    public void setImage(BufferedImage argImage)
    {
        image = argImage;
        repaint();
    }

    public BufferedImage getBufferedImage()
    {
        return image;
    }

    @Override
    protected void paintBorder(Graphics graphics)
    {
        // Borrows the border of a fresh JTextField so the field is framed like text fields in the
        // current look and feel.
        JTextField tf = new JTextField();
        
        tf.getBorder().paintBorder(this, graphics, 0, 0, getWidth(), getHeight());
        
        if (isFocusOwner())
        {
            // The focus ring is a 2 px line inset 3 px, drawn over the border in the text
            // selection colour.
            Stroke bs = new BasicStroke(2);
            ((Graphics2D) graphics).setStroke(bs);
            graphics.setColor(UIManager.getColor("TextField.selectionBackground"));
            graphics.drawRect(3, 3, getWidth()-7, getHeight()-7);
        }
    }
    
    @Override
    public void paintComponent(Graphics graphics)
    {
        Graphics2D g2d = (Graphics2D) graphics;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
       
        g2d.setColor(Color.white);
        g2d.fillRect(0, 0, getWidth()-1, getHeight()-1);
        
        Image imageToPaint;
        Insets insets = new Insets(5,5,5,5);
        imageToPaint = image;
        
        if (image == null)
        {  
            // With no image, a placeholder icon is centred. In a 110 px wide field, a 32 px icon
            // would start at x = 39.
            Icons.image.paint(graphics, (int) Math.round((getWidth() - Icons.image.getIconWidth()) / 2.0), (int) Math.round((getHeight() - Icons.image.getIconHeight()) / 2.0));
        } else
        {   
           
            double factor;
            // Images relatively taller than the inner area are fitted by height, all others by width.
            boolean imagePortraitMode = (imageToPaint.getWidth(null) / (double) imageToPaint.getHeight(null)) < ((double) (getWidth() - insets.left - insets.right) / (double) (getHeight() - insets.top - insets.bottom));

            // Scales so the image fits the space inside the 5 px insets. Portrait example:
            // 200x400 in a 110 px high field gives factor 400/100 = 4, so it is painted at 50x100.
            // Landscape example: 300x200 in a 110 px wide field gives factor 3, so it is painted
            // at 100x67.
            if (imagePortraitMode)
            {
                factor = (double) image.getHeight(null) / ((double) getHeight() - insets.top - insets.bottom);
            } else
            {
                factor = (double) image.getWidth(null) / ((double) getWidth() - insets.left - insets.right);
            }
            // getScaledInstance builds a new scaled copy on every paint, and the result is centred
            // in the field.
            imageToPaint = image.getScaledInstance((int) Math.round((double) image.getWidth() / factor), (int) Math.round((double) image.getHeight() / factor), Image.SCALE_SMOOTH);
            graphics.drawImage(imageToPaint, (int) Math.round((getWidth() - imageToPaint.getWidth(null)) / 2.0), Math.round(((getHeight() - imageToPaint.getHeight(null)) / 2)), null);
        }
        
        if (!isEnabled())
        {
            // A disabled field is washed with 50 percent light grey. The composite is then reset
            // so later painting on this Graphics is opaque again.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            g2d.setColor(Color.lightGray);
            g2d.fillRect(0, 0, getWidth(), getHeight());
            g2d.setComposite(AlphaComposite.SrcOver);
        }
        
        // The drag overlay is painted after the disabled wash, so the two can stack.
        if (acceptingDrag)
        {
            g2d.setColor(Color.blue);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            g2d.fillRect(0, 0, getWidth(), getHeight());
            g2d.setComposite(AlphaComposite.SrcOver);
        }   
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(boolean editableFlag)
    {
        editable = editableFlag;
    }
    
    /**
     * A BufferedImage given here is sent to the listener, not stored, and other Image types are
     * ignored. Java picks this overload only when the argument's static type is Image, so a call
     * with a BufferedImage variable goes to the storing setImage instead.
     */
    @Override
    public void setImage(Image img)
    {
        if (img instanceof BufferedImage)
            pickListener.onImagePicked((BufferedImage) img);        
    }
    
    @Override
    public Image getImage()
    {
        return getBufferedImage();
    }
    
}
