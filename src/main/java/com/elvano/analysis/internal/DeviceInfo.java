/*
 * Collects device, hardware and network facts into JSON strings for reporting, through one shared
 * instance from getInstance. Most values are fetched lazily from Tools and cached in fields, so
 * later calls reuse them, using whichever Context was last passed in. The network values (signal,
 * public IP, routing, IP details, ping results) are filled by getNetWorkConfig or
 * getNewNetWorkConfig on a background executor and read back by toJsonNetData. Every JSON builder
 * first checks AnalysisSDK's isHttpReport flag and, when it is false, writes only a reduced set of
 * keys without device details.
 */
package com.elvano.analysis.internal;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.callback.OnNetConfigCallback;
import com.elvano.analysis.callback.OnNewNetConfigCallback;
import com.elvano.analysis.internal.executor.NetworkExecutor;

import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfo {

	private String version;

	private String os;

	private String deviceId;

	private String deviceName;

	private Context mContext;

	private String phone;

	private String totalMemSize;

	private String availableMemSize;

	private String totalRomSize;

	private String availableRomSize;

	private String model;

	private String factory;

	private String cpsid;

	private String resolution;

	private String packageName;

	private String root;

	private String netOperator;

	private String isNotification;

	private String isVpnUsed;

	private String deviceCookie;
	private String newDeviceId;
	/**
	 * Package-private fields written by the network collection tasks on the executor thread and
	 * later read by toJsonNetData; they stay null until a collection run has set them.
	 */
	String signalLevel;
	/**
	 * Starts at "0", so getNetDbm has a value to return even before any dBm callback has arrived.
	 */
	String netDbm = "0";
	String ipOut;
	String pingInfo;
	String routings;
	String ipInfo;
	/**
	 * Runs the network collection tasks in getNetWorkConfig and getNewNetWorkConfig off the
	 * caller's thread.
	 */
	private Executor networkConfigExecutor = new NetworkExecutor();

	DeviceInfo() {

	}

	/**
	 * The cache test is isEmpty rather than a null check, so an empty result (stored as "") is
	 * fetched again on the next call instead of being kept.
	 */
	private String getAvailableMemSize() {
		if (TextUtils.isEmpty(availableMemSize)) {
			availableMemSize = Tools.getMemAvailableSize(mContext);
			if (availableMemSize == null) {
				availableMemSize = "";
			}
		}
		return availableMemSize;
	}

	private String getAvailableRomSize() {
		if (TextUtils.isEmpty(availableRomSize)) {
			availableRomSize = Tools.getRomAvailableSize(mContext);
			if (availableRomSize == null) {
				availableRomSize = "";
			}
		}
		return availableRomSize;
	}

	private String getBatteryRemain() {
		return Tools.getBattery();

	}

	/**
	 * No fallback is stored, so a null result from Tools is looked up again on each call.
	 */
	private String getCpsid() {
		if (cpsid == null) {
			cpsid = Tools.getYZCpsId(mContext);
		}
		return cpsid;
	}

	/**
	 * The null check means an empty cookie, once stored as "", is kept and never fetched again.
	 */
	private String getDeviceCookie() {
		if (deviceCookie == null) {
			deviceCookie = Tools.getDeviceCookie(mContext);
			if (deviceCookie == null) {
				deviceCookie = "";
			}
		}
		return deviceCookie;
	}

	/**
	 * The "0_0_0" fallback is not empty, so after one failed lookup it is cached and Tools is not
	 * asked again.
	 */
	private String getDeviceId() {
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Tools.getDeviceId(mContext);
			if (deviceId == null) {
				deviceId = "0_0_0";
			}
		}
		return deviceId;
	}

	private String getDeviceName() {
		if (deviceName == null) {
			deviceName = Tools.getDeviceUser(mContext);
			if (deviceName == null) {
				deviceName = "";
			}
		}
		return deviceName;
	}

	private String getFactory() {
		if (factory == null) {
			factory = Tools.getFactory();
			if (factory == null) {
				factory = "";
			}
		}
		return factory;
	}

	/**
	 * 获取ip地址和本地DNS路由信息
	 **/
	final void getIPAndLocalDNS(){
		// Results arrive by key: "yiweisan_ip" fills ipOut and "yiweisan_ip_info" fills ipInfo,
		// and any other key is ignored.
		Tools.getIPAndLocalDNS(new KeyValueCallback<String, String>() {
			@Override
			public void onResult(String key, String data) {
				if (key != null && "yiweisan_ip".equals(key)) {
					ipOut = data;
				} else if (key != null && "yiweisan_ip_info".equals(key)) {
					ipInfo = data;
				}
			}
		});
	}

	/**
	 * 获取公网ip的归属信息
	 **/
	final String getIpInfo() {
		return Tools.getIpDetail();
	}

	/**
	 * Holder class: the instance is created on the first getInstance call, and JVM class
	 * initialisation ensures that only one is built.
	 */
	private static class InstanceImpl {
		private static final DeviceInfo mInstance = new DeviceInfo();
	}

	public static final DeviceInfo getInstance() {
		return InstanceImpl.mInstance;
	}

	/**
	 * Stores the answer as "1" or "0", so it is worked out once and then cached.
	 */
	private String getIsNotify() {
		if (TextUtils.isEmpty(isNotification)) {
			isNotification = Tools.isNotificationEnabled(mContext) ? "1" : "0";
		}
		return isNotification;
	}

	private String getIsVpn() {
		if (TextUtils.isEmpty(isVpnUsed)) {
			isVpnUsed = Tools.isVpnUsed() ? "1" : "0";
		}
		return isVpnUsed;
	}

	private String getLanguage() {
		return Tools.getLanguage();
	}

	private String getModel() {
		if (model == null) {
			model = Tools.getBrand();
			if (model == null) {
				model = "";
			}
		}
		return model;
	}

	private String getNetDbm() {
		// Returns netDbm as it stands when the method returns. If Tools calls back later, the
		// returned value is the one from an earlier callback, or the initial "0".
		Tools.getNetworkDbm(mContext, new KeyValueCallback<String, Integer>() {
			@Override
			public void onResult(String key, Integer data) {
				if (key != null && "networkDbm".equals(key)) {
					netDbm = data.toString();
				}
			}
		});
		return netDbm;
	}

	private String getNetOperator() {
		if (TextUtils.isEmpty(netOperator)) {
			netOperator = Tools.getNetOperator(mContext);
			if (netOperator == null) {
				netOperator = "";
			}
		}
		return netOperator;

	}

	/**
	 * Not cached: the network type is read fresh on each call, with null mapped to "".
	 */
	private String getNetType() {
		String networkType = Tools.getNetworkType(mContext);
		return networkType == null ? "" : networkType;
	}

	private String getNewDeviceId() {

		// Order of choice: ANDROID_ID, with "0" when it is empty. In foreign mode it is used
		// directly. Otherwise the TelephonyManager device id is tried first, and any empty result
		// or exception falls back to the ANDROID_ID value.
		if (TextUtils.isEmpty(newDeviceId)) {
			String androidId = Settings.Secure.getString(
					mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(androidId)) {
				androidId = "0";
			}
			if (AnalysisSDK.getInstance().isForeign) {
				newDeviceId = androidId;
			} else {
				TelephonyManager telephonyMgr = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyMgr == null) {
					newDeviceId = androidId;
				}
				try {
					newDeviceId = telephonyMgr.getDeviceId();
					if (TextUtils.isEmpty(newDeviceId)) {
						newDeviceId = androidId;
					}
				} catch (SecurityException ex) {
					newDeviceId = androidId;
					// SecurityException is caught on its own so a missing permission is logged as
					// a warning, while other exceptions are logged with their stack trace at debug
					// level.
					AnalysisLog.w("Tools", "获取imei失败，可能是权限问题");
				} catch (Exception ex) {
					newDeviceId = androidId;
					AnalysisLog.d("getDeviceId", Log.getStackTraceString(ex));
				}
			}
		}

		return newDeviceId;
	}

	private String getOs() {
		if (os == null) {
			os = Tools.getAndroidVerion();
		}
		return os;
	}

	private String getPackageName() {
		if (packageName == null) {
			packageName = Tools.getPackageName(mContext);
		}
		return packageName;
	}

	private String getPhone() {
		if (TextUtils.isEmpty(phone)) {
			phone = Tools.getPhoneNumber(mContext);
			if (phone == null) {
				// The "-1" fallback is non-empty, so a failed lookup is cached like a real number.
				phone = "-1";
			}
		}
		return phone;
	}

	/**
	 * 获取指定url和8.8.8.8的ping结果
	 **/
	final String getPingInfo(String url){
		JSONArray pingArray = new JSONArray();
		// Both pings run before any JSON is built, one after the other on the calling thread, with
		// 10 passed as the first argument to Tools.getPingInfo.
		String pingUrlResult = Tools.getPingInfo(10, url);
		String pingDns = Tools.getPingInfo(10, "8.8.8.8");
		if(AnalysisSDK.getInstance().isForeign){
			try{
				JSONObject pingUrlObj = new JSONObject();
				pingUrlObj.put("host",url);
				pingUrlObj.put("data",pingUrlResult);
				pingArray.put(pingUrlObj);


				JSONObject pingDnsObj = new JSONObject();
				pingDnsObj.put("host","8.8.8.8");
				pingDnsObj.put("data",pingDns);
				pingArray.put(pingDnsObj);

				return pingArray.toString();

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}else {
			try{
				JSONObject pingUrlObj = new JSONObject();
				pingUrlObj.put("host",url);
				pingUrlObj.put("data",pingUrlResult);
				pingArray.put(pingUrlObj);


				JSONObject pingDnsObj = new JSONObject();
				pingDnsObj.put("host","8.8.8.8");
				pingDnsObj.put("data",pingDns);
				pingArray.put(pingDnsObj);

				return pingArray.toString();

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	private String getResolution() {
		if (resolution == null) {
			resolution = Tools.getResolution(mContext);
		}
		return resolution;
	}

	private String getRoot() {
		if (root == null) {
			// Cached as "1" when the system is reported as rooted and "0" otherwise.
			root = (Tools.isRootSystem() ? "1" : "0");
		}
		return root;
	}

	/**
	 * 获取本地路由信息
	 **/
	final String getRoutings(){
		return Tools.getEthernetRouteIpAddress();
	}

	/**
	 *获取信号强度
	 **/

	final void getSignalLevel() {

		// Fills signalLevel only when the callback key is "netsignal"; nothing here waits for that
		// callback.
		Tools.getNetSignal(mContext, new KeyValueCallback<String, String>() {
			@Override
			public void onResult(String key, String data) {
				if (key != null && "netsignal".equals(key)) {
					signalLevel = data;
				}
			}
		});
	}


	private String getTotalMemSize()

	{
		if (totalMemSize == null) {
			totalMemSize = Tools.getMemTotalSize(mContext);
			if (totalMemSize == null) {
				totalMemSize = "";
			}
		}
		return totalMemSize;

	}

	private String getTotalRomSize() {
		if (totalRomSize == null) {
			totalRomSize = Tools.getRomTotalSize(mContext);
			if (totalRomSize == null) {
				totalRomSize = "";
			}
		}
		return totalRomSize;
	}

	private String getVersion() {
		if (version == null) {
			version = Tools.getVersionName(mContext);
		}
		return version;
	}


	/**
	 * 获取所有的网络环境相关数据
	 *
	 * @param context        上下文
	 * @param netDataCallback 网络环境相关数据回调接口
	 */
	public void getNetWorkConfig(Context context, String url,final OnNetConfigCallback netDataCallback) {
		// A null context returns at once and the callback is never invoked.
		if (context == null){
			return;

		}

		// Stored before the task starts because getNetDbm and the other Tools calls read mContext
		// on the executor thread.
		mContext = context;
		networkConfigExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// signalLevel receives the dBm string from getNetDbm, replacing any value left
				// there by getSignalLevel.
				signalLevel = getNetDbm();
				ipOut = Tools.getIP(AnalysisSDK.getInstance().isHttpReport);
				routings = getRoutings();
				ipInfo = getIpInfo();
				pingInfo = getPingInfo(url);
				if(netDataCallback != null){
					// All five values are delivered in a single call on the executor thread, not
					// on the caller's thread.
					netDataCallback.onResult(signalLevel,ipOut,routings,ipInfo,pingInfo);
				}
			}
		});
	}

	/**
	 * Unlike getNetWorkConfig, the callback fires five times, each with one value and null as its
	 * second argument, in this order: public IP, dBm, routing, IP details, ping results. Each
	 * value is delivered as soon as it is ready, before the slower ping step runs.
	 */
	public void getNewNetWorkConfig(Context context,String url, final OnNewNetConfigCallback netDataCallback){
		if (context == null){
			return;

		}

		mContext = context;
		networkConfigExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ipOut = Tools.getIP(AnalysisSDK.getInstance().isHttpReport);
				if(netDataCallback != null){
					netDataCallback.onResult(ipOut,null);
				}
				signalLevel = getNetDbm();
				if(netDataCallback != null){
					netDataCallback.onResult(signalLevel,null);
				}
				routings = getRoutings();
				if(netDataCallback != null){
					netDataCallback.onResult(routings,null);
				}
				ipInfo = getIpInfo();
				if(netDataCallback != null){
					netDataCallback.onResult(ipInfo,null);
				}
				pingInfo = getPingInfo(url);
				if(netDataCallback != null){
					netDataCallback.onResult(pingInfo,null);
				}

			}
		});
	}

	/**
	 * A null context gives the JSON of an empty object. Without report consent only "idfv" is
	 * written, and the cached fields are not touched.
	 */
	public String toJson(Context c) {
		com.elvano.android.framework.json.JSONObject json = new com.elvano.android.framework.json.JSONObject();

		if (null == c) {
			return json.toJSONString();
		}
		mContext = c;

		if (!AnalysisSDK.getInstance().isHttpReport) {
			json.put("idfv", getCpsid());
			AnalysisLog.e("DeviceInfo", "用户未授权，不采集设备相关信息(toJson)!");
			return json.toJSONString();
		}
		// Each getter caches its result on first use, except net type, language and battery, which
		// are read fresh on every call.
		json.put("new_device_id", getNewDeviceId());
		json.put("device_id", getDeviceId());
		json.put("device_name", getDeviceName());
		json.put("device_cookie", getDeviceCookie());
		json.put("os", getOs());
		json.put("package_name", getPackageName());
		json.put("version", getVersion());
		json.put("model", getModel());
		json.put("factory", getFactory());
		json.put("resolution", getResolution());
		json.put("total_disk_size", getTotalRomSize());
		json.put("total_mem_size", getTotalMemSize());

		json.put("phone_number", getPhone());
		json.put("jailbreak", getRoot());
		json.put("idfv", getCpsid());
		json.put("net_type", getNetType());
		json.put("net_operator", getNetOperator());
		json.put("language", getLanguage());
		json.put("is_notify", getIsNotify());
		json.put("is_vpn", getIsVpn());
		json.put("battery_remain", getBatteryRemain());
		json.put("available_disk_size", getAvailableRomSize());
		json.put("available_mem_size", getAvailableMemSize());

		return json.toJSONString();
	}

	/**
	 * Same device keys as toJson, plus fixed event keys. In the reduced branch, where consent is
	 * off, only idfv, timestamp, language, version and the placeholder keys are written.
	 */
	public String toJson2(Context c) {
		com.elvano.android.framework.json.JSONObject json = new com.elvano.android.framework.json.JSONObject();

		if (null == c) {
			return json.toJSONString();
		}
		mContext = c;

		if (!AnalysisSDK.getInstance().isHttpReport) {
			json.put("idfv", getCpsid());
			// Timestamp is in whole seconds: 1234567 ms becomes "1234".
			json.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			json.put("country", "");
			json.put("city", "");
			json.put("language_device", getLanguage());
			json.put("game_version", getVersion());
			json.put("language_sys", "");
			json.put("client_ip", "");
			json.put("ad_id", "");
			json.put("ad_agent", "");
			json.put("ad_source", "");
			json.put("tag", "collect_sdk_behavior_data");
			AnalysisLog.e("DeviceInfo", "用户未授权，不采集设备相关信息(toJson2)!");
			return json.toJSONString();
		}
		json.put("new_device_id", getNewDeviceId());
		json.put("device_id", getDeviceId());
		json.put("device_name", getDeviceName());
		json.put("device_cookie", getDeviceCookie());
		json.put("os", getOs());
		json.put("package_name", getPackageName());
		json.put("version", getVersion());
		json.put("model", getModel());
		json.put("factory", getFactory());
		json.put("resolution", getResolution());
		json.put("total_disk_size", getTotalRomSize());
		json.put("total_mem_size", getTotalMemSize());

		json.put("phone_number", getPhone());
		json.put("jailbreak", getRoot());
		json.put("idfv", getCpsid());
		json.put("net_type", getNetType());
		json.put("net_operator", getNetOperator());
		json.put("language", getLanguage());
		json.put("is_notify", getIsNotify());
		json.put("is_vpn", getIsVpn());
		json.put("battery_remain", getBatteryRemain());
		json.put("available_disk_size", getAvailableRomSize());
		json.put("available_mem_size", getAvailableMemSize());

		json.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		json.put("country", "");
		json.put("city", "");
		json.put("language_device", getLanguage());
		json.put("game_version", getVersion());
		json.put("language_sys", "");
		json.put("client_ip", "");
		json.put("ad_id", "");
		json.put("ad_agent", "");
		json.put("ad_source", "");
		json.put("tag", "collect_sdk_behavior_data");

		return json.toJSONString();
	}

	/**
	 * Network values come from fields set by the last collection run, so they must have been
	 * gathered first; fields not yet set are passed to put as null.
	 */
	public String toJsonNetData(Context c) {
		com.elvano.android.framework.json.JSONObject json = new com.elvano.android.framework.json.JSONObject();

		if (null == c) {
			return json.toJSONString();
		}
		mContext = c;

		if (!AnalysisSDK.getInstance().isHttpReport) {
			json.put("idfv", getCpsid());
			json.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			json.put("country", "");
			json.put("city", "");
			json.put("language_device", getLanguage());
			json.put("game_version", getVersion());
			json.put("language_sys", "");
			json.put("client_ip", "");
			json.put("ad_id", "");
			json.put("ad_agent", "");
			json.put("ad_source", "");
			json.put("tag", "collect_sdk_network_info");
			AnalysisLog.e("DeviceInfo", "用户未授权，不采集设备相关信息(toJsonNetData)!");
			return json.toJSONString();
		}
		json.put("new_device_id", getNewDeviceId());
		json.put("device_id", getDeviceId());
		json.put("device_name", getDeviceName());
		json.put("device_cookie", getDeviceCookie());
		json.put("os", getOs());
		json.put("package_name", getPackageName());
		json.put("version", getVersion());
		json.put("model", getModel());
		json.put("factory", getFactory());
		json.put("resolution", getResolution());
		json.put("total_disk_size", getTotalRomSize());
		json.put("total_mem_size", getTotalMemSize());

		json.put("phone_number", getPhone());
		json.put("jailbreak", getRoot());
		json.put("idfv", getCpsid());
		json.put("net_type", getNetType());
		json.put("net_operator", getNetOperator());
		json.put("language", getLanguage());
		json.put("is_notify", getIsNotify());
		json.put("is_vpn", getIsVpn());
		json.put("battery_remain", getBatteryRemain());
		json.put("available_disk_size", getAvailableRomSize());
		json.put("available_mem_size", getAvailableMemSize());

		json.put("tag", "collect_sdk_network_info");
		json.put("signal_level", signalLevel); // 信号强度
		json.put("ip_out", ipOut); // 公网ip
		json.put("routings", routings); // 本地DNS路由
		json.put("ip_info", ipInfo); // ip的归属信息
		// ping_info is added only when the last ping step produced a non-empty string; "" from a
		// failed build is left out.
		if (pingInfo != null && !pingInfo.isEmpty()) {
			json.put("ping_info", pingInfo); // ping公网地址
		}

		return json.toJSONString();
	}

}
