/*
 * Sets up java.util.logging in one place for a fixed set of package loggers. Loading the class
 * gives the console handler its formatter and runs initialize, which configures each listed
 * logger, attaches the shared console and GUI handlers, then silences org.apache.http. Later
 * changes through setGuiHandler or addLogger rerun attachHandlers, which applies defaultLevel and
 * the handlers to every listed logger again.
 */
package com.selrenix.rest.SClient.logging;

import java.util.ArrayList;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogSetup {

    public static Level defaultLevel = Level.WARNING;
    public static Level consoleLevel = Level.ALL;
    public static Level silentLevel = Level.OFF;
    /**
     * getLevel always returns silentLevel; while that is OFF, the handler's publish check lets no
     * record with a standard level through.
     */
    public static GuiLogHandler guiHandler = new GuiLogHandler(silentLevel) {

        @Override
        public synchronized Level getLevel() {
            return silentLevel;
        }
    };
    public static ConsoleHandler consoleHandler = new ConsoleHandler() {

        @Override
        public void publish(LogRecord lr) {
            // Records above INFO go through ConsoleHandler's own publish, which checks
            // consoleLevel and writes to standard error; INFO and below are formatted straight to
            // standard output.
            if (lr.getLevel().intValue() > Level.INFO.intValue()) {
                super.publish(lr);
            } else {
                System.out.println(this.getFormatter().format(lr));
            }
        }

        @Override
        public synchronized Level getLevel() {
            return consoleLevel;
        }
    };
    public static ArrayList<Logger> loggers;

    static {
        consoleHandler.setFormatter(new SimpleFormatter());
        initialize();

    }

    public static void setGuiHandler(GuiLogHandler handler) {
        guiHandler = handler;
        attachHandlers();
    }

    private static void initialize() {
        loggers = new ArrayList();

        loggers.add(Logger.getLogger("com.selrenix.rest.SClient"));
        loggers.add(Logger.getLogger("com.selrenix.rest.manager"));
        loggers.add(Logger.getLogger("com.selrenix.rest.crypt"));
        loggers.add(Logger.getLogger("com.selrenix.rest.doccontroller"));
        loggers.add(Logger.getLogger("org.apache.http"));
        loggers.add(Logger.getLogger("com.selrenix"));
        loggers.add(Logger.getLogger("com.fuzzlecheck"));
        consoleHandler.setLevel(consoleLevel);
        attachHandlers();
        // Runs after attachHandlers, so it overrides defaultLevel; any later call to
        // attachHandlers sets this logger back to defaultLevel.
        Logger.getLogger("org.apache.http").setLevel(Level.OFF);
    }

    private static void attachHandlers() {
        for (Logger logger : loggers) {
            configure(logger, defaultLevel);
            logger.addHandler(guiHandler);
        }

    }

    /**
     * Turns off parent handlers and removes every existing handler, so repeated calls do not stack
     * copies; the console handler is then the only handler until attachHandlers adds the GUI
     * handler.
     */
    public static void configure(Logger logger, Level level) {
        logger.setUseParentHandlers(false);
        logger.setLevel(level);
        if (logger != null && logger.getHandlers() != null) {
            for (Handler handler : logger.getHandlers()) {
                logger.removeHandler(handler);
            }
        }
        logger.addHandler(consoleHandler);
    }

    public static void addLogger(String packageName) {
        Logger newLogger = Logger.getLogger(packageName);
        if (newLogger != null) {
            loggers.add(newLogger);
            attachHandlers();
        }
    }

    public static Logger getLogger(Class clazz, Level level) {
        Logger log = Logger.getLogger(clazz.getName());
        log.setLevel(level);
        return log;
    }

    /**
     * No handlers are attached here. A class under one of the listed packages still passes its
     * records up to that package logger's handlers, and it takes that logger's level unless a
     * level is set, which this one-argument form does not do.
     */
    public static Logger getLogger(Class clazz) {
        Logger log = Logger.getLogger(clazz.getName());

        return log;
    }
}
