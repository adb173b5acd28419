/*
 * A Swing label that shows a data file's name with an icon picked by its dotted extension, starts
 * a copy drag, and opens the file with the desktop's default handler on a double-click. The
 * constructor stores the file and its document and keeps the document id, then init sets up the
 * drag, the icon and the click listener. Later, setDataFile swaps the file and calls revalidate,
 * which looks up an icon only when none has been set yet.
 */
package com.selrenix.rest.gui.dnd;

import com.selrenix.rest.data.media.DataFile;
import com.selrenix.rest.data.media.IconUtils;
import com.selrenix.rest.data.media.MediaException;
import com.selrenix.rest.gui.DnD.DataFileHolder;
import com.selrenix.rest.gui.DnD.DragGestureHandler;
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
    protected String id;
    ManagedDoc doc;
    protected boolean draggable = true;

    public DataFileLabel(ManagedDoc doc, DataFile df, boolean draggable) {
        // A null df fails here, before any field is assigned.
        super(df.name);

        this.draggable = draggable;

        this.dataFile = df;
        this.doc = doc;
        // The id is read once, so getDocumentId keeps returning it even if the document's id
        // changes later.
        this.id = this.doc.getDoc().getId();

        init();
    }

    @Override
    public void revalidate() {

        // Because this override can run while fields are still null, for example during JLabel's
        // own construction, the null check keeps it from failing and leaves the lookup until a
        // file is present.
        if (icon == null && dataFile != null) {
            try {
                // getFile runs first, so a MediaException from it skips the icon lookup and leaves
                // the label showing text only.
                dataFile.getFile();
                icon = IconUtils.getFileIcon(dataFile.getDottedExtension());
                if (icon != null) {
                    setIcon(icon);
                    repaint();
                }
            } catch (MediaException e) {
                Logger.getLogger(DataFileLabel.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        super.revalidate();
    }

    protected void init() {

        // Drag is set up before the icon lookup, so it still works when loading the file fails.
        enableDrag();

        try {
            dataFile.getFile();
            icon = IconUtils.getFileIcon(dataFile.getDottedExtension());

            if (icon != null) {
                setIcon(icon);
            }
        } catch (MediaException e) {
            Logger.getLogger(DataFileLabel.class.getName()).log(Level.SEVERE, null, e);
        }

        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Any count above one counts as a double-click, so triple clicks open the file
                // too.
                if (e.getClickCount() > 1) {
                    if (dataFile != null) {

                        try {

                            dataFile.getFile();
                            // The file is opened from the document's temporary copy, not from the
                            // data file itself.
                            File file = doc.saveToTempFolderWatched(dataFile);
                            Desktop.getDesktop().open(file);

                        } catch (MediaException ex) {
                            Logger.getLogger(DataFileLabel.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (IOException ex) {
                            Logger.getLogger(DataFileLabel.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        });
    }

    private void enableDrag() {
        DragGestureHandler dragGestureHandler = new DragGestureHandler(doc, this, draggable);
        // Only copy drags are offered; the draggable flag goes to the handler, which decides
        // whether a drag actually starts.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, dragGestureHandler);

    }

    public void setDataFile(DataFile df) {
        this.dataFile = df;
        revalidate();
    }

    @Override
    public DataFile getDataFile() {
        return dataFile;
    }

    @Override
    public String getDocumentId() {
        return id;
    }

}
