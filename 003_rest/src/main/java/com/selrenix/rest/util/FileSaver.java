/*
 * Saves a document as JSON and lets the user pick a file through an AWT file dialog. save
 * serializes the document, writes it to a sibling ".temp" file and reads it back to verify, trying
 * up to three times, and only then moves the temp file over the target. chooseFile reshows the
 * dialog until the user picks an unused name, confirms overwriting, or cancels.
 */
package com.selrenix.rest.util;

import com.google.common.base.Strings;
import com.google.common.io.Files;
import com.selrenix.GUITools.UIs.Aqua.AquaDialogs;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ManagedFileDoc;
import com.selrenix.rest.manager.PersistenceManager;
import com.selrenix.serialization.Serializer;
import com.selrenix.tools.OsUtils;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class FileSaver {

	/**
	 * Shared by all calls, so only one save runs at a time and two saves to the same name cannot
	 * interleave writes to their common temp file.
	 */
	private static final Object LOCK = new Object();

	private FileSaver() {

	}

	public static void save(File file, ManagedFileDoc doc) throws IOException {
		try {
			JSONObject docJSON = (JSONObject) Serializer.serialize(doc, true);
			String out = docJSON.toString();

			// A file with no parent directory makes getParent return null and this constructor
			// throw; the outer catch turns that into an IOException.
			File savePath = new File(file.getParent());
			String fileName = file.getName();
			if (!savePath.exists()) {
				if (!savePath.mkdirs()) {
					Logger.getLogger(PersistenceManager.class.getName()).severe("Could not create directory '" + savePath.getAbsolutePath() + "'!");
				}
			}
			if (savePath.exists()) {
				Exception lastException = null;

				synchronized (LOCK) {
					Writer writer = null;
					// Temp file sits beside the target, so the final move stays within one
					// directory.
					String tempf = fileName + ".temp";
					File fos = new File(savePath.getAbsolutePath() + File.separator + tempf);
					int count = 0;
					boolean isSaved = false;
					// Count rises in finally, so failed writes and failed verifications both use
					// up one of the three attempts.
					while (count < 3 && !isSaved) {
						try {
							writer = new FileWriter(fos);
							writer.write(out);
							writer.flush();
							writer.close();
							// Reads the temp file back and compares it to the JSON string; a
							// mismatch leaves isSaved false and triggers another attempt.
							if (verifyWritten(savePath.getAbsolutePath(), tempf, out))
								isSaved = true;
						} catch (IOException ex) {
							Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, ex);
							lastException = ex;
						} finally {
							count++;
							if (writer != null) {
								try {
									writer.close();
								} catch (IOException closeEx) {
									Logger.getLogger(PersistenceManager.class.getName()).log(Level.WARNING, null, closeEx);
								}
								writer = null;
							}
						}
					}
					if (isSaved) {
						try {
							// Reached only with verified content; if the move fails, the exception
							// is kept and rethrown after the lock is released.
							Files.move(fos.getAbsoluteFile(), new File(savePath.getAbsolutePath() + File.separator + fileName));
							return;
						} catch (IOException ex) {
							Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, ex);
							lastException = ex;
						}

					} else {
						throw new IOException("Cant Save File");
					}
				}
				if (lastException != null)
					throw lastException;
			} else {
				throw new IOException("Cant Access Folder");
			}
		} catch (Throwable ex) {
			Logger.getLogger(FileSaver.class.getName()).log(Level.SEVERE, "Save Doc To File", ex);
			throw new IOException(ex);
		}
	}

	/**
	 * True when the file exists and its text equals compareString, or when compareString is null;
	 * false when the directory or file is missing, or on read errors.
	 */
	private static boolean verifyWritten(String filePath, String fileName, String compareString) {
		File savePath = new File(filePath);
		if (savePath.exists()) {
			File fos = new File(savePath.getAbsolutePath() + File.separator + fileName);
			if (fos.exists()) {
				try {
					String fileString = FileUtils.readFileToString(fos);
					if (compareString == null || compareString.equals(fileString))
						return true;
					else {
						Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, new Exception("CompareString is not Equal"));

					}
				} catch (IOException ex) {
					Logger.getLogger(PersistenceManager.class.getName()).log(Level.WARNING, null, ex);

				}
			}
		}
		return false;
	}

	/**
	 * 
	 * @param parent
	 *            the parent component of the constructed {@code FileDialog}
	 * @param mode
	 *            the modes of the dialog type, either LOAD or SAVE
	 * @param title
	 *            the title of the dialog
	 * @param optFileExtension
	 *            file extension that should be added in case it does not exist,
	 *            must not contain a "."
	 * @return the file that was chosen or null if no file was chosen
	 */
	public static File chooseFile(Window parent, int mode, String title, String optFileExtension, String optDirectoryToOpen) {
		int selValue = 0;

		if (OsUtils.isMacOs()) {
			System.setProperty("com.apple.macos.use-file-dialog-packages", "true");
		}
		FileDialog fd = null;
		if (parent instanceof java.awt.Dialog) {
			fd = new FileDialog((java.awt.Dialog) parent, title, mode);
		} else if (parent instanceof java.awt.Frame) {
			fd = new FileDialog((java.awt.Frame) parent, title, mode);
		} else {
			// Typed null selects the Dialog-owner constructor; an untyped null would be ambiguous
			// between the Dialog and Frame overloads.
			Dialog dlg = null;
			fd = new FileDialog(dlg, title, mode);
		}
		File f;
		do {
			fd.setLocationRelativeTo(null);
			if (!Strings.isNullOrEmpty(optDirectoryToOpen)) {
				File optDirectoryToOpenAsFile = new File(optDirectoryToOpen);
				if (optDirectoryToOpenAsFile != null && optDirectoryToOpenAsFile.exists() && optDirectoryToOpenAsFile.isDirectory()) {
					fd.setDirectory(optDirectoryToOpen);
				}
			}
			fd.setVisible(true);
			// Cancelling the dialog leaves the file or directory null, which ends the whole call
			// with null.
			if ((fd.getFile() == null) || (fd.getDirectory() == null)) {
				fd.dispose();
				return null;
			}
			f = new File(fd.getDirectory() + fd.getFile());
			// For example, a chosen "report" with extension "json" becomes "report.json"; this
			// happens before the existence check, so the final name is what gets tested.
			if (optFileExtension != null && !f.getName().endsWith("." + optFileExtension)) {
				f = new File(f.getPath() + "." + optFileExtension);
			}
			// Reset on every pass so a previous "do not overwrite" answer cannot repeat the loop
			// once a new name is chosen.
			selValue = 0;
			if (f.exists() && (mode == FileDialog.SAVE)) {
				Object[] possibleValues = { Messages.get("Abbrechen"), Messages.get("NichtUeberschreiben"), Messages.get("Ueberschreiben") };
				selValue = AquaDialogs.showOptionDialog(parent, Messages.get("DateiUeberschreibenFrage"), "", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, possibleValues, possibleValues[1]);
				// Option 1 (do not overwrite) reshows the dialog, option 2 (overwrite) returns the
				// file; cancel, closing the prompt or any other value returns null.
				if (selValue != 1 && selValue != 2) {
					fd.dispose();
					return null;
				}
			}
		} while (selValue == 1);

		fd.dispose();

		return f;
	}

}
