/*
 * A per-application singleton that gathers device and SIM facts and keeps sign-in data.
 * getDeviceInfo fills a SimInfo one value at a time. Each SIM-specific value is read through a
 * TelephonyManager for that slot, chosen by slot. Every risky read passes through read, so a
 * missing SIM, a missing permission or a null value leaves an empty string instead of failing the
 * whole call. The auth methods share one private preferences file, and getTicketVersion parses one
 * of its values.
 */
package com.zaltedex.smc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zaltedex.smc.model.AuthInfo;
import com.zaltedex.smc.model.SimInfo;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * 读取设备与 SIM 卡信息, 并在 SharedPreferences 中保存认证信息
 */
public final class SimInfoProvider {
	/**
	 * The cached provider, created lazily by getInstance and bound to the application context it
	 * was built with.
	 */
	private static SimInfoProvider instance;
	private final Context context;
	private final SharedPreferences prefs;

	private SimInfoProvider(Context context) {
		this.context = context;
		// The auth values live here under five fixed keys, which getAuthInfo, saveAuthInfo and
		// getTicketVersion must keep in step.
		this.prefs = context.getSharedPreferences("smc_auth", Context.MODE_PRIVATE);
	}

	public static synchronized SimInfoProvider getInstance(Context context) {
		// Caching the application context rather than the caller's means the instance does not
		// hold on to an activity; a different application context forces a new instance.
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new SimInfoProvider(app);
		}
		return instance;
	}

	/** The device's facts; a value that can't be read (no SIM, no permission) stays empty. */
	public SimInfo getDeviceInfo() {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// sim2 is null when slot 1 has no active subscription; each read through it then throws
		// inside read and yields an empty string.
		final TelephonyManager sim1 = slot(tm, 0);
		final TelephonyManager sim2 = slot(tm, 1);
		SimInfo info = new SimInfo();
		info.setImei1(read(() -> tm.getImei(0)));
		info.setImei2(read(() -> tm.getImei(1)));
		info.setImsi1(read(() -> sim1.getSubscriberId()));
		info.setImsi2(read(() -> sim2.getSubscriberId()));
		info.setIccid1(read(() -> sim1.getSimSerialNumber()));
		info.setIccid2(read(() -> sim2.getSimSerialNumber()));
		info.setOperator1(read(() -> sim1.getSimOperatorName()));
		info.setOperator2(read(() -> sim2.getSimOperatorName()));
		info.setNetworkType1(read(() -> sim1.getDataNetworkType()));
		info.setNetworkType2(read(() -> sim2.getDataNetworkType()));
		info.setDualSim(tm.getPhoneCount() > 1);
		info.setCarrier(read(() -> tm.getNetworkOperatorName()));
		info.setPhoneType(read(() -> tm.getPhoneType()));
		info.setBrand(Build.BRAND);
		info.setModel(Build.MODEL);
		info.setOsType("Android");
		info.setOsVersion(Build.VERSION.RELEASE);
		// Root is judged only by whether an su binary exists at either of two system paths.
		info.setRoot(new File("/system/bin/su").exists() || new File("/system/xbin/su").exists());
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width and height in pixels joined by an asterisk, for example 1080*2340.
		info.setResolution(metrics.widthPixels + "*" + metrics.heightPixels);
		// With no active network the lambda returns null, which read turns into an empty string.
		info.setNetworkType(read(() -> {
			NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			return network == null ? null : network.getTypeName();
		}));
		info.setWifiMac(read(() -> ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo().getMacAddress()));
		return info;
	}

	/** The TelephonyManager of the SIM in a slot: the subscription's, else the default one for slot 0. */
	private TelephonyManager slot(TelephonyManager tm, int index) {
		try {
			SubscriptionInfo sub = ((SubscriptionManager) context
					.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).getActiveSubscriptionInfoForSimSlotIndex(index);
			if (sub != null) {
				return tm.createForSubscriptionId(sub.getSubscriptionId());
			}
		} catch (RuntimeException e) {
			LogUtil.log("SimInfoProvider no subscription in slot " + index + ": " + e);
		}
		// With no subscription, slot 0 falls back to the default manager so its reads still run,
		// while slot 1 gives null.
		return index == 0 ? tm : null;
	}

	/**
	 * Every guarded read ends here: null becomes "", any other value becomes its String.valueOf
	 * (network and phone types as digits), and any exception becomes "".
	 */
	private static String read(Callable<Object> value) {
		try {
			Object result = value.call();
			return result == null ? "" : String.valueOf(result);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Keys that were never saved read as empty strings, so a fresh install gives an AuthInfo whose
	 * fields are all empty.
	 */
	public AuthInfo getAuthInfo() {
		AuthInfo info = new AuthInfo();
		info.setTicket(prefs.getString("ticket", ""));
		info.setTicketVersion(prefs.getString("ticketVersion", ""));
		info.setPhoneNo1(prefs.getString("phoneNo1", ""));
		info.setPhoneNo2(prefs.getString("phoneNo2", ""));
		info.setPubKey(prefs.getString("pubKey", ""));
		return info;
	}

	/**
	 * All five keys are rewritten together, and commit writes them before returning; on Android a
	 * null value removes its key, which later reads then see as "".
	 */
	public void saveAuthInfo(AuthInfo info) {
		prefs.edit().putString("ticket", info.getTicket()).putString("ticketVersion", info.getTicketVersion())
				.putString("phoneNo1", info.getPhoneNo1()).putString("phoneNo2", info.getPhoneNo2())
				.putString("pubKey", info.getPubKey()).commit();
	}

	/**
	 * An empty or non-numeric stored version parses as 0; for example "" before any save gives 0,
	 * and "3" gives 3.
	 */
	public int getTicketVersion() {
		try {
			return Integer.parseInt(prefs.getString("ticketVersion", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
