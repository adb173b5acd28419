/*
 * Keeps a document held by a DocController in step with a server collection by exchanging
 * numbered, chained block actions. Local edits reach the history and fire onActionAdded, and
 * sendPendingActions then uploads the oldest unsent action through performAction, one per round
 * trip. Server pushes arrive through onResponse and go to restoreServerActions, which runs
 * applyServerActions to undo unsent local actions back to docVersion and replay the server actions
 * in order. docVersion is the shared sync marker: getTime returns its version, and the pending
 * count is the history version minus it. start() must be called before anything is sent.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.Actions.ResponseListener;
import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.ConnectionState;
import com.selrenix.rest.SClient.connection.ErrorCodeException;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.SClient.connection.RemoteRequest;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.SClient.connection.StateListener;
import com.selrenix.rest.SClient.util.TimeoutLock;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.DataException;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.actions.Action;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.AddAction;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.CollectionUpdateAction;
import com.selrenix.rest.data.actions.UnveiledItems;
import com.selrenix.rest.data.actions.UpdateAction;
import com.selrenix.rest.doccontroller.DocActionListener;
import com.selrenix.rest.doccontroller.DocBaseException;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.doccontroller.DocHistory;
import com.selrenix.rest.doccontroller.DocRollbackException;
import com.selrenix.rest.doccontroller.DocWrapperException;
import com.selrenix.rest.doccontroller.diff.BlockActionsException;
import com.selrenix.rest.gui.UserGui.ProgressTracker;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.serialization.SerializationException2;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.LogLevels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDocCollection<T extends Document> extends SCollection implements StateListener, RemoteRequest, DocActionListener {

	/**
	 * Shared by every instance; response callbacks and restore paths log through it.
	 */
	public static Logger logger = LogSetup.getLogger(SDocCollection.class);

	/**
	 * Last block action known to match the server. getTime returns its version, and every action
	 * sent or applied must chain to it. It is volatile because response callbacks, Swing runnables
	 * and restore runnables all write it.
	 */
	public volatile BlockAction docVersion = null;

	private DocController docController;
	private T doc;
	private Runnable lastRestoreAction;
	/**
	 * Receives adapter failures and close requests from every error path. The constructor installs
	 * a logging default, and loadDocument replaces it.
	 */
	protected DocCollectionCallback exceptionHandler;

	/**
	 * Each listener gets the history version, the server version and the connection flag from
	 * notifyListeners, always on the Swing thread. Copy-on-write lets listeners be added or
	 * removed while a dispatch is iterating.
	 */
	protected CopyOnWriteArrayList<ProgressListener> synchListener = new CopyOnWriteArrayList<>();
	/**
	 * Passed as the limit to getActionsSince in sendPendingActions, which then sends the first
	 * returned action.
	 */
	protected static final int maxActionsPerRequest = 10;

	/**
	 * Stays false until start(). While false, sendPendingActions and onStateChanged send nothing.
	 */
	private volatile boolean isInit = false;
	/**
	 * Connection state last reported to listeners, so isOutOfSync notifies only when the state
	 * flips.
	 */
	protected AtomicBoolean lastConnectionStatus = new AtomicBoolean(false);
	/**
	 * Newest version reported by the server. The initial -1 means no report yet, and isOutOfSync
	 * counts that as out of sync.
	 */
	protected AtomicLong requiredServerVersion = new AtomicLong(-1);

	public static final String root = "_root";
	/**
	 * Key under which the collection value stores the document's class name. createDocument moves
	 * the serializer's "_c" entry here, and loadFullIndex and fromMap read it back to deserialize.
	 */
	public static final String DocColClass = "_docColClass";

	/**
	 * Used in restoreServerActions. A server more than 200 versions ahead of getTime() closes the
	 * document silently instead of replaying.
	 */
	public static final int LIMIT_ACTION_RETURN = 200;
	/**
	 * A server more than 30 versions ahead is reported as a GenericAdapterException, but the
	 * replay still goes on.
	 */
	public static final int LIMIT_ACTION_AT_ONCE = 30;

	public interface DocCallback extends ResultCallback<SDocCollection, Exception> {

	}

	/**
	 * At this point exceptionHandler has no value yet, so the fallback handler is always installed
	 * here. It only logs the exception at SEVERE.
	 */
	public SDocCollection() {
		if (exceptionHandler == null) {
			exceptionHandler = new DocCollectionCallback() {

				@Override
				public void onResult(SDocCollection source, AdapterException ex) {
					logger.log(Level.SEVERE, "SDocException", ex);
				}
			};
		}
	}

	public void setExceptionHandler(DocCollectionCallback h) {
		exceptionHandler = h;
	}

	/**
	 * Allows one restoreServerActions replay at a time. The holder token from getHolder must be
	 * passed back to release.
	 */
	private TimeoutLock doRestoreSAction = new TimeoutLock(3);
	/**
	 * Allows either one outgoing send or one incoming push merge at a time. sendPendingActions and
	 * onResponse both take it.
	 */
	private TimeoutLock isSendingNewAction = new TimeoutLock(5);

	/**
	 * Binds an existing controller and its last known server action. A key-loading failure is only
	 * logged. action must not be null, because its version is read below.
	 */
	public void loadDocument(DocController con, BlockAction action, SClientApi api, DocCollectionCallback res) throws DocBaseException {
		try {
			loadKeys(this, api);
		} catch (ClientException ex) {
			Logger.getLogger(SDocCollection.class.getName()).log(Level.SEVERE, null, ex);
		}
		setExceptionHandler(res);
		// With a null controller the document is also null. The freshly created controller then
		// gets a null document on the assignment below.
		doc = con != null ? (T) con.document : null;
		docController = con;
		docVersion = action;
		if (docController == null) {
			docController = createDocController();
		}
		docController.addActionListener((DocActionListener) this);
		docController.document = doc;

		// Keeps the sync marker from pointing past the local history. For example, history at 5
		// and action at 8 makes docVersion the history's last action at 5.
		if (docController.history.getVersion() < docVersion.version && docController.history.getLastAction() != null) {
			docVersion = docController.history.getLastAction();
		}

		// The history's last action and docVersion must agree: the same version needs the same
		// uid, and the same uid needs the same version. For example, both at version 5 with
		// different uids throws "Action IDs not equal".
		if (docController.history.getLastAction() != null) {
			if (docController.history.getLastAction().version == docVersion.version) {
				if (!docController.history.getLastAction().uid.equalsIgnoreCase(docVersion.uid)) {
					throw new DocBaseException("Action IDs not equal !");
				}
			} else if (docController.history.getLastAction().uid.equalsIgnoreCase(docVersion.uid)) {
				throw new DocBaseException("Action Versions not equal !");
			}
		}

		// The client is attached only after the controller, document and marker are consistent.
		setClient(api);
	}

	public void addSynchListener(ProgressListener s) {
		this.synchListener.add(s);
	}

	public void removeSynchListener(ProgressListener s) {
		this.synchListener.remove(s);
	}

	/**
	 * Enable automatic synching
	 */
	public void start() {
		isInit = true;
		sendPendingActions();
	}

	@Override
	public void setTime(Long aktServerVersion) {
		if (aktServerVersion!= null && aktServerVersion>= 0) {
			this.requiredServerVersion.set(aktServerVersion);
		}
		if (aktServerVersion == null || docVersion == null || aktServerVersion != docVersion.version) {
			logger.log(Level.WARNING, "Serverversion:" + aktServerVersion + " is not Docversion:" + (docVersion != null ? docVersion.version : "null"));
			if (aktServerVersion != null && docVersion != null && aktServerVersion < docVersion.version) {
				SilentDocumentCloseException ex = new SilentDocumentCloseException("Serverversion to old" + aktServerVersion + " und doc" + docVersion.version);
				this.exceptionHandler.onResult(this, ex);
			}
		}
		super.setTime(aktServerVersion);
		if (this.getPendingActionCount() > 0) {
			this.sendPendingActions();
		}
	}

	@Override
	protected void updateServerContact() {
		super.updateServerContact();
		this.isOutOfSync();
	}

	public long getRequiredServerVersion(){
		return requiredServerVersion.get();
	}
	
	/**
	 * checks weather the clock is ahead of the local clock and if all actions
	 * have been synched to the server
	 *
	 * @return if the clock is behind or the list is not synched
	 */
	@Override
	public boolean isOutOfSync() {
		boolean res = super.isOutOfSync();
		if (!res) {
			if (requiredServerVersion.get() > 0) {
				if (getTime() + 2 < requiredServerVersion.get()) {
					res = true;
				}
			}else if (requiredServerVersion.get() < 0){
				res = true;
			}
		}

		// Each compareAndSet succeeds only on a real transition, so repeated calls with the same
		// result notify listeners only once.
		if ((!res && lastConnectionStatus.compareAndSet(false, true)) || res && lastConnectionStatus.compareAndSet(true, false)) {
			if (docController != null && docController.history != null) {
				notifyListeners(docController.history.getVersion(), this.getTime(), !res);
			}
		}
		return res;
	}

	/**
	 * The status is stored on the calling thread at once, but listeners run later on the Swing
	 * event thread. The values are captured at call time.
	 */
	protected void notifyListeners(long dV, long sV, boolean hasConnection) {
		lastConnectionStatus.set(hasConnection);
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				for (ProgressListener s : synchListener) {
					s.onProgress(dV, sV, hasConnection);
				}
			}

		});

	}

	@Override
	public String getName() {
		if (doc != null) {
			return doc.getName();
		}
		return super.getName();
	}

	@Override
	public void setName(String argName) {
		if (doc != null) {
			doc.setName(argName);
		}
	}

	public static synchronized void openCollection(CollectionCallback res, SClientApi api, String argParent, String argSuid) {
		SCollection.loadCollection(res, api, argParent, argSuid, SDocCollection.class.getName());
	}

	/**
	 * Uses the document id when a document is loaded, otherwise the collection suid.
	 */
	public String getId() {
		return doc != null ? doc.getId() : suid;
	}

	public static synchronized void createDocument(final CollectionCallback res, final SClientApi api, final String argParent, final String argSuid, final Document d, final KeyInterface keyName) throws ClientException {
		createDocument(res, api, argParent, argSuid, d, keyName, null);
	}

	/**
	 * Creates the server collection with the serialized document as its value, then uploads the
	 * document's elements through saveDocument. A failed save deletes the new collection before
	 * the failure is reported. A JSON error while preparing the value becomes a ClientException
	 * with CODE_TIMEOUT.
	 */
	public static synchronized void createDocument(final CollectionCallback futureRes, final SClientApi api, final String argParent, final String argSuid, final Document d, final KeyInterface keyName, ProgressTracker progress) throws ClientException {
		if (progress != null) {
			progress.update(0.010, "Create Document");
		}
		JSONObject value = (JSONObject) Serializer.serialize(d, false);

		try {
			// suid is set on the value, and the serializer's class entry "_c" is moved to
			// DocColClass, where the loaders look for it.
			value.put("suid", argSuid);
			if (value.has("_c")) {
				value.put(DocColClass, value.get("_c"));
				value.remove("_c");
			}
		} catch (JSONException ex) {
			throw new ClientException(3, ex.getMessage(), ClientException.CODE_TIMEOUT);
		}
		// Declares the collection's element schema (a unique suid and a JSON value) and collection
		// properties that include saved actions and version counting.
		String params = "{\"elements\":{\"suid\":\"STRING,UNIQUE,REQUIRED\",\"value\":\"JSON\"},"
			+ "\"colProps\":{\"transactionsave\":true,\"versioncount\":true,\"saveactions\":true,\"chunked\" : \"chunk1000\"}}';\n";

		SCollection.createCollectionWithParams((SCollection result, Exception ex) -> {
			// A null result or a collection of another class counts as failure. The callback gets
			// the creation exception, or a generic ClientException when there is none.
			if (result == null || ! (result instanceof SDocCollection)) {
				futureRes.onResult(null, ex != null ? ex : new ClientException(3, "Cants save Document", ClientException.CODE_TIMEOUT));
				return;
			}
			// geklappt
			final SDocCollection dc = (SDocCollection) result;
			final ProgressTracker prosave;
			if (progress != null) {
				// Two children are added, weighted 1000 and 19000. Only the larger one is handed
				// to saveDocument as its tracker.
				progress.addChild(1000);
				prosave = progress.addChild(19000);
			} else {
				prosave = null;
			}

			dc.saveDocument((Boolean r, Exception ex1) -> {
				if (r) {
					logger.log(Level.FINE, "Save Doc " + dc.getName() + " width key" + dc.getKey());
					futureRes.onResult(dc, null);
				} else {
					logger.log(Level.INFO, "Cant Save Doc " + dc.getName() + " width key" + dc.getKey());
					// The callback receives the save's exception whether or not the delete
					// succeeded. The delete result is only logged.
					dc.delete((Boolean deleted, Exception ex2) -> {
						if (deleted) {
							logger.log(Level.INFO, "Delete Doc " + dc.getName() + " width key" + dc.getKey());
						} else {
							logger.log(Level.SEVERE, "Cant Delete Doc " + dc.getName() + " width key" + dc.getKey());
						}

						futureRes.onResult(null, ex1 != null ? ex1 : new ClientException(3, "Cants save Document", ClientException.CODE_TIMEOUT));
					});
				}
			}, d, prosave);

		}, api, params, argParent, argSuid, value, keyName, SDocCollection.class.getName());
	}

	/**
	 * Fetches the actions numbered from..to and prepends them to the history. This works only when
	 * they end directly before the history's first action.
	 */
	public void loadActions(long from, long to, final FutureResult futureRes) {
		ServerAction act = new ServerAction("get", "actions", "*", "collection", getPath());
		act.setField("actionNumberFrom", "" + from);
		act.setField("actionNumberTo", "" + to);
		act.addResponseListener(new ResponseListener() {

			@Override
			public void onResponse(ServerResponse r, ClientException ex) {
				if (r.isOk()) {
					try {
						JSONObject jActions = r.getValueObject();
						LinkedList<BlockAction> actions = new LinkedList<>();
						Iterator it = jActions.keys();
						while (it.hasNext()) {
							String next = (String) it.next();
							com.selrenix.rest.data.actions.BlockAction blockAction = BlockAction.fromJSON(jActions.getJSONObject(next), docKey, null);
							actions.add(blockAction);
						}
						// Sorting by version makes getLast the newest loaded action for the
						// adjacency check below.
						actions.sort((b1, b2) -> Long.compare(b1.version, b2.version));
						SwingUtilities.invokeLater(() -> {
							// This runs on the Swing thread. Example: loaded 3..7 with history
							// starting at 8 whose lastAction is 7's uid. drainTo moves the
							// history's actions behind the loaded ones, giving a history from 3 to
							// the newest action.
							if (!actions.isEmpty() && actions.getLast().version + 1 == docController.history.getFirstAction().version) {
								if (actions.getLast().uid.equalsIgnoreCase(docController.history.getFirstAction().lastAction)) {
									docController.history.getActions().drainTo(actions);
									docController.history = new DocHistory(new LinkedBlockingDeque(actions));
									futureRes.onComplete(true, null);
								} else {
									futureRes.onComplete(false, new com.selrenix.rest.data.DataException("SDocCollection LoadActions Wrong UID"));
								}
							} else {
								futureRes.onComplete(false, new com.selrenix.rest.data.DataException("SDocCollection LoadActions Wrong Version"));
							}
						});

					} catch (DataException ex1) {
						Logger.getLogger(SDocCollection.class.getName()).log(Level.SEVERE, null, ex1);
						futureRes.onComplete(false, ex1);
						return;
					} catch (JSONException ex1) {
						futureRes.onComplete(false, ex1);
						return;
					}
				} else {
					futureRes.onComplete(false, ex);
				}

			}
		});

		client.submitAction(act);
	}

	@Override
	public void loadFullIndex(final FutureResult futureRes, final ProgressTracker progress) {
		if (isTerminating) {
			futureRes.onComplete(false, new ClientException(3, "Cant get Index", 235929));
			return;
		}
		if (docKey == null) {
			futureRes.onComplete(false, new AdapterMessageException("No Key in Load INdex"));
			return;
		}
		ServerAction act = new ServerAction("get", "allElementsAndLastAction", "*", "collection", getPath());

		if (progress != null) {
			// The success and error callbacks get children of weight 1000 and 20000, and a 5000
			// child is added as well. The decrypt tracker below is taken as the last child in the
			// list.
			act.successCallback = progress.addChild(1000);
			act.errorCallback = progress.addChild(20000);
			progress.addChild(5000);
		}
		act.setField("actionCount", "50");
		act.addResponseListener(new ResponseListener() {

			@Override
			public void onResponse(ServerResponse r, ClientException ex) {
				if (r.isOk()) {
					try {
						JSONObject jIndex1 = r.getValueObject();
						JSONObject jIndex = jIndex1.getJSONObject("elements");
						JSONObject jActions = jIndex1.getJSONObject("action");
						// If any part is null, the load reports success and leaves the document
						// untouched.
						if (jIndex == null || jIndex == null || jActions == null) {
							futureRes.onComplete(true, null);
							return;
						}
						LinkedList<BlockAction> actions = new LinkedList<>();
						Iterator it = jActions.keys();
						while (it.hasNext()) {
							String next = (String) it.next();
							com.selrenix.rest.data.actions.BlockAction blockAction = BlockAction.fromJSON(jActions.getJSONObject(next), docKey, null);
							// Kept as done: the loaded elements already hold each update, so its old state is its new one.
							blockAction.list.stream().filter(a -> a instanceof UpdateAction).forEach(a -> ((UpdateAction) a).oldElement = ((UpdateAction) a).newElement);
							actions.add(blockAction);
						}
						// Ascending order makes actions.getLast() the newest version. With no
						// actions at all, getLast throws, and the catch-all branch reports a
						// failure.
						actions.sort((b1, b2) -> Long.compare(b1.version, b2.version));
						ArrayList<Data> childrens = new ArrayList<>();
						int count = 0;
						Iterator keys = jIndex.keys();
						ProgressTracker decryptProgress = null;
						if (progress != null && !progress.getChildren().isEmpty()) {
							decryptProgress = progress.getChildren().get(progress.getChildren().size() - 1);
						}
						
						while (keys.hasNext()) {
							if (decryptProgress != null) {
								// Reports count/length. For example, with 40 elements and count 10
								// it shows 0.25 and "Decrypting ( 10 / 40 )".
								decryptProgress.update(1f / jIndex.length() * count, "Decrypting ( " + count + " / " + jIndex.length() + " )");
							}
							String actKey = (String) keys.next();
							// Each element is decrypted with docKey before deserializing. One bad
							// element aborts the whole load through the catch branches.
							childrens.add((Data) Serializer.deserialize(FuzData.decryptClassData(jIndex.getJSONObject(actKey), docKey, 0)));
							count++;
						}
						// The document itself comes from the collection's value field, using the
						// class name stored under DocColClass.
						doc = (T) Serializer.deserialize(value, value.getString(DocColClass));
						docVersion = actions.getLast();
						doc.setChildren(childrens);
						// Serializer.updateDocument is run on the document and then on each child,
						// always with the document as the second argument.
						Serializer.updateDocument(doc, doc);
						for (Data child : childrens) {
							Serializer.updateDocument(child, doc);
						}
						if (docController == null) {
							docController = createDocController();
						}
						if (decryptProgress != null) {
							decryptProgress.complete("Decrypting Done");
						}
						docController.addActionListener((DocActionListener) SDocCollection.this);
						// The loaded actions replace any previous history, so the history starts
						// at the oldest of the 50 actions returned.
						docController.history = new DocHistory(new LinkedBlockingDeque(actions));
						docController.history.getVersion();
						docController.document = doc;
						notifyListeners(docController.history.getVersion(), getTime(), !isOutOfSync());

						futureRes.onComplete(true, null);

					} catch (JSONException ex1) {
						logger.log(Level.WARNING, "Cant load Doc1 ", ex1);
						futureRes.onComplete(false, ex1);
						return;
					} catch (DataException ex2) {
						logger.log(Level.WARNING, "Cant load Doc2 ", ex2);
						futureRes.onComplete(false, ex2);
						return;
					} catch (Throwable ex3) {
						logger.log(Level.WARNING, "Cant load Doc3 ", ex3);
						// Deserialization failures get a localized DocWrapperException. Any other
						// throwable is wrapped in a plain Exception.
						if (ex3 instanceof SerializationException2) {
							futureRes.onComplete(false, new DocWrapperException(Messages.get("KannDocNichtDeserialisierenEx"), ex3));
						} else {
							futureRes.onComplete(false, new Exception(ex3));
						}
						return;
					}

				} else {
					futureRes.onComplete(false, ex);
					return;
				}
			}
		});
		client.submitAction(act);

		// Sent right after the index request, without waiting for it. This callback and the index
		// response both write docVersion, so the final value is whichever of the two runs last.
		this.loadAction(new BlockCallback() {
			@Override
			public void onResult(com.selrenix.rest.data.actions.BlockAction result, Exception ex) {
				if (result != null) {
					docVersion = result;
					if (docKey == null) {
						futureRes.onComplete(false, new AdapterMessageException("No Key in Load INdex"));
						return;
					}
				} else {
					logger.log(Level.WARNING, "Cant Load Action", ex);
				}
			}
		}, version);
	}

	/**
	 * Override point for a DocController subclass. loadDocument, loadFullIndex and saveDocument
	 * use it.
	 */
	protected DocController<T> createDocController() {
		return new DocController<T>();
	}

	/**
	 * Uploads the whole document as one hidden block action holding an AddAction for each element.
	 * Any element that is not FuzData aborts with code 6003 before anything is sent.
	 */
	public void saveDocument(final FutureResult futureRes, final T aDoc, final ProgressTracker progress) {

		try {
			ProgressTracker encryptProgress = null;
			ProgressTracker uploadProgress = null;
			if (progress != null) {
				encryptProgress = progress.addChild(1000);
				uploadProgress = progress.addChild(20000);
				encryptProgress.update(0.01, "Encrypting ...");
			}
			JSONObject jActions = new JSONObject();

			Map<String, Data> data = aDoc.getElements();
			BlockAction ba = new BlockAction();
			Iterator<Map.Entry<String, Data>> I = data.entrySet().iterator();
			while (I.hasNext()) {
				Map.Entry<String, Data> Entry = I.next();
				Data element = Entry.getValue();
				if (element instanceof FuzData) {
					AddAction add = new AddAction();
					add.element = (FuzData) element;
					ba.addAction(add);
				} else {
					logger.log(Level.SEVERE, "Save Doc  Data" + element.getId() + " und " + element.getClass().getName());
					futureRes.onComplete(false, new ClientException(3, "Data" + element.getId() + " und " + element.getClass().getName(), 6003));
					return;
				}
			}
			ba.description = new ActionDescr("Save Doc");
			if (encryptProgress != null) {
				encryptProgress.complete("Encrypting ...");
			}
			// A fresh controller whose history holds only this action replaces the current one
			// during the upload. The old controller is restored if the upload fails.
			final DocController oldController = docController;
			docController = createDocController();
			// When docVersion is null, performAction renumbers this action to 1. Otherwise its
			// version must already equal docVersion.version + 1.
			ba.version = version;
			ba.hiddenAction = true;
			docController.history.append(ba);
			this.performAction(new FutureResult() {
				@Override
				public void onResult(Boolean r, Exception ex) {

					if (r) {
						// The listener, document and marker are attached only after the server
						// accepts the action, so a failed save leaves no listener on the discarded
						// controller.
						docController.addActionListener((DocActionListener) SDocCollection.this);
						doc = aDoc;
						docController.document = doc;
						docVersion = ba;
						futureRes.onComplete(true, null);
						logger.log(Level.FINE, "Save Doc ");
						return;
					} else {
						logger.log(Level.SEVERE, "Cant Save Doc 1");
						docController = oldController;
						if (ex == null) {
							ex = new ClientException(3, "Cant save Doc", 6003);
						}
						futureRes.onComplete(false, ex);
					}
				}
			}, ba, uploadProgress);
		} catch (Throwable ex) {
			// Any throwable, including failures while building the action, resets the progress and
			// reports code 6003.
			if (progress != null) {
				progress.reset("Cant save Doc" + ex.getMessage());
			}
			futureRes.onComplete(false, new ClientException(3, "Cant save Doc" + ex.getMessage(), 6003));
		}
	}

	public DocController getDocController() {
		return docController;
	}

	@Override
	public void applyBlockAction(BlockAction action) {
		if (action != null && action.hasCollectionUpdate()) {
			for (Action act : action.list) {
				if (act instanceof CollectionUpdateAction) {
					((CollectionUpdateAction) act).applyToCollection(this);
				}
			}
		}
	}

	/**
	 * checks whether the local history version equals the synchronized
	 * document version
	 *
	 * @return if all local actions have been synchronized
	 */
	public boolean isUpToDate() {
		// Equals a pending count of zero: every action in the history has been confirmed by the
		// server.
		if (docController.history.getVersion() == this.getTime()) {
			return true;
		} else {
			return false;
		}
	 }

	/**
	 *
	 * @return the actions which have not been synced with the server
	 */
	public long getPendingActionCount() {
		// Example: history at 12 and docVersion at 9 gives 3 unsent actions. A negative value is
		// logged but still returned, so callers compare with <= 0.
		if (docController != null && docController.history != null) {
			long v = docController.history.getVersion() - this.getTime();
			if (v < 0) {
				logger.log(Level.SEVERE, "Asynch <0");
			}
			return v;
		} else {
			return 0;
		}
	}

	@Override
	public void onActionAdded(BlockAction pushAction) {
		logger.log(LogLevels.DEBUG, "n Document adapter History Change" + pushAction.version);
		notifyListeners(docController.history.getVersion(), this.getTime(), !isOutOfSync());
		sendPendingActions();
	}

	@Override
	public void performAction(final FutureResult futureRes, final BlockAction action, ProgressTracker progress) {
		try {
			if (action.isUnrejectable) {

			}
			if (isTerminating) {
				futureRes.onComplete(false, new ClientException(3, "Cllection is Terminating", 6003));
				return;
			}
			if (docVersion != null) {
				if (action.version != docVersion.version + 1) {
					logger.log(Level.SEVERE, "Docversion muss stimmen " + action.version + " und doc" + docVersion.version);
					AdapterFailureException ex = new AdapterFailureException("Docversion muss stimmen " + action.version + " und doc" + docVersion.version);
					futureRes.onComplete(false, ex);
					exceptionHandler.onResult(this, ex);
					return;
				}
				if (!action.lastAction.equalsIgnoreCase(docVersion.uid)) {
					logger.log(Level.SEVERE, "Doc UID muss stimmen " + action.lastAction + " und doc" + docVersion.uid);
					logger.log(Level.SEVERE, "Docversion: " + action.version + " und doc" + docVersion.version);
					AdapterFailureException ex = new AdapterFailureException("Doc UID muss stimmen " + action.lastAction + " und doc" + docVersion.uid);
					futureRes.onComplete(false, ex);
					exceptionHandler.onResult(this, ex);
					return;
				}
			}

			// Once the checks above pass, these assignments keep the same values. They only change
			// the action when docVersion is null, when it becomes version 1.
			if (docVersion != null) {
				action.lastAction = docVersion.uid;
				action.version = docVersion.version + 1;
			} else {
				action.version = 1;
			}
			ServerAction act = new ServerAction("perform", "action", null, "collection", getPath());
			ProgressTracker encyptProgress = null;
			if (progress != null) {
				encyptProgress = progress.addChild(2000);
				act.successCallback = progress.addChild(20000);
				act.errorCallback = progress.addChild(5000);
			}
			try {
				// The action is encrypted with docKey. An encryption failure is reported to both
				// the callback and the handler.
				act.setJsonValue(action.toEncryptedJSON(docKey, false, true, encyptProgress));
			} catch (DataException ex) {
				futureRes.onComplete(false, ex);
				exceptionHandler.onResult(this, new AdapterFailureException(ex));
				return;
			}
			act.addResponseListener(new ResponseListener() {
				@Override
				public void onResponse(ServerResponse r, ClientException ex) {
					if (r.isOk()) {
						updateServerContact();
						docVersion = action;

						futureRes.onComplete(true, null);
					} else {
						try {
							// This error code is answered with the server's actions in the
							// response value and its version in "_actServerVersion". Those are
							// merged through restoreServerActions before the failure is reported.
							if (r.getErrorCode() != 0 && r.getErrorCode() == ClientException.CODE_SERVER_BUSY) {
								updateServerContact();
								Long actServerVersion = null;
								String respV = r.getString("_actServerVersion");
								if (respV != null) {
									try {
										actServerVersion = Long.parseLong(respV);
									} catch (Exception ex9) {
										logger.log(Level.WARNING, "Wo ist die Version", ex9);
									}
								}
								restoreServerActions(r.getValueObject(), actServerVersion, new FutureResult() {
									@Override
									public void onResult(Boolean result, Exception ex2) {
										// The send is reported as failed whatever the restore
										// returns, so sendPendingActions retries against the
										// marker the restore left behind.
										futureRes.onComplete(false, ex);
										notifyChanged();
									}
								});
								return;
							}
							if (r.getErrorCode() != 0 && r.getException() != null) {
								ClientException s = r.getException();
								// Not found closes the document with the close flag set, and
								// ErrorCodeException closes it without the flag. Codes 6001 to
								// 6003 raise an AdapterException. Any other error reaches only the
								// callback.
								if (s != null && s.errorCode == ClientException.CODE_NOT_FOUND) {
									logger.log(LogLevels.ERROR, "DOCUMENT ADAPTER SERROR" + s.errorMessage, s.cause);
									exceptionHandler.onResult(SDocCollection.this, new DocumentCloseException(s).setCloseDoc(true));
								} else {
									if (s instanceof ErrorCodeException) {
										logger.log(LogLevels.ERROR, "DOCUMENT ADAPTER SERROR" + s.errorMessage, s.cause);
										exceptionHandler.onResult(SDocCollection.this, new DocumentCloseException(s));
									} else {
										if (s.errorCode == 6002 || s.errorCode == 6001 || s.errorCode == 6003) {
											logger.log(LogLevels.DEBUG, "DOCUMENT ADAPTER SERROR" + s.errorMessage, s.cause);
											exceptionHandler.onResult(SDocCollection.this, new AdapterException(s));
										}
									}
								}
							}
							futureRes.onComplete(false, ex);
							return;
						} catch (Throwable ext) {
							futureRes.onComplete(false, ex);
							return;
						}
					}

				}
			});
			client.submitAction(act);
		} catch (Throwable ex) {
			futureRes.onComplete(false, new Exception(ex));
		}
	}

	/**
	 * Sends actions from the action queue
	 */
	public void sendPendingActions() {
		if (isTerminating) {
			return;
		}
		if (!isInit) {
			return;
		}
		try {
			if (!client.getConnectionState().isOnline() || client.getServerInfo() == null || !client.getServerInfo().loggedIn) {
				return;
			}
			if (isOutOfSync()) {
				if (!isSendingNewAction.isLocked()) {
					enableSynch();
				}
				return;
			}
			if (getPendingActionCount()<=0) {
				if (!isSendingNewAction.isLocked()) {
					enableSynch();
				}
				return;
			}
			// If another send or a push merge holds the lock, this call does nothing, and the
			// holder calls back in when it finishes.
			if (!isSendingNewAction.tryLock()) {
				return;
			}
			final Object lockObj = isSendingNewAction.getHolder();
			try {
				final ArrayList<BlockAction> newRequestAction = getDocController().history.getActionsSince(getTime(), maxActionsPerRequest, true);
				// With nothing returned, the lock is released and the gates are checked again.
				if (newRequestAction == null || newRequestAction.isEmpty()) {
					isSendingNewAction.release(lockObj);
					sendPendingActions();
					if (!isSendingNewAction.isLocked()) {
						enableSynch();
					}
					return;
				}
				disableSynch();
				this.performAction(new FutureResult() {
					@Override
					public void onResult(Boolean r, Exception ex) {
						// The lock is released before the recursive call so that call can take it
						// again. Failed sends are retried the same way.
						isSendingNewAction.release(lockObj);
						if (ex != null) {
							handleRequestException(ex);
						}
						if (r) {

							notifyListeners(docController.history.getVersion(), getTime(), !isOutOfSync());
							sendPendingActions();
						} else {
							sendPendingActions();
						}
					}

				}, newRequestAction.get(0), null);
			} catch (Throwable ex) {
				// On an unexpected error the lock is released and synch re-enabled, so later
				// triggers can send again.
				Logger.getLogger(SDocCollection.class
					.getName()).log(Level.SEVERE, "Ex", ex);
				isSendingNewAction.release(lockObj);
				enableSynch();
				return;
			}
		} catch (ClientException ex) {
			Logger.getLogger(SDocCollection.class
				.getName()).log(Level.SEVERE, null, ex);
		}
	}

	private void handleRequestException(Exception ex) {
		// Only AdapterException subtypes reach the handler. Every exception is logged at INFO.
		if (this.exceptionHandler != null && ex instanceof AdapterException) {
			this.exceptionHandler.onResult(this, (AdapterException) ex);
		}
		logger.log(Level.INFO, "\n REQUEST EXCEPTION", ex);
	}

	@Override
	protected void handleException(DataException ex) {
		// Data errors raised by the base collection are reported as adapter failures.
		this.exceptionHandler.onResult(this, new AdapterFailureException(ex));
	}

	/**
	 * Checks how far the server is ahead, parses the pushed actions, then replays them on the
	 * controller once it is unblocked. Every path completes futureRes, which callers rely on to
	 * release their own lock. Example: server at 250 with local time 40 gives 50 > 40, so the
	 * document closes. Server at 75 gives 45 > 40, which is only a warning.
	 */
	private synchronized void restoreServerActions(JSONObject actions, Long actServerVersion, FutureResult futureRes) {
		try {
			if (isTerminating) {
				futureRes.onComplete(false, new AdapterException("SDoccollection is Terminating"));
				return;
			}

			if (actServerVersion != null) {
				requiredServerVersion.set(actServerVersion);
				isOutOfSync();

				if (actServerVersion - LIMIT_ACTION_RETURN > getTime()) {
					futureRes.onComplete(false, new AdapterException("SDoccollection Version to Old"));
					exceptionHandler.onResult(this, new SilentDocumentCloseException());
					return;
				}
				if (actServerVersion - LIMIT_ACTION_AT_ONCE > getTime()) {
					exceptionHandler.onResult(this, new GenericAdapterException());
				}
			}
			// A null action set always fails. When the server's version differs from the local
			// marker, the document is also closed silently.
			if (actions == null) {
				if (actServerVersion == null) {

				} else {
					if (actServerVersion == getTime()) {

					} else {
						futureRes.onComplete(false, new AdapterException("Restore ServerActions - Actions null"));
						// der Server hat eine andere Version als der Client
						exceptionHandler.onResult(this, new SilentDocumentCloseException());
						return;
					}
				}
				futureRes.onComplete(false, new AdapterException("Restore ServerActions - Actions null"));
				this.exceptionHandler.onResult(this, new AdapterException("Restore ServerActions - Actions null"));
				return;
			}
			JSONObject allActions = actions;
			Iterator keys = allActions.keys();
			HashMap<Integer, BlockAction> newActions = new HashMap<>();
			JSONArray ret = new JSONArray();
			while (keys.hasNext()) {
				String actKey = (String) keys.next();
				try {
					JSONObject ob = allActions.getJSONObject(actKey);
					BlockAction bAct = BlockAction.fromJSON(ob, super.docKey, null);
					// Keys are parsed as integers and later sorted as version numbers. One
					// unparsable entry aborts the whole restore.
					newActions.put(Integer.parseInt(actKey), bAct);
				} catch (Exception ex) {
					futureRes.onComplete(false, new AdapterException(ex));
					exceptionHandler.onResult(this, new AdapterException(ex));
					logger.log(LogLevels.ERROR, "SDocCollection restoreServerActions ERROR", ex);
					return;
				}
			}

			// A second restore does not wait: it fails at once while one is still pending.
			if (doRestoreSAction.tryLock()) {
				final Object lockObj = doRestoreSAction.getHolder();

				disableSynch();
				final HashMap<Integer, BlockAction> runActions = newActions;

				Runnable run = new Runnable() {

					@Override
					public void run() {
						try {
							applyServerActions(runActions);

						} catch (Throwable ex) {
							if (exceptionHandler != null) {
								exceptionHandler.onResult(SDocCollection.this, new AdapterException("Restore Server Actions", ex));
							}
						} finally {
							// The finally block always releases the lock and reports success, even
							// if applying threw. It then resumes sending.
							doRestoreSAction.release(lockObj);
							futureRes.onComplete(true, null);
							enableSynch();
							sendPendingActions();
						}
					}

				};
				docController.runWhenUnblocked(run);
			} else {
				futureRes.onComplete(false, new AdapterException("Restore Server Actions Cant get Look"));
			}
		} catch (Throwable ex) {
			futureRes.onComplete(false, new Exception(ex));
			return;
		}
	}

	/**
	 * Merges server actions in three steps. First, matching echoes of local sends only advance
	 * docVersion. Next, unsent local actions are undone back to docVersion. Last, the remaining
	 * actions are appended in version order. Listeners and the controller are notified only when
	 * something changed.
	 */
	public void applyServerActions(HashMap<Integer, BlockAction> newActions) {
		if (isTerminating) {
			return;
		}
		if (newActions == null) {
			//Actions null	   
			exceptionHandler.onResult(this, new AdapterException("Restore ServerActions - Actions null"));
			return;
		}
		TreeSet<Integer> sortedset = new TreeSet<>(newActions.keySet());
		Iterator<Integer> it = sortedset.iterator();

		boolean hasChanges = false;
		BlockAction changeAction = new BlockAction();
		//Ignore Pushed Actions als neu rollbak und einspielen
		if (newActions != null && newActions.size() >= 1) {
			boolean changedDocversion = false;

			while (it.hasNext()) {
				BlockAction remoteAction = newActions.get(it.next());
				if (remoteAction == null) {
					break;
				}
				// A remote action identical to the local one (same version, uid and lastAction) is
				// an acknowledged local send. Example: history 1..5, docVersion 3, server sends 4
				// and 5 unchanged, so docVersion becomes 5 and the map empties.
				if (docController.history.getVersion() >= remoteAction.version) {
					ArrayList<BlockAction> localActions = docController.history.getActionsSince(remoteAction.version - 1, 1, false);
					if (localActions.size() == 1) {
						BlockAction localact = localActions.get(0);
						// Genau die lokale aktion
						if (localact.version == remoteAction.version && localact.uid.equalsIgnoreCase(remoteAction.uid) && localact.lastAction.equalsIgnoreCase(remoteAction.lastAction)) {
							if (docVersion.version < localact.version) {
								docVersion = localact;
								// Entries are removed by version number, so this relies on each
								// map key equaling its action's version.
								newActions.remove((int) remoteAction.version);
								changedDocversion = true;
								logger.log(Level.INFO, "Restore already Pushed Action as actual Doc Version", localact);
							} else {
								break;
							}
						} else {
							break;
						}

					} else {
						continue;
					}
				} else {
					// Geht zu Weit	
					break;
				}

			}

			// When only acknowledgments arrived, nothing was undone or added, so the method
			// returns without firing change events.
			if (changedDocversion && newActions.isEmpty()) {
				return;
			}

		}
		LinkedList RejectedActions = null;
		try {
			// Local actions past docVersion were not accepted by the server. They are undone and
			// kept in RejectedActions for resolveProblems. Afterwards the history must end at
			// docVersion, by identity or by matching version and uid. Otherwise the document is
			// closed.
			if (docVersion.version < docController.history.getVersion()) {
				logger.log(LogLevels.DEBUG, "\n GO BACK TO VESRION" + docVersion.version + " from VERSION" + docController.history.getVersion());
				try {
					RejectedActions = docController.undoToVersion(docVersion.version);

					if (docController.history.getLastAction() != docVersion) {
						if (docController.history.getLastAction() != null && docVersion != null && docController.history.getLastAction().version == docVersion.version && docController.history.getLastAction().uid.equalsIgnoreCase(docVersion.uid)) {

						} else {
							String ret = "";
							for (BlockAction a : docController.history.getActions()) {
								ret += "\n Vers: " + a.version + " und UID " + a.uid + " und lastUid" + a.lastAction;
							}
							logger.log(LogLevels.ERROR, "\n Docversions not equal" + ret);
							throw new UnsupportedOperationException("Docversions not equal( historyVersion:" + docController.history.getLastAction().version + " HUid " + docController.history.getLastAction().uid + " docVersion " + docVersion.version + " docUid " + docVersion.uid + " )");
						}
					}
					logger.log(LogLevels.DEBUG, "\n GO BACK TO VESRION2 new Version" + docController.history.getVersion());
					hasChanges = true;
				} catch (Throwable ex) {
					this.exceptionHandler.onResult(this, new DocumentCloseException("Cant Go Back in DocHistory", ex));
					return;
				}

			}

			sortedset = new TreeSet<>(newActions.keySet());
			Iterator<Integer> is = sortedset.iterator();
			while (is.hasNext()) {
				BlockAction o1 = newActions.get(is.next());
				logger.log(LogLevels.DEBUG, "\n SDocCollection restoreServerActions ADD? " + docController.history.getVersion() + "und " + o1.version);
				// Only the exact next version is appended. With history at 3 and actions 4, 5 and
				// 7, actions 4 and 5 apply, and 7 is skipped because 6 is missing.
				if (docController.history.getVersion() + 1 == o1.version) {
					logger.log(LogLevels.DEBUG, "\n AAADDDD Action " + o1.version + o1.uid);
					// Append and apply happen inside one block on the history, so other code
					// synchronizing on it never sees a half-applied action.
					synchronized (docController.history) {
						BlockAction LastAction = docController.history.getLastAction();
						if (docController.history.tryAppend(o1)) {
							//History Success
						} else {
							this.exceptionHandler.onResult(this, new DocumentCloseException("SDocCollection Failed to Restore ServerAction"));
							notifyListeners(docController.history.getVersion(), getTime(), !isOutOfSync());
							try {
								logger.log(LogLevels.ERROR, "RESTDOCADAPTER AddActionToDocument failes NEW " + o1.version + " UID " + o1.lastAction + " und DOCHISTORY " + LastAction.version + " UID " + LastAction.uid + " und aktDocction " + docVersion.version + " UID " + docVersion.uid + "\n Action1:" + ((JSONObject) Serializer.serialize(o1, true)).toString(4) + "\n" + " Action2:" + ((JSONObject) Serializer.serialize(docVersion, true)).toString(4));
							} catch (JSONException ex) {
								Logger.getLogger(SDocCollection.class.getName()).log(Level.SEVERE, null, ex);
							}
							return;
						}
						try {
							docController.applyAction(o1);
							// getTime() still returns the previous marker here, because docVersion
							// is advanced only after this.
							docController.history.trimBefore(getTime());
						} catch (DocRollbackException ex) {
							this.exceptionHandler.onResult(this, new DocumentCloseException("SDocCollection cant excecute ServerAction", ex));
							return;
						}

						try {
							if (o1.hasCollectionUpdate()) {
								this.applyBlockAction(o1);
							}
							// Sub-actions and unveiled items from all applied actions are gathered
							// into one DocEvent fired in the finally block.
							changeAction.list.addAll(o1.list);
							if (o1.unveiledItems != null) {
								if (changeAction.unveiledItems == null) {
									changeAction.unveiledItems = new UnveiledItems();
								}
								changeAction.unveiledItems.merge(o1.unveiledItems);
							}
						} catch (Throwable ex) {
							logger.log(LogLevels.ERROR, "Problem adding the actions to the block action", ex);
						}
						logger.log(LogLevels.DEBUG, "\n AAADDDD SetDocVersion " + o1.version + "und " + o1.uid);
						docVersion = o1;
						hasChanges = true;
					}
				} else {
					logger.log(LogLevels.DEBUG, "\n RESTDOCADAPTER Cants ADD Action" + docController.history.getVersion() + " und " + o1.version);
				}
			}
			logger.log(LogLevels.DEBUG, "\n Chnage SERVERVERion " + docVersion + " und Docversion ist " + docController.history.getVersion());
		} finally {
			// This also runs after early returns inside the try. Once anything changed, rejected
			// local actions go to resolveProblems, and a BlockActionsException from it is ignored.
			// The listeners and the controller are then told.
			if (hasChanges) {
				if (RejectedActions != null) {
					if (!RejectedActions.isEmpty()) {
						try {
							this.docController.resolveProblems(RejectedActions);
						} catch (BlockActionsException ex) {

						}
					}
				}
				notifyListeners(docController.history.getVersion(), this.getTime(), !this.isOutOfSync());
				docController.fireDocChanged(new DocEvent(docController.document, changeAction));
				notifyChanged();
			}
		}
	}

	@Override
	public void fromMap(HashMap<String, Object> data, int version) {
		super.fromMap(data, version);
		try {
			doc = (T) Serializer.deserialize(value, value.getString(DocColClass));
		} catch (JSONException ex) {
		}
	}

	@Override
	public void onStateChanged(ConnectionState s, Boolean online) {
		if (online && isInit) {
			this.sendPendingActions();
		}
	}

	@Override
	public long getTime() {
		if (this.docVersion == null) {
			return -1;
		}
		return docVersion.version;
	}

	@Override
	public void onResponse(JSONObject actions, Long actServerVersion) {
		this.updateServerContact();
		if (actions == null) {

		} else {
			if (actions.has("result") && actions.has("errorCode")) {
				try {
					int errorCode = actions.getInt("errorCode");
					if (errorCode == ClientException.CODE_INVALID_INPUT || errorCode == ClientException.CODE_NOT_FOUND) {
						exceptionHandler.onResult(SDocCollection.this, new DocumentCloseException("Collections dont exist! 58458464", true).setCloseDoc(true));
						return;
					}

				} catch (JSONException ex) {
					Logger.getLogger(SDocCollection.class.getName()).log(Level.SEVERE, null, ex);
				}
				exceptionHandler.onResult(SDocCollection.this, new AdapterException("SDocCollection hasNewAction Exception! 944188484", actions));
				return;
			}

			// The send lock keeps a push from merging while a send is in flight. If the lock is
			// held the push is dropped, and the lock is released when the restore callback fires.
			if (isSynchronized) {
				if (!isSendingNewAction.tryLock()) {
					logger.log(LogLevels.ERROR, "hasNewActions Blocked ");
					return;
				}
				final Object lockObj = isSendingNewAction.getHolder();
				restoreServerActions(actions, actServerVersion, new FutureResult() {
					@Override
					public void onResult(Boolean result, Exception ex) {
						isSendingNewAction.release(lockObj);
					}
				});
			}
		}
	}

	private void notifyChanged() {

	}

	@Override
	public void fireDocChanged(DocEvent ev) {
		// Only logs when doc-change listeners exist. Events are not forwarded from here.
		if (!super.docChangeListener.isEmpty()) {
			logger.log(Level.FINE, "\n DOCCOLLECTIOn DOCCHANGED");
		}
	}

	@Override
	public boolean clear() {
		disableSynch();
		if (docController != null) {
			docController.notifyStateListeners();
		}
		return super.clear();
	}
}
