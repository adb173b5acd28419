/*
 * Tracks position and completion; onProgress does nothing unless a subclass overrides it.
 */
package com.selrenix.rest.SClient.progress;

public class Progress {
    protected boolean finished = false;
	protected long position;
	
	public void onProgress(long msgLenBytes, long bytesRead) {
                
    }
}
