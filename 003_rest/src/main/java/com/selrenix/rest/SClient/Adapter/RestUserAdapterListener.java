package com.selrenix.rest.SClient.Adapter;

public interface RestUserAdapterListener {

	/**
	 * Login state reported to listeners through onStatusChanged.
	 */
	public enum LogStatus{LoggedIn,LoggedOut,IsLoggingIn};
	public void onStatusChanged( RestUserAdapter adapter,LogStatus status );
	public void onAdapterChanged(RestUserAdapter newAdapter);
}
