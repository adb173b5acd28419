/*
 * Binds RestDocument to file storage: it uses a plain DocController and the file extension "rest".
 * isConnected and isOnline always return false, which sets it apart from the server-backed
 * documents.
 */
package com.selrenix.rest.manager;

import com.selrenix.rest.doccontroller.DocBaseException;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.mfdata.RestDocument;

/**
 * The program's document kept in a file.
 */
public class RestFileDoc extends ManagedFileDoc<RestDocument> {

	public RestFileDoc() {
		super();
	}

	public RestFileDoc(RestDocument doc) throws DocBaseException {
		super(doc);
	}

	@Override
	protected DocController<RestDocument> createController() {
		return new DocController<>();
	}

	@Override
	public String getFileExtension() {
		return "rest";
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public boolean isOnline() {
		return false;
	}
}
