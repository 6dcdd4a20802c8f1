package com.zaltedex.smc.auth;

import org.json.JSONArray;

/**
 * 在 UI 线程发起认证
 */
final class AuthUiTask implements Runnable {
	private final AuthService service;
	private final JSONArray orderJSONArray;

	AuthUiTask(AuthService service, JSONArray orderJSONArray) {
		this.service = service;
		this.orderJSONArray = orderJSONArray;
	}

	@Override
	public final void run() {
		service.startAuth(orderJSONArray);
	}
}
