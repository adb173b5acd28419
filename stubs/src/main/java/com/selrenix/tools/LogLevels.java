// Stand-in for the maker's tool library (not available): the log levels and loggers the client code logs with.
// AppLog and LogLevel are the same under other parts' names. The loggers lie below "com.selrenix", so the
// handlers that LogSetup attaches there (log window, console) receive their records.
package com.selrenix.tools;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogLevels {

	public static final Level ERROR = Level.SEVERE, SEVERE = Level.SEVERE, ERROR_LEVEL = Level.SEVERE, EXCEPTION = Level.SEVERE;
	public static final Level WARNING = Level.WARNING, RECOVERABLE = Level.WARNING, TOKEN_TIMEOUT = Level.WARNING;
	public static final Level INFO = Level.INFO;
	public static final Level DEBUG = Level.FINE, IO_LEVEL = Level.FINE;
	public static final Level TRACE = Level.FINEST;

	public static final Logger logger = Logger.getLogger("com.selrenix.tools"), LOGGER = logger, LOG = logger;
	public static final Logger undoLogger = Logger.getLogger("com.selrenix.tools.undo");
}
