package com.selrenix.rest.SClient.Adapter;

public interface RestUserAdapterListener {

	/**
	 * Login state reported to listeners through logStatusChanged.
	 */
	public enum LogStatus{LoggedIn,LoggedOut,IsLoggingIn};
	public void logStatusChanged( RestUserAdapter adapter,LogStatus status );
	public void beforeLogout(RestUserAdapter newAdapter);
}
