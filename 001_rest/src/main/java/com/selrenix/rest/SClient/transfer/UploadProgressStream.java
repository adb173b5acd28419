/*
 * Serves a string as a UTF-8 byte stream while reporting upload progress to a ProgressTracker.
 * Progress is counted in characters that ReaderInputStream pulls from the inner StringReader in
 * blocks, so updates follow encoding rather than what the consumer has read.
 */
package com.selrenix.rest.SClient.transfer;

import com.selrenix.rest.gui.UserGui.ProgressTracker;
import com.selrenix.tools.exceptions.CancelException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.apache.commons.io.input.ReaderInputStream;

public class UploadProgressStream
		extends BufferedInputStream {
	public UploadProgressStream(String text, final ProgressTracker listener) {
		super(new ReaderInputStream(new StringReader(text) {
			long bytesRead = 0L;

			@Override
			public int read(char[] buffer, int offset, int length)
					throws IOException {
				int read = super.read(buffer, offset, length);
				if (read > 0) {
					this.bytesRead += read;
					if ((listener != null) && (text != null) && (text.length() > 0)) {
						// Cancellation is checked on each non-empty read, and the tracker is told
						// before CancelException ends the stream.
						if (listener.isCancelled()) {
							listener.abort(UploadProgressStream.class);
							throw new CancelException("Upload Canceled");
						}
						// Example: 2048 of 4096 characters read gives 0.5; the clamps keep the
						// fraction within 0 to 1.
						double d = (double) this.bytesRead / text.length();
						if (d > 1.0D) {
							d = 1.0D;
						}

						if (d < 0.0D) {
							d = 0.0D;
						}

						listener.update(d, describeProgress(d, text.length(), this.bytesRead));
					}
				}

				return read;
			}
		}, "UTF-8", 4096));
	}

	public static String describeProgress(double progress, long size, long read) {
		// Above 10000 the counts are shown in truncated thousands: 12345 read of 20000 gives
		// "Upload ( 12KB / 20 KB )".
		if (size > 10000L) {
			return "Upload ( " + read / 1000L + "KB / " + size / 1000L + " KB )";
		}
		return "Upload ( " + read + "B / " + size + " B )";
	}
}
