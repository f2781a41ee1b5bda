package com.elvano.analysis.internal;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.android.framework.crypt.Md5;

import java.io.File;
import java.io.FileInputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, preference and network readings for the analytics SDK. A value that can't be read, or
 * needs a permission that isn't granted, is "" (null where the caller has its own fallback).
 */
public class Tools {

	static final String IP_LOOKUP_URL = "https://YOUR_IP_LOOKUP_HOST/ip";
	static final String IP_DETAIL_URL = "https://YOUR_IP_DETAIL_HOST/ipdetail";
	private static final String SP_NAME = "analysis_sp_name";

	public static String getSaveString(Context context, String spName, String key) {
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void createSaveString(Context context, String spName, String key, String value) {
		context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/**
	 * The device model, which the callers report as model.
	 */
	public static String getBrand() {
		return Build.MODEL;
	}

	public static String getFactory() {
		return Build.MANUFACTURER;
	}

	public static String getAndroidVerion() {
		return Build.VERSION.RELEASE;
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getResolution(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels + "*" + metrics.heightPixels;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/**
	 * WIFI, MOBILE and so on, or "" while no network is connected.
	 */
	public static String getNetworkType(Context context) {
		try {
			NetworkInfo info = activeNetwork(context);
			return info != null && info.isConnected() ? info.getTypeName() : "";
		} catch (Exception e) {
			return "";
		}
	}

	public static String getNetOperator(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneNumber(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isRootSystem() {
		for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"}) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isNotificationEnabled(Context context) {
		try {
			return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
		} catch (Throwable e) {
			// before API 24 there is no reading, and notifications are on unless the user blocked them
			return true;
		}
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	public static String getMemTotalSize(Context context) {
		try {
			return String.valueOf(memoryInfo(context).totalMem);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMemAvailableSize(Context context) {
		try {
			return String.valueOf(memoryInfo(context).availMem);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getRomTotalSize(Context context) {
		try {
			return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getRomAvailableSize(Context context) {
		try {
			return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The level, in percent, of the last battery broadcast; "" before one arrives.
	 */
	public static String getBattery() {
		return BatteryReceiver.level;
	}

	public static boolean isVpnUsed() {
		try {
			for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				String name = face.getName();
				if (face.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
					return true;
				}
			}
		} catch (Exception e) {
			// no interface list: no VPN seen
		}
		return false;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * The device's name as its owner set it, else its model, as Android names it by default.
	 */
	public static String getDeviceUser(Context context) {
		String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
		return TextUtils.isEmpty(name) ? Build.MODEL : name;
	}

	/**
	 * An id made for this install and kept in preferences; it holds nothing read from the device.
	 */
	public static String getYZCpsId(Context context) {
		String id = getSaveString(context, SP_NAME, "yz_cps_id");
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			createSaveString(context, SP_NAME, "yz_cps_id", id);
		}
		return id;
	}

	private static String androidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * A hash of the build fingerprint and the Android ID.
	 */
	public static String getDeviceCookie(Context context) {
		return Md5.getMD5(Build.FINGERPRINT + "_" + androidId(context));
	}

	/**
	 * The telephony id, the Android ID and the serial number, joined by "_"; a part that can't be
	 * read is "0".
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context context) {
		String imei = null;
		String serial = null;
		try {
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// no permission
		}
		try {
			serial = Build.getSerial();
		} catch (Throwable e) {
			// no permission, or before API 26
		}
		return orZero(imei) + "_" + orZero(androidId(context)) + "_" + orZero(serial);
	}

	private static String orZero(String part) {
		return TextUtils.isEmpty(part) || Build.UNKNOWN.equals(part) ? "0" : part;
	}

	private static boolean onWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Calls back ("networkDbm", dBm) of the Wi-Fi or cell signal; 0 where none can be read.
	 */
	public static void getNetworkDbm(Context context, KeyValueCallback<String, Integer> callback) {
		int dbm = 0;
		try {
			if (onWifi(context)) {
				dbm = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi();
			} else {
				SignalStrength strength = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSignalStrength();
				if (strength != null && !strength.getCellSignalStrengths().isEmpty()) {
					dbm = strength.getCellSignalStrengths().get(0).getDbm();
				}
			}
		} catch (Throwable e) {
			// no reading, or an API that this Android version lacks
		}
		callback.onResult("networkDbm", dbm);
	}

	/**
	 * Calls back ("netsignal", level) with the signal level from 0 to 4.
	 */
	public static void getNetSignal(Context context, KeyValueCallback<String, String> callback) {
		int level = 0;
		try {
			if (onWifi(context)) {
				int rssi = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi();
				level = WifiManager.calculateSignalLevel(rssi, 5);
			} else {
				SignalStrength strength = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSignalStrength();
				level = strength == null ? 0 : strength.getLevel();
			}
		} catch (Throwable e) {
			// no reading, or an API that this Android version lacks
		}
		callback.onResult("netsignal", String.valueOf(level));
	}

	/**
	 * The public address from the IP lookup endpoint; "" without the user's consent.
	 */
	public static String getIP(boolean consent) {
		return consent ? ReportHandler.get(IP_LOOKUP_URL, null).trim() : "";
	}

	public static String getIpDetail() {
		return ReportHandler.get(IP_DETAIL_URL, null);
	}

	public static void getIPAndLocalDNS(KeyValueCallback<String, String> callback) {
		callback.onResult("yiweisan_ip", getIP(AnalysisSDK.getInstance().isHttpReport));
		callback.onResult("yiweisan_ip_info", getIpDetail());
	}

	/**
	 * The output of pinging host count times; "" where ping can't run.
	 */
	public static String getPingInfo(int count, String host) {
		try {
			Process process = new ProcessBuilder("ping", "-c", String.valueOf(count), "-i", "0.2", "-W", "1",
					ReportHandler.serverHost(host)).redirectErrorStream(true).start();
			String output = ReportHandler.read(process.getInputStream());
			process.waitFor();
			return output;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The routing table as /proc/net/route gives it.
	 */
	public static String getEthernetRouteIpAddress() {
		try {
			return ReportHandler.read(new FileInputStream("/proc/net/route"));
		} catch (Exception e) {
			return "";
		}
	}
}
