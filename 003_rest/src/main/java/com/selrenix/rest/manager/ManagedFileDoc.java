/*
 * Keeps a ManagedDoc in a file: it holds the path, the history version of the last load or save,
 * and a creation time for docs without a path. Load records the current version as saved and
 * registers the doc as its own document listener, so every change sends the unsaved count, current
 * version minus saved version, to the save listeners. Save writes through FileSaver to the known
 * path or falls back to a file chooser, checking integrity first, while close asks whether to
 * save, discard or cancel when there are unsaved changes. Serialization adds "file" and
 * "savedVersion" to the base map, and loadFromFile rebuilds a doc from JSON and rebinds it to the
 * file it was read from.
 */
package com.selrenix.rest.manager;

import com.selrenix.GUITools.UIs.Aqua.AquaDialogs;
import com.selrenix.rest.SClient.util.Md5Hash;
import com.selrenix.rest.doccontroller.DocBaseException;
import com.selrenix.rest.doccontroller.DocListener;
import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.util.FileSaver;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.dialogs.DialogUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ManagedFileDoc<T extends Document> extends ManagedDoc<T> implements DocListener {
    public String file = null;
    /**
     * -1 until load or fromMap sets it; compared with the history version to count unsaved
     * changes.
     */
    protected long savedVersion = -1;
    /**
     * Set only for docs created without a path; stays 0 for docs that have one.
     */
    private long creationTimestamp;

    public ManagedFileDoc() {
        super();
    }

    /**
     * Create a new managed file 
     * @param doc
     * @throws DocBaseException
     */
    public ManagedFileDoc(T doc) throws DocBaseException {

        super();
        initDoc(doc, null, false, false);
    }
    
    public ManagedFileDoc(T doc, String file, boolean argIsReadOnly) throws DocBaseException{
        super();
	initDoc(doc,file,argIsReadOnly,false);
    }
    
    public ManagedFileDoc(T doc, String file, boolean argIsReadOnly, boolean dontInit) throws DocBaseException {
        super();
	initDoc(doc,file,argIsReadOnly, dontInit);
    } 
    
    private void initDoc(T doc, String file, boolean argIsReadOnly, boolean dontInit) throws DocBaseException{
        // The read-only flag is set before load because ManagedDoc.load skips its document
        // listener for read-only docs.
        this.isReadOnly = argIsReadOnly;
        setController(createController());
        getController().document = doc;
        this.file = file;
        if(file == null){
            creationTimestamp = System.currentTimeMillis();
        }
        // With dontInit the doc is not loaded: it is not registered with DocManager, adds no
        // listeners, and savedVersion stays -1.
        if(!dontInit)this.load(true);
    }

    public abstract String getFileExtension();

    @Override
    /**
     * Document title
     */
    public String getTitle() {
        if (file == null) {
            return Messages.get("OhneTitel");
        }
        return new File(file).getName();
    }

    /**
     * Strips the extension plus one more character; with extension "xyz", "plan.xyz" becomes
     * "plan", and other names come back unchanged.
     */
    public String getBaseName() {
        String fn = getTitle();
        if (fn != null && fn.trim().endsWith(getFileExtension())) {
            return fn.trim().substring(0, fn.trim().length() - getFileExtension().length() - 1);
        }
        return fn;
    }


    /**
     * Only an untitled doc with unsaved changes is asked about; answer 0 saves, 1 discards and
     * closes, anything else cancels and returns false.
     */
    public boolean confirmClose() {
        if(isReadOnly()) return true;
        if (file == null) {
            if(hasUnsavedChanges()){
                String[] answers = {Messages.get("Sichern"), Messages.get("NichtSichern"), Messages.get("Abbrechen")};
                int answer = AquaDialogs.showOptionDialog(findWindow(), Messages.get("AenderungenSichernFrage"), "", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, answers, answers[0]);

                if (answer == 0) {
                    return save(false);
                } else if (answer == 1) {

                    //drop changes
                    discardAndClose();

                    return true;
                } else {
                    isClosing = false;
                    return false;
                }
            } else{
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * The persisted data for the doc is deleted before closing, so discarded changes are not
     * restored later.
     */
    protected void discardAndClose() {
        isClosing = true;

        // Delete Persist Data for this doc
        PersistenceManager.deletePersistData(PersistenceManager.findPersistData(this));

        super.close(true);
    }

    //returns true, if doc has unsaved changes:
    public boolean hasUnsavedChanges() {
        if(isReadOnly()){
            return false;
        }
        // Counts as unsaved when the history version is above 0 and, for a doc with a file, differs
        // from savedVersion.
        return this.docc != null && this.docc.history != null && this.docc.history.getVersion() > 0
                && (file == null || this.docc.history.getVersion() != savedVersion);
    }

    @Override
    public boolean close(boolean dontWait) {
        // A close already in progress is refused, so the prompt cannot be shown twice; every
        // refusal path below resets the flag.
        if(isClosing) return false;
        isClosing = true;
        if(isReadOnly()){
            return super.close(dontWait);
        }
        try{
            if(hasUnsavedChanges()){

                // Only untitled docs ask; a doc with a path and unsaved changes is saved without a
                // prompt.
                if(file == null){
                    // With dontWait an untitled doc closes without saving and its changes are
                    // dropped.
                    if(dontWait){
                        super.close(dontWait);
                        return true;
                    }
                    String[] answers = {Messages.get("Sichern"), Messages.get("NichtSichern"), Messages.get("Abbrechen")};
                    int answer = AquaDialogs.showOptionDialog(this.findWindow(), Messages.get("AenderungenSichernFrage"), "", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, answers, answers[0]);

                    // Answer 2 is the cancel button and -1 is JOptionPane's closed-dialog value;
                    // both keep the doc open.
                    if(answer == 2 || answer == -1){
                        isClosing = false;
                        return false;
                    } else if(answer == 1){
                        //drop changes
                        super.close(dontWait);
                        return true;
                    }
                }
                // Answer 0 falls through to here; if the save fails or is cancelled, the doc stays
                // open and close returns false.
                if(save(dontWait)){
                    if(getController() != null){
                        getController().removeDocListener(this);
                    }
                    super.close(dontWait);
                    return true;
                }
                isClosing = false;
                return false;

            } else{//NO CHANGES

                return super.close(dontWait);
            }
        } catch(Throwable ex){
            // Any error while closing is shown, and the doc stays open.
            DialogUtils.showException(findWindow(), ex, Messages.get("Fehler"), "");
            isClosing = false;
            return false;
        }
    }

    public String getFilePath() {
        return file;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    @Override
    public void load(boolean showMessages) throws DocBaseException {
        // savedVersion takes the current history version, so a freshly loaded doc has an unsaved
        // count of 0.
        isLoaded = true;
        super.load(true);
        savedVersion = getController().history.getVersion();
        getController().addDocListener(this);
        reset();
    }

    /**
     * Loads a managed doc from the given file, returns null if that fails.
     *
     * @param path
     * @return
     * @throws com.selrenix.rest.doccontroller.DocBaseException
     */
    public static ManagedDoc loadFromFile(String path) throws DocBaseException {
        // Every failure, including a file that is not JSON or not a ManagedFileDoc, is logged as a
        // warning and gives null.
        try{
            File file = new File(path);
            String fileString = FileUtils.readFileToString(file);

            JSONObject fileJSON = new JSONObject(fileString);
            ManagedFileDoc newMDoc = (ManagedFileDoc) Serializer.deserialize(fileJSON);
            // The doc belongs to the file it is read from: the path written in it is from before a Save as, a move or a copy.
            newMDoc.file = file.getAbsolutePath();
            return newMDoc;
        } catch(IOException ex){
            Logger.getLogger(ManagedFileDoc.class.getName()).log(Level.WARNING, null, ex);
        } catch(JSONException ex){
            Logger.getLogger(ManagedFileDoc.class.getName()).log(Level.WARNING, null, ex);
        } catch(Throwable ex){
            Logger.getLogger(ManagedFileDoc.class.getName()).log(Level.WARNING, null, ex);
        }
        return null;
    }

    /**
     * Hook for subclasses to refuse a write; the default allows every write.
     */
    protected boolean confirmWrite(File path, boolean showMessages) {
        return true;
    }

    public String getDefaultDirectory() {
        return null;
    }

    public void onSaveDirectory(String dir) {
    }

    public boolean saveAs() {
        // A read-only doc reports success without writing anything.
        if(isReadOnly()){
            return true; //its ok, looks good, nothing done
        }
        if(checkIntegrity(false)){ //some dialog would be shown in case of an invalid document


            // A null choice means the dialog was cancelled and gives false.
            File choose = FileSaver.chooseFile(findWindow(), JFileChooser.SAVE_DIALOG, Messages.get("SichernAls"), getFileExtension(), getDefaultDirectory());

            try{
                if(choose == null){
                    return false;
                }
                if(!confirmWrite(choose, true)){
                    return false;
                }

                FileSaver.save(choose, this);

                // The version is recorded as saved only after the write, so a failed write leaves
                // the unsaved count as it was.
                savedVersion = getHistory().getVersion();

                // Persisted data is looked up while the doc still has its old path, then deleted.
                PersistData pd = PersistenceManager.findPersistData(this);
                if(pd != null){
                    PersistenceManager.deletePersistData(pd);
                }

                // The new path changes getTitle and getDocumentKey, and listeners are told the
                // updated count.
                file = choose.getAbsolutePath();
                notifyListeners();
                onSaveDirectory(choose.getParent());
                return true;
            } catch(IOException ex){
                Logger.getLogger(ManagedFileDoc.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        }
        return false;
    }

    public boolean save(boolean dontWait) {
        if(checkIntegrity(dontWait)){ //some dialog would be shown in case of an invalid document
            if (file != null) {
                try {
                    // With a known path, failing confirmWrite gives false, while an IOException is
                    // logged and falls through to the dontWait check.
                    File fi = resolveFile(file);
                    if(!confirmWrite(fi, !dontWait)){
                        return false;
                    }

                    FileSaver.save(fi, this);

                    savedVersion = getHistory().getVersion();
                    // While closing, listeners are not notified, because close clears them
                    // afterwards.
                    if(!isClosing){
                        notifyListeners();
                    }
                    return true;
                } catch (IOException ex) {
                    Logger.getLogger(ManagedFileDoc.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // Without a path, or after a write error, dontWait gives false with no dialog;
            // otherwise the user picks a file.
            if(dontWait){
                return false;
            }
            return saveAs();

        }
        return true; //its ok, looks good, nothing saved
        

    }

    @Override
    public HashMap<String, Object> toMap(int version) {
        HashMap<String, Object> data = super.toMap(version);

        data.put("file", file);
        data.put("savedVersion", savedVersion);
        return data;
    }

    @Override
    public void fromMap(HashMap<String, Object> data, int version) {
        super.fromMap(data, version);
        file = (String) data.get("file");
        // The value is cast to Long, so the map must hold a Long under "savedVersion", as toMap
        // writes it.
        savedVersion = (Long) data.get("savedVersion");
    }


    @Override
    public String getDocumentKey() {
        // With a path the key is the path's MD5 hash plus the document id; without one it is
        // "unsaved" plus the id.
        if (getDoc() == null) {
            return null;
        }
        if (this.file != null) {
            return Md5Hash.md5SafeHash(file) + getDoc().getId();
        }
        return getUnsavedKey();
    }

    public String getUnsavedKey() {
        return "unsaved" + getDoc().getId();
    }

    protected File resolveFile(String path) {
        if (path == null) {
            return null;
        }

        final File resolved = new File(path);

        return resolved;
    }

    /**
     * auto update state listeners
     *
     * @param event
     */
    @Override
    public void docChanged(DocEvent event) {
        // Every document change sends save listeners the new unsaved count.
        this.notifyListeners();
    }

    /**
     * The number of changes since the file was loaded or saved the last time.
     *
     * @return The unsaved count
     */
    @Override
    public long getUnsavedCount() {
        // Example: saved at version 5 with history at 8 gives 3; right after load or save it gives
        // 0.
        return this.getHistory().getVersion() - this.savedVersion;
    }

    /**
     * The version of the file from which the ManagedFileDoc was loaded or when
     * the ManagedFileDoc was saved the last time.
     *
     * @return The savedVersion
     */
    @Override
    public long getSavedVersion() {
        return savedVersion;
    }

}
