/*
 * Carries text messages over socket streams: write sends a message followed by an end-marker line,
 * and readMessage reads lines until that marker or the end of the stream. This lets one stream
 * carry several messages in turn. readJson instead consumes the stream to its end and parses all
 * of it as one JSON object.
 */
package com.selrenix.rest.SClient.socket;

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

public class SocketMessage {

    protected static Logger LOGGER = LogSetup.getLogger(SocketMessage.class);

    public static JSONObject readJson(InputStream in) throws ClientException, IOException, JSONException {
        String message = "";
        BufferedReader is = new BufferedReader(new InputStreamReader(in));
        String current = "";

        // Lines are joined without separators, and reading stops only at end of stream, which the
        // BufferedReader may have read ahead toward.
        while ((current = is.readLine()) != null) {
            message += current;
        }
        LOGGER.log(Level.FINE, "Resposne:" + message);
        return new JSONObject(message);
    }

    /**
     * Reads lines until the end marker or the end of the stream.
     *
     * @return the joined lines, or null on a read error
     */
    public static String readMessage(InputStream in) {
        LOGGER.log(LogLevels.IO_LEVEL, "\n cSocketMessage readIO");

        boolean lineRead = true;
        String currEOM = "";
        String currLine = null;
        while (lineRead) {
            try {
                LOGGER.log(LogLevels.IO_LEVEL, "Read Line");
                currLine = readLine(in);
                // The marker is matched after trimming and ignoring case, so the line " <@END@> "
                // from write ends the message; lines "a", "b", then the marker give "ab".
                if (currLine == null || currLine.trim().equalsIgnoreCase("<@END@>")) {
                    LOGGER.log(Level.FINE, "BREAK");
                    lineRead = false;
                    break;
                }
                currEOM += currLine;
            } catch (IOException e) {
                LOGGER.log(LogLevels.ERROR_LEVEL, "\n STREAMREADER read Socket", e);
                return null;
            }
        }
        return currEOM;

    }

    /**
     * Reads one line straight from the stream, without reading ahead past its newline.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        // Reading one byte at a time leaves every byte after the newline in the stream for the
        // next call.
        while ((b = in.read()) != -1 && b != '\n') {
            buf.write(b);
        }
        // A last line without a newline is still returned; null comes only when end of stream
        // arrives before any byte.
        if (b == -1 && buf.size() == 0) {
            return null;
        }
        String line = buf.toString();
        // One trailing carriage return is dropped so CRLF lines still match the marker.
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    /**
     * Writes the message followed by the end marker.
     */
    public static void write(String eom, OutputStream out) {
        int len = eom.length();
        try {
            String ev = "\n <@END@> \n ";
            OutputStreamWriter os = new OutputStreamWriter(out);
            os.write(eom, 0, len);
            // 12 is the full length of ev; its leading newline ends the message's last line, so
            // readMessage sees the marker on a line of its own.
            os.write(ev, 0, 12);
            os.flush();
        } catch (IOException ex) {

            LOGGER.log(LogLevels.ERROR_LEVEL, "cSocketMessage output IOExeption", ex);
        }

    }

}
