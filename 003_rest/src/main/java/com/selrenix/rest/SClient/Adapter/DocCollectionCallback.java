/*
 * Callback that receives a loaded document collection or an adapter error.
 */
package com.selrenix.rest.SClient.Adapter;

public interface DocCollectionCallback {
     public abstract void onResult(SDocCollection resp, AdapterException error);
}
