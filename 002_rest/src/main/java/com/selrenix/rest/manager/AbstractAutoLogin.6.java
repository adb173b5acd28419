package com.selrenix.rest.manager;

import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.ServerApi;
import com.selrenix.rest.SClient.Message.InviteMessage;
import com.selrenix.rest.SClient.Message.UnInviteYouMessage;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.User.UserSpecs;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ErrorCallback;
import com.selrenix.rest.SClient.connection.ResponseListener;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.crypt.AESCrossPlattformKey;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.gui.icon.Element2;

// Logs in, connects, registers and fetches users by delegating to the client.
public abstract class AbstractAutoLogin implements ServerApi {

	/**
	 * Shared by every instance and passed to each SCollection.login call, so all logins report to
	 * the same listener.
	 */
	protected static ResponseListener responseListener; 


	public void connect(final ResultCallback2 callback, final ManagedOnlineDoc managedDoc, final String owner, final int packetsIn) throws DataException {
		// Uses the doc's collection and goes through the asynchronous connect below.
		connect(callback, managedDoc.docCollection, owner, packetsIn);
	}

	public void login(final SCollection.SCollectionCallback callback, final String clientNick, final String email) {
		// Login by nick alone needs an existing session: logged in, connected and with a
		// connection. Otherwise the failure goes to the callback with code 6002, not thrown.
		if (isLoggedIn() && isConnected() && getConnection() != null) {
			SCollection.login( callback, responseListener, getConnection().getRootCollection(), clientNick);
		} else {
			callback.onResult(null, new DataException(3 , "Client Offline", 6002));
		}
	}

	public void login(final SCollection.SCollectionCallback callback, final String clientNick, final String email, final String password) {
		SCollection.login( callback, responseListener, clientNick, email,password);
	}


	public void login(final SCollection.SCollectionCallback callback, final String clientNick, final String email, final String password, final Element2 publicKey) {
		SCollection.login( callback, responseListener, clientNick, email, password, publicKey);
	}


	/**
	 * Unlike connect, this calls the client's connect rather than connectAsync.
	 */
	public void connectDirect(final ResultCallback2 callback,final  SCollection managedDoc, final String owner, final int packetsIn) throws DataException {
		getClient().connect(callback, managedDoc,owner, packetsIn);
	}

	public void register( final ResultCallback<SUser, Exception> d_, final String nick, final String email,  final String password, final String confirmPassword, final AESCrossPlattformKey key) {
		getClient().register(d_, nick, email, password, confirmPassword, key);
	}


	public void connect(final ResultCallback2 callback,final  SCollection managedDoc, final String owner, final int packetsIn) throws DataException {
		getClient().connectAsync(callback, managedDoc,owner, packetsIn);
	}

	public void unInvite(final ResultCallback2 callback, final String owner ,UnInviteYouMessage unInviteYouMessage) {
		getClient().unInvite( callback, owner, unInviteYouMessage);
	}


	public void createChild(final ResultCallback2 callback, final SCollection parent, final String cuid_string_owner, final String name) {
		// The client receives the parent's own parentCollection and suid, not the parent object.
		getClient().createChild( callback, parent.parentCollection, parent.suid,  cuid_string_owner, name);
	}


	public void createItem(final ResultCallback2 callback, final SCollection parent, final String cuid_string_owner, final String name) {
		getClient().createItem( callback, parent.parentCollection, parent.suid,  cuid_string_owner, name);
	}


	public void invite(final ResultCallback2 callback, final SCollection managedDoc, final String owner, final int packetsIn, InviteMessage inviteMessage ) throws DataException {
		getClient().invite( callback, managedDoc, owner, packetsIn, inviteMessage);
	}



	public  void setKey(final ResultCallback2 c_, KeyInterface key) {

		// The crypt gets the new key before fetchKey is called.
		getClient().getCrypt().setKey(key);
		getClient().fetchKey(c_);
	}


	public  void decryptKey(final ResultCallback2 c_, String password) {

		// The password is applied to the crypt before fetchKey is called.
		getClient().getCrypt().decrypt(password);
		getClient().fetchKey(c_);
	}




	public void fetch(final ErrorCallback errorCallback, final String id_) {
		getClient().fetch(errorCallback, id_);
	}

	public void fetchUser( final ResultCallback<UserSpecs , DataException> callback, String cuid){
		getClient().fetchUser(callback, cuid);
	}

	// Fetches the raw user data first, then resolves it to the user specs.
	public void loadUserEmail( final ResultCallback<UserSpecs , DataException> callback, final String cuid) {
		fetch(new ErrorCallback() {
			public void onJson(final String json, final Exception error_) {
				if (json != null) {
					// The string returned by fetch, not the original cuid, is what gets passed to
					// fetchUser as the user id.
					AbstractAutoLogin.this.fetchUser(callback, json);
				}
				else {
					// A null json always ends here, and the fetch error is kept as the cause, even
					// when it is null.
					callback.onResult(null, new DataException(3, "Cant get UserEamil", DataException.ERROR_CANT_GET_USER_EMAIL, error_));
				}
			}

			@Override
			public void onResult(final Object result, final Exception error_) {
				// The result must be a String or null. Any other type throws ClassCastException
				// before onJson runs.
				onJson((String) result, error_);
			}
		}, cuid);

	}


}
