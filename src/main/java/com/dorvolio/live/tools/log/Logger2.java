/*
 * Thin wrapper over a Log4j Logger. Instances come only from the static factories, and each call
 * forwards to the wrapped logger at the matching level.
 */
package com.dorvolio.live.tools.log;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Logger2 {

    public static final Level INFO_LEVEL = Level.INFO;
    public static final Level ERROR_LEVEL = Level.ERROR;
    public static final Level WARN_LEVEL = Level.WARN;
    public static final Level DEBUG_LEVEL = Level.DEBUG;
    public static final Level TRACE_LEVEL = Level.TRACE;
    public static final Level FATAL_LEVEL = Level.FATAL;
    public static final Level OFF_LEVEL = Level.OFF;

    private Logger delegate;

    /**
     * Package-private, so code outside this package must use forClass or forName.
     */
    Logger2(Logger delegate) {
        this.delegate = delegate;
    }

    public static Logger2 forClass(Class<?> clazz) {
        // Every call makes a new wrapper, though Log4j's LogManager hands back the same underlying
        // logger for the same name.
        return new Logger2(LogManager.getLogger(clazz));
    }

    public static Logger2 forName(String name) {
        return new Logger2(LogManager.getLogger(name));
    }

    public void debug(Object msg) {
        delegate.debug(msg);
    }

    public void error(Object msg) {
        delegate.error(msg);
    }

    /**
     * Passing the throwable as Log4j's second argument logs its stack trace, not only its message.
     */
    public void errorWithCause(Object msg, Throwable t) {
        delegate.error(msg, t);
    }

    public void info(Object msg) {
        delegate.info(msg);
    }

    public boolean isDebugEnabled() {
        return delegate.isDebugEnabled();
    }

    public boolean isErrorEnabled() {
        return delegate.isErrorEnabled();
    }

    public boolean isInfoEnabled() {
        return delegate.isInfoEnabled();
    }

    public boolean isWarnEnabled() {
        return delegate.isWarnEnabled();
    }

    /**
     * LogOutputStream.flush uses this to log buffered text at the level the stream was built with.
     */
    public void log(Level level, String msg) {
        delegate.log(level, msg);
    }

    /**
     * Logs at INFO level.
     */
    public void log(Object msg) {
        delegate.info(msg);
    }

    public void warn(Object msg) {
        delegate.warn(msg);
    }

    /**
     * Same as errorWithCause but at WARN level, so the stack trace is kept.
     */
    public void warnWithCause(Object msg, Throwable t) {
        delegate.warn(msg, t);
    }
}
