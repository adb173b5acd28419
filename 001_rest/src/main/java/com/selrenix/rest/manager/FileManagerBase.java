/*
 * Holds a File for a document connection whose only handling of a block action is to flag unsaved
 * changes. The parent connection owns the connected and unsaved-changes state; disconnect lets the
 * parent act first and then forces connected to false.
 */
package com.selrenix.rest.manager;

import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.ActionProcessor;
import com.selrenix.rest.doccontroller.DocControllerException;

import java.io.File;

@Deprecated
abstract public class FileManagerBase extends AbstractDocumentConnection implements ActionProcessor {
	protected File file;

	public FileManagerBase() {
	}
	
	public FileManagerBase(File file) {
		this.file = file;
	}

	@Override
	public void disconnect() throws DocControllerException {
		super.disconnect();
		this.connected = false;
	}
	
	@Override
	public void process(BlockAction action) {
		// Any action, whatever its content, only marks the document as changed; nothing from the
		// action is applied here.
		this.setUnsavedChanges(true);
	}
	
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * Reads the unsaved-changes flag from the parent connection directly, with no check of its own.
	 */
	public boolean isReady() {
		return super.unsavedChanges;
	}
	
}
