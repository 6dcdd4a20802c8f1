/*
 * Follows the same login flow as MobileLoginHelper but stores its session id under sid2, and init
 * can take a SIM index. A null simIndex calls the plain OpenAPI.init; any other value is passed to
 * the overload taking an int. login stores the caller's JSON object and starts the login chosen by
 * useSimLogin. callBack then fills sid2 with the session id or, when SessionChecker rejects it,
 * with an empty string.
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

public class SimLoginHelper implements MobileLoginCallBack {
	private JSONObject resultJson;
	private static final String tag = SimLoginHelper.class.getSimpleName();
	private long startTime;
	private Activity activity;
	/**
	 * Held separately from MobileLoginHelper's instance, so both helpers can exist at once and
	 * fill sid1 and sid2 into their own result objects.
	 */
	private static SimLoginHelper instance;
	public static boolean useSimLogin = true;
	private static boolean inCallback = false;

	private SimLoginHelper(Activity activity) {
		this.activity = activity;
		OpenAPI.setAppId(AppChannel.SMC_ANDROID_HYBRID.getCode());
		OpenAPI.setAreaId("1");
		OpenAPI.setFastCallBack(this.activity, true);
	}

	public static SimLoginHelper init(Activity activity, Integer simIndex) {
		if (instance == null || instance.activity != activity) {
			instance = new SimLoginHelper(activity);
		}
		LogUtil.log(tag + " sim index = " + simIndex);

		if (simIndex == null) {
			OpenAPI.init(activity);
		} else {
			OpenAPI.init(activity, simIndex.intValue());
		}

		return instance;
	}

	public final void login(JSONObject response) {
		this.resultJson = response;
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
		SimLoginHelper.inCallback = true;
		LogUtil.log(tag + " doCallBack start ...");
		LogUtil.log(tag + " call back status: " + OpenAPI.getStatusText(status) + " \n");
		if (SessionChecker.isValidSession(status, sessionId)) {
			LogUtil.log(tag + " get sid2 FROM WOA");
			LogUtil.log(tag + " get sid2 FROM WOA cost time:" + (System.currentTimeMillis() - startTime) + "ms");
			try {
				resultJson.put("sid2", sessionId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			LogUtil.log(tag + " sessionId has some problem \n");
			try {
				resultJson.put("sid2", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Cleared only at the end, so a login call arriving during the callback does not start a
		// new request.
		SimLoginHelper.inCallback = false;
	}
}
