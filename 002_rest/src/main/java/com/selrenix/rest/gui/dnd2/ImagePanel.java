/*
 * A Swing panel that draws a DataImage stretched over its area inside the border insets, falls
 * back to an optional placeholder when nothing can be drawn, and shows the image name in a
 * translucent box while the mouse hovers. Size hints come from the image's aspect ratio: in
 * FillHorizontal the height follows the current width, otherwise the width follows the current
 * height. Construction registers a drag gesture recognizer when a document is present, plus hover
 * listeners. When draggable, a double-click has the document save the image to a watched temp
 * folder and opens it with the desktop's default application.
 */
package com.selrenix.rest.gui.dnd2;

import com.selrenix.rest.data.media.DataFile;
import com.selrenix.rest.data.media.DataImage;
import com.selrenix.rest.data.media.MediaException;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.tools.DisplayTools;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import com.selrenix.rest.gui.DnD.DataFileHolder;

public class ImagePanel extends JPanel implements DataFileHolder {

    private final ManagedDoc doc;
    private ProcessStateHandler<DataImage> processStateHandler;

    public static enum FillMode {

        FillHorizontal, FillVertical
    }
    /**
     * Every constructor overwrites this with its fillMode argument.
     */
    FillMode fillMode = FillMode.FillHorizontal;
    protected DataImage image;
    protected Image placeholder;
    protected boolean highlighted;
    protected boolean showLabel = true;
    protected boolean draggable = true;
    protected boolean hovered = false;

    public ImagePanel(ManagedDoc doc, DataImage image, FillMode fillMode) {
        this.doc = doc;
        this.image = image;
        this.fillMode = fillMode;
        // Gives a nonzero starting width and height, because the preferred size is computed from
        // the current size: at width 50 with aspect ratio 2.0, FillHorizontal prefers 50x25.
        setSize(50, 50);

        initListeners();

    }

    /**
     * draggable is assigned before initListeners runs, since both the double-click listener and
     * the drag source read it.
     */
    public ImagePanel(ManagedDoc doc, DataImage image, FillMode fillMode, boolean draggable) {
        this.doc = doc;
        this.image = image;
        this.fillMode = fillMode;
        this.draggable = draggable;

        setSize(50, 50);

        initListeners();

    }

    public ImagePanel(ManagedDoc doc, DataImage image, Image placeholder, FillMode fillMode) {
        this.doc = doc;
        this.image = image;
        this.fillMode = fillMode;
        this.placeholder = placeholder;
        setSize(50, 50);

        initListeners();
    }

    public void setHighlighted(boolean b) {
        this.highlighted = b;
        repaint();
    }
    

    protected void initListeners() {
        initDragSource();
        if (draggable) {
            addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() > 1) {

                        if (image != null) {
                            try {
                                image.getFile();
                                // The document writes the image to a temp folder and returns that
                                // file, which the desktop then opens; failures of either step are
                                // only logged.
                                File file = doc.saveToTempFolderWatched(image);
                                Desktop.getDesktop().open(file);
                            } catch (MediaException ex) {
                                Logger.getLogger(ImagePanel.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (IOException ex) {
                                Logger.getLogger(ImagePanel.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                }
            });

        }
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
                hovered = true;
                // Only the top 30 pixels are repainted, the strip where the name label is drawn.
                repaint(0, 0, getWidth(), 30);
                super.mouseEntered(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hovered = false;
                repaint(0, 0, getWidth(), 30);
                super.mouseExited(e);
            }

        });
    }

    private void initDragSource() {
        if (doc != null) {
            // The draggable flag is passed on, so the gesture recognizer is registered even for
            // non-draggable panels and the FileDragSource receives the flag.
            FileDragSource dragSource = new FileDragSource(doc, this, draggable);
            DragSource ds = DragSource.getDefaultDragSource();
            ds.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, dragSource);
        }
    }

    /**
     * Also repaints, so setImage shows the new picture even when the layout does not change.
     */
    @Override
    public void revalidate() {
        super.revalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        try {
            if (fillMode.equals(FillMode.FillHorizontal)) {
                if (image == null) {
                    return super.getPreferredSize();
                }
                // The height is derived as width / aspect ratio, e.g. width 300 and ratio 1.5 give
                // 300x200.
                return new Dimension(getWidth(), (int) ((double) getWidth() / image.getAspectRatio()));

            } else {
                if (image != null) {
                    return new Dimension((int) (((double) getHeight() * image.getAspectRatio())), getHeight());
                } else {
                    // In vertical mode without an image a fixed 250x250 is used, whereas
                    // horizontal mode falls back to the default size.
                    return new Dimension(250, 250);
                }

            }
        } catch (MediaException ex) {
            return super.getPreferredSize();
        }
    }

    /**
     * Matching the preferred size keeps layouts from squeezing the panel below its aspect-derived
     * size.
     */
    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
        try {
            if (image == null) {
                return new Dimension(5000, 5000);
            }
            // The width is capped at 5000 and the height follows the ratio, e.g. ratio 2.0 gives
            // 5000x2500.
            return new Dimension(5000, (int) (5000.0 / image.getAspectRatio()));

        } catch (MediaException ex) {
            return new Dimension(5000, 5000);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {

        super.paintComponent(g);

        Insets insets = new Insets(0, 0, 0, 0);

        if (getBorder() != null) {
            insets = getBorder().getBorderInsets(this);
        }

        try {
            if (image != null) {

                // request a larger scaled image on high-density screens
                float scale = 1;
                if (DisplayTools.isHiDpi(this)) {
                    scale = 2;
                }

                // On hi-DPI screens the thumbnail is requested at twice the panel width and then
                // drawn into the inset area, so it is scaled down to fit.
                g.drawImage(image.getThumbnailOfWidth((int) (getWidth() * scale)),
                        insets.left,
                        insets.top,
                        getWidth() - (insets.left + insets.right),
                        getHeight() - (insets.top + insets.bottom), null);
            } else {
                // Sends a missing image down the same placeholder path as a thumbnail that fails
                // to load.
                throw new MediaException();
            }

        } catch (MediaException ex) {
            if (placeholder != null) {

                // The placeholder is drawn unscaled at the panel origin, without regard to the
                // insets.
                g.drawImage(placeholder, 0, 0, null);
            }
        }

        if (showLabel && image != null) {
            if (image != null) {
                if (image.name != null) {
                    if (hovered) {

                        g.setFont(new Font("Arial", Font.PLAIN, 12));

                        FontMetrics fm = g.getFontMetrics();

                        // Background color with alpha 150 of 255, so the label box is translucent
                        // over the image.
                        g.setColor(new Color(getBackground().getRed(), getBackground().getGreen(), getBackground().getBlue(), 150));
                        Rectangle r = fm.getStringBounds(image.name, g).getBounds();
                        // The box starts 4 pixels inside the insets and is 2 pixels larger than
                        // the text bounds; the text at offset 5 plus the ascent places its
                        // baseline inside the box.
                        g.fillRoundRect(4 + insets.left, 4 + insets.top, r.width + 2, r.height + 2, 10, 10);

                        g.setColor(getForeground());
                        g.drawString(image.name, 5 + insets.left, fm.getAscent() + 5 + insets.top);
                    }
                }
            }
        }
    }

    public void setImage(DataImage image) {
        this.image = image;
        revalidate();
    }

    @Override
    public DataFile getDataFile() {
        return image;
    }

    @Override
    public String getDocumentId() {
        // Reads the id through the document's getDoc().
        return doc.getDoc().getId();
    }
}
