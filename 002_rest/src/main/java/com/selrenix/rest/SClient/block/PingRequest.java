/*
 * Ping message to the server: every constructor builds the same "action"/"ping" SAction, differing
 * only in whether it sets interface data or stores a TrustedServerEntry. Timings are attached
 * separately through the setter.
 */
package com.selrenix.rest.SClient.block;

import com.selrenix.rest.SClient.Adapter.TrustedServerEntry;

/*
Ping request to the server.
*/
public class PingRequest extends SAction
{
    public static final String PING="ping";
    public static final String ACTION="action";

    protected TrustedServerEntry entry;
    protected com.selrenix.rest.SClient.progress.RequestTimings timings;
    public PingRequest()
    {
	super(ACTION, PING);
    }
       public PingRequest(String nonce, int signature)
    {
	super(ACTION, PING);
	setInterface(nonce, signature);
    }
    public PingRequest(TrustedServerEntry entry)
    {
	super(ACTION, PING);
	this.entry = entry;
    }

    /**
     * Timings stay null until set; getTimings does not create them.
     */
    public void setTimings(com.selrenix.rest.SClient.progress.RequestTimings timings)
    {
	this.timings = timings;
    }
    public com.selrenix.rest.SClient.progress.RequestTimings getTimings()
    {
	return timings;
    }
}
