package com.selrenix.rest.SClient.request;

public class TryAgainResponse extends ServiceFault {
	private ServiceFault cantReachServer;

	/**
	 * Without an argument, a new cant-reach-server fault is built and returned by
	 * getCantReachServer.
	 */
	public TryAgainResponse() {
		super(1, "Try Again", 0);
		this.cantReachServer = new ServiceFault(3, "Cant Reach Server", 6001);
	}

	public TryAgainResponse(ServiceFault cantReachServer) {
		super(1, "Try Again", 0);
		this.cantReachServer = cantReachServer;
	}

	public ServiceFault getCantReachServer() {
		return this.cantReachServer;
	}
}
