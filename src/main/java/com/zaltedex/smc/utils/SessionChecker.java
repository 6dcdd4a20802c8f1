/*
 * Null-tolerant string tests, and a sign-in check built on them: a session counts only with status
 * zero and a session id that is not all whitespace.
 */
package com.zaltedex.smc.utils;

import org.json.JSONObject;

/**
 * 字符串与登录会话的检查
 */
public final class SessionChecker {
	/** The sign-in's success status. */
	public static final int STATUS_SUCCESS = 0;

	/**
	 * A missing key and a JSON null both give an empty string, never null.
	 */
	public static String getString(JSONObject json, String key) {
		return json.isNull(key) ? "" : json.optString(key, "");
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isValidSession(int status, String sessionId) {
		return status == STATUS_SUCCESS && !isBlank(sessionId);
	}
}
