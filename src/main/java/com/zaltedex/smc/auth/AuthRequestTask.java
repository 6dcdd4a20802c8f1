/*
 * Runs one authentication round off the UI thread: it waits briefly for SIM session ids when the
 * service needs them, adds them to the prepared request, posts the request and passes the reply to
 * AuthService.onAuthReturn. It reads needSid, the SIM flags and sidResult, which
 * AuthService.buildAuthRequest sets, so it must be started only after that call.
 */
package com.zaltedex.smc.auth;

import com.zaltedex.smc.utils.DebugLog;
import com.zaltedex.smc.utils.LogUtil;

import org.json.JSONObject;

/**
 * 线程调用认证
 * 
 */
final class AuthRequestTask extends Thread {
	private final JSONObject request;
	final AuthService service;

	AuthRequestTask(AuthService authService, JSONObject request) {
		this.service = authService;
		this.request = request;
	}

	@Override
	public final void run() {
		try {

			if (service.needSid) {
				final long readSIM = System.currentTimeMillis();
				// Polls at most 60 times with 50 ms sleeps, about 3 seconds, until sidResult holds
				// a key for each SIM marked present; with no SIM it stops at once.
				for (int i = 0; i < 60; i++) {
					if (service.sim1Exists && service.sim2Exists) { // 存在2张卡
						if (service.sidResult.has("sid1")
								&& service.sidResult.has("sid2")) {
							break;
						}
					} else if (service.sim1Exists) {// 存在sim1卡
						if (service.sidResult.has("sid1")) {
							break;
						}
					} else if (service.sim2Exists) {// 存在sim2卡
						if (service.sidResult.has("sid2")) {
							break;
						}
					} else {// 无sim卡，无需等待
						break;
					}

					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				final long readSIMEnd = System.currentTimeMillis();
				LogUtil.log("SmcServicedoAuth readSIM end cost Time="
						+ (readSIMEnd - readSIM) + "ms");

				// An id still missing after the wait is sent as an empty string.
				request.put("phoneVerifySessionId1", service.sidResult.optString(
						"sid1", ""));
				request.put("phoneVerifySessionId2", service.sidResult.optString(
						"sid2", ""));
			}
			
			final String requeststr = request.toString();
			service.logBuffer.append(AuthService
					.addTimestamp("SmcService onAuthReturn request:" + requeststr));
			if (service.config.isDebug()) {
				DebugLog.log("SmcService", "onAuthReturn request:" + requeststr);
			}
			long startTime = System.currentTimeMillis();
			String url = service.config.getBaseUrl() + "smc/auth.htm";

			Object result = service.httpClient.postAuth(url, requeststr);

			long endTime = System.currentTimeMillis();
			LogUtil.log("SmcService sendToService Auth cost time:"
					+ (endTime - startTime) + "ms");

			service.onAuthReturn(result.toString());
		} catch (Exception ex) {
			LogUtil.logException(ex);
			LogUtil.log("SmcService auth error...");
			// 认证出异常情况
			service.createEmptyAuthInfo();
		}
	}
}
