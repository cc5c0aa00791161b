/*
 * Android logging helpers that prefix each message with the calling method, file and line, read
 * from a fresh stack trace. isDebugEnabled returns false, so every log method currently returns
 * without building a trace or writing anything. Caller details pass through three shared static
 * fields that recordCaller sets and that formatMessage and the log tag read.
 */
package com.fentevik.iot_device.utils;

import android.util.Log;

public class DebugLog {

	static String fileName;
	static String methodName;
	static int lineNumber;

	private DebugLog() {

	}

	public static boolean isDebugEnabled() {
		return false;
	}

	private static String formatMessage(String message) {
		StringBuffer buffer = new StringBuffer();
		// Produces e.g. "onCreate(MainActivity.java:42)started", with no separator between the
		// location and the message.
		buffer.append(methodName).append("(").append(fileName).append(":")
				.append(lineNumber).append(")");
		buffer.append(message);
		return buffer.toString();
	}

	private static void recordCaller(StackTraceElement[] sts) {
		// Index 0 is the log method that created the Throwable, so index 1 is the code that called
		// it.
		fileName = sts[1].getFileName();
		methodName = sts[1].getMethodName();
		lineNumber = sts[1].getLineNumber();
	}

	public static void logError(String message) {
		if (isDebugEnabled()) {
			StackTraceElement[] sts = new Throwable().getStackTrace();
			recordCaller(sts);
			Log.e(fileName, formatMessage(message));
		}
	}

	public static void logInfo(String message) {
		if (isDebugEnabled()) {
			StackTraceElement[] sts = new Throwable().getStackTrace();
			recordCaller(sts);
			Log.i(fileName, formatMessage(message));
		}
	}

	public static void logDebug(String message) {
		if (isDebugEnabled()) {
			StackTraceElement[] sts = new Throwable().getStackTrace();
			recordCaller(sts);
			Log.d(fileName, formatMessage(message));
		}
	}

	public static void logVerbose(String message) {

		if (isDebugEnabled()) {
			StackTraceElement[] sts = new Throwable().getStackTrace();
			recordCaller(sts);
			Log.v(fileName, formatMessage(message));
		}
	}

	public static void logWarn(String message) {

		if (isDebugEnabled()) {
			StackTraceElement[] sts = new Throwable().getStackTrace();
			recordCaller(sts);
			Log.w(fileName, formatMessage(message));
		}
	}

	public static void logWtf(String message) {

		if (isDebugEnabled()) {
			StackTraceElement[] sts = new Throwable().getStackTrace();
			recordCaller(sts);
			Log.wtf(fileName, formatMessage(message));
		}
	}

}
