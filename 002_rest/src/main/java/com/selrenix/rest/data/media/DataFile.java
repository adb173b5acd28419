/*
 * Holds a file's bytes together with its name, extension, MD5 hash, description and change time,
 * and turns them into document save actions. Content enters prepareFile through the File
 * constructor, updateFromFile or the setters, and readFile and md5 supply the bytes and the
 * digest. createSaveAction copies the object, puts prepareFile into the copy's file and wraps it
 * in an unrejectable BlockAction, which saveTo adds to a document that already contains this
 * object. load and save move instances to and from disk for DocStore, and create tries DataImage
 * before falling back to a plain DataFile.
 */
package com.selrenix.rest.data.media;

import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.UpdateAction;
import com.selrenix.rest.doccontroller.collectionupdate.Persistent;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.doccontroller.ActionListException;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.serialization.JsonSerializer;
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

@Persistent
/**
 * DataFile: representing a file (Image, Document or anything else) (self loading)
 */
public class DataFile extends AutoSeriFuzData implements com.selrenix.rest.gui.dnd2.DocStore
{
    /**
     * Upper bound in bytes checked by readFile: 1024*1024*5 = 5,242,880, so a file of 5,242,881
     * bytes makes readFile throw.
     */
    public static int MAX_FILE_SIZE = 1024*1024*5; // 5mb
    public String     fileExtension  = "txt"; 

    public boolean    isLoading      = true; // Lade-Vorgang beendet?
    public byte[]     file           = null;  // Das File
    public byte[]     hash;
    public String     description    = "";
    /**
     * Initialised after fileExtension, so a new instance gets a generated id plus ".txt" until a
     * constructor replaces it.
     */
    public String     name           = createId()+"."+fileExtension; 
    public Date       lastChange;

    /**
     * Bytes read or handed in but not yet moved into file; the setters and updateFromFile replace
     * it, and createSaveAction copies it into the saved object's file field.
     */
    protected volatile byte[] prepareFile; // Das geladene aber noch nicht verarbeitete file

    public DataFile(File f) throws MediaException
    {
        try
        {
            prepareFile   = readFile(f);
            if (prepareFile == null) throw new MediaException();
            this.name     = f.getName();
            // The result drops the dot: "photo.png" gives "png". A name without a dot gives an
            // empty extension.
            fileExtension = extractExtension(this.name);
            // This digest is what updateFromFile later compares against to skip unchanged content.
            hash = md5(prepareFile);
            lastChange = new Date();
        }
        catch (IOException ex)
        {
            // Size, missing-file and read errors from readFile all surface as MediaException
            // carrying the IOException message.
            throw new MediaException(ex.getMessage());
        }
    }

    protected String extractExtension(String name)
    {
        int pos = name.lastIndexOf(".");
        // Takes the text after the last dot, so "a.tar.gz" yields "gz".
        return   pos < 0 ? "" : name.substring(pos + 1);
    }
    
    public String dottedExtension()
    {
        return "."+fileExtension;
    }

    public DataFile()
    {
        super();
    }

    public DataFile(byte[] file, String name)
    {
        super();

        // This path keeps the default "txt" extension and leaves hash and lastChange unset.
        prepareFile = file;
        this.name = name;
    }

    /**
     * Called whenever prepareFile is replaced, so that a subclass drops what it derived from the
     * old content.
     */
    protected void clearDerivedCaches()
    {
    }

    public void setPrepareFile(byte[] file)
    {
        // Drops the processed bytes and marks the object as loading again, so the new prepareFile
        // counts as unprocessed.
        this.file = null;
        isLoading = true;
        prepareFile = file;
        clearDerivedCaches();
        lastChange = new Date();
    }

    public void replaceContent(byte[] file, String name)
    {
        this.file = null;
        isLoading = true;
        prepareFile = file;
        clearDerivedCaches();
        this.name = name;
        lastChange = new Date();
    }

    public boolean updateFromFile(File f)
    {
        try
        {
            byte[] f2 = readFile(f);

            // Empty or one-byte reads are rejected and leave the current content untouched.
            if (f2 == null || f2.length <= 1) return false;
            byte[] f2Hash = md5(f2);
            // An identical digest means the same content, so nothing changes and the caller gets
            // false.
            if (Arrays.equals(this.hash, f2Hash)) return false;

            this.file    = null;
            isLoading    = true;
            prepareFile  = f2;
            clearDerivedCaches();
            hash         = f2Hash;
            this.name    = f.getName();
            lastChange   = new Date();
        }
        catch (IOException ex)
        {
            // Read failures, including oversize files, are logged and reported as false instead of
            // being thrown.
            Logger.getLogger(DataFile.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    public byte[] getFile() throws MediaException
    {
        // file holds only processed content; while it is null, for example straight after the
        // setters, callers get MediaException.
        if (file == null)
        {
            throw new MediaException();
        }
        return file;
    }

    public String getDescription()
    {
        return description;
    }

    public void saveTo( DocController doc ) throws ActionListException
    {
        // Only objects already in the document may be saved; otherwise the exception message
        // carries this object's id.
        if (!doc.objects.contains(this))
        {
            throw new ActionListException("Cant Save File, its not in the Doc"+this.getId());
        }
        doc.addAction( createSaveAction() );
    }

    public void saveTo( ManagedDoc doc ) throws ActionListException
    {
        // Same membership rule as the DocController overload, checked against the managed
        // document's objects.
        if (!doc.getObjects().contains(this))
        {
            throw new ActionListException("Cant Save File, its not in the Doc"+this.getId());
        }
        doc.addAction( createSaveAction() );
    }


    protected BlockAction createSaveAction()
    {
        BlockAction ba;
        // DataImage instances get a different action description from plain files; the rest of the
        // action is built the same way.
        if (this instanceof DataImage)
        {
            ba = new BlockAction( new ActionDescr("BildSpeichern"));
        }
        else
        {
            ba = new BlockAction( new ActionDescr("DatenSpeichern"));
        }
        // Being unrejectable, the action is returned alone, or ends the batch, when
        // DocHistory.getActionsSince runs with obeyUnrejectable.
        ba.isUnrejectable = true;
        // The serialized copy is patched with the raw prepareFile bytes, hash and description and
        // marked as loaded, so the update carries the content rather than this object's file,
        // which may be null.
        DataFile imageMinimal = (DataFile)JsonSerializer.copy((Serializable) this);
        imageMinimal.description = description;
        imageMinimal.file        = prepareFile;
        imageMinimal.hash        = hash;
        imageMinimal.isLoading   = false;

        UpdateAction update = new UpdateAction(imageMinimal);
        ba.addAction( update );
        return ba;
    }

    public static byte[] md5(byte [] val)
    {
        MessageDigest md = null;
        try
        {
            // Messagedigest initialisieren
            md = MessageDigest.getInstance("MD5");
            md.update(val);
            return md.digest();
        }
        catch (NoSuchAlgorithmException ex)
        {
            Logger.getLogger(DataFile.class.getName()).log(Level.SEVERE, null, ex);
            // Callers receive null when MD5 is unavailable.
            return null;
        }
    }

    public byte[] readFile( File file) throws IOException
    {
        InputStream is = null;
        byte[] bytes = null;
        if( file.exists() )
        {
            // The size is checked before allocation, so the cast to int below stays within the 5
            // MB cap.
            if (file.length() > MAX_FILE_SIZE ) throw new IOException("File to Big");
            bytes = new byte[(int)file.length()];
            try
            {
                is = (InputStream) new FileInputStream( file );
            }
            catch( FileNotFoundException e )
            {
                throw new IOException("File not Found");
            }

            // read in the bytes
            try
            {
                // A -1 return means no bytes could be read into the buffer.
                if( is.read(bytes) == -1 )
                {
                    throw new IOException("EOF reached while trying to read the whole file");
                }
            }
            catch( IOException e )
            {
                throw e;
            }
            finally
            {
                try
                {
                    // Close failures are ignored so they never hide the read result or its
                    // exception.
                    if( is != null ){  is.close(); }
                }
                catch( IOException e )
                {
                    // don't care!
                }
            }
        }
        // bytes stays null only when the file does not exist, which becomes "Cant Open File".
        if( bytes != null )
        {
            return bytes;
        }
        else
        {
            throw new IOException("Cant Open File");
        }
    }
    
    @Override
    /**
     * Load a new DataFile from disk (self loading)
     */
    public com.selrenix.rest.gui.dnd2.DocStore load( String path ) throws IOException
    {
        try
        {
            // Reads the path through the File constructor and converts MediaException back into
            // the IOException this method declares.
            return new DataFile(new File(path));
        }
        catch (MediaException ex)
        {
            throw new IOException(ex.getMessage());
        }
    }

    @Override
    public File save( String path ) throws IOException
    {
        // With no processed bytes nothing is written, but a File for the path is still returned.
        if (file == null)
        {
            return new File(path);
        }
        FileOutputStream fout = new FileOutputStream(path);
        try {
            fout.write(file);
        } finally {
            fout.close();
        }
        return new File( path);
    }

    @Override
    public String getName()
    {
        if (name == null)
        {
            // Regenerates a name from a new id and the current extension when name was set to
            // null.
            name = createId()+"."+fileExtension; 
        }
        return this.name;
    }

    // Use Image if it is an image or DataFile
    public static DataFile create(File f) throws MediaException
    {
        try
        {
            // Tries the DataImage constructor first; any MediaException from it falls back to a
            // plain DataFile, whose own failure propagates to the caller.
            return new DataImage( f );
        }
        catch (MediaException exx)
        {
            return new DataFile( f );
        }
    }
}
