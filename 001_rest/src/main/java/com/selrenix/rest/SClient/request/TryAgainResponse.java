/*
 * A ClientException with fixed code 1 and message "Try Again" that carries a second
 * ClientException; the no-argument constructor supplies a default can't-reach-server one.
 */
package com.selrenix.rest.SClient.request;

import com.selrenix.rest.SClient.connection.ClientException;

public class TryAgainResponse extends ClientException {
	private ClientException cantReachServer;

	public TryAgainResponse() {
		super(1, "Try Again", 0);
		this.cantReachServer = new ClientException(3, "Cant Reach Server", 6001);
	}

	public TryAgainResponse(ClientException cantReachServer) {
		super(1, "Try Again", 0);
		this.cantReachServer = cantReachServer;
	}

	public ClientException getCantReachServer() {
		return this.cantReachServer;
	}
}
