/*
 * Runs a mobile login through OpenAPI and writes the resulting session id into a caller-supplied
 * JSON object under sid1. init keeps one shared instance per activity and must run before login.
 * login stores the JSON object and starts simLogin or mobileLogin, and the result arrives in
 * callBack. callBack writes the session id when SessionChecker accepts it and an empty string
 * otherwise, so sid1 is present either way once the callback has run.
 */
package com.zaltedex.smc.login;

import android.app.Activity;

import com.zaltedex.smc.enums.AppChannel;
import com.zaltedex.smc.utils.LogUtil;
import com.zaltedex.smc.utils.SessionChecker;
import com.snda.woa.android.OpenAPI;
import com.snda.woa.android.callback.MobileLoginCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLoginHelper implements MobileLoginCallBack {
	private JSONObject resultJson;
	private static final String tag = MobileLoginHelper.class.getSimpleName();
	private long startTime;
	private Activity activity;
	/**
	 * Replaced whenever init receives a different activity, so the OpenAPI setup in the
	 * constructor is redone for that activity.
	 */
	private static MobileLoginHelper instance;
	public static boolean useSimLogin = true;
	private static boolean inCallback = false;

	private MobileLoginHelper(Activity activity) {
		this.activity = activity;
		OpenAPI.setAppId(AppChannel.SMC_ANDROID_HYBRID.getCode());
		OpenAPI.setAreaId("1");
		OpenAPI.setFastCallBack(this.activity, true);
	}

	public static MobileLoginHelper init(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new MobileLoginHelper(activity);
		}
		LogUtil.log(tag + " sim index = " + null);

		OpenAPI.init(activity);

		return instance;
	}

	public final void login(JSONObject response) {
		this.resultJson = response;
		// While a callback is running, login only replaces resultJson and starts no new request,
		// so that callback writes into the object just given.
		if (!inCallback) {
			startTime = System.currentTimeMillis();
			LogUtil.log(tag + " processRegin start ..." + startTime);

			if (useSimLogin) {
				OpenAPI.simLogin(instance, true, activity, null);
			} else {
				OpenAPI.mobileLogin(instance, true, activity, null);
			}
		}
	}

	@Override
	public void callBack(int status, String describe, String sessionId) {
		MobileLoginHelper.inCallback = true;
		LogUtil.log(tag + " doCallBack start ...");
		LogUtil.log(tag + " call back status: " + OpenAPI.getStatusText(status) + " \n");
		if (SessionChecker.isValidSession(status, sessionId)) {
			LogUtil.log(tag + " get sid1 FROM WOA");
			LogUtil.log(tag + " get sid1 FROM WOA cost time:" + (System.currentTimeMillis() - startTime) + "ms");
			try {
				resultJson.put("sid1", sessionId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			LogUtil.log(tag + " sessionId has some problem \n");
			try {
				resultJson.put("sid1", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		MobileLoginHelper.inCallback = false;
	}
}
