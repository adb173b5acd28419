/*
 * Shows log records in a LogWindow: publish keeps each record that passes this handler's level,
 * appends its text to the window and opens the window if hidden. With an ApacheClient, attach
 * gives the client a logger routed to this handler and detach clears it; the window's restart and
 * stop listeners call them.
 */
package com.selrenix.rest.SClient.log;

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

public class LogWindowHandler extends Handler {

    public LogWindow dialog;
    private ApacheClient context;
    private Logger logger;
    private ArrayList<LogRecord> records = new ArrayList<LogRecord>();

    /**
     * Showing the dialog calls attach and hiding it calls detach, so context.debugLog is set only
     * while the window is open.
     */
    public LogWindowHandler(ApacheClient context, Level level) {
        super();
        this.context = context;
        setFormatter(new SimpleFormatter());
        setLevel(level);
        getDialog();
        dialog = new LogWindow("");

        dialog.restartListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                attach();
            }
        };
        dialog.stopListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                detach();
            }
        };
    }

    public LogWindowHandler(Level level) {
        super();
        setFormatter(new SimpleFormatter());
        setLevel(level);
        getDialog();
    }

    public void attach() {
        if (context != null) {
            // Created once and reused, so repeated attach calls add this handler to the logger
            // only once; the logger takes the handler's level as it is at that moment.
            if (logger == null) {
                logger = Logger.getLogger(LogWindowHandler.class.getName());
                logger.addHandler(this);
                logger.setLevel(getLevel());
            }
            context.debugLog = logger;
        }
    }

    public void detach() {
        if (context != null) {
            context.debugLog = null;
        }
    }

    @Override
    public void publish(LogRecord record) {
        LogWindow logDialog = getDialog();

        // With this handler at INFO (800), a WARNING record (900) passes and a FINE record (500)
        // is dropped.
        if (record.getLevel().intValue() >= getLevel().intValue()) {
            // Kept until close, so flush can write them out again.
            records.add(record);
            logDialog.appendLog(getFormatter().format(record));
            logDialog.appendLog("\n");
            if (!logDialog.isVisible()) {
                logDialog.setVisible(true);
            }
        }

    }

    private LogWindow getDialog() {
        if (dialog == null) {
            dialog = new LogWindow("");
        }
        return dialog;
    }

    @Override
    public void flush() {
        Object[] os = new Object[records.size()];
        LogWindow logDialog = getDialog();
        // Appends every kept record again after the text publish already wrote, then shows the
        // window.
        for (int i = 0; i < records.size(); i++) {
            logDialog.appendLog(getFormatter().format(records.get(i)));
            logDialog.appendLog("\n");
        }
        logDialog.setVisible(true);
    }

    @Override
    public void close() throws SecurityException {
        // Only the kept records are dropped; the window and its text stay.
        records.clear();
    }
}
