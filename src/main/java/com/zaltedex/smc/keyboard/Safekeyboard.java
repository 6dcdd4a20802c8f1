/*
 * Connects a password keyboard dialog to a Cordova callback. show passes this object, as a
 * SafekeyboardDialog password callback, to a KeyboardRunnable queued on the activity's UI thread.
 * onCancel and onPasswordEncryptFinish each send one OK plugin result carrying a JSON object. That
 * object is tagged with the inputId given at construction, so the web side can tell which field
 * the result belongs to.
 */
package com.zaltedex.smc.keyboard;

import android.app.Activity;

import com.zaltedex.smc.utils.DebugLog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class Safekeyboard implements SafekeyboardDialog.OnPasswordCallback {

	private static final String TAG = "keyboard";

	private static final boolean SETTING_RANDOMKEY = true;

	private static final boolean SETTING_ENABLE_BTN_STATE = true;

	private String inputId;// input输入框唯一标识

	private CallbackContext cordovaCallback;

	public Safekeyboard(CallbackContext cordovaCallback, String inputId) {

		this.inputId = inputId;

		this.cordovaCallback = cordovaCallback;
	}

	@Override
	public void onCancel() {

		try {
			JSONObject callbackJson = new JSONObject();
			callbackJson.put("onCancel", true);
			callbackJson.put("inputId", inputId);
			cordovaCallback.sendPluginResult(new PluginResult(PluginResult.Status.OK, callbackJson));
		} catch (JSONException e) {
			// If building the JSON fails, the caller still gets a result, with JSON_EXCEPTION
			// status and no payload.
			cordovaCallback.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
		}

	}

	@Override
	public void onPasswordEncryptFinish(String randomKey, String encryptedPwd, int length) {

		try {
			JSONObject callbackJson = new JSONObject();
			callbackJson.put("encryptKey", randomKey);
			callbackJson.put("encryptPwd", encryptedPwd);
			callbackJson.put("inputId", inputId);
			callbackJson.put("length", length);
			cordovaCallback.sendPluginResult(new PluginResult(PluginResult.Status.OK, callbackJson));
		} catch (JSONException e) {
			cordovaCallback.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
		}

	}

	/**
	 * Returns true once the runnable has been posted, not once the keyboard is visible; only an
	 * exception while posting yields false.
	 */
	public boolean show(Activity activity, int numPasswd, String pwdLength, boolean randomOrder) {

		boolean result = false;

		try {

			activity.runOnUiThread(new KeyboardRunnable(this, activity, numPasswd, pwdLength, randomOrder));

			result = true;

		} catch (Exception e) {

			DebugLog.error(TAG, e);
		}

		return result;
	}

}
