/*
 * Holds a file's bytes with its name, extension, MD5 hash and change time, and turns new content
 * into save actions on a document. Replacement content is staged in prepareFile. It reaches the
 * file field only in the copy that createSaveAction builds, which is wrapped in an unrejectable
 * BlockAction and queued on a DocController or ManagedDoc. setData and updateFrom clear file, set
 * isLoading, recompute the hash and call clearDerivedCaches. readFile caps input at MAX_FILE_SIZE.
 */
package com.selrenix.rest.data.media;

import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.UpdateAction;
import com.selrenix.rest.doccontroller.diff.FieldMarker;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.doccontroller.ActionListException;
import com.selrenix.rest.gui.dnd.FileHandler;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.serialization.SerialHelper;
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

@FieldMarker
public class DataFile  extends AutoSeriFuzData implements FileHandler{
	
	/**
	 * all megabyte and no megabit!!!
	 */
	public static int MAX_FILE_SIZE = 1024*1024*5;
	
	public String fileExtension = "txt";
	public boolean isLoading = true;

	/* the File loaded or read */
	public byte[] file = null;
	
	public byte[] hash;
	
	public String description = "";

	/**
	 * Default is a fresh id plus the default extension, as "<id>.txt"; getName rebuilds it this
	 * way when name is null.
	 */
	public String name = Data.createId()+"."+fileExtension;
	public Date lastChange;
	
	protected volatile byte[] prepareFile;

	public DataFile(){
	}
	
	/**
	 * Takes name and extension from the file name, hashes the bytes and stamps the change time;
	 * the bytes stay staged and file stays null.
	 */
	public DataFile(File ifile) throws DataException{
		try {
			prepareFile = readFile(ifile);
			if(prepareFile == null)
				throw new DataException();
			name = ifile.getName();
			fileExtension = getExtension(name);
			this.hash = calcHash(prepareFile);
			lastChange = new Date();
		} catch (IOException e) {
			throw new DataException(e.getMessage());
		}
	}

	/**
	 * Only stages bytes and name; hash, lastChange and fileExtension keep their defaults.
	 */
	public DataFile(byte[] ifile, String name){
		this.prepareFile = ifile;
		this.name = name;
	}

	protected String getExtension(String fullName){
		// Returns the text after the last dot: "a.tar.gz" gives "gz". With no dot, lastIndexOf is
		// -1, so "README" is returned whole.
		return fullName.substring(fullName.lastIndexOf(".") + 1);
	}

	public String getExtensionWithDot(){
		return "."+fileExtension;
	}
	
	/**
	 * Called whenever prepareFile is replaced, so that a subclass drops what it derived from the
	 * old content.
	 */
	protected void clearDerivedCaches(){
	}

	/**
	 * set the File 
	 * @param file
	 */
	public void setData(byte[] file){
		this.file = null;
		this.isLoading = true;
		this.prepareFile = file;
		clearDerivedCaches();
		this.hash = file == null ? null : calcHash(file);
		lastChange = new Date();
	}
	
	/**
	 * set the File and its new NAME!!!
	 * @param file
	 * @param name
	 */
	public void setData(byte[] file, String name){
		this.file = null;
		this.isLoading = true;
		this.prepareFile = file;
		clearDerivedCaches();
		this.hash = file == null ? null : calcHash(file);
		this.name = name;
		this.fileExtension = getExtension(name);
		lastChange = new Date();
	}
	
	/**
	 * Returns true only when the disk file has more than one byte and its MD5 differs from the
	 * current hash; otherwise nothing changes. Read errors are logged and give false.
	 */
	public boolean updateFrom(File iFile){
		try {
			byte[] nfile = readFile(iFile);
			if( nfile == null || nfile.length <= 1)
				return false;
			byte[] nhash = calcHash(nfile);
			if(java.util.Arrays.equals(hash,nhash)){
				//already imported
				return false;
			}
			file = null;
			isLoading = true;
			prepareFile = nfile;
			clearDerivedCaches();
			hash = nhash;
			name = iFile.getName();
			fileExtension = getExtension(name);
			lastChange = new Date();
			return true;
		} catch (IOException ex) {
			Logger.getLogger(DataFile.class.getName()).log(Level.SEVERE, null, ex);
		}
		return false;
	}

	/**
	 * In this class, file is only filled on the copy built by createSaveAction.
	 */
	public byte[] getFile() throws DataException{
		if(file == null)
			throw new DataException();
		return file;
	}
	
	public String getDescription(){
		return description;
	}
	
	/**
	 * schedules a save action for this file on the document
	 * @throws ActionListException 
	 */
	public void save(DocController doc) throws ActionListException{
		if(!doc.entries.contains(this)){
			throw new ActionListException("Cant Save File, its not in the Doc"+getId());
		}else{
			doc.addAction(createSaveAction());
		}
	}
	
	/**
	 * schedules a save action for this file on the document
	 * @throws ActionListException 
	 */
	public void save(ManagedDoc doc) throws ActionListException{
		if(!doc.getFiles().contains(this)){
			throw new ActionListException("Cant Save File, its not in the Doc"+getId());
		}else{
			doc.addAction(createSaveAction());
		}
	}
	
	/**
	 * The serialized copy gets the staged bytes as its file and is marked loaded, so the
	 * UpdateAction carries the new content while this instance stays staged.
	 */
	protected BlockAction createSaveAction(){
		ActionDescr descr ;
		if(this instanceof DataImage)
			descr =	new ActionDescr("BildSpeichern");
		else
			descr =	new ActionDescr("DatenSpeichern");
		BlockAction a = new BlockAction(descr);
		a.isUnrejectable = true;
		DataFile file = (DataFile) SerialHelper.copy((Serializable) this);
		file.description = this.description;
		file.file = this.prepareFile;
		file.hash = this.hash;
		file.isLoading = false;
		a.add(new UpdateAction(file));
		return a;
	}
	
	/**
	 * Returns the 16-byte MD5 digest, or null after logging if MD5 is unavailable.
	 */
	public static byte[] calcHash(byte[] nfile) {
		byte[] nhash = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(nfile);
			nhash = md.digest();
		} catch (NoSuchAlgorithmException ex) {
			Logger.getLogger(DataFile.class.getName()).log(Level.SEVERE, null, ex);
		}
		return nhash;
	}
	
	
	/**
	 * Throws when the file is missing or too large. Otherwise makes one read call into a buffer
	 * sized to the file length and ignores close errors.
	 */
	public byte[] readFile(File iFile) throws IOException{
		byte[] nfile = null;
		if (iFile.exists()) {
			if (iFile.length() > MAX_FILE_SIZE){
				throw new IOException("File to Big");
			}
			nfile = new byte[(int) iFile.length()];
			InputStream stream = null;
			try {
				stream = new FileInputStream(iFile);
				if (stream.read(nfile) == -1) {
					throw new IOException("EOF reached while trying to read the whole file");
				}
			} catch (FileNotFoundException ex) {// file not found
				throw new IOException("File not Found");
			} finally {
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (IOException e) {
				}
			}
		}
		if(nfile != null)
			return nfile;
		else
			throw new IOException("Cant Open File");
	}

	@Override
	public FileHandler load(String filePath) throws IOException {
		try {
			return new DataFile(new File(filePath));
		} catch (DataException ex) {
			throw new IOException(ex.getMessage());
		}
	}

	@Override
	public File save(String filePath) throws IOException {
		// With file null nothing is written, but a File for the path is still returned.
		if (file != null) {
			FileOutputStream oFile = (new FileOutputStream(filePath));
			try {
				(oFile).write(file);
			} finally {
				(oFile).close();
			}
		}
		return new File(filePath);
	}

	@Override
	public String getName(){
		if(name == null){
			name = Data.createId()+"."+fileExtension;
		}
		return name;
	}

	/**
	 * Tries DataImage first and falls back to a plain DataFile when that constructor throws
	 * DataException.
	 */
	public static DataFile create(File f) throws DataException{
		try{
			return new DataImage(f);
		}catch (DataException e) {
			return new DataFile(f);
		}
	}
		
}
