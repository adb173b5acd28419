/*
 * Shows java.util.logging records in a LogDialog window, opening the dialog when a record at or
 * above the handler's level arrives. With the client constructor, the dialog's start and stop
 * buttons set or clear the client's debugLog field, so client logging reaches this handler only
 * while started.
 */
package com.selrenix.rest.SClient.log;

import com.selrenix.rest.SClient.http.ApacheClient;
import com.selrenix.rest.gui.logging.LogDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class WindowLogHandler extends Handler {
	
	
	// 保存数据
	private ArrayList<LogRecord> records = new ArrayList<LogRecord>();
	public LogDialog dialog;
	private ApacheClient callback;
	private Logger logger;
	
	public WindowLogHandler(ApacheClient callback, Level level) {
		this.callback = callback; 
		setFormatter(new SimpleFormatter());
		setLevel(level);
		getDialog();
		dialog = new LogDialog("");
		dialog.startListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				attachLogger();
			}
		};
		dialog.stopListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				detachLogger();
			}
		};
	}
	
	public WindowLogHandler(Level level) {
		setFormatter(new SimpleFormatter());
		setLevel(level);
		getDialog();
	}
	
	public void attachLogger() {
		if (callback != null) {
			// The logger is created and this handler added only on the first start, so repeated
			// starts never add it twice.
			if (logger == null) {
				logger = Logger.getLogger(WindowLogHandler.class.getName());
				logger.addHandler(WindowLogHandler.this);
				logger.setLevel(getLevel());
			}
			callback.debugLog = logger;
		}
	}
	
	public void detachLogger() {
		if (callback != null) {
			// Stopping only clears the client's field; the logger keeps this handler, so a later
			// start reuses it.
			callback.debugLog = null;
		}
	}
	
	@Override
	public void publish(LogRecord record) {
		LogDialog b = getDialog();
		// With handler level INFO (800), a WARNING record (900) is shown and a FINE record (500)
		// is dropped.
		if (record.getLevel().intValue() >= getLevel().intValue()) {
			records.add(record);
			b.append(getFormatter().format(record));
			b.append("\n");
			if (!b.isVisible()) {
				b.setVisible(true);
			}
		}
	}
	
	/**
	 * Creates the dialog on first use, so publish and flush always have one to write to.
	 */
	private LogDialog getDialog() {
		if (this.dialog == null) {
			dialog = new LogDialog("");
		}
		return this.dialog;
	}
	
	@Override
	public void flush() {
		Object[] objs = new Object[records.size()];
		LogDialog b = getDialog();
		for (int i = 0; i < records.size(); i++) {
			b.append(getFormatter().format(records.get(i)));
			b.append("\n");
		}
		b.setVisible(true);
	}

	@Override
	public void close() throws SecurityException {
		records.clear();
	}
}
