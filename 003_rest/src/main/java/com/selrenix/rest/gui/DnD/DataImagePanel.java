/*
 * Swing panel that paints a DataImage stretched over its area and acts as a drag source for it. It
 * sizes itself from the image's aspect ratio along one fixed axis: with FillHorizontal the current
 * width drives the height, and with FillVertical the height drives the width. Hovering shows the
 * image name on a translucent rounded box in the top-left corner, and an editable panel also opens
 * the image in the desktop application on double click. When there is no image, or it cannot be
 * read, an optional placeholder is painted instead.
 */
package com.selrenix.rest.gui.DnD;

import com.selrenix.rest.data.media.DataFile;
import com.selrenix.rest.data.media.DataImage;
import com.selrenix.rest.data.media.MediaException;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.tools.ColorUtils;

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
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataImagePanel extends javax.swing.JPanel implements DataFileHolder {

  /**
   * May be null, in which case no drag source is installed; getDocumentId still needs it to be
   * set.
   */
  private final ManagedDoc managedDoc;
  private CallBack<DataImage> callback;

  public enum orientation {
    FillHorizontal, FillVertical
  }

  /**
   * Chooses which current dimension getPreferredSize keeps and which one it derives.
   */
  orientation fitOrientation = orientation.FillHorizontal;
  protected DataImage image;
  /**
   * Drawn unscaled at the panel's top-left corner when the image is missing or fails to load.
   */
  protected Image placeholder;
  protected boolean selected;
  protected boolean showLabel = true;
  /**
   * Read only during initialize: it adds the double-click opener and makes drags use a watched
   * temp copy.
   */
  protected boolean editable = true;
  protected boolean hovered = false;

  public DataImagePanel(ManagedDoc argMdoc, DataImage image, orientation fit) {

    this.managedDoc = argMdoc;
    this.image = image;
    this.fitOrientation = fit;
    // The initial 50x50 size gives getPreferredSize a nonzero dimension to scale from before any
    // layout has run.
    setSize(50, 50);
    initialize();
  }

  public DataImagePanel(ManagedDoc argMdoc, DataImage image, orientation fit, boolean argIsEditable) {
    this.managedDoc = argMdoc;
    this.image = image;
    this.fitOrientation = fit;
    this.editable = argIsEditable;
    setSize(50, 50);
    initialize();
  }

  /**
   * editable keeps its default of true in this constructor.
   */
  public DataImagePanel(ManagedDoc argMdoc, DataImage image, Image placeholder, orientation fit) {

    this.managedDoc = argMdoc;

    this.image = image;
    this.fitOrientation = fit;
    this.placeholder = placeholder;
    setSize(50, 50);
    initialize();
  }

  public void setSelected(boolean sel) {
    this.selected = sel;
    repaint();
  }

  protected void initialize() {
    installDragSource();

    if (editable) {
      addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent me) {
          // Only a double (or higher) click opens the file. A MediaException ends the attempt
          // and is logged.
          if (me.getClickCount() > 1) {
            if (image != null) {
              try {
                try {
                  image.getFile(); // Datei wird hartgespeichert
                  File f = managedDoc.saveToTempFolderWatched(image);
                  Desktop.getDesktop().open(f);
                } catch (MediaException b1) {
                  Logger.getLogger(DataImagePanel.class.getName()).log(Level.SEVERE, null, b1);
                }

              } catch (IOException ex) {
                Logger.getLogger(DataImagePanel.class.getName()).log(Level.SEVERE, null, ex);
              }
            }
          }
        }
      });
    }
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent me) {
        hovered = true;
        // Only the top 30-pixel strip is repainted, which is where the name label is drawn.
        repaint(0, 0, getWidth(), 30);
        super.mouseEntered(me);
      }

      @Override
      public void mouseExited(MouseEvent me) {
        hovered = false;
        repaint(0, 0, getWidth(), 30);
        super.mouseExited(me);
      }

    });

  }

  private void installDragSource() {

    if (managedDoc != null) {
      DragGestureHandler dgl = new DragGestureHandler(managedDoc, this, editable);
      DragSource ds = DragSource.getDefaultDragSource();
      // Unlike DataFileLabel, drags from this panel may be moves as well as copies.
      ds.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY, dgl);
    }

  }

  @Override
  public void revalidate() {
    super.revalidate();
    repaint();
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension d;
    try {
      if (fitOrientation.equals(orientation.FillHorizontal)) {
        if (image == null) {
          return super.getPreferredSize();
        }
        // The ratio is used as width divided by height: for example, width 300 with ratio 1.5
        // gives 300x200.
        d = new Dimension(
                getWidth(),
                (int) (getWidth() / image.getAspectRatio()));
      } else {
        if (image != null) {
          // For example, height 200 with ratio 1.5 gives 300x200.
          d = new Dimension(
                  (int) (getHeight() * image.getAspectRatio()),
                  getHeight());
        } else {
          // Without an image, vertical mode falls back to a fixed 250x250, while horizontal mode
          // uses the superclass size.
          d = new Dimension(250, 250);
        }
      }
      return d;
    } catch (MediaException ex) {
      return super.getPreferredSize();
    }
  }

  @Override
  public Dimension getMinimumSize() {
    // Reporting the preferred size as the minimum asks layout managers not to shrink the panel
    // below its ratio-derived size.
    return getPreferredSize();
  }

  @Override
  public Dimension getMaximumSize() {
    try {
      if (image == null) {
        return new Dimension(5000, 5000);
      }
      // Width is capped at 5000 and height follows the ratio; for example, ratio 2 gives
      // 5000x2500.
      return new Dimension(5000, (int) (5000 / image.getAspectRatio()));
    } catch (MediaException ex) {
      return new Dimension(5000, 5000);
    }
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // Without a border, the image covers the full panel area.
    Insets insets = new Insets(0, 0, 0, 0);
    if (getBorder() != null) {
      insets = getBorder().getBorderInsets(this);
    }

    try {
      if (image == null) {
        // A missing image takes the same placeholder path as a failed load.
        throw new MediaException();
      }
      float scaleFactor = ColorUtils.getScaleFactor();
      // The thumbnail is requested at the panel width times ColorUtils.getScaleFactor(), so a
      // 200-pixel panel at factor 2 asks for 400 pixels; it is then stretched into the area inside
      // the insets.
      BufferedImage paintimage = image.getThumbnailOfWidth((int) (getWidth() * scaleFactor));
      g.drawImage(paintimage, insets.left, insets.top,
              getWidth() - (insets.left + insets.right),
              getHeight() - (insets.top + insets.bottom), null);

    } catch (MediaException ex) {
      if (placeholder != null) {
        // The placeholder ignores the border insets.
        g.drawImage(placeholder, 0, 0, null);
      }
    }
    // The name is drawn only when showLabel is on, the image has a name and the mouse is over the
    // panel.
    if (!showLabel || image == null || image.name == null) {
      return;
    }

    if (hovered) {
      Font font = new Font("Arial", Font.PLAIN, 12);
      g.setFont(font);
      FontMetrics fm = g.getFontMetrics();

      // Hintergrund filmen
      g.setColor(new Color(getBackground().getRed(), getBackground().getGreen(), getBackground().getBlue(), 150));
      Rectangle rec = fm.getStringBounds(image.name, g).getBounds();

      // The box sits 4 px in from the border and is 2 px larger than the text bounds, and its
      // 150-of-255 alpha lets the image show through. The text starts 1 px further in, with its
      // baseline one ascent below.
      g.fillRoundRect(4 + insets.left, 4 + insets.top, rec.width + 2, rec.height + 2, 10, 10);
      Color c = getForeground();
      g.setColor(getForeground());
      g.drawString(image.name, 5 + insets.left, fm.getAscent() + 5 + insets.top);
    }
  }

  public void setImage(DataImage image) {
    this.image = image;
    // Repaints through the overridden revalidate, so the layout picks up the new aspect ratio.
    revalidate();
  }

  @Override
  public DataFile getDataFile() {
    return this.image;
  }

  @Override
  public String getDocumentId() {
    // Needs a non-null managedDoc.
    return managedDoc.getDoc().getId();
  }

}
