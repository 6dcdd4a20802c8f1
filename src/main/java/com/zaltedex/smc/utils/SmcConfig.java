/*
 * Both preference values are read once at construction and never change; an absent preference
 * gives "" and false. verifyCount is the only mutable field and starts at zero.
 */
package com.zaltedex.smc.utils;

import org.apache.cordova.CordovaPreferences;

/**
 * 收银台配置: 服务器地址与调试开关取自 Cordova 的 preferences (config.xml), 另记手机认证的重试次数
 */
public final class SmcConfig {
	private final String baseUrl;
	private final boolean debug;
	private int verifyCount;

	public SmcConfig(CordovaPreferences preferences) {
		this.baseUrl = preferences.getString("SmcBaseUrl", "");
		this.debug = preferences.getBoolean("SmcDebug", false);
	}

	public boolean isDebug() {
		return debug;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public int getVerifyCount() {
		return verifyCount;
	}

	public void setVerifyCount(int verifyCount) {
		this.verifyCount = verifyCount;
	}
}
