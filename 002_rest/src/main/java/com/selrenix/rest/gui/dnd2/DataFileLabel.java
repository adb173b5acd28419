/*
 * Shows a data file's name in a Swing label, with an icon chosen by the file's dotted extension,
 * as a drag source for copy drags. A double click opens the file with the desktop's default
 * application. The constructor stores the document, the file and the document's id, then init
 * registers the drag recognizer, sets the icon and adds the click listener. revalidate looks the
 * icon up again only while none is set, and setDataFile goes through it. getDataFile and
 * getDocumentId feed the DataFileHolder contract.
 */
package com.selrenix.rest.gui.dnd2;

import com.selrenix.rest.data.media.DataFile;
import com.selrenix.rest.data.media.MediaException;
import com.selrenix.rest.data.media.IconUtils;
import com.selrenix.rest.gui.DnD.DataFileHolder;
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
import javax.swing.JLabel;

public class DataFileLabel extends JLabel implements DataFileHolder {

    protected DataFile dataFile;
    protected Image image;
    protected Icon icon;
    protected String docId;
    ManagedDoc doc;
    protected boolean draggable = true;

    public DataFileLabel(ManagedDoc doc, DataFile dataFile, boolean draggable) {
        super(dataFile.name);
        this.draggable = draggable;
        this.dataFile = dataFile;
        this.doc = doc;
        // Read once here, so getDocumentId keeps returning this id for the label's lifetime.
        this.docId = doc.getDocument().getId();
        init();
    }

    @Override
    public void revalidate() {
        // Lookup runs only while no icon is held, so a file swapped in by setDataFile keeps the
        // earlier icon if one was found.
        if (icon == null && dataFile != null) {
            try {
                // The result is discarded; if it throws MediaException the icon lookup is skipped
                // and the error is logged.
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

    protected void init() {
        createDragSource();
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
            public void mouseClicked(MouseEvent e) {
                // a double click opens the file with the desktop's default application
                if (e.getClickCount() > 1 && dataFile != null) {

                    try {
                        dataFile.getFile();
                        // The document writes the file into its watched temporary folder, and that
                        // copy is what the desktop opens.
                        File file = doc.saveToTempFolderWatched(dataFile);
                        Desktop.getDesktop().open(file);

                    } catch (MediaException ex) {
                        Logger.getLogger(DataFileLabel.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IOException ex) {
                        Logger.getLogger(ImagePanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
    }

    private void createDragSource() {
        // The draggable flag goes to FileDragSource, and the recognizer accepts copy gestures
        // only.
        FileDragSource fileDragSource = new FileDragSource(doc, this, draggable);
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
                this, DnDConstants.ACTION_COPY, fileDragSource);
    }

    public void setDataFile(DataFile ds) {
        this.dataFile = ds;
        revalidate();
    }

    @Override
    public DataFile getDataFile() {
        return dataFile;
    }

    @Override
    public String getDocumentId() {
        return docId;
    }

}
