/*
 * Installed as a java.util.logging Handler, this writes each record to Android's log under the
 * logger's name. It maps the record's level to a log priority and appends the stack trace of any
 * attached throwable.
 */
package com.valdanor.groupon.utils;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Forwards java.util.logging records to android.util.Log, tagged with the logger name.
 */
public class JavaLoggingHandler extends Handler {

	/**
	 * Levels between the standard ones round down. For example, CONFIG (700) sits below INFO (800)
	 * and at or above FINE (500), so it logs as DEBUG; FINER (400) logs as VERBOSE.
	 */
	private static int getAndroidLevel(Level level) {
		int value = level.intValue();
		if (value >= Level.SEVERE.intValue()) {
			return Log.ERROR;
		} else if (value >= Level.WARNING.intValue()) {
			return Log.WARN;
		} else if (value >= Level.INFO.intValue()) {
			return Log.INFO;
		} else if (value >= Level.FINE.intValue()) {
			return Log.DEBUG;
		} else {
			return Log.VERBOSE;
		}
	}

	@Override
	public void publish(LogRecord record) {
		String message = String.valueOf(record.getMessage());
		if (record.getThrown() != null) {
			// The trace follows the message after a newline, so one log entry holds both.
			message = message + "\n" + Log.getStackTraceString(record.getThrown());
		}
		Log.println(getAndroidLevel(record.getLevel()), record.getLoggerName(), message);
	}

	/**
	 * Each record is written immediately in publish, so there is nothing buffered to flush or
	 * release.
	 */
	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
