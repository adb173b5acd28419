/*
 * Saved state for a managed document: view window settings, save location and name,
 * online-document flags and saved version counters, where -1 marks a value not yet recorded.
 */
package com.selrenix.rest.manager;

import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.gui.ViewWindowSettings;

import java.util.ArrayList;

public class PersistData extends AutoSeriFuzData{
	public ArrayList<ViewWindowSettings> views;
	public String uniqueIdFromManagedDoc;
	public boolean isOnlinedoc=false;
	public boolean waitForOnlineDoc=false;
	public String OnlineDocFromUserId;
	public String KeyID;
	public ManagedDoc doc;
	public String savePath;
	public String name;
	
	public boolean savedOfflineFileInBackup=true;
	public long lastSaved=-1;
	public long savedVersion=-1;
	public long savedOnlineVersion=-1;
	public String exclusiveAccesForComputer;
	public String OnlineUserFilesUID;

	/**
	 * Falls back to " - " when no name is set.
	 */
	public String getDisplayName() {
		if (this.name!=null)return com.selrenix.rest.SClient.Utils.Names.format(this.name);
		return " - ";
	}

}
