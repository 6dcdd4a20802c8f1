/*
 * Drives SDK authentication and the order submission that follows it. startAuth builds a request
 * from device data and the cached AuthInfo, starting SIM logins when no ticket is cached, and runs
 * it on an AuthRequestTask thread. That thread calls onAuthReturn, which branches on returnCode to
 * submit the order, authenticate again or fall back to createEmptyAuthInfo. needSid, the SIM flags
 * and sidResult are written here and read by the task thread.
 */
package com.zaltedex.smc.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.zaltedex.smc.SmcController;
import com.zaltedex.smc.crypto.KeyHasher;
import com.zaltedex.smc.net.HttpClient;
import com.zaltedex.smc.model.AuthInfo;
import com.zaltedex.smc.model.SimInfo;
import com.zaltedex.smc.enums.AppChannel;
import com.zaltedex.smc.login.MobileLoginHelper;
import com.zaltedex.smc.login.SimLoginHelper;
import com.zaltedex.smc.utils.AppUtils;
import com.zaltedex.smc.utils.AuthUtil;
import com.zaltedex.smc.utils.DebugLog;
import com.zaltedex.smc.utils.LogUtil;
import com.zaltedex.smc.utils.SessionChecker;
import com.zaltedex.smc.utils.SimInfoProvider;
import com.zaltedex.smc.utils.SmcConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证服务
 * 
 */
public final class AuthService {

	/**
	 * Static, so it is shared by all instances; buildAuthRequest refreshes it and submitOrder
	 * passes it to the parameter encryption, and it is null until a request has been built.
	 */
	private static SimInfo deviceInfo;

	Activity activity;
	SmcConfig config;
	SmcController smcController;
	StringBuffer logBuffer;
	CordovaWebView webView;

	private long startTime; // 开始时间 ,doauth 开始时间
	boolean needSid; // 是否需要sid
	boolean sim1Exists; // sim1卡是否存在
	boolean sim2Exists; // sim2卡是否存在
	boolean feedBackSent; // 是否发送过反馈
	/**
	 * Replaced by a new object whenever buildAuthRequest finds no cached ticket, and handed to the
	 * login helpers; AuthRequestTask and startAuthWhenReady read sid1 and sid2 from it.
	 */
	JSONObject sidResult;
	HttpClient httpClient;

	public AuthService(Activity activity, SmcConfig config, SmcController smcController,
			StringBuffer logBuffer, CordovaWebView webView) {
		super();
		this.startTime = System.currentTimeMillis();
		this.httpClient = HttpClient.getInstance();
		this.needSid = false;
		this.sim1Exists = false;
		this.sim2Exists = false;
		this.feedBackSent = false;
		this.activity =  activity;
		this.config = config;
		this.smcController = smcController;
		this.logBuffer = logBuffer;
        this.webView = webView;
		
	}
	
	
	
	/**
	 * 给Log添加时间前缀
	 * 
	 * @param logStr
	 * @return
	 */
	static String addTimestamp(String logStr) {
		return formatLog(logStr);
	}
	
	/**
	 * Fallback after an authentication failure: one object with empty ticket, phone numbers and
	 * key goes to submitOrder, which caches an AuthInfo built from it and then runs the order
	 * step.
	 */
	final JSONArray createEmptyAuthInfo() {
		JSONArray orderJSONArray = new JSONArray();
		try {
			orderJSONArray
					.put(new JSONObject("{'ticket':'','phoneNo1':'','phoneNo2':'','pubKey':''}"));
		} catch (JSONException e) {
			LogUtil.logException(e);
		}
		submitOrder(orderJSONArray);
		return orderJSONArray;

	}

	/**
	 * 授权回调
	 * 
	 * @param msg
	 */
	void onAuthReturn(String msg) {
		try {

			JSONObject onAuthReturnInfo = new JSONObject(msg);
			JSONArray orderJSONArray = new JSONArray();

			String logTime = formatLog("SmcService onAuthReturn response:" + msg);
			logBuffer.append(logTime);
			if (this.config.isDebug()) {
				DebugLog.log("SmcService", "onAuthReturn response:" + msg);
			}

			// getString throws when returnCode is absent, which leads to the outer catch and the
			// empty-auth fallback.
			String returnCode = onAuthReturnInfo.getString("returnCode");
			if ("0".equals(returnCode) || "10001".equals(returnCode)
					|| "10002".equals(returnCode)) {
				orderJSONArray.put(onAuthReturnInfo);
				submitOrder(orderJSONArray);
			} else if ("10003".equals(returnCode) || "10004".equals(returnCode)) {
				// 需要手机认证
				int count = config.getVerifyCount();
				orderJSONArray.put(onAuthReturnInfo);
				// The verify count is kept in config across rounds: starting from 0, three such
				// replies in a row retry and raise it to 1, 2 and 3, and the fourth, reading 3,
				// submits the order.
				if (count >= 3) {
					// 已重试3次
					submitOrder(orderJSONArray);
				} else {
					// 未超过3次，重试
					try {
						// For these two codes saveAuthInfo stores an empty ticket, and
						// buildAuthRequest starts SIM logins whenever the cached ticket is empty.
						saveAuthInfo(orderJSONArray);
					} catch (JSONException e) {
						LogUtil.logException(e);
						LogUtil.log("SmcService saveAuthInfo error...");
						// 认证出异常
						createEmptyAuthInfo();
					}
					count += 1;
					config.setVerifyCount(count);
					// buildAuthRequest reads retryVerifyPhone from element 0, which is this same
					// object, so these puts are seen there.
					onAuthReturnInfo.put("retryVerifyPhone", true);
					onAuthReturnInfo.put("returnMsg",
							onAuthReturnInfo.getString("returnMsg"));
					orderJSONArray.put(onAuthReturnInfo);
					// 重新调用认证
					startAuthWhenReady(orderJSONArray);
				}
			} else if ("10005".equals(returnCode) && !feedBackSent) {
				// 需要反馈
				LogUtil.log("SmcService onAuthReturn need OpenAPI.loginFeedBack...");
				// Nothing in this class resets the flag, so only the first 10005 reply retries; a
				// later 10005 reaches the else branch and the empty-auth fallback.
				feedBackSent = true;
				onAuthReturnInfo.put("retryVerifyPhone", feedBackSent);
				onAuthReturnInfo.put("returnMsg",
						onAuthReturnInfo.getString("returnMsg"));
				orderJSONArray.put(onAuthReturnInfo);

				// 重试1次
				int count = config.getVerifyCount();
				count += 1;
				config.setVerifyCount(count);
				// 重新调用认证
				startAuthWhenReady(orderJSONArray);
			} else {
				// 认证出异常
				LogUtil.log("SmcService invalid returnCode error...");
				createEmptyAuthInfo();
			}
		} catch (Exception ex) {
			LogUtil.printException(ex);
			LogUtil.log("SmcService invalid returnCode error " + ex.getMessage());
			// 认证出异常情况
			createEmptyAuthInfo();
		}
	}

	/***
	 * 在UI线程展示提示信息
	 * 
	 * @param message
	 *            提示信息
	 */
	private void showToast(final String message) {
		activity.runOnUiThread(new ToastTask(this, message));
	}

	/**
	 * 给Log添加时间前缀
	 * 
	 * @param text
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private static String formatLog(String text) {
		// Prefixes local time as yyyy-MM-dd HH:mm:ss and a space, and appends a newline. The
		// formatter is made per call because SimpleDateFormat is not thread-safe and this runs on
		// more than one thread.
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			text = format.format(new Date()) + " " + text + "\n";
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return text;
	}

	/**
	 * 保存返回的认证信息到缓存
	 * 
	 * @param orderJSONArray
	 *            接收的认证信息
	 */
	private void saveAuthInfo(JSONArray orderJSONArray) throws JSONException {
		if (orderJSONArray != null) {
			JSONObject json = orderJSONArray.optJSONObject(0);
			if (json != null) {
				AuthInfo info = new AuthInfo();
				String returnCode = json.optString("returnCode");
				if ("10003".equals(returnCode) || "10004".equals(returnCode)) {
					// 认证需要进一步验证
					info.setTicket("");
					info.setTicketVersion("");
				} else {
					// 认证返回
					info.setTicket(SessionChecker.getString(json, "ticket"));
					info.setTicketVersion(SessionChecker.getString(json, "ticketVersion"));
				}
				info.setPhoneNo1(SessionChecker.getString(json, "phoneNo1"));
				info.setPhoneNo2(SessionChecker.getString(json, "phoneNo2"));
				info.setPubKey(SessionChecker.getString(json, "pubKey"));
				SimInfoProvider.getInstance(activity).saveAuthInfo(info);
			}
		}
	}

	/**
	 * 创建认证请求对象
	 * 
	 * @param orderJSONArray
	 *            接收的认证信息
	 * @return
	 * @throws JSONException
	 */
	private JSONObject buildAuthRequest(JSONArray orderJSONArray)
			throws JSONException {
		// Refreshes the shared deviceInfo first, so submitOrder later encrypts with the same
		// device data.
		deviceInfo = SimInfoProvider.getInstance(activity).getDeviceInfo();
		boolean retryVerifyPhone = false; // 是否重试手机认证
		if (orderJSONArray != null) {
			JSONObject json = orderJSONArray.optJSONObject(0);
			if (json != null) {
				// Only onAuthReturn's retry branches set this flag; when it is true, two files
				// under external storage are deleted before the request is built, and a failure
				// there is only logged.
				retryVerifyPhone = json.optBoolean("retryVerifyPhone", false);
				String returnMsg = json.optString("returnMsg", "");
				if (retryVerifyPhone) {
					LogUtil.log("SmcService call OpenAPI.loginFeedBack resultCode:"
							+ returnMsg);

					try {
						File file = new File(
								Environment.getExternalStorageDirectory()
										+ "/snda-wpayandroid-data.db");
						File file2 = new File(
								Environment.getExternalStorageDirectory()
										+ "/snda-wpayandroid-data.db-journal");
						if (file.exists()) {
							file.delete();
						}
						if (file2.exists()) {
							file2.delete();
						}
					} catch (Exception ex) {
						LogUtil.log("SmcService delete file error:"
								+ ex.getMessage());
					}
				}
			}
		}
		JSONObject request = new JSONObject();
		AuthInfo authInfo = SimInfoProvider.getInstance(activity).getAuthInfo();
		// Fields with no source here are sent as empty strings, and isRoot is sent as Y or N.
		request.put("adid", "");
		request.put("appId", AppChannel.SMC_ANDROID_HYBRID.getCode());
		request.put("appVersion", AppUtils.getVersionName(activity));
		request.put("brand", deviceInfo.getBrand());
		request.put("cpu", "");
		request.put("imei", deviceInfo.getImei1());
		request.put("imsi1", deviceInfo.getImsi1());
		request.put("imsi2", deviceInfo.getImsi2());
		request.put("isRoot", deviceInfo.isRoot() ? "Y" : "N");
		request.put("localTicket", authInfo.getTicket());
		request.put("mcc", "");
		request.put("mnc", "");
		request.put("model", deviceInfo.getModel());
		request.put("networkType", deviceInfo.getNetworkType());
		request.put("openUDID", "");
		request.put("osType", deviceInfo.getOsType());
		request.put("osVersion", deviceInfo.getOsVersion());
		request.put("phoneNo1", authInfo.getPhoneNo1());
		request.put("phoneNo2", authInfo.getPhoneNo2());
		request.put("phoneType", deviceInfo.getPhoneType());
		// With no cached ticket, each SIM with a non-empty IMSI gets a login helper given
		// sidResult, and its flag tells AuthRequestTask which sid key to wait for.
		if (SessionChecker.isEmpty(authInfo.getTicket())) {
			needSid = true;
			sidResult = new JSONObject();
			if (null == deviceInfo) {
				deviceInfo = SimInfoProvider.getInstance(activity).getDeviceInfo();
			}
			if (!SessionChecker.isEmpty(deviceInfo.getImsi1())) {
				LogUtil.log("SmcService sim1 exists");
				MobileLoginHelper.init(activity).login(sidResult);
				sim1Exists = true;
			}
			if (!SessionChecker.isEmpty(deviceInfo.getImsi2())) {
				LogUtil.log("SmcService sim2 exists");
				SimLoginHelper.init(activity, 1).login(sidResult);
				sim2Exists = true;
			}
			if (config.isDebug()) {
				DebugLog.log("SmcService", "sidResult:" + sidResult.toString());
			}

			logBuffer.append(formatLog("SmcService sidResult:" + sidResult.toString()));
		} else {
			needSid = false;
			request.put("phoneVerifySessionId1", "");
			request.put("phoneVerifySessionId2", "");
		}
		request.put("retryVerifyPhone", retryVerifyPhone);
		request.put("pubKeyHash", KeyHasher.hash(authInfo.getPubKey()));
		request.put("resolution", deviceInfo.getResolution());
		request.put("ticketVersion",
				Integer.toString(SimInfoProvider.getInstance(activity).getTicketVersion()));
		request.put("wifiMac", deviceInfo.getWifiMac());
		if (config.isDebug()) {
			DebugLog.log("SmcService", "getAuthRequest： " + request.toString());
		}

		logBuffer.append(formatLog("SmcService getAuthRequest： " + request.toString()));

		return request;
	}

	/**
	 * 提交收银信息
	 * 
	 * @param orderJSONArray
	 *            接收的认证信息
	 */
	final void submitOrder(JSONArray orderJSONArray) {
		try {
			saveAuthInfo(orderJSONArray);
		} catch (JSONException e) {
			LogUtil.logException(e);
			LogUtil.log("saveAuthInfo error...");
			// 认证出异常
			createEmptyAuthInfo();
		}
		String upUrl = config.getBaseUrl() + "hybridpay.htm?page=mobile";
		Object result;
		String encryptedParams = "";
		try {
			JSONObject intent = new JSONObject();
			// The order parameters are a JSON string kept under orderInfo in the smc_hybrid
			// preferences; when it is absent, parsing the empty default throws, so a toast is
			// shown and nothing is posted.
			intent.put("orderInfo", activity.getSharedPreferences("smc_hybrid",
					Context.MODE_PRIVATE).getString("orderInfo", ""));
			String orderInfo = intent.getString("orderInfo");
			JSONObject json = new JSONObject(orderInfo);
			StringBuffer params = new StringBuffer();
			int count = 0;
			int length = json.length();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String value;
				// Joins entries as key=value with & between them and none after the last, e.g.
				// {a:1,b:2} gives a=1&b=2; the order is whatever keys() yields.
				if (count == (length - 1)) {
					value = json.getString(key);
					params.append(key + "=" + value);
				} else {
					value = json.getString(key);
					params.append(key + "=" + value + "&");
				}
				count += 1;
			}

			JSONObject requestParams = new JSONObject();
			requestParams.put("params", params.toString());

			long start = System.currentTimeMillis();
			// The joined string is wrapped as params and encrypted with the shared deviceInfo;
			// only encryptedParams is posted.
			JSONObject encryptedParamsObj = AuthUtil.getEncryptedParams(
					requestParams, this.activity, AuthService.deviceInfo);
			long cost = System.currentTimeMillis();
			LogUtil.log("SmcService EncryptedParams cost time:" + (cost - start)+ "ms");
			encryptedParams = encryptedParamsObj
					.getString("encryptedParams");
		} catch (Exception ex) {
			LogUtil.printException(ex);
			LogUtil.log("SmcService getOrderInfo error...");
			this.showToast("参数加密失败");
			return;
		}

		try {

			result = this.httpClient.postOrder(upUrl, encryptedParams);
			LogUtil.log("SmcService 收到服务器的收单返回消息!");

			// Clears the ready flag so the loop below stops only once SmcController reports ready
			// again.
			SmcController.resetJsReady();
			int count = 0;
			// Posts the reply to the web view at once, then every 200 ms until ready, at most 150
			// posts, about 30 seconds, so the callback may run more than once. The wait blocks the
			// calling thread.
			while (count < 150) { // 页面约 30 秒内仍未就绪则放弃
				if (count > 0) {
					try {
						// 首次循环不休眠，重试有200ms延时
						Thread.sleep(200);
					} catch (Exception e) {
					}
					if (SmcController.isJsReady()) {
						break;
					}
				}
				JsCallbackTask jsRunnable = new JsCallbackTask(
						this, result);
                activity.runOnUiThread(jsRunnable);
				count++;
				if (SmcController.isJsReady()) {
					break;
				}
			}
			long loadurl = System.currentTimeMillis();
			LogUtil.log("SmcService"
					+ "appView.loadUrl(javascript:getLocalData(result,'SDK'); count="
					+ count + " doAuth total cost time:"
					+ (loadurl - this.startTime) + " ms");
		} catch (Exception ex) {
			// A failure posting the order or scheduling the callback only shows a toast.
			showToast("调用收单接口异常");
		}
	}

	// 发起认证
	public final void startAuth(JSONArray orderJSONArray) {
		// Builds the request, and so starts any SIM logins, on the caller's thread, then sends it
		// from a new AuthRequestTask thread; a build failure submits empty auth info instead.
		try {
			JSONObject request = buildAuthRequest(orderJSONArray);
			AuthRequestTask task = new AuthRequestTask(this,
					request);
			task.start();
		} catch (Exception ex) {
			LogUtil.logException(ex);
			LogUtil.log("SmcService getAuthRequest error...");
			createEmptyAuthInfo();
		}
	}

	/**
	 * 尚无sid时在UI线程处理，否则直接发起认证
	 * 
	 * @param orderJSONArray
	 */
	public final void startAuthWhenReady(final JSONArray orderJSONArray) {
		// optString gives an empty string for a missing key, so hasSid is true only when sidResult
		// exists and holds a non-empty sid1 or sid2.
		boolean hasSid = false;
		if (sidResult != null && (!"".equals(sidResult.optString("sid1"))
				|| !"".equals(sidResult.optString("sid2")))) {
			hasSid = true;
		}
		// Without a sid the array goes to an AuthUiTask on the UI thread; with a sid, or a null
		// array, startAuth runs on this thread.
		if (!hasSid && orderJSONArray != null) {
			Runnable startAuth = new AuthUiTask(this,
					orderJSONArray);
			activity.runOnUiThread(startAuth);
		} else {
			startAuth(orderJSONArray);
		}
	}

}
