package com.zaltedex.smc.utils;

import android.util.Log;

public final class DebugLog {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, Throwable e) {
		Log.e(tag, e.toString(), e);
	}
}
