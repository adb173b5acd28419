/*
 * Wraps a character stream so that each bulk read reports progress to an Element2 listener, which
 * can also cancel it. A caller builds the reader and then chains withProgress to attach the
 * listener and the expected total. Without that call, or with a total of zero or less, reads pass
 * through and are only counted. The overridden read adds to a running count, asks the listener
 * whether to cancel, and sends it a fraction clamped to 0..1 together with text built by
 * progressText.
 */
package com.selrenix.rest.SClient.action;

import com.selrenix.rest.gui.icon.Element2;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.tools.exception.CanceledException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.DecimalFormat;

public class DownloadProgressReader extends InputStreamReader {

    /**
     * Running count of the characters returned by the array read; it is never reset.
     */
    long bytesRead = 0;
    long total = 0;

    Element2 listener;

    public DownloadProgressReader(InputStream in) {
        super(in);
    }

    public DownloadProgressReader(InputStream in, Charset cs) {
        super(in, cs);
    }

    public DownloadProgressReader(InputStream in, CharsetDecoder dec) {
        super(in, dec);
    }

    public DownloadProgressReader(InputStream in, String charsetName) throws UnsupportedEncodingException {
        super(in, charsetName);
    }

    /**
     * Returns this so it can be chained right after the constructor. Calling it again replaces the
     * listener and total but keeps the count already read.
     */
    public DownloadProgressReader withProgress(Element2 element2, long _total) {
        listener = element2;
        total = _total;
        return this;
    }

    @Override
    public int read(char[] cbuf, int offset, int length) throws IOException {
        int read = super.read(cbuf, offset, length);
        if (read > 0) {
            bytesRead += read;
            // A total of zero or less skips both the cancel check and the update, which also
            // avoids dividing by zero.
            if (listener != null && total > 0) {
                if( listener.isNotified() ){
                    listener.resolve(DownloadProgressReader.class);
                    // Cancellation can only happen on a read that returned data, and only after
                    // resolve has been called on the listener.
                    throw new CanceledException("Download Canceled");
                }
                double update = (double) bytesRead / (double) total;
                // Clamped so that a count above total still reports full progress rather than more
                // than 1.
                if (update > 1) {
                    update = 1;
                }
                if (update < 0) {
                    update = 0;
                }
                listener.update(update, progressText(update, total, bytesRead)
                );
            }
        }
        return read;
    }

    public static String progressText(double update, long sum, long current) {

        // Example: sum 5,000,000 and current 1,500,000 give 1.5 / 5.0 with the megabyte label. Sum
        // 50,000 and current 12,345 fall to the kilobyte branch and give 12 / 50 by integer
        // division.
        if (sum > 2000000) {
            DecimalFormat df = new DecimalFormat("#0.0");
            return "Download ( " + df.format((double)current / 1000000.0) + " " + Messages.text("MegabytesAbkuerz") + " / " + df.format(sum / 1000000.0) + " " + Messages.text("MegabytesAbkuerz") + " )";
        } else if (sum > 10000) {
            return "Download ( " + current / 1000 + " " + Messages.text("KilobytesAbkuerz") + " / " + sum / 1000 + " " + Messages.text("KilobytesAbkuerz") + " )";
        } else {
            return "Download ( " + current + " " + Messages.text("BytesAbkuerz") + " / " + sum + " " + Messages.text("BytesAbkuerz") + " )";
        }
    }
}
