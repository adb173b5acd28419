// Stand-in for the maker's tool library (not available): the log levels and loggers of LogLevels under part 002's names.
package com.selrenix.tools;

import java.util.logging.Level;

public class AppLog extends LogLevels {

	public static final Level DECRYPT_ERROR = Level.SEVERE, LEVEL_JSON = Level.SEVERE;
	public static final Level TIMEOUT_LEVEL = Level.WARNING;
	public static final Level TAG = Level.INFO;
	public static final Level LEVEL_RUN = Level.FINE;
}
