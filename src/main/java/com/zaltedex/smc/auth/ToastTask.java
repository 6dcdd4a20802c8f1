package com.zaltedex.smc.auth;

import android.widget.Toast;

/**
 * 在 UI 线程展示提示信息
 */
final class ToastTask implements Runnable {
	private final AuthService service;
	private final String message;

	ToastTask(AuthService service, String message) {
		this.service = service;
		this.message = message;
	}

	@Override
	public final void run() {
		Toast.makeText(service.activity, message, Toast.LENGTH_SHORT).show();
	}
}
