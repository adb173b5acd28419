/*
 * Saves a document as JSON by writing a ".temp" file beside the target, reading it back to confirm
 * it matches, and then moving it onto the target name. It also shows a native file dialog for
 * picking a file, with an overwrite prompt. save serializes through Serializer.toJson, creates the
 * parent directory if it is missing, and runs up to three write-and-verify attempts under a
 * class-wide lock. Every failure, including unchecked ones, is logged and rethrown wrapped in an
 * IOException. chooseFile shares no state with save.
 */
package com.selrenix.rest.address;

import com.google.common.base.Strings;
import com.google.common.io.Files;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.PersistenceManager;
import com.selrenix.rest.manager.ManagedFileDoc;
import com.selrenix.serialization.Serializer;
import com.selrenix.GUITools.UIs.Aqua.AquaDialogs;
import com.selrenix.tools.JavaVersion;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class FileSaver {

    /**
     * Static, so every save in this class loader runs its write, verify and move steps one at a
     * time, even when the target files differ.
     */
    private static final Object LOCK = new Object();

    /**
     * Holds only static members, so it is never instantiated.
     */
    private FileSaver() {

    }

    /**
     * The path needs a parent: for a bare name, getParent() is null and new File(null) throws
     * NullPointerException, which the outer catch wraps into an IOException.
     */
    public static void save(File path, ManagedFileDoc fileDoc) throws IOException {
        
        try {
            JSONObject json = (JSONObject) Serializer.toJson(fileDoc, true);

            String j = json.toString();

            File directory = new File(path.getParent());
            String fileName = path.getName();

            // A failed mkdirs is only logged; the exists check below decides whether to go on.
            if (!directory.exists() && !directory.mkdirs()) {
                Logger.getLogger(PersistenceManager.class.getName()).severe(
                        "Could not create directory '" + directory.getAbsolutePath() + "'!");
            }

            if (directory.exists()) {
                IOException exception = null;
                synchronized (LOCK) {
                    // Write to a temporary file first and move it into place once its content is verified
                    String tempFile = fileName + ".temp";
                    // For a target "doc.json" this is "doc.json.temp" in the same directory, so
                    // the later move only renames within that directory.
                    File file = new File(directory.getAbsolutePath() + File.separator + tempFile);
                    FileWriter fileWriter = null;

                    int tries = 0;
                    boolean ready = false;

                    // An IOException and a content mismatch each use up one of the three attempts,
                    // because tries is counted in the finally block.
                    while (tries < 3 && !ready) {
                        try {

                            fileWriter = new FileWriter(file);
                            fileWriter.write(j);
                            fileWriter.flush();
                            // Closed before the read-back so the comparison sees the complete
                            // file; closing it again in the finally block has no effect on a
                            // closed writer.
                            fileWriter.close();

                            if (hasSameContent(directory.getAbsolutePath(), tempFile, j)) {
                                ready = true;
                            }

                        } catch (IOException ex) {
                            Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, ex);
                            // Keeps the latest write error; if no attempt succeeds, the generic
                            // "Cant Save File" exception below is thrown instead.
                            exception = ex;
                        } finally {
                            tries++;
                            if (fileWriter != null) {
                                try {
                                    fileWriter.close();
                                } catch (IOException closeEx) {
                                    Logger.getLogger(PersistenceManager.class.getName()).log(Level.WARNING, null, closeEx);
                                }
                                fileWriter = null;
                            }
                        }

                    }

                    if (ready) {
                        try {
                            // Returning here skips the rethrow check, so a successful move ends
                            // the save.
                            Files.move(file.getAbsoluteFile(), new File(directory.getAbsolutePath() + File.separator + fileName));
                            return;
                        } catch (IOException ex) {
                            Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, ex);
                            exception = ex;
                        }
                    } else {
                        throw new IOException("Cant Save File");
                    }
                }

                // Only reachable after a failed move, because success returns and failed writes
                // throw inside the lock.
                if (exception != null) {
                    throw exception;
                }
            } else {
                throw new IOException("Cant Access Folder");
            }
        } catch (Throwable ex) {
            Logger.getLogger(FileSaver.class.getName()).log(Level.SEVERE, "Save Doc To File", ex);
            throw new IOException(ex);
        }

    }

    /**
     * Returns true when the file exists and its text equals comparedString, or when comparedString
     * is null; a missing directory or file, a read error or a mismatch gives false.
     */
    private static boolean hasSameContent(String path, String fileName, String comparedString) {

        File directory = new File(path);

        if (directory.exists()) {

            File file = new File(directory.getAbsolutePath() + File.separator + fileName);

            if (file.exists()) {
                try {

                    String content = FileUtils.readFileToString(file);
                    if (comparedString == null || comparedString.equals(content)) {
                        return true;
                    }
                    Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, new Exception("CompareString is not Equal"));

                    return false;
                } catch (IOException ex) {
                    Logger.getLogger(PersistenceManager.class.getName()).log(Level.WARNING, null, ex);
                }
            }
        }
        return false;
    }

    /**
     * Returns the chosen file with the extension added, e.g. "report" with extension "json"
     * becomes "report.json", or null when the dialog is cancelled or an overwrite is refused.
     */
    public static File chooseFile(Window window, final int mode, final String title, final String extension, final String directoryPath) {
        int btn = 0;
        if (JavaVersion.isMacOs() ) {
            System.setProperty("com.apple.macos.use-file-dialog-packages", "true");
        } 
        FileDialog fileChooser = null;

        if (window instanceof Dialog) {
            fileChooser = new FileDialog((Dialog) window, title, mode);
        } else if (window instanceof Frame) {
            fileChooser = new FileDialog((Frame) window, title, mode);
        } else {
            // A window that is neither a Dialog nor a Frame, including null, gives an ownerless
            // dialog; the cast only selects the constructor overload.
            fileChooser = new FileDialog((Dialog) null, title, mode);
        }
        // Runs again only when the user chooses not to overwrite; the start directory is set again
        // on each pass.
        while (true) {
       
            fileChooser.setLocationRelativeTo(null);
            if (!Strings.isNullOrEmpty(directoryPath)) {
                File dir = new File(directoryPath);

                if (dir != null && dir.exists() && dir.isDirectory()) {
                    fileChooser.setDirectory(directoryPath);
                }
            }
            fileChooser.setVisible(true);

            if (fileChooser.getFile() != null && fileChooser.getDirectory() != null) {

                File file = new File(fileChooser.getDirectory() + fileChooser.getFile());

                // The extension is added before the existence check, so the overwrite prompt tests
                // the name that is returned.
                if (extension != null && !file.getName().endsWith("." + extension)) {
                    file = new File(file.getPath() + "." + extension);
                }

                if (file.exists() && mode == FileDialog.SAVE) {
                    btn = 0;
                    Object[] options = {Messages.getString("Abbrechen"), Messages.getString("NichtUeberschreiben"), Messages.getString("Ueberschreiben")};
                    // Option indexes are 0 cancel, 1 do not overwrite, 2 overwrite, with index 1
                    // as the default; any other result, such as closing the prompt, counts as
                    // cancel.
                    btn = AquaDialogs.showOptionDialog(window, Messages.getString("DateiUeberschreibenFrage"), "", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                    if (btn == 2) {
                        fileChooser.dispose();
                        return file;
                    }
                    if (btn != 1) {
                        fileChooser.dispose();
                        return null;
                    }
                } else {
                    // Load mode, or a save target that does not exist yet, is accepted without a
                    // prompt.
                    fileChooser.dispose();
                    return file;
                }

            } else {
                fileChooser.dispose();
                return null;
            }
            // "do not overwrite" was chosen: ask for another file
        }
    }

}
