/*
 * Passes tag and message straight to android.util.Log at verbose, warning or error level, adding
 * the throwable for errors.
 */
package com.talvirio.adfirewall.install;

import android.util.Log;

public class Logger {

	public static void verbose(String tag, String message) {
		Log.v(tag, message);
	}

	public static void warning(String tag, String message) {
		Log.w(tag, message);
	}

	public static void error(String tag, String message, Throwable e) {
		Log.e(tag, message, e);
	}
}
