package com.zaltedex.smc.enums;

/**
 * 接入渠道
 */
public enum AppChannel {
	SMC_ANDROID_HYBRID("smc_android_hybrid");

	private final String code;

	AppChannel(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
