/*
 * Sets up java.util.logging for a fixed list of named loggers, sending their output to one shared
 * console handler and one window handler. The static block fills the list and calls
 * attachHandlers, which resets each listed logger to WARNING, swaps its handlers for the two
 * shared ones and turns org.apache.http off. setWindowHandler and addLogger rerun that pass over
 * the whole list, so any level other code set on a listed logger goes back to WARNING.
 */
package com.selrenix.rest.SClient.log;

import java.util.ArrayList;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogConfig {
    public static Level defaultLevel = Level.WARNING;
    public static Level allLevel = Level.ALL;
    public static Level offLevel = Level.OFF;
    /**
     * Reports OFF from getLevel whatever level it was built with, so its own level check in
     * publish lets through only records at OFF.
     */
    public static LogWindowHandler windowHandler = new LogWindowHandler(offLevel) {
        @Override
        public synchronized Level getLevel() {
            return offLevel;
        }
    };
    public static ConsoleHandler consoleHandler = new ConsoleHandler() {
        @Override
        public void publish(LogRecord record) {
            // Records above INFO (WARNING, SEVERE) take the normal stderr path; INFO and finer are
            // formatted and printed to standard output instead.
            if (record.getLevel().intValue() > Level.INFO.intValue()) {
                super.publish(record);
            } else {
                System.out.println(getFormatter().format(record));
            }
        }

        @Override
        public synchronized Level getLevel() {
            return allLevel;
        }
    };

    public static ArrayList<Logger> loggers;

    static {
        consoleHandler.setFormatter(new SimpleFormatter());
        initLoggers();
    }


    public static void setWindowHandler(LogWindowHandler h) {
        windowHandler = h;
        attachHandlers();
    }

    private static void initLoggers() {
        loggers = new ArrayList<Logger>();
        loggers.add(Logger.getLogger("com.selrenix.rest.SClient"));
        loggers.add(Logger.getLogger("com.selrenix.rest.manager"));
        loggers.add(Logger.getLogger("com.selrenix.rest.crypt"));
        loggers.add(Logger.getLogger("com.selrenix.rest.doccontroller"));
        loggers.add(Logger.getLogger("org.apache.http"));
        loggers.add(Logger.getLogger("com.selrenix"));
        loggers.add(Logger.getLogger("com.fuzzlecheck"));

        consoleHandler.setLevel(allLevel);
        attachHandlers();

        // Set after attachHandlers; later attachHandlers calls apply this level again.
        Logger.getLogger("org.apache.http").setLevel(Level.OFF);

    }

    /**
     * configure strips every handler first, so a rerun after setWindowHandler drops the previous
     * window handler rather than keeping both.
     */
    private static void attachHandlers() {
        for (Logger logger :
                loggers) {
            configure(logger, defaultLevel);
            logger.addHandler(windowHandler);
        }
        // configure has just set org.apache.http to WARNING; this puts it back to OFF on every
        // pass.
        Logger.getLogger("org.apache.http").setLevel(Level.OFF);
    }

    public static void configure(Logger logger, Level level) {
        // Listed loggers include ancestors of others ("com.selrenix"), each holding
        // consoleHandler; without this a record would print once per ancestor.
        logger.setUseParentHandlers(false);

        logger.setLevel(level);
        if(logger!=null && logger.getHandlers()!=null) {
            Handler[] handlers = logger.getHandlers();
            for (Handler h :
                    handlers) {
                logger.removeHandler(h);
            }
        }

        // add the new handler
        logger.addHandler(consoleHandler);
    }

    public static void addLogger(String name) {
        Logger temp = Logger.getLogger(name);
        if (temp != null) {
            loggers.add(temp);
            attachHandlers();
        }
    }

    /**
     * This class logger is not in the list and keeps its parent handlers: a class under
     * com.selrenix.rest.manager logs through that logger's console and window handlers, filtered
     * by the level given here, not the parent's WARNING.
     */
    public static Logger loggerFor(Class obj, Level level) {
        Logger temp = Logger.getLogger(obj.getName());
        temp.setLevel(level);
        return temp;
    }

    public static Logger loggerFor(Class obj) {
        return Logger.getLogger(obj.getName());
    }
}
