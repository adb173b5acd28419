/*
 * Turns a string into a buffered UTF-8 byte stream for upload while reporting progress to an
 * Element2 listener, which can also cancel it. An anonymous StringReader counts characters as they
 * are read out and computes the share of the text consumed. It passes that share, with text from
 * progressText, to the listener. ReaderInputStream encodes the characters using a 4096 buffer, and
 * BufferedInputStream serves the bytes to the caller.
 */
package com.selrenix.rest.SClient.action;

import com.selrenix.rest.gui.icon.Element2;
import com.selrenix.tools.exception.CanceledException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.apache.commons.io.input.ReaderInputStream;

public class UploadProgressStream extends BufferedInputStream {

    public UploadProgressStream(String text, Element2 listener) {
        super(new ReaderInputStream(new StringReader(text)
                {

                    // Counts characters, so progress is measured against text.length() rather than
                    // against the encoded byte count.
                    long bytesRead = 0;

                    @Override
                    public int read(char[] cbuf, int off, int len) throws IOException {
                        int read = super.read(cbuf, off, len);
                        if (read > 0) {
                            bytesRead += read;
                            // An empty text skips reporting entirely, so the division below never
                            // sees a zero length.
                            if (listener != null && text != null && text.length() > 0) {
                                if( listener.isNotified() ){
                                    listener.resolve(UploadProgressStream.class);
                                    // Thrown from inside the reader, so it surfaces from whichever
                                    // read on this stream pulled the characters.
                                    throw new CanceledException("Upload Canceled");
                                }
                                double update = (double) bytesRead / (double) text.length();
                                if (update > 1) {
                                    update = 1;
                                }
                                if (update < 0) {
                                    update = 0;
                                }
                                listener.update(update, progressText(update, text.length(), bytesRead));
                            }
                        }
                        return read;
                    }
                }, "UTF-8", 4096));
    }

    public static String progressText(double update, long sum, long current) {

        // Example: sum 25,000 and current 3,999 give Upload ( 3KB / 25 KB ) by integer division.
        // Sum 800 and current 400 give Upload ( 400B / 800 B ).
        if (sum > 10000) {
            return "Upload ( " + current / 1000 + "KB / " + sum / 1000 + " KB )";
        }
        return "Upload ( " + current + "B / " + sum + " B )";
    }
}
