/*
 * Shows a single DataImage scaled to fit inside a rounded border, or a dashed placeholder with a
 * drop label when no image is shown. When editable, a drop target accepts DataImage files. The
 * first drop creates the inner DataImagePanel; later drops copy into its image and save it to the
 * managed document. Either way the callback receives a select event. The inner panel is laid out
 * in paintComponent, which recomputes its bounds from the current size on every paint.
 */
package com.selrenix.rest.gui.DnD;

import com.selrenix.rest.data.media.DataFile;
import com.selrenix.rest.data.media.DataImage;
import com.selrenix.rest.data.media.MediaException;
import com.selrenix.rest.doccontroller.DocRollbackException;
import com.selrenix.rest.gui.border.RoundedBorder;
import com.selrenix.rest.manager.ManagedDoc;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.dnd.DropTarget;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ImageDropPanel extends JPanel {

    protected ManagedDoc managedDoc;
    /**
     * Stays null until showImage runs, and every use checks for that; the anonymous drop listener
     * reads it directly.
     */
    DataImagePanel imagePanel;
    boolean editable;
    CallBack<DataImage> callback;
    /**
     * Holds the image passed to the constructor or to setImage; the drop handler works on
     * imagePanel instead.
     */
    private DataImage image;

    public ImageDropPanel(ManagedDoc managedDoc, DataImage image, boolean editable, CallBack<DataImage> callback) {
        this.managedDoc = managedDoc;
        this.editable = editable;
        this.callback = callback;
        this.image = image;
        if (image != null)
            showImage(image);
        // showImage runs before this, so with a non-null image the inner panel already exists when
        // the border is set.
        initDropTarget();
    }

    private void initDropTarget() {
        // Not being opaque keeps super.paintComponent from filling the background over the
        // placeholder drawn before it.
        setOpaque(false);
        setBorder(new RoundedBorder());

        if (editable) {

            // A read-only panel gets no drop target at all, so nothing can be dropped on it.
            setDropTarget(new DropTarget(this, new DataDropListener(this, managedDoc) {

                // Import a file
                @Override
                public boolean importFile(ManagedDoc doc, final DataFile file) {
                    // Swing changes are queued to the event dispatch thread, so importFile returns
                    // true before they run, and it also returns true for files that are not
                    // images.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (file instanceof DataImage) {
                                if (imagePanel == null) {
                                    showImage((DataImage) file);
                                    revalidate();
                                    repaint();
                                    if (callback != null)
                                        callback.handleEvent((DataImage) file, CallBack.event.select);
                                } else {
                                    // Reuses the existing panel by copying the dropped data into
                                    // its image, then persists it; a rollback is only logged and
                                    // the callback still fires.
                                    imagePanel.image.copyFrom((DataImage) file);
                                    imagePanel.revalidate();
                                    repaint();
                                    try {
                                        imagePanel.image.saveToManagedDoc(managedDoc);
                                    } catch (DocRollbackException ex) {
                                        Logger.getLogger(ImageDropPanel.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                    if (callback != null)
                                        callback.handleEvent((DataImage) file, CallBack.event.select);
                                }
                            }
                        }
                    });

                    return true;
                }
            }));
        }

    }

    private void showImage(DataImage image) {
        imagePanel = new DataImagePanel(managedDoc, image, DataImagePanel.orientation.FillHorizontal, editable);
        add(imagePanel);
        try {
            // Before the first layout the width is usually 0, so a 200-pixel width is assumed; an
            // aspect of 2.0 gives 200x100.
            if (getWidth() > 10)
                imagePanel.setSize(new Dimension(getWidth(), (int) (getWidth() / imagePanel.image.getAspectRatio())));
            else
                imagePanel.setSize(new Dimension(200, (int) (200 / imagePanel.image.getAspectRatio())));
        } catch (MediaException ex) {
            Logger.getLogger(ImageDropPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        // Bounds are taken as width over height times the aspect ratio, so the ratio is width
        // divided by height.
        Graphics2D g2d = (Graphics2D) graphics;
        Stroke old = g2d.getStroke();
        if (imagePanel != null) {
            try {
                int border = 8; // pixels
                // image aspect ratio fit
                int newWidth = (int) ((getHeight() - 2 * border) * imagePanel.image.getAspectRatio());
                // Fit by height first. For example, a 200x200 panel with aspect 1.5 gives
                // (200-16)*1.5 = 276, and 276 > 200-16, so the width is fitted instead:
                // (200-16)/1.5 = 122 high, centred vertically.
                if (newWidth > getWidth() - 2 * border) {
                    int newHeight = (int) ((getWidth() - 2 * border) / imagePanel.image.getAspectRatio());
                    imagePanel.setBounds(
                            border,
                            (getHeight() - newHeight) / 2,
                            getWidth() - 2 * border,
                            newHeight);
                } else
                    imagePanel.setBounds(
                            (getWidth() - newWidth) / 2,
                            border,
                            newWidth,
                            getHeight() - 2 * border);
            } catch (MediaException ex) {
                Logger.getLogger(ImageDropPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // With the preferred 220x220 size, borderw is 44, giving a 132x132 dashed box with arc
            // 8 and an 8-point label font.
            int borderw = getWidth() / 5;
            int borderh = getHeight() / 5;
            g2d.setColor(new Color(100, 100, 100));
            float[] dash1 = {10.0f};
            // The dash array {10} draws alternating 10-pixel dashes and gaps.
            final BasicStroke dashed
                    = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
            g2d.setStroke(dashed);
            g2d.drawRoundRect(borderw, borderh, getWidth() - 2 * borderw, getHeight() - 2 * borderh, borderw / 5, borderw / 5);
            
            if (editable) {
                String label = "> DROP <";
                Font font = new Font("Lucida Grande", Font.BOLD, borderw / 5);
                graphics.setFont(font);

                FontMetrics fm = g2d.getFontMetrics(font);
                Rectangle2D bounds = fm.getStringBounds(label, graphics);

                // The label is centred horizontally, and its baseline sits half the text height
                // below the middle.
                g2d.drawString(label,
                        (int) (getWidth() / 2 - bounds.getWidth() / 2),
                        (int) (getHeight() / 2 + (bounds.getHeight() / 2)));
            }
        }
        // The stroke is restored before super.paintComponent so that later painting does not
        // inherit the dashes.
        g2d.setStroke(old);
        super.paintComponent(graphics);
    }

    @Override
    public void revalidate() {
        // setBorder in initDropTarget triggers revalidate while imagePanel may still be null,
        // which is why it is checked.
        super.revalidate();
        if (imagePanel != null) {
            imagePanel.revalidate();
            imagePanel.repaint();
        }
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(100, 100);
    }

    public DataImage getImage() {
        return image;
    }

    public void setImage(DataImage image) {
        // The old panel is removed before showImage adds a new one; no revalidate or repaint
        // follows here.
        if (imagePanel != null)
            remove(imagePanel);
        this.image = image;
        showImage(this.image);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(220, 220);
    }

}
