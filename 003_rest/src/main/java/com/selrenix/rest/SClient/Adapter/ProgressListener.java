/*
 * Receives copied and total byte counts plus an error flag during a copy.
 */
package com.selrenix.rest.SClient.Adapter;

public interface ProgressListener
{
    public void onProgress(long bytesCopied, long totalBytes, boolean error);
}
