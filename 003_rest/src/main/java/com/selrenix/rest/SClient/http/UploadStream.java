/*
 * Turns a string into a UTF-8 byte stream for upload while reporting progress. The message is read
 * through a StringReader subclass that counts chars, checks the tracker for cancellation and
 * reports a fraction. ReaderInputStream encodes those chars into bytes with a 4096 buffer, and
 * BufferedInputStream wraps the result.
 */
package com.selrenix.rest.SClient.http;

import com.selrenix.rest.gui.UserGui.ProgressTracker;
import com.selrenix.tools.exceptions.CancelException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.apache.commons.io.input.ReaderInputStream;

public class UploadStream extends BufferedInputStream {

    public UploadStream(final String message, final ProgressTracker progress) {
        super(new ReaderInputStream(new StringReader(message) {
            long bytesRead = 0;

            @Override
            public int read(char[] chars, int offset, int length) throws IOException {
                int plus = super.read(chars, offset, length);
                if (plus > 0) {
                    bytesRead += plus;
                    // Progress is measured in chars of message, not encoded bytes: 12,500 of
                    // 25,000 chars gives 0.5 and "Upload ( 12KB / 25 KB )". A null tracker or an
                    // empty message skips reporting and the cancellation check.
                    if (progress != null && message != null && message.length() > 0) {
                        if (progress.isCancelled()) {
                            progress.abort(UploadStream.class);
                            throw(new CancelException("Upload Canceled"));
                        }
                        double pro = ((double) bytesRead / (double) message.length());
                        if (pro > 1) {
                            pro = 1;
                        }
                        if (pro < 0) {
                            pro = 0;
                        }
                        progress.update(pro, describeUpload(pro, (long) message.length(), bytesRead));
                    }
                }
                return plus;
            }
        }, "UTF-8", 4096));
    }

    /**
     * Above 10,000 the counts are shown as whole kilobytes by integer division; otherwise they are
     * shown in bytes.
     */
    public static String describeUpload(double progress, long expecSize, long aktSize) {
        if (expecSize > 10000L) {
            return "Upload ( " + aktSize / 1000L + "KB / " + expecSize / 1000L + " KB )";
        } else {
            return "Upload ( " + aktSize + "B / " + expecSize + " B )";
        }
    }
}
