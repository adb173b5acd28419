package com.selrenix.rest.manager;

import com.selrenix.rest.SClient.Adapter.RestUserAdapter;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.doccontroller.DocBaseException;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.gui.UserGui.ProgressTracker;
import com.selrenix.rest.mfdata.RestDocument;

/**
 * The program's document kept on the server.
 */
public class RestOnlineDoc extends ManagedOnlineDoc<RestDocument> {

	public RestOnlineDoc() {
		super();
	}

	public RestOnlineDoc(String parentUrl, String suid, ServerManager s, String classname, ResultCallback<ManagedOnlineDoc<RestDocument>, Exception> res, ProgressTracker prog, String userFilesUid) throws DocBaseException {
		super(parentUrl, suid, s, classname, res, prog, userFilesUid);
	}

	@Override
	protected DocController<RestDocument> createController() {
		return new DocController<>();
	}

	/**
	 * Told before a logout; the save state is shown anew, as on a change of the login state.
	 */
	@Override
	public void onAdapterChanged(RestUserAdapter newAdapter) {
		notifyListeners();
	}
}
