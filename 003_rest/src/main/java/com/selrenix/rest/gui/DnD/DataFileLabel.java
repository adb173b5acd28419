/*
 * Swing label that shows a DataFile's name and an icon chosen by its extension. The label can be
 * dragged out as a file and opened with a double click. Dragging is handed to a
 * DragGestureHandler, which copies the file to the document's temp folder and uses a watched copy
 * when the label is editable. A double click writes the file through saveToTempFolderWatched and
 * opens it with the desktop's default application. The icon is looked up in initialize, and again
 * in revalidate only while no icon is set.
 */
package com.selrenix.rest.gui.DnD;

import com.selrenix.rest.data.media.DataFile;
import com.selrenix.rest.data.media.MediaException;
import com.selrenix.rest.data.media.IconUtils;
import com.selrenix.rest.manager.ManagedDoc;

import java.awt.Desktop;
import java.awt.Image;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

public class DataFileLabel extends javax.swing.JLabel implements DataFileHolder {

  protected DataFile dataFile;
  protected Image image;
  protected Icon icon;
  protected String documentId;
  ManagedDoc managedDoc;
  protected boolean editable = true;

  /**
   * argMdoc and file must be non-null: the file's name becomes the label text, and the document id
   * is read from argMdoc right away.
   */
  public DataFileLabel(ManagedDoc argMdoc, DataFile file, boolean argIsEditable) {
    super(file.name);
    this.editable = argIsEditable;
    this.dataFile = file;
    this.managedDoc = argMdoc;
    this.documentId = managedDoc.getDocument().getId();
    initialize();
  }

  @Override
  public void revalidate() {
    // revalidate can already be called while the JLabel superclass is being constructed, before
    // dataFile is assigned, and the null check skips that call.
    if (icon == null && dataFile != null) {

      try {
        // If getFile throws a MediaException, the icon lookup is skipped and the error logged.
        dataFile.getFile();
        icon = IconUtils.getFileIcon(dataFile.getDottedExtension());
        if (icon != null) {
          setIcon(icon);
          repaint();
        }
      } catch (MediaException ex) {
        Logger.getLogger(DataFileLabel.class.getName()).log(Level.SEVERE, null, ex);
      }

    }
    super.revalidate();
  }

  protected void initialize() {
    installDragSource();
    try {

      dataFile.getFile();
      icon = IconUtils.getFileIcon(dataFile.getDottedExtension());
      if (icon != null) {
        setIcon(icon);
      }
    } catch (MediaException ex) {
      Logger.getLogger(DataFileLabel.class.getName()).log(Level.SEVERE, null, ex);
    }

    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent me) {
        // Only a double or higher click opens the file.
        if (me.getClickCount() > 1) {
          if (dataFile != null) {
            try {
              try {
                dataFile.getFile(); // Datei wird hartgespeichert
                // Opening uses the watched temp copy even when the label is not editable.
                File f = managedDoc.saveToTempFolderWatched(dataFile);
                Desktop.getDesktop().open(f);
              } catch (MediaException b1) {
                Logger.getLogger(DataFileLabel.class.getName()).log(Level.SEVERE, null, b1);
              }
            } catch (IOException ex) {
              Logger.getLogger(DataImagePanel.class.getName()).log(Level.SEVERE, null, ex);
            }
          }
        }

      }
    });
  }

  private void installDragSource() {
    DragGestureHandler dgl = new DragGestureHandler(managedDoc, this, editable);
    DragSource ds = DragSource.getDefaultDragSource();
    // Drags from the label offer copy only.
    ds.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, dgl);
  }

  /**
   * Because revalidate looks up an icon only while none is set, a replaced file keeps the earlier
   * icon.
   */
  public void setDataFile(DataFile i) {
    dataFile = i;
    revalidate();
  }

  @Override
  public DataFile getDataFile() {
    return dataFile;
  }

  @Override
  public String getDocumentId() {
    return documentId;
  }

}
