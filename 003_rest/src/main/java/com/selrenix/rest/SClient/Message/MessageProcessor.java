/*
 * Runs a one-message-at-a-time loop over the logged-in user's server messages. Subscribing
 * registers this object as a listener on the user's message collection and queues a load through
 * the adapter. Each load fetches the collection, keeps the ServerMessage entries, sorts them by
 * numeric id and handles only the lowest. Handling an invite, uninvite-me or uninvite-you message
 * starts a chain of asynchronous adapter and collection calls, and their callbacks usually end in
 * finishMessage, which deletes the message and queues the next load. A delete event from the
 * collection also queues a load, and clear detaches the listener so subscribe can run again.
 */
package com.selrenix.rest.SClient.Message;

import com.selrenix.rest.SClient.Actions.AbstractServerAction;
import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Adapter.RestUserAdapter;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.Clearable;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.UserFiles.UserLinkedFile;
import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.doccontroller.DocListener;
import com.selrenix.serialization.Serializer;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageProcessor implements Clearable, DocListener {
	protected static Logger LOGGER = LogSetup.getLogger(MessageProcessor.class);
	protected RestUserAdapter adapter;

	/**
	 * The current user's message collection; it stays null until subscribe succeeds, and loading
	 * or finishing messages before then would fail on it.
	 */
	protected MessageCollection messages;

	/**
	 * Stops subscribe from registering the listener twice; clear resets it.
	 */
	public boolean subscribed = false;


	/**
	 * Subscribes at once, but if the adapter is not logged in yet nothing is registered, and
	 * subscribe must be called again later.
	 */
	public MessageProcessor(RestUserAdapter ar) {
		adapter = ar;
		subscribe();
	};

	public void subscribe() {
		if (subscribed || !adapter.loggedIn)
			return;
		messages = adapter.getCurrentUser().userMessages;
		messages.addDocListener(this);
		subscribed = true;
		// Queues the first load as soon as the listener is attached.
		scheduleLoad();
	}

	/**
	 * Passes the fetched list, or null on failure, to processMessages, which ignores null; the
	 * exception is not used here.
	 */
	public void loadMessages() {

		fetchNewMessages(new ResultCallback<ArrayList<ServerMessage>, Exception>() {

			@Override
			public void onResult(ArrayList<ServerMessage> result, Exception ex) {
				processMessages(result);

			}
		}, messages);

	}

	/**
	 * Hands loadMessages to the adapter as a server action instead of calling it directly, so
	 * every load goes through the adapter's action handling.
	 */
	public void scheduleLoad() {
		ServerAction serverAction = new AbstractServerAction() {

			@Override
			public void run() {
				loadMessages();
			}
		};
		adapter.sendAction(serverAction);
	}

	/**
	 * Selection sort that drains the input list; for example, ids 7, 3 and 12 come out as 3, 7,
	 * 12.
	 */
	private ArrayList<ServerMessage> sortMessages(ArrayList<ServerMessage> sm) {
		ArrayList<ServerMessage> ret = new ArrayList<>();
		while (true) {
			ServerMessage next = removeSmallest(sm);
			if (next == null)
				return ret;
			ret.add(next);
		}

	}

	private ServerMessage removeSmallest(ArrayList<ServerMessage> sm) {
		if (sm == null || sm.isEmpty())
			return null;
		ServerMessage smalles = null;
		for (ServerMessage s : sm) {
			// Ids are parsed as int on every comparison, so a non-numeric id throws
			// NumberFormatException; on equal ids the first one seen stays the smallest.
			if (smalles == null || Integer.parseInt(smalles.getId()) > Integer.parseInt(s.getId()))
				smalles = s;
		}
		if (smalles != null)
			sm.remove(smalles);
		return smalles;

	}

	/**
	 * Synchronized so that two load results cannot pick a message at the same moment. An empty
	 * list handles nothing and schedules nothing, so the loop then waits for a delete event or a
	 * new subscribe.
	 */
	private synchronized void processMessages(ArrayList<ServerMessage> sm) {
		if (sm != null) {
			sm = sortMessages(sm);

			// only the oldest message is handled; finishing it schedules the next load
			for (final ServerMessage m : sm) {

				{
					LOGGER.log(Level.FINE, "prozessMessages" + m.getClass().getName());
					processMessage(m);
					return;
				}

			}
		}

	}

	/**
	 * Dispatches on the message's class; any other ServerMessage type is neither finished nor
	 * followed by a load from here.
	 */
	protected void processMessage(ServerMessage m) {
		if (m instanceof InviteMessage) {
			final InviteMessage in = ((InviteMessage) m);
			LOGGER.log(Level.FINE, " prozessMessages" + in.getClass().getName());
			final UserLinkedFile ie = new UserLinkedFile();
			try {
				LOGGER.log(Level.FINE,
						"prozessMessages1" + ((JSONObject) Serializer.toJson(in, true)).toString(4));
			} catch (JSONException e1) {}
			ie.name = in.name;
			ie.linkClassName = in.className;
			ie.linkParent = in.ColParent;
			ie.linkSuid = in.ColSuid;
			ie.hasChanges = true;
			ie.fromUserId = in.from;
			ie.docClassName = in.docClassName;
			if (in.key != null)
				ie.keyName = in.key.getId();
			// Example: parent "a" and suid "b/c" give "link_a/b/c", and the replace below turns
			// this into the id "link_a_b_c".
			String elid = "link_" + in.ColParent + "/" + in.ColSuid;
			ie.setId(elid.replace("/", "_"));
			// The invite's key is added to the adapter's key bound before the user update is sent.
			if (in.key != null)
				adapter.getKeyBound().addKey(in.key);
			adapter.updateCurrentUser(new FutureResult() {
				@Override
				public void onResult(Boolean result, Exception ex) {
					in.isConsumed = true;
					adapter.getCurrentUser().userCollection.addElement(new FutureResult() {

						@Override
						public void onResult(Boolean result, Exception ex) {
							// Any failure other than a conflict logs a warning and loads again
							// without finishing, so the same invite is tried again; a conflict
							// error carries on as if the add had succeeded.
							if (!result) {
								boolean cont = false;
								if (ex != null && (ex instanceof ClientException)) {
									ClientException sex = (ClientException) ex;

									if (sex.errorCode == ClientException.CODE_CONFLICT)
										cont = true;

								}
								if (!cont) {
									LOGGER.log(Level.WARNING, "prozessMessages Error0 ", ex);
									scheduleLoad();
									return;
								}

							}
							// Reloads the new entry and ignores its result; finishMessage runs
							// right away without waiting for it.
							adapter.getCurrentUser().userCollection
									.loadEntry(new FutureResult() {
										@Override
										public void onResult(Boolean result, Exception ex) {

										}
									}, ie.getId());
							finishMessage(in);
						}
					}, ie);

				}
			});
		} else if (m instanceof UnInviteMeMessage) {
			final UnInviteMeMessage uni = ((UnInviteMeMessage) m);
			// Deletes the sender's rights on the parent/suid path.
			adapter.deleteRights(new FutureResult() {
				@Override
				public void onResult(Boolean r, Exception ex) {

					if (r) {
						finishMessage(uni);
					} else if (ex != null && ex instanceof ClientException && (((ClientException) ex).errorCode == 6002
							|| ((ClientException) ex).errorCode == 6002)) {
						scheduleLoad();
					} else {
						finishMessage(uni);
					}
				}
			}, uni.ColParent + "/" + uni.ColSuid, uni.from);

		} else if (m instanceof UnInviteYouMessage) {
			final UnInviteYouMessage uni = ((UnInviteYouMessage) m);
			adapter.getCurrentUser().userCollection.deleteFile(new FutureResult() {
				@Override
				public void onResult(Boolean result, Exception ex) {

					// With error code 6002 the callback stops here: the message is neither
					// finished nor reloaded. Otherwise the key is removed, the user is updated and
					// the message is finished whatever the update returns.
					if (ex != null && ex instanceof ClientException && (((ClientException) ex).errorCode == 6002
							|| ((ClientException) ex).errorCode == 6002))
						return;
					{
						adapter.getKeyBound().removeKey(uni.ColSuid);
						adapter.updateCurrentUser(new FutureResult() {
							@Override
							public void onResult(Boolean r, Exception ex) {
								finishMessage(uni);
							}
						});
					}
				}
			}, uni.ColParent + "/" + uni.ColSuid);

		}

	}

	/**
	 * Deletes the handled message. On failure it logs a warning and tries the delete once more,
	 * then schedules the next load whatever the second attempt returns.
	 */
	protected void finishMessage(ServerMessage s) {
		messages.deleteElement(new FutureResult() {

			@Override
			public void onResult(Boolean result, Exception ex) {
				if (!result) {
					if (ex != null)
						LOGGER.log(Level.WARNING, "prozessMessages Error1 " + ex.getMessage(), ex);
					else
						LOGGER.log(Level.WARNING, "prozessMessages Error1 ");

					messages.deleteElement(new FutureResult() {
						@Override
						public void onResult(Boolean result, Exception ex) {
							scheduleLoad();
						}
					}, s);
				} else {
					scheduleLoad();
				}
			}
		}, s);

	}

	/**
	 * Asks the collection for its messages through fireDocChanged and drops entries that are not
	 * ServerMessage. On error it logs and passes null together with the exception.
	 */
	public static void fetchNewMessages(final ResultCallback<ArrayList<ServerMessage>, Exception> futureRes,
			MessageCollection col) {
		LOGGER.log(Level.FINE, "prozess Message GET NEW");

		col.fireDocChanged(new MessageCollection.MessagesCallback() {
			@Override
			public void onResult(ArrayList<Message> la, Exception ex) {
				if (la != null) {
					ArrayList<ServerMessage> newMessages = new ArrayList<ServerMessage>();
					for (Message m : la) {
						LOGGER.log(Level.FINE, "ServerMessageNR " + m.getId());
						if (m instanceof ServerMessage) {
							LOGGER.log(Level.FINE, "ServerMessageNR2 " + m.getId());
							ServerMessage serverMessage = (ServerMessage) m;
							newMessages.add(serverMessage);
						}
					}
					futureRes.onResult(newMessages, null);
				} else {
					LOGGER.log(Level.SEVERE, null, ex);
					futureRes.onResult(null, ex);
				}
			}
		});
	}

	/**
	 * Only deletions trigger a load; other changes are ignored.
	 */
	@Override
	public void docChanged(DocEvent event) {
		if (event.isDeleted())
			scheduleLoad();

	}

	/**
	 * Detaches the listener and allows a new subscribe; messages keeps its reference, and the
	 * result is always true.
	 */
	@Override
	public boolean clear() {
		if (messages != null) {
			messages.removeDocListener(this);
			subscribed = false;
		}
		return true;
	}

}
