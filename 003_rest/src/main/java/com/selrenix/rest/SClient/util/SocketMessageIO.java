/*
 * Reads and writes text messages over streams. writeMessage sends the text followed by a <@END@>
 * marker line. readMessage collects lines until it meets that marker or the end of the stream, so
 * several messages can share one connection. readJson instead reads the whole stream to its end
 * and parses it as one JSON object. In both readers, lines are joined without their line breaks.
 */
package com.selrenix.rest.SClient.util;

import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.tools.LogLevels;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessageIO {
    protected static Logger log = LogSetup.getLogger(SocketMessageIO.class);

    public static JSONObject readJson(InputStream inStream) throws ClientException, IOException, JSONException {

        String strresult = "";

        // Decodes with the platform default charset. Read-ahead by the buffer does not matter
        // here, because the stream is consumed to its end.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));

        String line;

        while ((line = reader.readLine()) != null) {
            strresult += line;
        }

        log.log(Level.FINE, "Resposne:" + strresult);

        // An empty stream leaves an empty string, which org.json rejects with a JSONException.
        JSONObject json = new JSONObject(strresult);

        return json;
    }

    /** Reads lines until end of stream or the end marker line. */
    public static String readMessage(InputStream inputS) {

        log.log(LogLevels.TRACE, "\n cSocketMessage readIO");

        String strresult = "";
        String stringLine = null;

        boolean bufferRead = true;
        do {
            try {
                log.log(LogLevels.TRACE, "Read Line");
                stringLine = readLine(inputS);

                // Trimming and ignoring case let the padded " <@END@> " line written by
                // writeMessage match.
                if (stringLine == null || stringLine.trim().equalsIgnoreCase("<@END@>")) {
                    log.log(Level.FINE, "BREAK");
                    bufferRead = false;
                    break;
                }

                strresult = strresult + stringLine;

            } catch (IOException ex) {
                log.log(LogLevels.ERROR, "\n STREAMREADER read Socket", ex);

                // Text read before the failure is discarded.
                return null;
            }

        } while (bufferRead);

        // At the end of the stream without a marker, whatever was read is returned, which may be
        // an empty string.
        return strresult;
    }

    /** Writes the message followed by the end marker. */
    public static void writeMessage(String message, OutputStream o) {

        int length = message.length();

        try {
            String end = "\n <@END@> \n ";

            // The writer is flushed but not closed, so the caller's stream stays open for more
            // messages.
            OutputStreamWriter osw = new OutputStreamWriter(o);
            osw.write(message, 0, length);
            osw.write(end, 0, end.length());

            osw.flush();
        } catch (IOException ex) {

            // Write failures are logged and not passed on to the caller.
            log.log(LogLevels.ERROR, "cSocketMessage output IOExeption", ex);
        }
    }

    /** Reads one line byte by byte so that nothing past the line is consumed from the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        // Each byte is decoded later with the platform default charset, and a trailing "\r" is
        // removed, so CRLF lines read the same as LF lines.
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            buf.write(b);
        }
        // null means the stream ended with nothing read. A final line without a newline is still
        // returned.
        if (b == -1 && buf.size() == 0) {
            return null;
        }
        String line = buf.toString();
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }
}
