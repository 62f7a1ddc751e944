/*
 * A Jetty Logger that discards every message and reports debug as off, so Jetty logging routed to
 * it prints nothing.
 */
package com.dorvolio.live.util.cometd;

import org.eclipse.jetty.util.log.Logger;

public class SilentJettyLogger implements Logger {
	@Override
	public String getName() {
		// Returns null for the logger name.
		return null;
	}

	@Override
	public void warn(String msg, Object... args) {
	}

	@Override
	public void warn(String msg, Throwable thrown) {
	}

	@Override
	public void warn(Throwable thrown) {
	}

	@Override
	public void info(String msg, Object... args) {
	}

	@Override
	public void info(String msg, Throwable thrown) {
	}

	public void info(Throwable thrown) {
	}

	@Override
	public boolean isDebugEnabled() {
		return false;
	}

	/**
	 * Ignored, so debug stays reported as off.
	 */
	public void setDebugEnabled(boolean enabled) {
	}

	@Override
	public void debug(String msg, Object... args) {
	}

	@Override
	public void debug(String msg, Throwable thrown) {
	}

	@Override
	public void debug(Throwable thrown) {
	}

	@Override
	public void debug(String msg, long value) {
	}

	@Override
	public void ignore(Throwable ignored) {
	}

	@Override
	public Logger getLogger(String name) {
		// Returns the same instance for every name, so every child logger is silent as well.
		return this;
	}
}
