package com.selrenix.rest.SClient.Adapter;

public interface RestUserAdapterListener {

	/**
	 * Login state reported to listeners through onLogStatusChanged.
	 */
	public enum LogStatus{LoggedIn,LoggedOut,IsLoggingIn};
	public void onLogStatusChanged( RestUserAdapter adapter,LogStatus status );
	public void onAdapterChanged(RestUserAdapter newAdapter);
}
