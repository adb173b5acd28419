/*
 * Marks a DataException as retryable and holds the underlying can't-reach-server DataException.
 * Without an argument, the constructor builds a default one.
 */
package com.selrenix.rest.SClient.connection;

public class TryAgainError extends DataException
{
	private DataException cantReachServer;

	public TryAgainError()
	{
		super(1, "Try Again", 0);
		cantReachServer = new DataException(3, "Cant Reach Server", 6001);
	}

	public TryAgainError(DataException cantReachServer)
	{
		super(1, "Try Again", 0);
		this.cantReachServer = cantReachServer;
	}

	public DataException getCantReachServer()
	{
		return cantReachServer;
	}
}
