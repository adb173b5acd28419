/*
 * Keeps recovery backups of open documents as JSON files in a per-user backup folder and restores
 * them on a later start. persistAll and persistDoc build one PersistData record per document
 * (views, versions, file path, owner, key id), and detached background tasks write the document
 * body, the record and, in persistAll, index files that map document keys to records.
 * loadPersistedData reads those indexes back, deserializes and loads each document and reopens its
 * windows. A Swing timer repeats persistAll, and shutdown does a last persist and save, guarded by
 * the closing flag. init must run first, since runBackupCycle and shutdown do nothing until it
 * has. The time machine dialog lists the stored records and lets the user open or delete them.
 */
package com.selrenix.rest.manager;

import com.google.common.io.Files;
import com.selrenix.GUITools.UIs.Aqua.AquaDialogs;
import com.selrenix.GUITools.components.ComponentFactory;
import com.selrenix.osxlib.OSXApplication;
import com.selrenix.osxlib.QuitActionHandler;
import com.selrenix.rest.SClient.Adapter.IndexEntry;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.util.Md5Hash;
import com.selrenix.rest.manager.exception.SinceException;
import com.selrenix.rest.UserFiles.UserFilesCollection;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.doccontroller.DocBaseException;
import com.selrenix.rest.doccontroller.DocSimpleException;
import com.selrenix.rest.doccontroller.DocWrapperException;
import com.selrenix.rest.gui.DnD.FileResolver;
import com.selrenix.rest.gui.ManagedDocView;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.ViewWindow;
import com.selrenix.rest.gui.ViewWindowSettings;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.serialization.SerializationException;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Data;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.OsUtils;
import com.selrenix.tools.dialogs.DialogUtils;
import com.selrenix.tools.tasks.BackgroundTasks;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.IIOException;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves referenced Datafiles to a Persistence Output Path so a session can be recovered
 */
public class PersistenceManager {

	public static final String fileSeparator = File.separator;
	private static final String userHome = System.getProperty("user.home");
	/**
	 * Random 32-character hex id built from two random longs with the hyphens removed, fixed for
	 * the life of this JVM; writeCheckFile stamps it into check files so checkInstanceToken can
	 * tell this process from another one.
	 */
	private static final String sessionId = new UUID(new Random().nextLong(), new Random().nextLong()).toString().replace("-", "");
	
	/**
	 * If on, a loaded doc without a window gets a default view, failing that it is closed
	 */
	public static boolean strictViewMode=false;
	
	/**
	 * Each backup file is named by a key plus one of these suffixes and lives directly in the
	 * backup directory, so the suffix alone tells document bodies, settings records and indexes
	 * apart when listJsonFiles scans the folder.
	 */
	protected static final String BACKUP_SUFFIX = ".backup";
	protected static final String INDEX_SUFFIX = ".index";
	protected static final String ONLINE_INDEX_SUFFIX = ".onlineIndex";
	protected static final String SETTINGS_SUFFIX = ".settings";
	protected static final String ONLINE_SETTINGS_SUFFIX = ".onlineSettings";
	protected static final String SETTINGS_NAME = "settings";
	protected static final String SPECS_SUFFIX = ".specs";
	
	/**
	 * Folder name under the user's home and also the name of the offline index file (baseName +
	 * ".index"); init overwrites it, so paths computed before init point at the default folder.
	 */
	public static String baseName = "test";

	/**
	 * Set by shutdown through compareAndSet so only one shutdown runs at a time; the backup timer
	 * checks it and skips its cycle while a shutdown is in progress.
	 */
	private static AtomicBoolean closing = new AtomicBoolean(false);
	public static boolean isClosing(){
		return closing.get();
	}
	
	/**
	 * On macOS the folder sits under Library, e.g. with baseName "test" it is home/Library/test;
	 * elsewhere it is home/test. Every other directory getter builds on this path.
	 */
	public static String getBaseDir() {
		if (OsUtils.isMac()) return userHome + fileSeparator + "Library" + fileSeparator + baseName;
		else return userHome + fileSeparator + baseName;
	}

	public static String getInterJvmDir() {
		return getBaseDir() + fileSeparator + "InterJVMCommunication";
	}
	
	protected static final String FILES_TO_OPEN_NAME = "filesToOpen.txt";
	
	public static String getFilesToOpenFile(){
		return getInterJvmDir() + fileSeparator + FILES_TO_OPEN_NAME;
	}
	
	public static String getBackupDir() {
		return getBaseDir() + fileSeparator + "Backup";
	}
	
	public static String getTempDir() {
		return getBaseDir() + fileSeparator + "Temp";
	}

	/**
	 * The levels are compared numerically, so their order 1 < 2 < 3 matters: "what <
	 * LEVEL_OFFLINE_ONLY" enables the offline-file part and "what > LEVEL_MINIMAL" enables the
	 * online part, so LEVEL_NORMAL runs both and LEVEL_OFFLINE_ONLY runs only the online part.
	 */
	public static int LEVEL_MINIMAL = 1;
	public static int LEVEL_NORMAL = 2;
	public static int LEVEL_OFFLINE_ONLY = 3;

	/**
	 * A copy-on-write list, so fireListeners iterates over a snapshot and listeners can be added
	 * or removed while they are being fired.
	 */
	protected static List<ActionListener> listeners = new CopyOnWriteArrayList<ActionListener>();
	
	public static void addListener(ActionListener l) {
		listeners.add(l);
	}
	
	public static void removeListener(ActionListener l) {
		listeners.remove(l);
	}
	
	/**
	 * Writes the specs JSON to saveName.specs in the backup directory, encrypted with key when key
	 * is not null, using the same verify-then-move write as the backups.
	 */
	public static void saveSpecs(String saveName, JSONObject value, KeyInterface key){
		writeJsonFile(value, saveName + SPECS_SUFFIX, key);
	}
	
	public static void deleteSpecs(String saveName){
		deleteBackupFile(saveName + SPECS_SUFFIX);
	}
	
	/**
	 * Returns null when the file is missing, cannot be read or does not parse as JSON after
	 * decryption.
	 */
	public static JSONObject loadSpecs(String saveName, KeyInterface key){
		return readJsonFile( saveName + SPECS_SUFFIX, key, null);
	}
	
	/**
	 * The loop runs as a background task and starts each listener detached with a null event, so
	 * this returns at once and shutdown does not wait for the listeners to finish.
	 */
	private static void fireListeners() {
		BackgroundTasks.runTask(() -> {
			for (ActionListener l : listeners)
				BackgroundTasks.runDetached(() -> l.actionPerformed(null));
		});
	}
	
	public static String getSessionId() {
		return sessionId;
	}
	
    /**
     * Sets the base folder name and the persistence guard and enables persistence.
     */
    public static void init(String backupName, PersistenceGuard argPersist) {
        baseName = backupName;
        persistGuard = argPersist;
        initialized = true;
    }
    
    /**
     * Dialog shown by loadPersistedData while it waits for a login. The label and the bar are
     * updated from a Swing timer and the cancel flag is read there, which is why they are
     * volatile.
     */
    public static class WaitDialog extends JDialog {
    	public volatile JLabel statusLabel ;
    	 /**
    	  * Range 0 to 1000 to match the 1000 wait steps; it starts full and counts down.
    	  */
    	 JProgressBar progressBar = new JProgressBar(0,1000);
    	 public volatile boolean cancelRequested=false;
    	
    	public WaitDialog(){
    		 GridBagLayout gbl = new GridBagLayout();
    	     JPanel p = new JPanel(gbl);
    	     JLabel titleLabel = new JLabel(Messages.get("OeffneOnlineDoc"));
    	     titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
    	     // Initial text shows 30 seconds, the full length of the wait loop in
    	     // loadPersistedData.
    	     statusLabel = new JLabel(Messages.formatPlain("_WarteNochSec",(30)));
    	     progressBar.setValue(1000);
    	     FontUtils.addComponent(p, titleLabel, 1, 1, 5, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(10,15,5,15), GridBagConstraints.NORTHWEST);
    	     FontUtils.addComponent(p, statusLabel, 1, 2, 5, 1, 1.0, 1.0, GridBagConstraints.NONE, new Insets(20,15,5,15), GridBagConstraints.NORTHWEST);
    	     FontUtils.addComponent(p, progressBar, 1, 3, 5, 1, 1.0, 1.0, GridBagConstraints.BOTH, new Insets(20,15,5,15), GridBagConstraints.NORTHWEST);
    	    
    	     JButton cancel = new JButton(new AbstractAction(Messages.get("Abbrechen")) {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Only sets the flag; the wait timer in loadPersistedData polls it, ends
						// the wait and hides the dialog.
						cancelRequested = true;
					}
    	     });
    	     cancel.setDefaultCapable(true);
    	     FontUtils.addComponent(p, cancel, 5, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(5,5,5,5), GridBagConstraints.SOUTHEAST);
    	     setContentPane(p);
    	     // On macOS with a version number above 9 the default button's text is drawn white.
    	     if(OsUtils.isMac() && OsUtils.getMacVersion() > 9){
    	    	 cancel.setForeground(Color.white);
    	     }
    	     this.getRootPane().setDefaultButton(cancel);
    	     setSize(400,200);
    	}
    }
	
	/**
	 * Queued on the event thread in this order: persist the current state first, then save all
	 * documents, then reload persisted data. The reload skips documents that are already open
	 * (removeClosedDocs), so in effect it only restores documents that are not currently open.
	 */
	public static void runBackupCycle() {
		if (!initialized)
			return;
		SwingUtilities.invokeLater(()->{
			PersistenceManager.persistAll(PersistenceManager.LEVEL_NORMAL);
			DocManager.getInstance().saveAllDocs(true);
			PersistenceManager.loadPersistedData(PersistenceManager.LEVEL_NORMAL);
		});
	}
    
    static {
    	// Runs shutdown(false) when the JVM exits, so a normal exit still persists; if a shutdown
    	// already ran and left closing set, this call returns false at once without repeating the
    	// work.
    	Runtime.getRuntime().addShutdownHook(new Thread(){
			@Override
			public void run() {
				shutdown(false);
			}
		});
		if (OsUtils.isMac())
			OSXApplication.setQuitAction(new QuitActionHandler(){
            @Override
            public boolean performQuit() {
                // The result of shutdown(true) is handed back as the quit handler's answer; on
                // success shutdown exits the JVM itself.
                return shutdown(true);
            }
			});
    }
    
   /**
    * Parses a token of the form "sessionId##millis" as written by writeCheckFile. Example:
    * "abc##42" splits into "abc" and "42"; it returns true if "abc" equals this session's id (case
    * ignored), otherwise it throws SinceException carrying 42. A null token or one that does not
    * split into exactly two parts returns false.
    */
   private static boolean checkInstanceToken( String s) throws SinceException {
	   if (s != null) {
		   String[] split = s.split("##");
		   if (split.length == 2) {
			   if (split[0].equalsIgnoreCase(getSessionId()))
				   return true;
			   else 
				   throw new SinceException(Long.parseLong(split[1]));
		   }
	   }
	   return false;
   }

/**
 * Writes this session's token to the file, which deleteOnExit removes at a normal JVM exit;
 * returns false and logs on any IOException.
 */
private static boolean writeCheckFile(File file) {
	   try {
		   file.deleteOnExit();
		   FileWriter writer;
		   writer = new FileWriter(file);
		   writer.write((getSessionId()+ "##" + System.currentTimeMillis()));
		   writer.flush();
		   writer.close();
	   return true;
	   } catch (IOException ex) {
		Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, "Persistencemanager->checkOnlyOneInstanceIsRunning Cant write Checkfile", ex);
	} 
	return false;
}

	/**
	 * Sets the check interval
	 * @param checktime if negative , no backups will run at all
	 */
	public static void setBackupInterval(long checktime, AbstractAction performAfterBackup) {
		checkInterval = checktime;
		if (checkInterval > 0) {
			// Any running timer is stopped first so only one backup timer exists at a time.
			if (backupTimer != null) {
				backupTimer.stop();
				backupTimer = null;
			}
			// The interval in milliseconds is cast to int; the Swing timer fires on the event
			// thread, so persistAll runs there.
			backupTimer = new Timer((int) checkInterval, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		        	if (isClosing()) return;
					try {
						persistAll(LEVEL_NORMAL);
					} finally {
						if (performAfterBackup != null)
							performAfterBackup.actionPerformed(null);
					}
				}
			});
			backupTimer.setRepeats(true);
			backupTimer.start();
		} else {
			if (backupTimer != null) {
				backupTimer.stop();
				backupTimer = null;
			}
		}
	}
	
	/**
	 * -1 means no timer until setBackupInterval is called with a positive value.
	 */
	private static long checkInterval = -1;
	private static Timer backupTimer = null;
	
	/**
	 * mkdirs is not checked; the File is returned whether or not the folder now exists.
	 */
	public static File ensureTempDir(){
		File tempFilePath = new File(getTempDir());
		if (!tempFilePath.exists()){
			  tempFilePath.mkdirs();
		  }
		return tempFilePath;
	}
	
	/**
	 * Creates the temp folder as a side effect and returns the absolute path of console_out.txt
	 * inside it.
	 */
	public static String getConsoleLogPath(){
		File LoggerF = new File(ensureTempDir().getAbsolutePath() + fileSeparator + "console_out.txt");
		return LoggerF.getAbsolutePath();
	}
	
	/**
	 * Uses a subfolder of the temp dir named after the document, deletes the plain files in it
	 * (subfolders stay) and returns whatever fh.toFile gives for temp/docName/resolverPath; this
	 * method itself writes no file content.
	 */
	public static File saveToTempFolder(ManagedDoc mdoc, FileResolver fh) throws IOException{
		 // IIOException is a subclass of IOException, so callers catching IOException also get
		 // this case.
		 if (mdoc == null || mdoc.getDocument() == null || fh == null) throw new IIOException("saveToTempFolder has NULL Objects");
		 File tempFilePath = ensureTempDir();
		 if (tempFilePath == null) throw new IOException("Cant create TempFIle for" + fh.getPath());
		 tempFilePath = new File(tempFilePath.getAbsolutePath() + fileSeparator + mdoc.getDocument().getName());
		 if (!tempFilePath.exists()){
			 tempFilePath.mkdirs();
		 }
		 if (tempFilePath.exists()){
			 for (File df : tempFilePath.listFiles()){
				 if (df.isFile()){
					 df.delete();
				 }
			 }
			 File fos = fh.toFile(getTempDir() + fileSeparator + mdoc.getDocument().getName() + fileSeparator + fh.getPath());
			 return fos;
		 }else throw new IOException("Cant save File" + fh.getPath());
	}
	
	/**
	 * Asks open file docs to close, persists all docs and shuts the server connection down.
	 * @param andExit exits the JVM afterwards
	 */
	public static boolean shutdown(boolean andExit) {
        // Only the first caller gets past this; while closing stays true every later call returns
        // false at the end of the method.
        if (closing.compareAndSet(false, true)) {
            // This return comes before the try, so the finally block is skipped; closing is
            // cleared first so a later call can run again.
            if (!initialized) {
                closing.set(false);
                return false;
            }
            try {
                // Every file document is asked to confirm closing, and one refusal aborts the
                // shutdown with closing reset so the user can try again.
                for (Object doc : DocManager.getInstance().getAllDocs()) {
                	if (doc instanceof ManagedFileDoc)
                		if (!((ManagedFileDoc) doc).confirmClose()) {
        		        closing.set(false);
        	        	return false;
                		}
                }
                
                    // Listeners are started asynchronously, then the final persist runs before
                    // documents are saved so the backup reflects the state before saving.
                    fireListeners();
                    persistAll(LEVEL_NORMAL);
                    // If saving fails, closing is reset and false is returned, which also keeps
                    // the finally block from finishing the shutdown.
                    if (DocManager.getInstance().saveAllDocs(false)) {
                    	ViewManager.closeAll();
                    	if (ServerManager.instance != null) ServerManager.instance.saveUserData();
                        ServerManager.shutdown();
                        return true;
                    } else {
        		        closing.set(false);
        	        	return false;
                    }
       
            }catch(Throwable ex) {
            	// On an exception closing stays set, so the finally block still finishes the
            	// shutdown and later calls return false.
            	Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, "Cant Shut Down", ex);
            	return false;
            }finally {
                // The finally block runs after each return in the try. When closing is still set
                // (success or exception), finishShutdown runs; with andExit the JVM exits,
                // otherwise this return of false takes the place of whatever the try returned.
                if (closing.get()) {
                    finishShutdown();
                    if (andExit) {
                        System.exit(0);
                        return true;
                    }
                    return false;
                }
            }
        }
		return false;
    }
	
	protected static void finishShutdown(){
        if (!initialized)
            return;
	}

	/**
	 * Default guard that always allows persisting. When a guard returns false, persistAll and
	 * loadPersistedData raise their level to LEVEL_OFFLINE_ONLY and persistDoc skips file
	 * documents.
	 */
	public static PersistenceGuard persistGuard = new PersistenceGuard() {
	@Override
	public boolean canPersist() {
		return true;
	}
};
	
	public static interface PersistenceGuard {
		
		public boolean canPersist();
	}
	
	/**
	 * Serializes writeJsonFile's write, verify and move, because many detached background tasks
	 * write backup files at the same time.
	 */
	private static final Object lock= new Object();
	protected static boolean initialized = false;
	/**
	 * Index key under which the settings of windows that have no document are stored.
	 */
	private static final String NULL_VIEW_KEY = "PersistenceManager_NULL_VIEW_STRING_XYZ";

	/**
	 * Drops the entries whose document is already open, and the entry of windows without a
	 * document while such windows are open.
	 */
	private static void removeClosedDocs(HashMap<String, PersistData> datas) {
		// Iterates over a copy of the entry set so entries can be removed from the map during the
		// loop.
		for (Entry<String, PersistData> d : new HashSet<Entry<String, PersistData>>(datas.entrySet())) {
			if (d.getValue() != null && d.getValue().uniqueIdFromManagedDoc != null
					&& DocManager.getInstance().containsKey(d.getValue().uniqueIdFromManagedDoc)) {
				datas.remove(d.getKey());
			}
		}
		// Any open window without a document drops the whole null-view entry, so restoring does
		// not create those windows a second time.
		for (ManagedDocView v : ViewManager.getViews()) {
			if (v instanceof ViewWindow && ((ViewWindow) v).getDocController() == null)
				datas.remove(NULL_VIEW_KEY);
		}
	}
	
	/**
	 * Reads the online index (userId.onlineIndex) when the level is at least LEVEL_NORMAL and a
	 * non-anonymous user is set, and the offline index (baseName.index) when the level is below
	 * LEVEL_OFFLINE_ONLY. It returns true only when a document from the offline index got at least
	 * one window; any Throwable is logged and the value reached so far is returned.
	 */
	public static boolean loadPersistedData(int what) {
        if (!persistGuard.canPersist() && what < LEVEL_OFFLINE_ONLY)
            what = LEVEL_OFFLINE_ONLY;
        
		boolean loadedDocs=false;
		try {
			if (what >= LEVEL_NORMAL) {
				String Userid = ServerManager.getInstance().getUserId();
				if (Userid != null && !Userid.equalsIgnoreCase(ServerManager.getInstance().anonymousUser)){
					// Index files are written without a key, so they are read with a null key id.
					JSONObject load_online = loadJson(Userid + ONLINE_INDEX_SUFFIX,  (String) null);
					if (load_online != null){
						HashMap<String, PersistData> datas = (HashMap<String, PersistData>) Serializer.deserialize(load_online);
						
						for (Entry entry : datas.entrySet()) {
							
						}
						
						removeClosedDocs(datas);
						ArrayList<PersistData> viewDocs = new ArrayList<PersistData>();
						for (Entry<String, PersistData> d : datas.entrySet()) {
								// Body files are named userId_key.backup and are decrypted with
								// the record's key id; if that key is not available loadJson
								// returns null and the record keeps no document.
								JSONObject o = loadJson(Userid + "_" + d.getKey() + BACKUP_SUFFIX, d.getValue().KeyID);
							if (o != null)
								d.getValue().doc = (ManagedDoc) Serializer.deserialize(o);
						}
						
						// Every document is loaded first and windows are opened only in the
						// following loop, after all loads are done.
						for (Entry<String, PersistData> d : datas.entrySet()) {
							PersistData pdata = d.getValue();
							boolean initDoc = true;
							// Records without a usable document, or whose document is already
							// closing, are closed and skipped.
							if (pdata.doc == null || pdata.doc.docc == null|| pdata.doc.docc.document==null||pdata.doc.isClosing){
								if (pdata.doc != null) pdata.doc.close(true);
								initDoc = false;
							}
							if (initDoc) {
								try {
									pdata.doc.load(false);
									viewDocs.add(pdata);
								}catch(Throwable exd) {
									Throwable exd1 = handleLoadError(pdata, exd);
									Logger.getLogger(PersistenceManager.class.getName()).log(Level.WARNING, "Cant init Doc", exd1);
								}
							}
						}
						for (PersistData pdata : viewDocs) {
							try {
								openLoadedDoc(pdata);
							} catch (Throwable ex) {
								Logger.getLogger(PersistenceManager.class.getName()).log(Level.WARNING, "Cant Open new Window", ex);
								handleLoadError(pdata, ex);
							}
						}
					}
				}
			}
		if (what < LEVEL_OFFLINE_ONLY) {
				// The offline index also holds the null-view entry and the placeholders that
				// persistAll writes for online-only sessions.
				JSONObject load_offline = loadJson(baseName + INDEX_SUFFIX,  (String) null);
				if (load_offline != null){
					HashMap<String, PersistData> datas = (HashMap<String, PersistData>) Serializer.deserialize(load_offline);
					
					removeClosedDocs(datas);
						for (Entry<String, PersistData> d : datas.entrySet()) {
								// Only records flagged as kept in the backup and without a file
								// path get their body from the backup; records with a path are
								// reloaded from that file below.
								if (d.getValue().savedOfflineFileInBackup && d.getValue().savePath == null){
									JSONObject o = loadJson(d.getKey() + BACKUP_SUFFIX, d.getValue().KeyID);
									if (o != null)
										d.getValue().doc = (ManagedDoc) Serializer.deserialize(o);
								}
						}
						
						for (Entry<String, PersistData> d : datas.entrySet()) {
							PersistData pdata = d.getValue();
							boolean initDoc = false;
							/**
							 * Check if Online Doc Should be loadable
							 */
							if (pdata.isOnlinedoc) {
							if (ServerManager.instance.isLoggedIn()) {
								if (pdata.OnlineDocFromUserId.equalsIgnoreCase(ServerManager.getInstance().getUserId()))
									initDoc = true;
							}else {
								if (pdata.waitForOnlineDoc){
									// A one-element array so the timer lambda can change the
									// counter.
									int[] count = {0};
									WaitDialog dia = new WaitDialog();
									ViewManager.centerOver(null, dia);
				    	    		// Waits up to 1000 steps of 30 ms, about 30 s, for the login.
				    	    		// The label shows the remaining seconds as
				    	    		// 30*(1000-count)/1000, e.g. 15 at count 500, and the bar
				    	    		// counts down from 1000. The steps run on a Swing timer while
				    	    		// the calling thread waits in a secondary event loop.
				    	    		SecondaryLoop waitLoop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
				    	    		Timer waitTimer = new Timer(30, ev -> {
				    	    			if (ServerManager.getInstance().isLoggedIn() || count[0] >= 1000 || dia.cancelRequested) {
				    	    				// SecondaryLoop.exit returns false when the loop is
				    	    				// not running yet, so the timer is stopped only once
				    	    				// the exit succeeded and otherwise tries again on the
				    	    				// next tick.
				    	    				if (waitLoop.exit()) ((Timer) ev.getSource()).stop();
				    	    				return;
				    	    			}
				    	    			dia.statusLabel.setText(Messages.formatPlain("_WarteNochSec",((30 * (1000 - count[0])) / 1000)));
				    	    			dia.statusLabel.repaint();
				    	    			dia.progressBar.setValue(1000 - count[0]);
				    	    			count[0]++;
				    	    		});
				    	    		waitTimer.start();
				    	    		// Blocks this thread until exit is called; on the event thread
				    	    		// the secondary loop keeps dispatching events, so the timer
				    	    		// and the dialog keep working.
				    	    		waitLoop.enter();
				    	    		// After a login the dialog switches to an indeterminate bar
				    	    		// and a helper thread hides it after 3 seconds; otherwise it
				    	    		// is hidden at once.
				    	    		if (ServerManager.getInstance().isLoggedIn()) {
										dia.statusLabel.setText(Messages.get("OeffneOnlineDoc"));
										dia.progressBar.setIndeterminate(true);
										new Thread() {
											public void run() {
												try {
													Thread.sleep(3000l);
												} catch (InterruptedException e) {
												} finally {
													dia.setVisible(false);
												}
											}
										}.start();
				    	    		}else {
				    	    			dia.setVisible(false);
				    	    		}
				    	    		
									// Returns at once with the login result; records after this
									// one in the offline index are not handled by this call.
									return (ServerManager.getInstance().isLoggedIn());
								}
							}
							}else {
								initDoc = true;
							}
							// A record with a file path is always reloaded from that file,
							// replacing any document taken from the backup.
							if(pdata.savePath != null){
								pdata.doc = ManagedFileDoc.loadFromFile(pdata.savePath);
							}
							if (pdata.doc == null || pdata.doc.docc == null|| pdata.doc.docc.document==null||pdata.doc.isClosing){
								if (pdata.doc != null) pdata.doc.close(true);
								initDoc = false;
							}
							if (initDoc) {
	                            // Keeps a saved version of 0 or more from before the load, because
	                            // it is written back after load below.
	                            Long savedVersion = null;
	                            if (pdata.doc instanceof ManagedFileDoc){
		                        	 if(((ManagedFileDoc)(pdata.doc)).savedVersion >= 0) savedVersion = ((ManagedFileDoc)(pdata.doc)).savedVersion;
		                        }
								try {
									pdata.doc.load(false);
									if (savedVersion != null) ((ManagedFileDoc)(pdata.doc)).savedVersion = savedVersion; //keep the saved version from before the load
			                        // openLoadedDoc is on the left of the || so it runs for every
			                        // document, even after loadedDocs is already true.
			                        loadedDocs = openLoadedDoc(pdata) || loadedDocs;
								 }catch(Throwable exd) {
									Throwable exd1 = handleLoadError(pdata, exd);
									Logger.getLogger(PersistenceManager.class.getName()).log(Level.WARNING, "Cant init Doc", exd1);
								}
							}else {
								//If its a nullDoc with Views!
								if (d.getKey().equalsIgnoreCase(NULL_VIEW_KEY)) {
									try {
										for (ViewWindowSettings vd : d.getValue().views)
											ViewManager.getInstance().createView(null, vd);
									} catch (Throwable ex) {
										Logger.getLogger(PersistenceManager.class.getName()).log(Level.WARNING, "Cant open View", ex);
									}
								}
							}
						}
				}
		}
		}catch(Throwable ex) {
			Logger.getLogger(PersistenceManager.class.getName()).log(Level.WARNING, "Cant Read Persistance Data", ex);
		}
		return loadedDocs;
	}

	/**
	 * Creates one view per stored window setting and returns true if at least one was created. In
	 * strictViewMode a document still without a window gets a default view, and if that also fails
	 * the exception below closes it. Any failure closes the document and returns the value reached
	 * so far.
	 */
	public static boolean openLoadedDoc(PersistData pdata) {
		boolean loadedDocs = false;
		try {
		if (pdata.views != null && !pdata.views.isEmpty()) {
		for (ViewWindowSettings da : pdata.views) {
		 ViewManager.getInstance().createView(pdata.doc, da);
			loadedDocs = true;
		}
		}
		if (pdata.doc.findWindow() == null && strictViewMode)
			ViewManager.getInstance().createView(pdata.doc, null);	
			if (pdata.doc.findWindow() == null && strictViewMode)	
				throw new DocBaseException("Cant open View");
		}catch(Throwable ex) {
			closeDocQuietly(pdata, ex);
			Logger.getLogger(PersistenceManager.class.getName()).log(Level.WARNING, "Cant Open new Window", ex);
		}
		return loadedDocs;
	}

	/**
	 * Closes the record's document and logs instead of throwing, so callers can use it inside
	 * their own error handling.
	 */
	private static void closeDocQuietly(PersistData pdata, Throwable ex) {
		try {
			if (pdata != null && pdata.doc != null) {
				try {
					pdata.doc.close(true);
				} catch (Throwable ex2) {
					Logger.getLogger(PersistenceManager.class.getName()).log(Level.WARNING, "Cant Close Doc", ex);
				}
			}
		}catch(Throwable ex1) {
			Logger.getLogger(PersistenceManager.class.getName()).log(Level.WARNING, "Cant delete Persistance Data", ex1);
		}
	}
	
	/**
	 * For a DocBaseException marked as not to be saved, the record's backup files are deleted so
	 * it is not offered again; the document is then closed. The same throwable is returned so
	 * callers can log or report it.
	 */
	private static Throwable handleLoadError(PersistData pdata, Throwable ex) {
		try {
			if (pdata != null) {
				if (ex instanceof DocBaseException && ((DocBaseException)ex).isDontSaveDoc()) {
					deletePersistData(pdata);
				}
				if (pdata.doc != null) {
					try {
						pdata.doc.close(true);
					} catch (Throwable ex2) {
						Logger.getLogger(PersistenceManager.class.getName()).log(Level.WARNING, "Cant Close Doc", ex);
					}
				}
			}
		}catch(Throwable ex1) {
			Logger.getLogger(PersistenceManager.class.getName()).log(Level.WARNING, "Cant delete Persistance Data", ex1);
		}
		return ex;
	}

	/**
	 * Rules in order: no document gives false; a local document only counts if it is an online
	 * document; invalid or read-only documents are skipped; a file document with no path and no
	 * history actions is skipped, e.g. a new untitled document with zero edits.
	 */
	private static boolean isPersistable(ManagedDoc doc) {
		if (doc == null || doc.getDocument()==null) return false;
		if (doc.getDocument().isLocal() && !(doc instanceof ManagedOnlineDoc))
			return false;
		if (!doc.getDocument().isValid()) return false;
		if (doc.isReadOnly())
			return false;
		if (doc instanceof ManagedFileDoc && ((ManagedFileDoc)doc).getFilePath() == null
				&& (doc.getHistory()==null||doc.getHistory().getActions().size() <= 0))
			return false;
		return true;
	}
	
	/**
	 * Compares the document with its record on disk (findPersistData reads and parses every
	 * settings file of that kind on each call). It is false only when a record exists, its saved
	 * version equals the history version and, for online documents, the saved online version
	 * matches too. Example: record 5 and history 5 gives false; history 6 gives true; no record
	 * gives true.
	 */
	private static boolean hasUnsavedChanges(ManagedDoc docE) {
		PersistData pd = findPersistData(docE);
		if (pd != null && pd.savedVersion == docE.docc.history.getVersion()) {
			if (docE instanceof ManagedOnlineDoc) {
				if (docE.getSavedVersion() == pd.savedOnlineVersion) {
					return false;
				}
			}else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Persists one Doc Only, if the Doc is Local and not ManagedOnlineDoc, nothing will happen
	 */
	public static boolean persistDoc(ManagedDoc docE){
		if (!isPersistable(docE))
			return false;
		// Decides whether the body is written below; the settings record is written either way.
		boolean persistDoc = hasUnsavedChanges(docE);
		if (docE == null) return false;
		int what = LEVEL_NORMAL;
		// The guard only blocks file documents here; online documents are still persisted.
		if (!persistGuard.canPersist() && docE instanceof ManagedFileDoc)
			return false;
        try {
    		HashMap<String, PersistData> datas_offline = new HashMap<String, PersistData>();
    		HashMap<String, PersistData> datas_online = new HashMap<String, PersistData>();
            PersistData data = new PersistData();
    		data.doc = docE;
				data.lastSaved = System.currentTimeMillis();
				if (docE.docc != null && docE.docc.history !=null){
					data.savedVersion = docE.docc.history.getVersion();
                    data.savedOnlineVersion = docE.getSavedVersion();
					// The title is stored as an MD5 hash, not as plain text.
					data.name = Md5Hash.encodeString(docE.getTitle());
                    data.uniqueIdFromManagedDoc = docE.getDocumentKey();
				}
						if (docE != null){
							ArrayList<ViewWindowSettings> views = new ArrayList<ViewWindowSettings>();
							for (Object view : ViewManager.findViewsForDoc(docE)){
								if (view instanceof ViewWindow){
									views.add(((ViewWindow)view).getSettings());
								}
							}
							data.views = views;
						}
						if (docE != null && docE instanceof ManagedOnlineDoc && what > LEVEL_MINIMAL){
							if (docE.isLoaded){
							data.isOnlinedoc = true;
                            data.OnlineDocFromUserId = docE.getUserId();
							data.OnlineUserFilesUID = ((ManagedOnlineDoc)docE).UserFilesUID;
							data.exclusiveAccesForComputer = ((ManagedOnlineDoc)docE).exclusiveAccesForComputer;
							String keyid = ((ManagedOnlineDoc)docE).getDocKey();
							try { 
								// The key id is stored only if the user's key store holds that
								// key; a missing user or key store throws NullPointerException,
								// which leaves KeyID null so the files are written without a key.
								if (ServerManager.getInstance().getUser().getKeyBound().getKey(keyid) !=null){
									data.KeyID = keyid;
								}
							}catch(NullPointerException e) {}
							datas_online.put(docE.getDocumentKey(), data);
							}
						}else if (what < LEVEL_OFFLINE_ONLY && docE instanceof ManagedFileDoc) {
                            String sp = ((ManagedFileDoc)docE).getFilePath();
							if (sp != null){
							// A file with no unsaved changes is marked as not kept in the backup,
							// so loading takes it from savePath instead.
							if (((ManagedFileDoc)docE).getUnsavedCount()==0){
								data.savedOfflineFileInBackup = false;
								
							}
							data.savePath = sp;
							}
							datas_offline.put(docE.getDocumentKey(), data);
						}
				//Save Views without Document
				if (what < LEVEL_OFFLINE_ONLY) {
					PersistData nulldocViews = new PersistData();
					nulldocViews.views= new ArrayList<ViewWindowSettings>();
					for (ManagedDocView v : ViewManager.getViews()){
						if (v instanceof ViewWindow) {
							ViewWindow vw = (ViewWindow) v;
							if (vw.getDocController() == null) {
								boolean contains = false;
								for (PersistData d : datas_online.values()) {
									if (d.views.contains(vw)) contains = true;
								}
								for (PersistData d : datas_offline.values()) {
									if (d.views!=null && d.views.contains(vw)) contains = true;
								}
								if (!contains) {
									nulldocViews.views.add(vw.getSettings());
								}
							}
						}
					}
					if (!nulldocViews.views.isEmpty())
						datas_offline.put(NULL_VIEW_KEY, nulldocViews);
				}
				//Persist OfflineDocs and Views
				if (what < LEVEL_OFFLINE_ONLY) {
					// Unlike persistAll, this writes no index file, only the body and the settings
					// record.
					for (Entry<String,PersistData> entry : datas_offline.entrySet()) {
						if (entry.getValue().doc != null){
							ManagedDoc backupDoc = entry.getValue().doc;
							if(persistDoc)
								BackgroundTasks.runDetached(() ->saveJsonWithKey((JSONObject) Serializer.serialize(backupDoc,true), entry.getKey() + BACKUP_SUFFIX, entry.getValue().KeyID));
							//Discard Doc data
							entry.getValue().doc = null;
							BackgroundTasks.runDetached(() -> saveJsonWithKey((JSONObject) Serializer.serialize(entry.getValue(), true), entry.getKey() + SETTINGS_SUFFIX, null));
						}
						}
				}
				//Persist OnlineDocs and Views
				if (what > LEVEL_MINIMAL){
					// Online files are prefixed with the owner's user id, e.g. owner "u1" and key
					// "k" give u1_k.backup and u1_k.onlineSettings.
					for (Entry<String,PersistData> entry : datas_online.entrySet()) {
						String finalOnlineUid = entry.getValue().OnlineDocFromUserId;
						if (entry.getValue().doc != null
                                && finalOnlineUid != null){
							String e = entry.getKey();
							ManagedDoc backupDoc = entry.getValue().doc;
							if(persistDoc)
								BackgroundTasks.runDetached(() -> {
                                    saveJsonWithKey((JSONObject)
                                                    Serializer.serialize(backupDoc, true),
                                            finalOnlineUid + "_" + entry.getKey() + BACKUP_SUFFIX,
                                            entry.getValue().KeyID);
                                });
							entry.getValue().doc = null;
						
							BackgroundTasks.runDetached(() -> saveJsonWithKey((JSONObject) Serializer.serialize(entry.getValue(), true), finalOnlineUid + "_" + entry.getKey() + ONLINE_SETTINGS_SUFFIX, null));
						}
						}
				}
			return true;
        }catch(ClassCastException ex) {
			Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, ex);
        }catch(NullPointerException ex) {
			Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
	}
	
	/**
	 * Builds offline and online record maps for all open documents, writes bodies only for
	 * documents with changes, writes every settings record and the two indexes. The writes run
	 * detached, so a true result does not mean the files are on disk yet; false comes only from a
	 * missing DocManager or a ClassCastException or NullPointerException.
	 */
	public static boolean persistAll(int what) {
        if (!persistGuard.canPersist() && what < LEVEL_OFFLINE_ONLY)
            what = LEVEL_OFFLINE_ONLY;
        try {
    		HashMap<String, PersistData> datas_offline = new HashMap<String, PersistData>();
    		HashMap<String, PersistData> datas_online = new HashMap<String, PersistData>();
    		if (DocManager.getInstance() == null || DocManager.getInstance().getAllDocs() == null)
    			return false;
    		List<ManagedDoc> docs = DocManager.getInstance().getAllDocs();
	
			for (ManagedDoc docE : docs) {
				boolean persistDoc = hasUnsavedChanges(docE);
    			PersistData data = new PersistData();
    			// The document is attached only when it has changes, so bodies of unchanged
    			// documents are not written again.
    			if (persistDoc) data.doc = docE;
				data.lastSaved = System.currentTimeMillis();
				if (docE.docc != null && docE.docc.history !=null){
					data.savedVersion = docE.docc.history.getVersion();
                    data.savedOnlineVersion = docE.getSavedVersion();
					data.name = Md5Hash.encodeString(docE.getTitle());
                    data.uniqueIdFromManagedDoc = docE.getDocumentKey();
				}
						if (docE != null){
							ArrayList<ViewWindowSettings> views = new ArrayList<ViewWindowSettings>();
							for (Object view : ViewManager.findViewsForDoc(docE)){
								if (view instanceof ViewWindow){
									views.add(((ViewWindow)view).getSettings());
								}
							}
							data.views = views;
						}
						if (docE != null && docE instanceof ManagedOnlineDoc && !docE.isReadOnly() && what > LEVEL_MINIMAL 
								&& docE.getDocument()!=null && docE.getDocument().isValid()){
							// Online documents that are not loaded yet get no record at all.
							if (docE.isLoaded){
							data.isOnlinedoc = true;
                            data.OnlineDocFromUserId = docE.getUserId();
							data.OnlineUserFilesUID = ((ManagedOnlineDoc)docE).UserFilesUID;
							data.exclusiveAccesForComputer = ((ManagedOnlineDoc)docE).exclusiveAccesForComputer;
							String keyid = ((ManagedOnlineDoc)docE).getDocKey();
							try { 
								if (ServerManager.getInstance().getUser().getKeyBound().getKey(keyid) !=null){
									data.KeyID = keyid;
								}
							}catch(NullPointerException e) {}
							datas_online.put(docE.getDocumentKey(), data);
							}
						}else if (what < LEVEL_OFFLINE_ONLY && docE instanceof ManagedFileDoc && docE.getDocument()!=null && !docE.isReadOnly()
									&& isPersistable(docE)){
                            String sp = ((ManagedFileDoc)docE).getFilePath();
							if (sp != null){
							if (((ManagedFileDoc)docE).getUnsavedCount()==0){
								data.savedOfflineFileInBackup = false;
								
							}
							data.savePath = sp;
							}
							datas_offline.put(docE.getDocumentKey(), data);
						}
			}
			//Only online docs open: mark them in the offline index so loading waits for the login
			if (what == LEVEL_NORMAL && datas_offline.isEmpty() && !datas_online.isEmpty()){
				// Placeholders are written only when a login can be expected on the next start,
				// i.e. the user is logged in with saved credentials.
				if (ServerManager.getInstance().isLoggedIn() && ServerManager.getInstance().hasSavedCredentials()){
					for (Entry<String,PersistData> p : datas_online.entrySet()) {
						// The placeholder carries only the owner and the flags and no document, so
						// only its settings and its index entry are written.
						PersistData data2 = new PersistData();
						data2.OnlineDocFromUserId = p.getValue().OnlineDocFromUserId;
						data2.isOnlinedoc = p.getValue().isOnlinedoc;
						data2.waitForOnlineDoc = true;
						datas_offline.put(p.getKey(), data2);
					}
				}
			}
				if (what < LEVEL_OFFLINE_ONLY){
				PersistData nulldocViews = new PersistData();
				nulldocViews.views= new ArrayList<ViewWindowSettings>();
				for (ManagedDocView v : ViewManager.getViews()){
					if (v instanceof ViewWindow) {
						ViewWindow vw = (ViewWindow) v;
						if (vw.getDocController() == null) {
						boolean contains = false;
						for (PersistData d : datas_online.values()) {
							if (d.views.contains(vw)) contains = true;
						}
						for (PersistData d : datas_offline.values()) {
							if (d.views!=null && d.views.contains(vw)) contains = true;
						}
						if (!contains) {
							nulldocViews.views.add(vw.getSettings());
						}
					}
					}
				}
				if (!nulldocViews.views.isEmpty())
					datas_offline.put(NULL_VIEW_KEY, nulldocViews);
				}
				
				if (what < LEVEL_OFFLINE_ONLY){
					for (Entry<String,PersistData> entry : datas_offline.entrySet()) {
						if (entry.getValue().doc != null){
							ManagedDoc backupDoc = entry.getValue().doc;
							BackgroundTasks.runDetached(() ->saveJsonWithKey((JSONObject) Serializer.serialize(backupDoc,true), entry.getKey() + BACKUP_SUFFIX, entry.getValue().KeyID));
							entry.getValue().doc = null;
						}
						// Settings are written for every offline entry, including the null-view
						// entry and the placeholders.
						BackgroundTasks.runDetached(() -> saveJsonWithKey((JSONObject) Serializer.serialize(entry.getValue(), true), entry.getKey() + SETTINGS_SUFFIX, null));
						}
					
					// The loop above already cleared every document field, so the index holds only
					// the records.
					BackgroundTasks.runDetached(() -> saveJsonWithKey((JSONObject) Serializer.serialize(datas_offline, true), baseName + INDEX_SUFFIX, null));
				}
				if (what > LEVEL_MINIMAL){
					// Starts as the current user id (null when not logged in, logged at INFO);
					// each record with an owner replaces it, so the online index is named after
					// the owner of the last record in the loop.
					String usedOnlineId=null;
					if (usedOnlineId == null) {
						try {
							usedOnlineId = ServerManager.getInstance().getUserIdOrThrow();
						} catch (ServerManager.NotLoggedInException ex) {
							Logger.getLogger(PersistenceManager.class.getName()).log(Level.INFO, null, ex);
						}
					}
					for (Entry<String,PersistData> entry : datas_online.entrySet()) {
						if (entry.getValue().OnlineDocFromUserId != null)
							usedOnlineId = entry.getValue().OnlineDocFromUserId;
						String finalOnlineUid = usedOnlineId;
						if (entry.getValue().doc != null){
							String e = entry.getKey();
							ManagedDoc backupDoc = entry.getValue().doc;
							if (finalOnlineUid != null)
								BackgroundTasks.runDetached(() -> saveJsonWithKey((JSONObject) Serializer.serialize(backupDoc, true), finalOnlineUid + "_" + entry.getKey() + BACKUP_SUFFIX, entry.getValue().KeyID));
							entry.getValue().doc = null;
						}
						if (finalOnlineUid != null)
							BackgroundTasks.runDetached(() -> saveJsonWithKey((JSONObject) Serializer.serialize(entry.getValue(), true), finalOnlineUid + "_" + entry.getKey() + ONLINE_SETTINGS_SUFFIX, null));
						}
					
					String finalOnlineUid = usedOnlineId;
					if (finalOnlineUid != null) {
					BackgroundTasks.runDetached(() -> saveJsonWithKey((JSONObject) Serializer.serialize(datas_online, true), finalOnlineUid + ONLINE_INDEX_SUFFIX, null));
						return true;
					}
				}
			return true;
        }catch(ClassCastException ex) {
			Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, ex);
        }catch(NullPointerException ex) {
			Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
	}

	/**
	 * With a key id the key is taken from the user's key store; a missing key, or any error while
	 * looking it up, returns false and writes nothing. Without a key id the file is written
	 * without a key.
	 */
	private static boolean saveJsonWithKey(JSONObject jo,String fileName, String DocKeyID) {
		try {
			if (DocKeyID != null){
			    KeyInterface key = ServerManager.getInstance().getUser().getKeyBound().getKey(DocKeyID);
			    if (key == null) return false;
			    return writeJsonFile(jo, fileName, key);
			}
		} catch (Throwable ex) {
			Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, "Cant Get Encryption KEy on SaveDoc", ex);
			return false;
		} 
		return writeJsonFile(jo, fileName, (KeyInterface) null);
	}

	/**
	 * Writes to a temp file, checks it by reading it back and moves it into place.
	 */
	private static boolean writeJsonFile(JSONObject jo, String fileName, KeyInterface key) {
		File backupPath = new File(getBackupDir());
		String out = jo.toString();
		// The encrypted text is what the check below compares against the file on disk.
		if (key != null)
			out = key.encrypt(out);
		if (!backupPath.exists()) {
	        if (!backupPath.mkdirs()) {
	            Logger.getLogger(PersistenceManager.class.getName()).severe("Could not create directory '" + backupPath.getAbsolutePath() + "'!");
	      }
		}

		if (backupPath.exists()) {
			synchronized (lock) {
				String tempf = fileName + ".temp";
				File fos = new File(backupPath.getAbsolutePath() + fileSeparator + tempf);
				int count = 0;
				boolean isSaved = false;
				// Up to 3 attempts, each rewriting the temp file and reading it back; the raw
				// content must equal out and must parse as JSON after decryption.
				while (count < 3 && ! isSaved) {
					try {
					FileWriter writer = new FileWriter(fos);
					writer.write(out);
					writer.flush();
					writer.close();
					JSONObject check = readJsonFile(tempf, key, out);
					if (check != null)
						isSaved = true;
					}catch (IOException ex) {
						Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, ex);
					}finally {
					count++;
					}
				}
				boolean res = false;
				if (isSaved) {
					try {
						// The checked temp file replaces the target, so a failed write never
						// overwrites an existing backup; the result is true only after the move.
						Files.move(fos.getAbsoluteFile(), new File(backupPath.getAbsolutePath() + fileSeparator + fileName));
						res = true;
					} catch (IOException ex) {
						  Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
				return res;
			}
		} else {
		  return false;
		}
	}
	
	private static boolean backupExists(String fileName){
		File backupPath = new File(getBackupDir());
		if (!backupPath.exists()) return false;
		File fos = new File(backupPath.getAbsolutePath() + fileSeparator + fileName);
		if (fos.exists())
			return true;
		else 
			return false;
	}

	
	/**
	 * Returns every file in the backup folder whose name ends with suffix, parsed as JSON without
	 * decryption; endsWith is case-sensitive, so ".settings" does not match ".onlineSettings" and
	 * temp files are not matched. Unreadable or invalid files are skipped, and a missing folder
	 * gives null.
	 */
	private static List<JSONObject> listJsonFiles(String suffix){
		File backupPath = new File(getBackupDir());
		LinkedList<JSONObject> list = new LinkedList<JSONObject>();
		File[] listf = backupPath.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(suffix);
			}
		});
		//reads files to a string
		if (listf == null) return null;
		for(int i = 0;i<listf.length;i++){
			File file = listf[i];
			if (file.exists()) {
				String fileString;
                try {
                    fileString = FileUtils.readFileToString(file);
                    JSONObject fileJSON = new JSONObject(fileString);
                    list.add(fileJSON);
                } catch (IOException ex) {
                    Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (JSONException ex) {
                    Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, ex);
                }
			}
		}
		return list;
	}
	
	/**
	 * Entries that fail to deserialize are logged and left out; a null list gives null.
	 */
	private static List<Data> deserializeData(List<JSONObject> l) {
		if (l == null) return null;
		List<Data> r = new LinkedList<Data>();
		for (JSONObject o : l) {
			try {
				r.add((Data) Serializer.deserialize(o));
			}catch(Exception ex) {
				Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, "Unserialize Data", ex);
			}
		}
		return r;
	}
	
	/**
	 * Returns false when the folder or the file is missing or the delete fails.
	 */
	private static boolean deleteBackupFile(String fileName) {
		File backupPath = new File(getBackupDir());
		if (!backupPath.exists()) return false;
		if (backupPath.exists()) {
			File fos = new File(backupPath.getAbsolutePath() + fileSeparator + fileName);
			if (fos.exists()) {
				return fos.delete();
			}
		}
		return false;
	}
	
	/**
	 * Mirror of saveJsonWithKey: with a key id a missing key gives null; without one the file is
	 * read with no key.
	 */
	private static JSONObject loadJson(String fileName, String DocKeyID) {
		try {
			if (DocKeyID != null){
				KeyInterface key = ServerManager.getInstance().getUser().getKeyBound().getKey(DocKeyID);
				if (key == null) return null;
				return readJsonFile( fileName, key, null);
			}
		} catch (Throwable ex) {
			Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, "Cant Get Encryption KEy on LoadDoc", ex);
			return null;
		} 
		return readJsonFile( fileName, (KeyInterface)null, null);
	}
	
	/**
	 * Reads a backup file; if compareString is given the raw content must equal it.
	 * The content is decrypted with the key if one is given.
	 */
	private static  JSONObject readJsonFile(String fileName, KeyInterface key,String compareString) {
		File backupPath = new File(getBackupDir());
		if (!backupPath.exists()) return null;
		if (backupPath.exists()) {
			File fos = new File(backupPath.getAbsolutePath() + fileSeparator + fileName);
			if (fos.exists()) {
				String fileString;
				try {
					fileString = FileUtils.readFileToString(fos);
					// The check uses the raw file content, before any decryption.
					if (compareString != null && !compareString.equals(fileString)) {
						Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, null, new Exception("CompareString is not Equal"));
						return null;
					}
					if (key != null)
						try {
							// If decryption fails the raw text is still parsed, which then usually
							// fails as JSON and returns null.
							fileString = key.decrypt(fileString);
						}catch(Throwable ex) {
							Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, "Decypt Backup", ex);
						}
					JSONObject fileJSON = new JSONObject(fileString);
					return fileJSON;
				} catch (IOException ex) {
					Logger.getLogger(PersistenceManager.class.getName()).log(Level.WARNING, null, ex);
				} catch (JSONException ex) {
					Logger.getLogger(PersistenceManager.class.getName()).log(Level.WARNING, null, ex);
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the offline settings records, dropping flagged records whose backup body is missing
	 * and, when asked, records whose file path no longer exists. A missing backup folder gives
	 * null.
	 */
	public static List<PersistData> loadSettingsList(boolean returnOnlyAccessableFIles){
		LinkedList<PersistData> list = new LinkedList<PersistData>();
		List<Data> datas = deserializeData(listJsonFiles(SETTINGS_SUFFIX));
		if (datas == null) return null;
		for (Data d: datas) {
			if (d instanceof PersistData){
				PersistData o = (PersistData)d;
				if (o.savedOfflineFileInBackup) {
					if (o.isOnlinedoc) {
						if (!backupExists(o.OnlineDocFromUserId + "_" + o.uniqueIdFromManagedDoc + BACKUP_SUFFIX)){
							continue;
						}
					}else {
						if (!backupExists(o.uniqueIdFromManagedDoc + BACKUP_SUFFIX)){
							continue;
						}
					}
				}
				if (returnOnlyAccessableFIles && ((PersistData)d).savePath != null){
					File check = new File(((PersistData)d).savePath);
					if (!check.exists()) continue;
				}
				list.add((PersistData)d);
			}
		}
		return list;
	}
	
	/**
	 * Empty when not logged in; otherwise only online records owned by the current user.
	 */
	private static List<PersistData> loadOnlineSettings() {
		LinkedList<PersistData> list = new LinkedList<PersistData>();
		if (!ServerManager.getInstance().isLoggedIn()) return list;
		List<Data> datas = deserializeData(listJsonFiles(ONLINE_SETTINGS_SUFFIX));
		if (datas == null) return list;
		for (Data d: datas) {
			if (d instanceof PersistData && ((PersistData)d).OnlineDocFromUserId != null
					&& ((PersistData)d).OnlineDocFromUserId.equalsIgnoreCase(ServerManager.getInstance().getUserId()))
				list.add((PersistData)d);
		}
		return list;
	}
	
	/**
	 * User id plus collection version strings already checked, so the index of a given collection
	 * version is loaded only once per run.
	 */
	private static final transient CopyOnWriteArraySet<String> seenChecks = new CopyOnWriteArraySet<String>();

	/**
	 * Returns the current online records at once. When there are records or open documents, it
	 * starts an asynchronous index load whose callback closes open online documents and deletes
	 * records whose file is no longer in the user's collection, then calls repaintOnChanges. Any
	 * failure here returns the list unchanged.
	 */
	public static List<PersistData> listOnlineDocs(FutureResult repaintOnChanges) {
		List<PersistData> list  = loadOnlineSettings();
			if (!list.isEmpty() ||( (DocManager.getInstance() != null && DocManager.getInstance().getAllDocs() != null  && !DocManager.getInstance().getAllDocs().isEmpty()))) {
				try {

					String checker = ServerManager.getInstance().getUserIdOrThrow() + ServerManager.getInstance().getUser().userCollection.version;
					if (!seenChecks.contains(checker)) {
						if (ServerManager.getInstance().getUser().userCollection != null) {
							seenChecks.add(checker);
							UserFilesCollection userf = ServerManager.getInstance().getUser().userCollection;
							ServerManager.getInstance().getUser().userCollection.loadIndex(new SCollection.Callback() {
								@Override
								public void onResult(HashMap<String, IndexEntry> result, Exception ex) {
									if (ex == null && result != null && ServerManager.instance.isLoggedIn()) {
										// Ignores a callback that arrives after the user's
										// collection has been replaced.
										if (ServerManager.getInstance().getUser().userCollection != userf)
											return;
										List<PersistData> listi = loadOnlineSettings();
										boolean haschanges = false;
										try {
											for (Object doc : DocManager.getInstance().getAllDocs()) {
												if (doc instanceof ManagedOnlineDoc) {
													if (((ManagedOnlineDoc) doc).UserFilesUID != null) {
														if (!result.keySet().contains(((ManagedOnlineDoc) doc).UserFilesUID)) {
															((ManagedOnlineDoc) doc).close(true);
														}
													}
												}
											}
										//Delete the persisted data of files no longer in the user's collection
										for (PersistData pd : listi) {
											if (pd.OnlineUserFilesUID != null) {
												if (!result.keySet().contains(pd.OnlineUserFilesUID)) {
													ManagedDoc openDoc = DocManager.getInstance().getDocByKey(pd.uniqueIdFromManagedDoc);
													if (openDoc != null) {
														openDoc.close(true);
													}
													deletePersistData(pd);
													haschanges = true;
												}
											}
										}
										}finally {
										// Called whenever a valid result arrives, with true
										// whether or not anything changed.
										if (repaintOnChanges != null)
											repaintOnChanges.onResult(true, null);
										}
									}
								}
							});
						}
					}
				} catch (ServerManager.NotLoggedInException ex) {
					return list;
				} catch (Throwable ex) {
					return list;
				}
				
			}
		return list;
	}

	/**
	 * Returns the first setting whose class name equals c's name, case ignored; null when s is
	 * null or nothing matches.
	 */
	public static ViewWindowSettings findViewSettings(List<ViewWindowSettings> s, Class c) {
		if (s != null)
			for (ViewWindowSettings se : s) {
				if (c.getName().equalsIgnoreCase(se.forClass))
					return se;
			}
		return null;
	}

	public static List<ViewWindowSettings> getViewsFor(ManagedDoc doc) {
		PersistData pd = findPersistData(doc);
		if (pd != null)
			return pd.views;
		return null;
	}

    /**
     * The id is hashed with md5SafeHash and compared to the stored key of the current user's
     * online records; each call reads every online settings file.
     */
    public static PersistData findOnlinePersistData(String fullSuid) {
        String ps = Md5Hash.md5SafeHash(fullSuid);
        List<Data> datas = null;
            datas = deserializeData(listJsonFiles(ONLINE_SETTINGS_SUFFIX));
        if (datas == null) return null;
        for (Data d : datas) {
            if (d instanceof PersistData && ((PersistData)d).OnlineDocFromUserId != null
                     && ((PersistData)d).OnlineDocFromUserId.equalsIgnoreCase(ServerManager.getInstance().getUserId())){
                if (ps.equalsIgnoreCase(((PersistData)d).uniqueIdFromManagedDoc)) {
                    return ((PersistData)d);
                }
            }
        }
        return null;
    }
	
	/**
	 * Scans the settings files of the document's kind; online records must also belong to the
	 * current user. Documents of other types give null.
	 */
	public static PersistData findPersistData(ManagedDoc doc) {
		List<Data> datas = null;
		if (doc instanceof ManagedOnlineDoc) {
			datas = deserializeData(listJsonFiles(ONLINE_SETTINGS_SUFFIX));
		}else if (doc instanceof ManagedFileDoc) {
			datas = deserializeData(listJsonFiles(SETTINGS_SUFFIX));
		}else {
			return null;
		}
		if (datas == null) return null;
		for (Data d : datas) {
			if (d instanceof PersistData) {
				if (((PersistData)d).isOnlinedoc){
					if (((PersistData)d).OnlineDocFromUserId != null
							&& ((PersistData)d).OnlineDocFromUserId.equalsIgnoreCase(ServerManager.getInstance().getUserId())
							&& doc.getDocumentKey().equalsIgnoreCase(((PersistData)d).uniqueIdFromManagedDoc)) 
						return (PersistData)d;
				}else {
			    	if (doc.getDocumentKey().equalsIgnoreCase(((PersistData)d).uniqueIdFromManagedDoc)) return (PersistData)d;
				}
			}
		}
		return null;
	}
	
	/**
	 * Removes the body and the settings file only; index entries are left in place.
	 */
	public static void deletePersistData(PersistData data) {
		if (data == null) return;
		if (data.isOnlinedoc) {
			deleteBackupFile( data.OnlineDocFromUserId + "_" + data.uniqueIdFromManagedDoc + BACKUP_SUFFIX);
			deleteBackupFile( data.OnlineDocFromUserId + "_" + data.uniqueIdFromManagedDoc + ONLINE_SETTINGS_SUFFIX);
		}else {
			deleteBackupFile( data.uniqueIdFromManagedDoc + BACKUP_SUFFIX);
			deleteBackupFile( data.uniqueIdFromManagedDoc + SETTINGS_SUFFIX);
		}
	}

	/**
	 * If a document with the record's key is open, its window is brought to front or its views are
	 * opened. Otherwise the backup body is deserialized, any open document with the same key is
	 * closed, and the body is loaded and shown. It returns null on success or the throwable, and
	 * reports the same result to futureRes.
	 */
	public static Throwable openPersistData(PersistData data, boolean showMessagesAndOpenViews, ResultCallback<ManagedDoc,Exception> futureRes) {
		try {
			data.doc = DocManager.getInstance().getDocByKey(data.uniqueIdFromManagedDoc);
			
			if (data.doc != null) {
				if (data.doc.findWindow() != null) {
					data.doc.findWindow().toFront();
					if (futureRes != null)
						futureRes.onResult(data.doc, null);
					return null;
				}
				// With a callback and showMessagesAndOpenViews false, the open document is handed
				// back without opening views.
				if (futureRes != null && ! showMessagesAndOpenViews) {
					futureRes.onResult(data.doc, null);
					return null;
				}
				try {
					openLoadedDoc(data);
				}catch(Throwable ex) {
					Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, "Cant open View", ex);
					if (futureRes !=null) {
						futureRes.onResult(data.doc, new Exception(ex));
					}
					return ex;
				}
			if (futureRes != null)
				futureRes.onResult(data.doc, null);
				
			return null;
		}

		JSONObject o;
		if (data.isOnlinedoc) {
			o = loadJson(data.OnlineDocFromUserId + "_" + data.uniqueIdFromManagedDoc+ BACKUP_SUFFIX, data.KeyID);
		}else {
			o = loadJson(data.uniqueIdFromManagedDoc + BACKUP_SUFFIX, data.KeyID);
		}
		// When the body could not be read, o is null and deserializing fails, which the outer
		// catch reports.
		data.doc = (ManagedDoc) Serializer.deserialize(o);
		if (DocManager.getInstance().containsKey(data.doc.getDocumentKey())) {
			DocManager.getInstance().getDocByKey(data.doc.getDocumentKey()).close(true);
		}
		try {
			data.doc.load(showMessagesAndOpenViews);
			if (futureRes != null && ! showMessagesAndOpenViews) {
				futureRes.onResult(data.doc, null);
				return null;
			}
			openLoadedDoc(data);
			if (futureRes != null)
				futureRes.onResult(data.doc, null);
			return null;
		}catch(Throwable exd) {
			Throwable exd1 = handleLoadError(data, exd);
			Logger.getLogger(PersistenceManager.class.getName()).log(Level.SEVERE, "Cant open Backup", exd1);
			if (futureRes !=null) {
				if (exd1 != null && exd1 instanceof DocBaseException) {
					futureRes.onResult(null,(DocBaseException)exd1);
				}else {
					futureRes.onResult(null,new DocBaseException(exd1));
				}
			}else if (showMessagesAndOpenViews && exd1 !=null) {
				DialogUtils.showErrorDialog(ViewManager.getActiveWindow(), exd1, Messages.get("KannBackupNichtOeffnenWarnung"),"");
			}

			// A DocSimpleException is still reported through the callback or a dialog but returns
			// null.
			if (exd1 instanceof DocSimpleException) return null;
			return exd1;
		}
		}catch(Throwable e1) {
			Throwable ex = e1;
			// A SerializationException is wrapped in a DocWrapperException with a localized
			// message before it is shown and reported.
			if (ex instanceof SerializationException) {
				ex = new DocWrapperException(Messages.get("KannDocNichtDeserialisierenEx"),e1) ;
			}
			Logger.getLogger(PersistenceManager.class.getName()).log(Level.WARNING, "Cant open Backup", ex);
			if (showMessagesAndOpenViews) 
				DialogUtils.showErrorDialog(ViewManager.getActiveWindow(), ex, Messages.get("KannBackupNichtOeffnenWarnung"),"");
			Throwable ex1 = handleLoadError(data, ex);
			if (futureRes !=null) {
				if (ex1 instanceof Exception) {
					futureRes.onResult(null,(Exception)ex1);
				}else {
					futureRes.onResult(null,new Exception(ex1));
				}
			}
			return ex1;
		}
	}

	/**
	 * TimeMachine implementation shows a JDialog with available backups.
	 * Users can delete or restore Backups here.
	 */
	public static void showTimeMachine(Window w) {
		 JDialog d = new JDialog();
		 GridBagLayout gbl = new GridBagLayout();
	     JPanel scroll = new JPanel(gbl);
	     scroll.setBackground(new Color(250,250,250));
	     JScrollPane pane = new JScrollPane(scroll);
	     fillTimeMachine(scroll, d);
	     d.setContentPane(pane);
	     d.setSize(945, 500);
	     d.setTitle(Messages.get("TimeMachine"));
	     pane.getVerticalScrollBar().setUnitIncrement(16);
	     ViewManager.centerOver(w, d);
	}

	/**
	 * Clears and rebuilds the panel, with y as the grid row counter; the online section appears
	 * only while logged in.
	 */
	private static void fillTimeMachine(JPanel scroll, JDialog d) {
		scroll.removeAll();
		int y = 1;
		FontUtils.addComponent(scroll, ComponentFactory.createLabel(Messages.get("OfflineBackups"), Font.BOLD, 20f), 1, y, 3, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(10,10,10,10), GridBagConstraints.BASELINE_LEADING);
		y++;
		List pData = loadSettingsList(false);
		if (pData != null)
		y = addBackupRows(scroll, pData, y, d);
		y++;
		if (ServerManager.instance.isLoggedIn()) {
			FontUtils.addComponent(scroll, ComponentFactory.createLabel(Messages.get("OnlineBackups"), Font.BOLD, 20f), 1, y, 3, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(10,10,10,10), GridBagConstraints.BASELINE_LEADING);
			y++;
			y = addBackupRows(scroll, listOnlineDocs(null), y, d);
			y++;
		}
		// An empty filler label with weight 1.0 takes the spare space so the rows stay packed at
		// the top.
		FontUtils.addComponent(scroll, new JLabel(" "), 1, y + 1, 3, 1, 1.0, 1.0, GridBagConstraints.BOTH, new Insets(10,10,10,10), GridBagConstraints.NORTHEAST);
	}

	/**
	 * Adds one row per record (name, save time, open and delete buttons) and returns the last row
	 * used.
	 */
	private static int addBackupRows(JPanel scroll, List<PersistData> backup, int y, JDialog d) {
		// Sorts the given list in place, newest first.
		backup.sort((el1,el2) -> Long.compare(el2.lastSaved, el1.lastSaved));
		DateFormat form = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		for (PersistData data : backup) {
			y++;
			JLabel l = new JLabel(data.getDisplayName());
			String lab = "<html><b>" + data.getDisplayName() + "</b><br/>";
			l.setText(lab);
			if (data.savePath != null)
			l.setToolTipText("<html>" + data.savePath.substring(0, data.savePath.length() - data.getDisplayName().length()) + "<b>" + data.getDisplayName() + "</b><br/>");
			FontUtils.addComponent(scroll, l, 1, y, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(10,10,10,10), GridBagConstraints.BASELINE_LEADING);
			
			FontUtils.addComponent(scroll, new JLabel(form.format(new Date(data.lastSaved))), 2, y, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(10,10,10,10), GridBagConstraints.BASELINE_LEADING);
			JButton ok = new JButton(new AbstractAction(Messages.get("OpenBackup")) {
				@Override
				public void actionPerformed(ActionEvent e) {

					PersistenceManager.openPersistData(data, true,new ResultCallback<ManagedDoc, Exception>() {
						public void onResult(ManagedDoc result,Exception ex) {
							// A file document opened from a backup gets its file field cleared and
							// its listeners notified.
							if (result != null && result instanceof ManagedFileDoc) {
								((ManagedFileDoc)result).file = null;
								result.notifyListeners();
							}
						};
					});
				}
			});
			FontUtils.addComponent(scroll, ok, 3, y, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(10,10,10,10), GridBagConstraints.BASELINE_TRAILING);
			JButton del = new JButton(new AbstractAction(Messages.get("Loeschen")) {
				@Override
				public void actionPerformed(ActionEvent e) {
					
					//Ask if backup Should be deleted
					String[] answers = new String[]{Messages.get("Loeschen"),Messages.get("Abbrechen")};

					int answer = AquaDialogs.showOptions(scroll, Messages.get("BackupLoeschenFrage"), "",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,answers,answers[0]);
					// Only the first option deletes; cancel or closing the dialog returns.
					if (answer != 0)
						return;
					//Start Delete Process
					PersistenceManager.deletePersistData(data);
					// The panel is rebuilt later on the event thread so the deleted record
					// disappears from the list.
					SwingUtilities.invokeLater(()->{
						fillTimeMachine(scroll, d);
						d.revalidate();
						d.repaint();
					});
				}
			});

			FontUtils.addComponent(scroll, del, 4, y, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, new Insets(10,10,10,10), GridBagConstraints.BASELINE_TRAILING);
		}
		return y;
	}
	
	/**
	 * Opens the time machine with a stub view manager.
	 */
	public static void runTestSession(String[] args){
		new ViewManager(){
			@Override
			public void openDocument(ManagedDoc d) {
				throw new java.lang.UnsupportedOperationException("Not supported yet.");
			}
			
		};
		ServerManager.create((TrustedServerList) null);
		// Sets the base folder name so the backup folder resolves before the dialog reads it.
		PersistenceManager.baseName = "Fuzzlecheck";
		PersistenceManager.showTimeMachine(null);
	}

}
