/*
 * Static logging facade whose many aliases resolve to just three loggers. ROOT through USER are
 * all the com.dorvolio.live logger, STREAM, CONSOLE, ERROR and FATAL are LogOutputStream's class
 * logger, DEBUG and TRACE are LogDebug, and INFO and WARN are LogInfo.
 */
package com.dorvolio.live.tools.log;

public abstract class Log2 {

    private static final Logger2 infoLogger = Logger2.forName("com.dorvolio.live.tools.log.LogInfo");
    private static final Logger2 debugLogger = Logger2.forName("com.dorvolio.live.tools.log.LogDebug");

    public static final Logger2 ROOT = Logger2.forName("com.dorvolio.live");
    public static final Logger2 COMMON = ROOT;
    public static final Logger2 NETWORK = COMMON;
    public static final Logger2 GAME = NETWORK;
    public static final Logger2 USER = GAME;
    /**
     * Reading LogOutputStream.LOG here initializes LogOutputStream, so error output goes to that
     * class's logger rather than to ROOT.
     */
    public static final Logger2 STREAM = LogOutputStream.LOG;
    public static final Logger2 CONSOLE = STREAM;
    public static final Logger2 DEBUG = debugLogger;
    public static final Logger2 TRACE = DEBUG;
    public static final Logger2 INFO = infoLogger;
    public static final Logger2 WARN = INFO;
    public static final Logger2 ERROR = CONSOLE;
    public static final Logger2 FATAL = ERROR;

    /**
     * Goes to the LogDebug logger, not ROOT.
     */
    public static void debug(Object message) {
        TRACE.debug(message);
    }

    /**
     * Goes to the LogOutputStream logger, so ERROR-level logger settings apply under that class's
     * name.
     */
    public static void error(Object message) {
        STREAM.error(message);
    }

    public static void errorWithCause(Object message, Throwable e) {
        STREAM.errorWithCause(message, e);
    }

    public static void info(Object o) {
        INFO.info(o);
    }

    /**
     * Goes to the com.dorvolio.live logger, while warnCore goes to the LogInfo logger.
     */
    public static void warn(Object object) {
        USER.warn(object);
    }

    public static void warnCore(Object object) {
        WARN.warn(object);
    }

}
