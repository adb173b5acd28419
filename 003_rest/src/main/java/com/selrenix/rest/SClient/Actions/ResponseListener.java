package com.selrenix.rest.SClient.Actions;

import com.selrenix.rest.SClient.connection.ResultListener;

/**
 * Marker type, adding nothing to ResultListener.
 */
public interface ResponseListener extends ResultListener{
}
