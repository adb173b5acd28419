// Stand-in for the maker's tool library (not available): the log levels and loggers of LogLevels under another name.
package com.selrenix.tools;

public class LogLevel extends LogLevels {
}
