/*
 * Adapts a document to a collection. save turns every object of a document into one hidden block
 * of add actions, replays that block into a fresh controller and passes it to the inherited save
 * overload, which commits the new document only on success. Controller callbacks attach collection
 * update actions to this collection and forward history changes. getPendingTime and isCurrent
 * compare the controller's version with the sync time.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.log.LogFactory;
import com.selrenix.rest.SClient.connection.ClientEventSource;
import com.selrenix.rest.SClient.connection.ClientListener;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.actions.Action;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.AddAction;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.CollectionUpdateAction;
import com.selrenix.rest.doccontroller.ActionListener2;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.gui.icon.Element2;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.AppLog;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class SDocCollection<T extends Document>
		extends SCollection
		implements
		ActionListener2, ClientEventSource, ClientListener {

	public static Logger logger = LogFactory.getLogger(SDocCollection.class);

	/**
	 * Replaced by a new controller on every save; null until the first save starts.
	 */
	private DocController docA;

	private T doc;
	/**
	 * The block from the last successful save, set only inside the save callback.
	 */
	public volatile BlockAction docVersion = null;

	/**
	 * Called once per save, so each save replays its block into an empty controller.
	 */
	protected DocController<T> createController() {
		return new DocController<T>();
	}

	/**
	 * Reports the outcome only through callback, also when an exception is thrown; l3 is handed to
	 * the nested save as its progress.
	 */
	public void save(final ResultCallback2 callback, final T newDoc, Element2 progress) {
		Element2 l2 = null;
		Element2 l3 = null;
		try {

			if ( progress!=null) {
				l2 = progress.createSubProgress(1000);
				l3 = progress.createSubProgress(20000);
				l2.setProgress(0.01, "Encrypting ...");
			}

			JSONObject j = new JSONObject();
			Map<String, Data> all = newDoc.getAllObjects();
			BlockAction block = new BlockAction();
			// Every object must be a FuzData; the first one that is not aborts the whole save
			// before the controller is replaced.
			for (Map.Entry<String, Data> d : all.entrySet()) {
				Data data=d.getValue();
				if (data instanceof FuzData) {
					AddAction a = new AddAction();
					a.element=(FuzData) data;

					block.add(a);

				} else {
					logger.log(Level.SEVERE, "Save Doc  Data"+data.getId()+" und "+data.getClass().getName());
					callback.onResult(false,
							new DataException(3, "Data"+data.getId()+" und "+data.getClass().getName(),
									6003));
					return;
				}
			}
			block.description=new ActionDescr("Save Doc");
			if (l2!=null) l2.setMessage("Encrypting ...");

			// Kept so the failure callback can restore the previous controller.
			final DocController oldA = this.docA;
			this.docA = createController();

			// The block takes the collection's current version and is marked hidden.
			block.version = this.version;
			block.hiddenAction=true;
			this.docA.current.apply(block);
			// The owner, doc and docVersion change only once the nested save succeeds; on failure
			// they keep their earlier values and the earlier controller is restored.
			save(new ResultCallback2<Boolean>() {
				@Override
				public void onResult(Boolean success, Exception err) {
					if (success) {
						docA.setOwner(SDocCollection.this);
						doc = newDoc;

						docA.document = doc;

						docVersion = block;
						callback.onResult(true, null);
						logger.log(Level.FINE, "Save Doc ");
					} else {
						logger.log(Level.SEVERE, "Cant Save Doc 1");
						docA = oldA;

						if (err == null)
							err = new DataException(3, "Cant save Doc", 6003);

						callback.onResult(false, err);
					}

				}
			}, block, l3);
		} catch (
		Throwable e) {
			if ( progress!=null) progress.setError("Cant save Doc" + e.getMessage());
			callback.onResult(false, new DataException(3, "Cant save Doc" + e.getMessage(), 6003));
		}

	}

	public DocController getController() {
		return this.docA;
	}

	@Override
	public void onAction(BlockAction action) {
		// Only CollectionUpdateActions in a relevant block are attached to this collection; other
		// actions are ignored.
		if (action != null && action.isRelevant()) {
			for (Action a : action.list)
				if (a instanceof CollectionUpdateAction) {
					CollectionUpdateAction ac;
					ac=((CollectionUpdateAction) a);
					ac.attach(this);
				}
		}
	}

	public boolean isCurrent() {
		if (this.docA.current.getVersion() == this.getSyncTime()) {
			return true;
		}
		return false;
	}

	/**
	 * With controller version 15 and sync time 10 this returns 5; without a controller it returns
	 * 0.
	 */
	public long getPendingTime() {
		if (this.docA == null || this.docA.current==null) {
			return 0;
		}
		long asynch = this.docA.current.getVersion() - this.getSyncTime();
		// A negative difference is logged but still returned.
		if (asynch < 0) logger.log(Level.SEVERE, "Asynch <0");
		return asynch;
	}


	@Override
	public void onHistoryChange(BlockAction block) {
		logger.log(AppLog.TAG, "n Document adapter History Change" + block.version);

		// The third argument is true only while no save is running.
		notifyHistory(this.docA.current.getVersion(), this.getSyncTime(), !isSaving());
		clearPending();

	}


}
