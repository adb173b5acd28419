/*
 * Declares what a client session offers: running an action now, queueing it, or executing it to
 * get an SResponse back. It also gives access to the user, key binding, user adapter, connection
 * state and trusted server, and inherits reset from Resettable.
 */
package com.selrenix.rest.SClient.connection;

import com.selrenix.rest.SClient.Adapter.TrustedServerEntry;
import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.SClient.User.KeyBound;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;

public interface ClientSession extends Resettable
{
	public static final int STATE_1100 = 1100;
	public static final int STATE_1110 = 1110;
	public static final int STATE_1111 = 1111;

	public void setAdapter(ActionInterceptor adapter);

	public void performAction(final SAction action);

	public void queueAction(SAction action);

	/**
	 * Unlike performAction and queueAction, this returns a response and can fail with a
	 * DataException.
	 */
	public SResponse execute(SAction action) throws DataException;

	public KeyBound getKeyBound() throws DataException;

	public SUser getUser() throws DataException;

	public UserAdapter getUserAdapter() throws DataException;

	/**
	 * Returns the ConnectionState supertype, which ConnectionMonitor extends.
	 */
	public ConnectionState getConnectionMonitor();

	public void setTrustedServer(TrustedServerEntry tserver);

	public TrustedServerEntry getTrustedServer();

	public boolean isTrusted();
}
