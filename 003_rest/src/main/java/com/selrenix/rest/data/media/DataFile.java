/*
 * Holds a file's bytes in two stages: prepareFile keeps content read from disk or set by a caller,
 * and file keeps the content that a saved copy carries. The content setters and updateFromFile
 * replace prepareFile, clear file, recompute the MD5 hash and call clearDerivedCaches so that
 * subclasses drop derived data. createSaveAction copies this object with file set to prepareFile
 * and wraps the copy in an update action. saveToDocController and saveToManagedDoc apply that
 * action, but only when the document already contains this object. fromFile tries the image
 * subclass first and falls back to a plain file when that throws.
 */
package com.selrenix.rest.data.media;

import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.UpdateAction;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.doccontroller.DocRollbackException;
import com.selrenix.rest.doccontroller.diff.Tracked;
import com.selrenix.rest.gui.DnD.FileResolver;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Serializable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

@Tracked
public class DataFile extends AutoSeriFuzData implements FileResolver {

    /**
     * Upper bound of 5 * 1024 * 1024 = 5,242,880 bytes checked by readFile; a larger file makes it
     * throw IOException.
     */
    public static int MAX_FILE_SIZE = 5 * 1024 * 1024;
    public String fileExtension = "txt";

    /**
     * Set back to true on this object by each content change; createSaveAction sets it to false
     * only on the copy it saves.
     */
    public boolean isLoading = true;

    /**
     * Committed content; getFile throws while it is null, and toFile then writes nothing.
     */
    public byte[] file = null;

    /**
     * MD5 of the prepared content; updateFromFile compares against it to skip reloading identical
     * bytes.
     */
    public byte[] hash;
    public String description = "";
    /**
     * Relies on fileExtension being initialised first, since fields initialise in declaration
     * order, so the default is a generated id plus ".txt".
     */
    public String name = Data.generateId() + "." + fileExtension;
    public Date lastChange;

    /**
     * Pending content that createSaveAction copies into the saved copy's file; volatile so other
     * threads see the latest replacement.
     */
    protected volatile byte[] prepareFile;

    public DataFile() {
    }

    /**
     * Reads through readFile, which a subclass may override, then derives name, extension and hash
     * from the bytes; any IOException, including the size limit, becomes a MediaException with the
     * same message.
     */
    public DataFile(File f) throws MediaException {
        try {
            this.prepareFile = this.readFile(f);
            if (this.prepareFile == null)
                throw new MediaException();
            this.name = f.getName();
            this.fileExtension = this.extensionOf(name);
            this.hash = this.computeMd5(this.prepareFile);
            this.lastChange = new Date();
        } catch (IOException ex) {
            throw new MediaException(ex.getMessage());
        }
    }

    /**
     * Sets only content and name; hash, extension and lastChange keep their defaults.
     */
    public DataFile(byte[] data, String argName) {
        this.prepareFile = data;
        this.name = argName;
    }

    /**
     * Returns the text after the last dot, e.g. "report.final.pdf" gives "pdf"; a name with no dot
     * gives pos -1, so the whole name is returned.
     */
    protected String extensionOf(String fileName) {
        int pos = fileName.lastIndexOf(".");
        return fileName.substring(pos + 1);
    }

    public String getDottedExtension() {
        return "." + this.fileExtension;
    }

    /**
     * Called whenever prepareFile is replaced, so that a subclass drops what it derived from the
     * old content.
     */
    protected void clearDerivedCaches() {
    }

    /**
     * Clearing file and setting isLoading marks the content as unsaved until a save action commits
     * it; a null argument leaves hash null instead of hashing.
     */
    public void setPreparedContent(byte[] data) {
        this.file = null;
        this.isLoading = true;
        this.prepareFile = data;
        this.clearDerivedCaches();
        this.hash = data == null ? null : this.computeMd5(data);
        this.lastChange = new Date();
    }

    /**
     * Same steps as setPreparedContent, plus renaming and taking the extension from the new name.
     */
    public void setNamedContent(byte[] data, String fileName) {
        this.file = null;
        this.isLoading = true;
        this.prepareFile = data;
        this.clearDerivedCaches();
        this.hash = data == null ? null : this.computeMd5(data);
        this.name = fileName;
        this.fileExtension = this.extensionOf(fileName);
        this.lastChange = new Date();
    }

    /**
     * Returns true only when the file reads without error, holds more than one byte and has an MD5
     * that differs from the stored hash; read errors are logged and reported as false.
     */
    public boolean updateFromFile(File f) {
        try {
            byte[] newf = this.readFile(f);
            if (newf == null || newf.length <= 1)
                return false;
            byte[] newh = this.computeMd5(newf);
            // Unchanged content keeps the current caches, name and timestamp.
            if (Arrays.equals(hash, newh)) {
                return false;

            }
            this.file = null;
            this.isLoading = true;
            this.prepareFile = newf;
            this.clearDerivedCaches();
            this.hash = newh;
            this.name = f.getName();
            this.fileExtension = this.extensionOf(this.name);
            this.lastChange = new Date();
            return true;
        } catch (IOException ex) {
            Logger.getLogger(DataFile.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Only committed content is returned, so an object whose content lives only in prepareFile
     * throws here.
     */
    public byte[] getFile() throws MediaException {
        if (this.file == null)
            throw new MediaException();
        return this.file;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Rejects objects not contained in the controller's document, so no update is queued for an
     * unknown entry.
     */
    public void saveToDocController(DocController dc) throws DocRollbackException {
        if (!dc.document.contains(this))
            throw new DocRollbackException("Cant Save File, its not in the Doc" + this.getId());
        dc.addAction(this.createSaveAction());
    }

    public void saveToManagedDoc(ManagedDoc dc) throws DocRollbackException {
        if (!dc.getDoc().contains(this))
            throw new DocRollbackException("Cant Save File, its not in the Doc" + this.getId());
        dc.applyAction(this.createSaveAction());
    }

    /**
     * Serializer.copy yields a separate object; the copy receives prepareFile as its committed
     * file, along with the current hash and description and isLoading false, and is wrapped in a
     * block action marked unrejectable. Images get a different action description.
     */
    protected BlockAction createSaveAction() {
        BlockAction ba = new BlockAction(this instanceof DataImage ? new ActionDescr("BildSpeichern")
                : new ActionDescr("DatenSpeichern"));
        ba.isUnrejectable = true;
        DataFile copy = (DataFile) Serializer.copy((Serializable) this);
        copy.description = this.description;
        copy.file = this.prepareFile;
        copy.hash = this.hash;
        copy.isLoading = false;
        ba.addAction(new UpdateAction(copy));
        return ba;
    }

    /**
     * Returns null, after logging, if the MD5 algorithm is unavailable.
     */
    public static byte[] computeMd5(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            byte hash[] = digest.digest();
            return hash;
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(DataFile.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Missing files and files over MAX_FILE_SIZE raise IOException; the buffer is sized from
     * f.length() and filled by one read call, and the stream is closed in finally with close
     * errors ignored.
     */
    public byte[] readFile(File f) throws IOException {
        byte[] buffer = null;
        if (f.exists()) {
            if (f.length() > MAX_FILE_SIZE)
                throw new IOException("File to Big");
            buffer = new byte[(int) f.length()];
            InputStream ios = null;
            try {
                ios = new FileInputStream(f);
                if (ios.read(buffer) == -1)
                    throw new IOException("EOF reached while trying to read the whole file");
            } catch (FileNotFoundException ex) {
                throw new IOException("File not Found");
            } finally {
                try {
                    if (ios != null)
                        ios.close();
                } catch (IOException e) {
                }
            }
        }
        if (buffer != null)
            return buffer;

        // Reached only when the file does not exist.
        throw new IOException("Cant Open File");
    }

    @Override
    public FileResolver child(String fileName) throws IOException {
        try {
            return new DataFile(new File(fileName));
        } catch (MediaException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    @Override
    public File toFile(String target) throws IOException {
        if (this.file != null) {
            FileOutputStream stream = new FileOutputStream(target);
            try {
                stream.write(this.file);
            } finally {
                stream.close();
            }
        }
        return new File(target);
    }

    @Override
    public String getPath() {
        // Fall back to a generated name when none is set.
        if (this.name == null)
            this.name = Data.generateId() + "." + this.fileExtension;
        return this.name;
    }

    /**
     * DataImage(File) throws MediaException when the path cannot be decoded as an image, which
     * sends non-images to the plain DataFile constructor; that constructor's own MediaException
     * propagates.
     */
    static public DataFile fromFile(File f) throws MediaException {
        try {
            DataImage test = new DataImage(f);
            return test;
        } catch (MediaException ex) {
            DataFile test2 = new DataFile(f);
            return test2;
        }
    }
}
