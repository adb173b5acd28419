/*
 * Holds the persisted state of a managed document in public fields: its online flags, save time
 * and versions (each -1 until set), identifiers, save path, name and view window settings.
 * getDisplayName returns the name passed through Md5Hash.decode, or " - " when the name is null.
 */
package com.selrenix.rest.manager;

import com.selrenix.rest.SClient.util.Md5Hash;
import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.gui.ViewWindowSettings;

import java.util.ArrayList;

public class PersistData extends AutoSeriFuzData {

   
    
    // Masterdaten  
   
    public boolean isOnlinedoc = false;
    public boolean waitForOnlineDoc = false;
    public boolean savedOfflineFileInBackup = true;
    public long lastSaved = -1;
    public long savedVersion = -1;
    public long savedOnlineVersion = -1;
    public String uniqueIdFromManagedDoc;
    public String OnlineDocFromUserId;
    public String KeyID;
    public String savePath;
    public String name;
    public ManagedDoc doc;
    public ArrayList<ViewWindowSettings> views;
    public String OnlineUserFilesUID ;
    public String exclusiveAccesForComputer;
    
    public String getDisplayName(){
        if (name != null) {
            return Md5Hash.decode(name);
        } else {
            return " - ";
        }
    }

}
