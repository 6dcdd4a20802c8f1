package com.zaltedex.smc.keyboard;

import android.app.Activity;

/**
 * 在 UI 线程打开安全键盘
 */
final class KeyboardRunnable implements Runnable {
	private final Safekeyboard keyboard;
	private final Activity activity;
	private final int numPasswd;
	private final String pwdLength;
	private final boolean randomOrder;

	KeyboardRunnable(Safekeyboard keyboard, Activity activity, int numPasswd, String pwdLength, boolean randomOrder) {
		this.keyboard = keyboard;
		this.activity = activity;
		this.numPasswd = numPasswd;
		this.pwdLength = pwdLength;
		this.randomOrder = randomOrder;
	}

	@Override
	public final void run() {
		new SafekeyboardDialog(activity, numPasswd, pwdLength, randomOrder, keyboard).show();
	}
}
