package com.zaltedex.smc;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltedex.smc.auth.AuthService;
import com.zaltedex.smc.keyboard.Safekeyboard;
import com.zaltedex.smc.sms.SmsObserver;
import com.zaltedex.smc.utils.SmcConfig;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 收银台页面的 Cordova 插件: 发起支付, 页面就绪通知, 安全键盘与短信验证码监听
 */
public class SmcController extends CordovaPlugin {
	private static volatile boolean jsReady = false;

	private final StringBuffer logBuffer = new StringBuffer();
	private SmsObserver smsObserver;
	private CallbackContext smsCallback;

	public static void resetJsReady() {
		jsReady = false;
	}

	public static boolean isJsReady() {
		return jsReady;
	}

	/** The web view's context: cordova.getActivity() would need AppCompat. */
	private Activity activity() {
		return (Activity) webView.getContext();
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if ("startPay".equals(action)) {
			// args: the order JSON, as OrderInfo.getOrderInfo() makes it
			activity().getSharedPreferences("smc_hybrid", Context.MODE_PRIVATE).edit()
					.putString("orderInfo", args.getString(0)).commit();
			new AuthService(activity(), new SmcConfig(preferences), this, logBuffer, webView).startAuthWhenReady(null);
			callbackContext.success();
		} else if ("jsReady".equals(action)) {
			jsReady = true;
			callbackContext.success();
		} else if ("showKeyboard".equals(action)) {
			// args: inputId, numPasswd, pwdLength, randomOrder; the result comes when the keyboard closes
			new Safekeyboard(callbackContext, args.getString(0)).show(activity(), args.getInt(1), args.getString(2),
					args.getBoolean(3));
		} else if ("watchSms".equals(action)) {
			// args: sender numbers ("a,b"), start and length of the code in the message
			String answer = SmsObserver.setPhoneList(args.getString(0), args.getString(1), args.getString(2));
			PluginResult result = new PluginResult(PluginResult.Status.OK, answer);
			if ("ok".equals(answer)) {
				watchSms(callbackContext);
				result.setKeepCallback(true);
			}
			callbackContext.sendPluginResult(result);
		} else {
			return false;
		}
		return true;
	}

	private void watchSms(CallbackContext callbackContext) {
		smsCallback = callbackContext;
		if (smsObserver == null) {
			smsObserver = new SmsObserver(activity(), new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1 && smsCallback != null) {
						smsCallback.success(verificationCode(msg.getData()));
					}
				}
			});
			activity().getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
		}
	}

	/** The noteLen characters of the message from noteStart, or the whole message when they are -1. */
	static String verificationCode(Bundle sms) {
		String body = sms.getString("sms", "");
		int start = sms.getInt("noteStart");
		int length = sms.getInt("noteLen");
		if (start < 0 || length < 0) {
			return body;
		}
		start = Math.min(start, body.length());
		return body.substring(start, Math.min(start + length, body.length()));
	}

	@Override
	public void onDestroy() {
		if (smsObserver != null) {
			activity().getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
	}
}
