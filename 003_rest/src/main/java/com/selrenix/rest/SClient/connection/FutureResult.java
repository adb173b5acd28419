package com.selrenix.rest.SClient.connection;

/**
 * Boolean callback. ServerMonitor's handler ignores both arguments.
 */
public interface FutureResult{

   public void onResult(Boolean result,Exception ex);
}
