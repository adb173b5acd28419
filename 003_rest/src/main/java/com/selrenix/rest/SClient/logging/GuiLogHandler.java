/*
 * A java.util.logging handler that shows records in a LogWindow and makes the window visible when
 * a record arrives. Published records are also kept in a list that flush replays into the window
 * and close empties. When the handler is built with an ApacheClient, the window's restart and stop
 * listeners call attach and detach, which set or clear the client's debugLog to a logger that
 * feeds this handler.
 */
package com.selrenix.rest.SClient.logging;

import com.selrenix.rest.SClient.http.ApacheClient;
import com.selrenix.rest.gui.windows.LogWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class GuiLogHandler extends Handler {

    private ArrayList<LogRecord> records = new ArrayList<LogRecord>();
    public LogWindow panel;
    private ApacheClient client;
    private Logger logger;

    public GuiLogHandler(ApacheClient client, Level level) {
        this.client = client;
        this.setFormatter(new SimpleFormatter());
        this.setLevel(level);
        ensurePanel();
        panel = new LogWindow("");

        panel.restartListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                GuiLogHandler.this.attach();
            }
        };
        panel.stopListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                GuiLogHandler.this.detach();
            }
        };
    }

    /**
     * With no client, attach and detach do nothing.
     */
    public GuiLogHandler(Level level) {
        this.setFormatter(new SimpleFormatter());
        this.setLevel(level);
        ensurePanel();
    }

    /**
     * Creates the logger and connects it to this handler only on the first call; later calls just
     * assign it to the client again.
     */
    public void attach() {
        if (client != null) {
            if (logger == null) {
                logger = Logger.getLogger(GuiLogHandler.class.getName());
                logger.addHandler(this);
                logger.setLevel(this.getLevel());
            }
            this.client.debugLog = logger;
        }
    }

    public void detach() {
        if (client != null) {
            this.client.debugLog = null;
        }
    }

    @Override
    public void publish(LogRecord lr) {
        LogWindow dl = ensurePanel();
        // Records below this handler's level are dropped, neither kept nor shown.
        if (lr.getLevel().intValue() >= this.getLevel().intValue()) {
            records.add(lr);
            dl.appendLog(getFormatter().format(lr));
            dl.appendLog("\n");
            if (!dl.isVisible()) {
                dl.setVisible(true);
            }

        }
    }

    private LogWindow ensurePanel() {
        if (panel == null) {
            panel = new LogWindow("");
        }
        return panel;
    }

    @Override
    public void flush() {

        // Appends every kept record again after what the window already holds, then shows the
        // window.
        Object[] ob = new Object[records.size()];
        LogWindow dl = ensurePanel();
        for (int i = 0; i < records.size(); i++) {
            dl.appendLog(getFormatter().format(records.get(i)));
            dl.appendLog("\n");
        }
        dl.setVisible(true);
    }

    @Override
    public void close() throws SecurityException {
        // Only empties the kept records; the window is left as it is.
        records.clear();
    }
}
