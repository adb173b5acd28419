/*
 * Shows one DataImage inside a rounded border, scaled to fit the panel, or a dashed placeholder
 * when no image is set. When drops are enabled, a dropped image file creates the inner ImagePanel
 * on the first drop. Later drops copy into the existing panel's image and save it to the managed
 * doc. Either path reports a select event to the optional handler. The inner panel's bounds are
 * recomputed on every paint from the current size and the image's aspect ratio.
 */
package com.selrenix.rest.gui.dnd2;

import com.selrenix.rest.data.media.DataFile;
import com.selrenix.rest.data.media.DataImage;
import com.selrenix.rest.data.media.MediaException;
import com.selrenix.rest.doccontroller.DocRollbackException;
import com.selrenix.rest.gui.DnD.DataDropListener;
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

@SuppressWarnings("serial") public class DropImagePanel extends JPanel {

  protected ManagedDoc doc;
  ImagePanel imagePanel;
  boolean dropEnabled;
  ProcessStateHandler<DataImage> handler;
  private DataImage image;
  
  /**
   * The image may be null, in which case the placeholder is painted until a drop or setImage
   * supplies one.
   */
  public DropImagePanel (final ManagedDoc doc, DataImage image, boolean show_drop, ProcessStateHandler<DataImage> handler){
    this.doc = doc;
    this.dropEnabled = show_drop;
    this.handler = handler;
    this.image = image;

    if(image != null)
      addImagePanel(image);
    
    init();
  }

  private void init() {
    setOpaque(false);
    setBorder(new RoundedBorder());
    
    // if drop enabled, set to drop listener
    if(dropEnabled){
      setDropTarget(new DropTarget(
          this, new DataDropListener(this, doc) {
            @Override
            public boolean importFile(final ManagedDoc doc, final DataFile file) {

              // Component changes are deferred to the Swing event thread. True is returned at
              // once, before the file is examined, and files that are not DataImage are ignored
              // inside the runnable.
              SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                  if(file instanceof DataImage){
                    if(imagePanel == null){
                      addImagePanel((DataImage) file);

                      revalidate();
                      repaint();

                      if(handler != null)
                        handler.handleEvent((DataImage) file, ProcessStateHandler.ProcessEvent.select);

                    }else{
                      // Later drops overwrite the data of the image already shown instead of
                      // building a new panel, so the result is saved to this panel's doc. A
                      // rollback is only logged, and the handler is still notified.
                      imagePanel.image.copyFrom((DataImage) file);
                      imagePanel.revalidate();
                      repaint();
                      
                      // add the managed doc to the image panel's document
                      try{
                        imagePanel.image.saveToManagedDoc(DropImagePanel.this.doc);
                      }catch(DocRollbackException ex){
                        Logger.getLogger(DropImagePanel.class.getName()).log(Level.SEVERE, null, ex);
                      }
                      
                      if(handler != null)
                        handler.handleEvent((DataImage) file, ProcessStateHandler.ProcessEvent.select);
                    }
                  }
                }
              });

              return true;
            }
          }));
    }
  }

  private void addImagePanel(DataImage image) {
    // create the image panel
    imagePanel = new ImagePanel(doc, image, ImagePanel.FillMode.FillHorizontal, dropEnabled);
    add(imagePanel);

    // resize
    try{
      // A width of 10 or less means the panel has not been laid out yet, so a 200 pixel width is
      // assumed; with aspect ratio 2.0 that gives 200x100. This size is provisional, since
      // paintComponent sets the real bounds.
      if(getWidth() > 10)
        imagePanel.setSize(new Dimension(getWidth(), (int) ((double) getWidth() / imagePanel.image.getAspectRatio().doubleValue())));
      else
        imagePanel.setSize(new Dimension(200, (int) (200.0 / imagePanel.image.getAspectRatio().doubleValue())));
      
    }catch(MediaException ex){
      Logger.getLogger(DropImagePanel.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  @Override
  protected void paintComponent(final Graphics g){
    
    // cast to graphics 2D
    Graphics2D g2 = (Graphics2D) g;
    final Stroke oldStroke = g2.getStroke();
    
    // if there is an image set the bounds of the image panel
    if(imagePanel != null){
      
      // set bounds of image panel 
      try{
        final int margin = 8;
        // The image is first fitted to the height and then to the width if it is too wide. For a
        // 220x220 panel with aspect 2.0, w = 204 * 2 = 408, which exceeds 204, so h = 102 and the
        // bounds are (8, 59, 204, 102). With aspect 0.5, w = 102 and the bounds are (59, 8, 102,
        // 204).
        final int w = (int) ((getHeight() - 2 * margin) * imagePanel.image.getAspectRatio());
        
        if(w > getWidth() - 2 * margin){
          int h = (int) ((getWidth() - 2 * margin) / imagePanel.image.getAspectRatio());
          imagePanel.setBounds(margin, (getHeight() - h) / 2, getWidth() - 2 * margin, h);
        }else{
          imagePanel.setBounds((getWidth() - w) / 2, margin, w, getHeight() -2 * margin);
        }
      }catch(MediaException ex){
        Logger.getLogger(DropImagePanel.class.getName()).log(Level.SEVERE, null, ex);
      }
    
    // no image stored
    } else {
      
      // draw pictogramm
      final int m_x = getWidth() / 5;
      final int m_y = getHeight() / 5;
      g2.setColor(new Color(100, 100, 100));
      float[] dashes = {10};
      g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
              BasicStroke.JOIN_MITER, 10, dashes, 0));
      
      g2.drawRoundRect(m_x, m_y, getWidth() - 2 * m_x, getHeight() - 2 * m_y, m_x / 5, m_x / 5);

      // if drop enable => draw infos
      if(dropEnabled){
        // draw drop hint
        String drop_hint = "> DROP <";
        // Font size follows the width: a 220-wide panel gives an inset of 44 and an 8 point font.
        Font f = new Font("Lucida Grande", Font.BOLD, m_x / 5);
        g.setFont(f);
        FontMetrics fm = g2.getFontMetrics(f);
        Rectangle2D bounds = fm.getStringBounds(drop_hint, g);
        g2.drawString(drop_hint, (int) (getWidth() / 2 - bounds.getWidth() / 2), (int) (getHeight() / 2 + bounds.getHeight() / 2));
      }
    }
    
    // set stroke back to old
    g2.setStroke(oldStroke);

    // The panel is non-opaque, so the superclass paints no background over the drawing above.
    super.paintComponent(g);
  }
  
  @Override
  public void revalidate() {
    // Layout changes are passed on to the inner image panel, which is also repainted.
    super.revalidate();

    if (imagePanel != null) {
      imagePanel.revalidate();
      imagePanel.repaint();
    }
  }
  
  @Override 
  public Dimension getPreferredSize(){
    return new Dimension(220, 220);
  }
  
  @Override 
  public Dimension getMinimumSize(){
    return new Dimension(100, 100);
  }

  public DataImage getImage() {
    return image;
  }

  /**
   * Removing the old panel keeps at most one image child. The caller must revalidate and repaint
   * to show the change.
   */
  public void setImage(DataImage image) {
    if(this.imagePanel != null)
      remove(this.imagePanel);
    
    this.image = image;
    addImagePanel(this.image);
  }  
}
