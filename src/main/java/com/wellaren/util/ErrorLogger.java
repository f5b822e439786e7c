/*
 * Writes a throwable's message and stack trace to the error log.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
	public static void log(Throwable ex) {
		Log.e("ErrorLogger", String.valueOf(ex.getMessage()), ex);
	}
}
