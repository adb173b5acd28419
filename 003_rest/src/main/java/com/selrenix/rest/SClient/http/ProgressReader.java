/*
 * Decodes a download stream like InputStreamReader does, while reporting progress to a
 * ProgressTracker set through setProgress. Each bulk read adds the number of chars returned to a
 * running count, checks for cancellation and sends the tracker a fraction from 0 to 1 with a text
 * built by describeProgress.
 */
package com.selrenix.rest.SClient.http;

import com.selrenix.rest.gui.UserGui.ProgressTracker;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.tools.exceptions.CancelException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.DecimalFormat;

public class ProgressReader extends InputStreamReader {

    long bytesRead = 0;
    long expectedSize = 0;
    ProgressTracker listener;

    public ProgressReader(InputStream in) {
        super(in);
    }

    public ProgressReader(InputStream in, Charset cs) {
        super(in, cs);
    }

    public ProgressReader(InputStream in, CharsetDecoder dec) {
        super(in, dec);
    }

    public ProgressReader(InputStream in, String charsetName) throws UnsupportedEncodingException {
        super(in, charsetName);
    }

    /**
     * Returns this so it can be chained after a constructor; a size of zero or less turns off both
     * reporting and the cancellation check.
     */
    public ProgressReader setProgress(ProgressTracker progress, long size) {
        this.listener = progress;
        this.expectedSize = size;
        return this;
    }

    @Override
    public int read(char[] chars, int offset, int length) throws IOException {
        // The count is in decoded chars and is compared against expectedSize; end of stream (-1)
        // and empty reads leave it unchanged.
        int plus = super.read(chars, offset, length);
        if (plus > 0) {
            bytesRead += plus;
            if (listener != null) {
                if (expectedSize > 0) {
                    // Cancellation is noticed only here, after a successful read; the tracker is
                    // told through abort first, then CancelException is thrown.
                    if (listener.isCancelled()) {
                        listener.abort(ProgressReader.class);
                        throw(new CancelException("Download Canceled"));
                    }
                    // Example: 1000 chars read of an expectedSize of 4000 give 0.25; a count above
                    // the size is clamped to 1.
                    double pro = ((double) bytesRead / (double) expectedSize);
                    if (pro > 1) {
                        pro = 1;
                    }
                    if (pro < 0) {
                        pro = 0;
                    }
                    listener.update(pro, describeProgress(pro, expectedSize, bytesRead));
                }
            }
        }
        return plus;
    }

    /**
     * Picks the unit from the expected size. Above 2,000,000 it shows megabytes with one decimal
     * (2,500,000 of 3,000,000 gives 2.5 / 3.0); above 10,000 it shows whole kilobytes by integer
     * division (15,999 gives 15); otherwise it shows raw bytes. Unit labels come from Messages.
     */
    public static String describeProgress(double progress, long expecSize, long aktSize) {
        if (expecSize > 2000000L) {
            DecimalFormat nf = new DecimalFormat("#0.0");
            return "Download ( " + nf.format(aktSize / 1000000D) + " " + Messages.get("MegabytesAbkuerz") + " / " + nf.format(expecSize / 1000000D) + " " + Messages.get("MegabytesAbkuerz") + " )";
        } else {
            if (expecSize > 10000L) {
                return "Download ( " + aktSize / 1000L + " " + Messages.get("KilobytesAbkuerz") + " / " + expecSize / 1000L + " " + Messages.get("KilobytesAbkuerz") + " )";
            } else {
                return "Download ( " + aktSize + " " + Messages.get("BytesAbkuerz") + " / " + expecSize + " " + Messages.get("BytesAbkuerz") + " )";
            }
        }
    }
}
