/*
 * Turns request params into an encryptedParams value. A null args gives an empty JSON object, and
 * a blank auth ticket passes the params through unchanged. Otherwise seqId, phone numbers and
 * IMSIs are appended to the params, and the result is AES-encrypted under a key built from a
 * random key plus a hash of both IMEIs. The random key and ticket are RSA-encrypted with the
 * stored public key, and both results are sent URL-encoded as encryptedData and encryptedKey.
 */
package com.zaltedex.smc.utils;

import android.app.Activity;

import com.zaltedex.smc.crypto.CryptoUtil;
import com.zaltedex.smc.crypto.KeyHasher;
import com.zaltedex.smc.crypto.RandomKeyGenerator;
import com.zaltedex.smc.model.AuthInfo;
import com.zaltedex.smc.model.SimInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数加密
 */
public final class AuthUtil {
	public static JSONObject getEncryptedParams(JSONObject args, Activity activity, SimInfo simInfo) throws UnsupportedEncodingException,
			JSONException {
		PerfTimer timer = PerfTimer.start("AuthUtil.getEncryptedParams");
		JSONObject encryptedParamsObj = new JSONObject();
		if (args != null) {

			// getString throws JSONException when params is missing, and that exception reaches
			// the caller.
			String params = args.getString("params");

			// 判断授权获得的数据是否有效，有效进行数据组装
			timer.mark("get auth info from pref");
			AuthInfo authInfo = SimInfoProvider.getInstance(activity).getAuthInfo();
			if (SessionChecker.isBlank(authInfo.getTicket())) {
				encryptedParamsObj.put("encryptedParams", params);

			} else {

				StringBuffer paramsSB = new StringBuffer("");

				// 参数不为空时进行参数组装
				if (!SessionChecker.isBlank(params)) {
					// For params a=1 the plain text starts a=1&seqId=..., while blank params start
					// directly with seqId and no leading ampersand.
					paramsSB.append(params).append("&");
				}

				if (simInfo == null) {
					timer.mark("get device info");
					simInfo = SimInfoProvider.getInstance(activity).getDeviceInfo();
				}

				paramsSB.append("seqId=").append(UUID.randomUUID().toString()).append("&phoneNo1=").append(authInfo.getPhoneNo1())
						.append("&phoneNo2=").append(authInfo.getPhoneNo2()).append("&imsi1=").append(simInfo.getImsi1()).append("&imsi2=")
						.append(simInfo.getImsi2());

				timer.mark("get randomKey");
				String randomKey = RandomKeyGenerator.generate();
				timer.mark("md5(deviceid)");
				// The same randomKey is reused in the RSA payload below.
				String AESKey = randomKey + KeyHasher.hash(simInfo.getImei1() + simInfo.getImei2());

				// AES加密(明文,参数密码)
				timer.mark("AES(params)");
				String AESResult = CryptoUtil.encryptAes(paramsSB.toString(),
						CryptoUtil.deriveAesKey(AESKey));

				// RSA加密(AES加密参数密码,公钥)
				timer.mark("RSA(AESResult)");
				String RSAResult = CryptoUtil.encryptRsa((randomKey + authInfo.getTicket()).getBytes("utf-8"),
						CryptoUtil.loadPublicKey(authInfo.getPubKey()));

				// URL编码
				timer.mark("URLEncode(encryptData)");
				encryptedParamsObj.put(
						"encryptedParams",
						"encryptedData=" + URLEncoder.encode(AESResult, "UTF-8") + "&encryptedKey="
								+ URLEncoder.encode(RSAResult, "UTF-8"));
				timer.stop();
			}
		}

		return encryptedParamsObj;
	}
}
