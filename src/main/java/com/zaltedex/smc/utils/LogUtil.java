/*
 * Static helpers that write info messages and exceptions, with their stack traces, to the Android
 * log under one shared tag.
 */
package com.zaltedex.smc.utils;

import android.util.Log;

public final class LogUtil {
	private static final String TAG = "smc";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void logException(Exception e) {
		Log.e(TAG, e.toString(), e);
	}

	public static void printException(Exception e) {
		e.printStackTrace();
	}
}
