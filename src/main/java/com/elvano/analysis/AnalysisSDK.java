/*
 * Singleton analytics entry point: init sets up DataHandler storage, starts ReportHandler,
 * registers a battery receiver and can start OpenIdUtils, and the event methods turn caller data
 * into InternalInfo records passed to DataHandler.save. getHttpDNS resolves a host through an HTTP
 * DNS query and always answers its callback with a {host, ipv4, ipv6} JSON string; in foreign mode
 * a second AAAA query fills ipv6 and then answers. The public isHttpReport flag gates open-id
 * setup, the network probes and device-field collection in reportCustomData. setHttpReport uses
 * the context stored by init, so calling it before init passes null.
 */
package com.elvano.analysis;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.elvano.analysis.callback.OnHttpDnsCallback;
import com.elvano.analysis.callback.OnNetConfigCallback;
import com.elvano.analysis.callback.OnNewNetConfigCallback;
import com.elvano.analysis.internal.BatteryReceiver;
import com.elvano.analysis.internal.DataHandler;
import com.elvano.analysis.internal.DeviceInfo;
import com.elvano.analysis.internal.InternalInfo;
import com.elvano.analysis.internal.OpenIdUtils;
import com.elvano.analysis.internal.ReportHandler;
import com.elvano.analysis.internal.Tools;
import com.elvano.analysis.internal.ToolsShaoSan;
import com.elvano.analysis.internal.executor.CustomReportExecutor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计
 */
public class AnalysisSDK {

	final String TAG = AnalysisSDK.class.getSimpleName();

	/**
	 * Package-private so callers go through getInstance and share one instance and its flags.
	 */
	AnalysisSDK() {
	}

	// 手动关闭或开启日志
	public boolean setLogEnabled(boolean enabled) {
		// Writes the static AnalysisLog.allowLog field; the return value is always true.
		AnalysisLog.i(TAG, "setLogEnabled");
		AnalysisLog.allowLog = enabled;
		return true;
	}

	public boolean setLogSendInterval() {
		// Takes no interval and only logs; the result is always true.
		AnalysisLog.i(TAG, "setLogSendInterval");
		return true;
	}

	/**
	 * The context given to the most recent init, kept as passed rather than its application
	 * context; setHttpReport reads it.
	 */
	private Context mContext;

	/**
	 * 初始化函数
	 *
	 */
	public void init(Context mContext) {
		// Passes isForeign=false, so this overload turns the field away from its default of true.
		init(mContext, false, false);
	}

	/**
	 * 初始化函数
	 *
	 */
	public void init(Context mContext, boolean isForeign) {
		init(mContext, isForeign, false);
	}

	/**
	 * 初始化函数
	 *
	 */
	public void init(Context mContext, boolean isForeign, boolean oaid) {
		// Stored before the null checks, so a null context is stored too and later reaches
		// setHttpReport.
		this.mContext = mContext;
		AnalysisLog.initAdLog(mContext);
		AnalysisLog.i(TAG, "init");
		if (mContext != null) {
			Context context = mContext.getApplicationContext();
			if (context != null) {
				// Only updated once an application context exists; on a failed init isForeign
				// keeps its previous value.
				this.isForeign = isForeign;

				AnalysisLog.d("result", "初始化数据存储");
				DataHandler.getInstance().init(context, isForeign);
				AnalysisLog.d("result", "初始化数据上报");
				ReportHandler.getInstance().start(context, isForeign);
				AnalysisLog.d("result", "动态注册电量广播");
				// Each successful init registers another BatteryReceiver instance; nothing in this
				// class unregisters it.
				context.registerReceiver(new BatteryReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

				AnalysisLog.d("result", "*********************************");
				AnalysisLog.d("result", "*         " + getVersion() + "        *");
				AnalysisLog.d("result", "*********************************");

				// With oaid false, open id is set up later only through initOpenId or
				// setHttpReport(true).
				if (oaid) {
					OpenIdUtils.getInstance().init(context, isForeign);
				}
			} else {
				AnalysisLog.w(TAG, "init ApplicationContext is null, failed");
			}
		} else {
			AnalysisLog.w(TAG, "init context is null, failed");
		}
	}

	public void initOpenId(Context context) {
		// Uses isForeign as last set by init; without consent it only logs.
		if (isHttpReport) {
			OpenIdUtils.getInstance().init(context, isForeign);
		} else {
			AnalysisLog.e(TAG, "用户未授权，暂不初始化openId!");
		}
	}

	public void setHttpReport(boolean httpReport) {
		// Setting false undoes nothing here; it only makes later checks in initOpenId, the probes
		// and reportCustomData fail.
		isHttpReport = httpReport;
		if (isHttpReport){
			OpenIdUtils.getInstance().init(mContext, isForeign);
		}
	}

	/**
	 * Holder idiom: the instance is built when getInstance first touches this class, and the JVM's
	 * class-initialisation locking keeps that to one instance.
	 */
	private static class InstanceImpl {
		public static AnalysisSDK mInstance = new AnalysisSDK();
	}

	public static AnalysisSDK getInstance() {
		return InstanceImpl.mInstance;
	}

	/**
	 * 开启定时器
	 */
	public void startTimerReport(String typeName) {
		// Thin pass-through to ReportHandler, as are stop, pause and resume below; this class
		// holds no timer state.
		ReportHandler.getInstance().startTimeReport(typeName);
	}

	/**
	 * 停止定时器
	 */
	public void stopTimerReport() {
		ReportHandler.getInstance().stopTimer();
	}

	/**
	 * 暂停定时器
	 */
	public void pauseTimerReport() {
		ReportHandler.getInstance().pauseTimer();
	}

	/**
	 * 重新开启定时器
	 */
	public void resumeTimerReport() {
		ReportHandler.getInstance().reStartTimeReport();
	}

	public String getVersion() {
		// Fixed string, also printed in the init banner.
		return "2.4.4";
	}

	public String getDeviceInfo(Context context) {
		return DeviceInfo.getInstance().toJson(context);
	}

	public String getDeviceInfo2(Context context) {
		return DeviceInfo.getInstance().toJson2(context);
	}

	public String getDeviceInfoForNetwork(Context context) {
		return DeviceInfo.getInstance().toJsonNetData(context);
	}

	/**
	 * Defaults to true and is reassigned by init; getHttpDNS uses it to pick the resolver and
	 * whether to run the AAAA query.
	 */
	public boolean isForeign = true;
	/**
	 * Consent flag, false until setHttpReport(true); reportCustomData reads it when its task runs,
	 * not when called.
	 */
	public boolean isHttpReport = false;

	public void getHttpDNS(final String domain, final OnHttpDnsCallback callback) {
		AnalysisLog.i(TAG, "getHttpDNS  host:" + domain);
		Map<String, String> headerMap = new HashMap<>();
		StringBuilder urlBuilder = new StringBuilder();
		// Reads the singleton's flag, which is this instance when called through getInstance.
		if (AnalysisSDK.getInstance().isForeign) {
			// Foreign mode sends a JSON resolve request to a fixed IPv4 address with a Host
			// header, asking for A records; the domain is appended as given.
			urlBuilder.append("https://8.8.8.8/resolve");
			urlBuilder.append("?name=").append(domain).append("&type=A");
			headerMap.put("Host", "dns.google");
		} else {
			// Domestic mode sends the domain DES-encrypted and hex-encoded; if encryption fails,
			// encryptStr returns "" and the dn parameter is empty.
			urlBuilder.append("http://119.29.29.29/d?").append("dn=").append(encryptStr(domain)).append("&id=YOUR_APP_ID");
		}

		try {
			// Skeleton answer built before the request. JSONObject.put keeps references to the two
			// arrays, so addresses added to ipv4Obj and ipv6Obj later show up in
			// jsonObject.toString().
			final JSONObject jsonObject = new JSONObject();
			final JSONArray ipv4Obj = new JSONArray();
			final JSONArray ipv6Obj = new JSONArray();

			jsonObject.put("host", domain);
			jsonObject.put("ipv4", ipv4Obj);
			jsonObject.put("ipv6", ipv6Obj);
			ReportHandler.getInstance().httpRequest(urlBuilder.toString(), headerMap, new ResultCallback() {
				@Override
				public void onResult(String result) {
					AnalysisLog.v(TAG, "getHttpDNS onresult:" + result);
					try {
						// An empty response answers at once with both arrays empty.
						if (!TextUtils.isEmpty(result)) {
							String data = result;
							if (AnalysisSDK.getInstance().isForeign) {
								Answer answer = null;
								JSONObject jsonObj = new JSONObject(data);
								// Parses only when an Answer entry exists and is non-empty;
								// otherwise ipv4 stays empty and the AAAA query still runs.
								if (jsonObj.has("Answer") && !TextUtils.isEmpty(jsonObj.getString("Answer"))) {
									answer = new Gson().fromJson(data, Answer.class);
									final Set<String> set = new HashSet<>();
									if (answer != null && answer.getAnswer() != null) {
										for (Answer.AnswerBean bean : answer.getAnswer()) {
											if (bean != null && !TextUtils.isEmpty(bean.getData()) && InternalInfo.isIp(bean.getData()) && !set.contains(bean.getData())) {
												set.add(bean.getData());
												ipv4Obj.put(bean.getData());
												DataHandler.getInstance().updateDns(domain, bean.getTTL(), bean.getData());
											}
										}
									} else {
										// When Gson yields no answer list, an empty address is
										// cached with 1800 seconds (30 * 60).
										DataHandler.getInstance().updateDns(domain, 30 * 60, "");
									}
								}
							} else {
								// 国内解析结果为加密数据
								data = decryprStr(data);
								// Absolute Unix seconds 30 minutes ahead, e.g. now 1000000 s gives
								// 1001800; the foreign branch instead passes each answer's TTL.
								int ttl = (int) (System.currentTimeMillis() / 1000) + 30 * 60;
								if (TextUtils.isEmpty(data)) {
									// Nothing decrypted: no address to keep or return.
								} else if (!data.contains(";")) {
									AnalysisLog.v(TAG, "没有分隔符，" + data);
									DataHandler.getInstance().updateDns(domain, ttl, data);
									ipv4Obj.put(data);
								} else {
									AnalysisLog.v(TAG, "有分隔符，" + data);
									data = data.substring(0, data.indexOf(";"));
									if (data.contains(",")) {
										String[] parts = data.split(",");
										DataHandler.getInstance().updateDns(domain, ttl, parts[0]);
										ipv4Obj.put(parts[0]);
									}
								}
							}
							// v6 解析
							if (AnalysisSDK.getInstance().isForeign)
								getHttpDNSV6(domain, ipv6Obj, jsonObject, callback);
							else
								callback.onResult(jsonObject.toString());
						} else {
							callback.onResult(jsonObject.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.onResult(jsonObject.toString());
					} catch (Throwable throwable) {
						callback.onResult(jsonObject.toString());
					}
				}
			});
		} catch (JSONException e) {
			// Reached only if building the skeleton fails; a fresh skeleton is built, and if that
			// fails too the error is swallowed and the callback is not called.
			try {
				JSONObject jsonObject = new JSONObject();
				JSONArray ipv4Obj = new JSONArray();
				JSONArray ipv6Obj = new JSONArray();
				jsonObject.put("host", domain);
				jsonObject.put("ipv4", ipv4Obj);
				jsonObject.put("ipv6", ipv6Obj);
				callback.onResult(jsonObject.toString());
			} catch (Throwable throwable) {

			}
			e.printStackTrace();
		}
	}

	/**
	 * DES in ECB mode with PKCS5 padding, using the key's UTF-8 bytes; the result is lowercase
	 * hex, and any exception gives "".
	 */
	private String encryptStr(String str) {
		try {
			String key = "YOUR_KEY";
			SecretKeySpec skey = new SecretKeySpec(key.getBytes("utf-8"), "DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skey);
			byte[] ciphertext = cipher.doFinal(str.getBytes("utf-8"));
			return parseByte2HexStr(ciphertext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Inverse of encryptStr: hex to bytes, then DES decrypt. The plaintext is decoded with the
	 * platform default charset, and any exception, including null bytes from empty input, gives
	 * "".
	 */
	final String decryprStr(String str) {
		try {
			String key = "YOUR_KEY";
			SecretKeySpec skey = new SecretKeySpec(key.getBytes("utf-8"), "DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skey);
			byte[] plaintext = cipher.doFinal(parseHexStr2Byte(str));
			return new String(plaintext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String parseByte2HexStr(byte buf[]) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// The 0xFF mask maps a signed byte to 0..255 so negative bytes don't sign-extend: byte
			// -1 gives "ff", and byte 10 gives "a", padded to "0a". Output is always two lowercase
			// characters per byte.
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * Reads two hex characters per byte: "0aff" gives [10, -1]. Odd length drops the last
	 * character ("abc" gives one byte 0xab); empty input returns null, and a non-hex character
	 * throws NumberFormatException.
	 */
	public static byte[] parseHexStr2Byte(String hexStr) {
		if (hexStr.length() < 1)
			return null;
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length() / 2; i++) {
			int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
			int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}

	final void getHttpDNSV6(final String domain, final JSONArray array, final JSONObject jsonObject, final OnHttpDnsCallback callback) {
		AnalysisLog.i(TAG, "getHttpDNSV6  host:" + domain);
		try {
			// AAAA query sent to an IPv6 literal address with the same Host header as the A query.
			String url = "https://[2001:4860:4860::8888]/resolve?name=" + domain + "&type=AAAA";
			Map<String, String> headerMap = new HashMap<>();
			headerMap.put("Host", "dns.google");
			ReportHandler.getInstance().httpRequest(url, headerMap, new ResultCallback() {
				@Override
				public void onResult(String result) {
					try {
						// Duplicates are tracked per call; array is the ipv6 array already held
						// inside jsonObject, so additions land in the answer.
						Set<String> ipv6Set = new HashSet<>();
						AnalysisLog.v(TAG, "getHttpDNSV6 onresult:" + result);
						if (!TextUtils.isEmpty(result)) {
							JSONObject data = new JSONObject(result);
							if (data.has("Answer")) {
								Answer answer = new Gson().fromJson(result, Answer.class);
								if (answer != null && answer.getAnswer() != null) {
									for (Answer.AnswerBean bean : answer.getAnswer()) {
										if (bean != null && !TextUtils.isEmpty(bean.getData()) && InternalInfo.isIp(bean.getData()) && !ipv6Set.contains(bean.getData())) {
											array.put(bean.getData());
											ipv6Set.add(bean.getData());
										}
									}
									// Runs whenever an answer list was parsed, even if no entry
									// passed the filter, using the host stored in the skeleton.
									DataHandler.getInstance().updateDnsIPV6(array, jsonObject.optString("host"));
								}
							}
						}
						// The callback gets exactly one answer on every normal path, including
						// empty or Answer-less responses.
						callback.onResult(jsonObject.toString());
					} catch (Exception e) {
						e.printStackTrace();
						callback.onResult(jsonObject.toString());
					} catch (Throwable throwable) {
						callback.onResult(jsonObject.toString());
					}
				}
			});
		} catch (Throwable throwable) {
			callback.onResult(jsonObject.toString());
		}
	}

	/**
	 * 网络探针调用接口
	 *
	 * @param serverList 服务器列表
	 * @param flag 探测时间间隔(以分钟为单位)
	 */
	public void getNetWorkConfig(final Context context, final String serverList, final String flag, final OnNetConfigCallback onNetCallback) {
		try {
			// Without consent nothing runs and the callback is never invoked.
			if (!isHttpReport) {
				AnalysisLog.e(TAG, "用户未授权，网络探针操作暂停!");
				return;
			}
			// The last probe time in milliseconds is kept as a string under "timeInterval" in
			// prefs "analysis_sp_name". An empty flag or no stored time runs the probe at once.
			// Otherwise, with flag "5" the gap is 300000 ms: stored 1000000 and now 1250000 skips,
			// now 1300001 runs.
			if (!TextUtils.isEmpty(flag) && !TextUtils.isEmpty(Tools.getSaveString(context, "analysis_sp_name", "timeInterval"))) {
				AnalysisLog.d(TAG, "timeInterval===非第一次获取网络");
				long now = System.currentTimeMillis();
				if (now - Long.parseLong(Tools.getSaveString(context, "analysis_sp_name", "timeInterval")) > Long.parseLong(flag) * 60 * 1000) {
					// The time is saved before the probe runs, so a failed probe still restarts
					// the wait.
					Tools.createSaveString(context, "analysis_sp_name", "timeInterval", String.valueOf(now));
					DeviceInfo.getInstance().getNetWorkConfig(context, serverList, onNetCallback);
				} else {
					AnalysisLog.d(TAG, "timeInterval===未到上报时间间隔");
				}
			} else {
				AnalysisLog.d(TAG, "timeInterval===第一次获取网络或者timeInterval为空");
				Tools.createSaveString(context, "analysis_sp_name", "timeInterval", String.valueOf(System.currentTimeMillis()));
				DeviceInfo.getInstance().getNetWorkConfig(context, serverList, onNetCallback);
			}
		} catch (Exception e) {
			// A non-numeric flag or stored time throws NumberFormatException, is only printed, and
			// no probe runs.
			e.printStackTrace();
		}
	}

	/**
	 * 网络探针调用接口
	 * @param serverList 服务器列表
	 * @param flag 探测时间间隔(以分钟为单位)
	 */
	public void getNewNetWorkConfig(final Context context, final String serverList, final String flag, final OnNewNetConfigCallback onNetCallback) {
		try {
			if (!isHttpReport) {
				AnalysisLog.e(TAG, "用户未授权，网络探针操作暂停!");
				return;
			}
			// Shares the "timeInterval" key with getNetWorkConfig, so a run of either probe delays
			// the other.
			if (!TextUtils.isEmpty(flag) && !TextUtils.isEmpty(Tools.getSaveString(context, "analysis_sp_name", "timeInterval"))) {
				AnalysisLog.d(TAG, "timeInterval===非第一次获取网络");
				long now = System.currentTimeMillis();
				if (now - Long.parseLong(Tools.getSaveString(context, "analysis_sp_name", "timeInterval")) > Long.parseLong(flag) * 60 * 1000) {
					Tools.createSaveString(context, "analysis_sp_name", "timeInterval", String.valueOf(now));
					DeviceInfo.getInstance().getNewNetWorkConfig(context, serverList, onNetCallback);
				} else {
					AnalysisLog.d(TAG, "timeInterval===未到上报时间间隔");
				}
			} else {
				AnalysisLog.d(TAG, "timeInterval===第一次获取网络或者timeInterval为空");
				Tools.createSaveString(context, "analysis_sp_name", "timeInterval", String.valueOf(System.currentTimeMillis()));
				DeviceInfo.getInstance().getNewNetWorkConfig(context, serverList, onNetCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The label is checked before the id; a null extend becomes "", and description and stack are
	 * stored empty. True means the record was passed to DataHandler.save, not that it was sent.
	 */
	public boolean reportEvent(String eventId, String eventLable, String extend) {
		AnalysisLog.i(TAG, "reportEvent");
		AnalysisLog.v(TAG, "eventLabel=" + eventLable + "\neventId=" + eventId + "\nextend=" + extend);

		if (!TextUtils.isEmpty(eventLable)) {
			if (extend == null) {
				extend = "";
			}
			if (!TextUtils.isEmpty(eventId)) {
				InternalInfo internalInfo = new InternalInfo();
				internalInfo.setEventLabel(eventLable);
				internalInfo.setEventId(eventId);
				internalInfo.setExtra(extend);
				internalInfo.setDescription("");
				internalInfo.setStack("");
				DataHandler.getInstance().save(internalInfo);
			} else {
				AnalysisLog.w(TAG, "eventId is empty, report failed");
				return false;
			}
		} else {
			AnalysisLog.w(TAG, "eventLabel is empty, report failed");
			return false;
		}

		return true;
	}

	/**
	 * Same checks as the three-argument overload; null desc, stack and extend each become "".
	 */
	public boolean reportEvent(String eventId, String eventLable, String desc, String stack, String extend) {
		AnalysisLog.i(TAG, "reportEvent");
		AnalysisLog.v(TAG, "eventLabel=" + eventLable + "\neventId=" + eventId + "\ndesc=" + desc + "\nstack=" + stack + "\nextend=" + extend);

		if (!TextUtils.isEmpty(eventLable)) {
			if (desc == null) {
				desc = "";
			}
			if (stack == null) {
				stack = "";
			}
			if (extend == null) {
				extend = "";
			}
			if (!TextUtils.isEmpty(eventId)) {
				InternalInfo internalInfo = new InternalInfo();
				internalInfo.setEventLabel(eventLable);
				internalInfo.setEventId(eventId);
				internalInfo.setDescription(desc);
				internalInfo.setStack(stack);
				internalInfo.setExtra(extend);
				DataHandler.getInstance().save(internalInfo);
			} else {
				AnalysisLog.w(TAG, "eventId is empty, report failed");
				return false;
			}
		} else {
			AnalysisLog.w(TAG, "eventLabel is empty, report failed");
			return false;
		}
		return true;
	}

	/**
	 * Created on the first reportCustomData call and reused afterwards.
	 */
	private Executor customReportExecutor;

	/**
	 * Nulls become "" on the caller's thread; checks and formatting run on the executor. Failures
	 * are only logged, since nothing is returned. A record needs a label, an id, a non-null extra,
	 * and non-empty game_id and eventname.
	 */
	public void reportCustomData(final Context context, final String eventId, final String eventLabel, String description, String stackTrace, final Map<String, String> extra) {
		if (customReportExecutor == null) {
			customReportExecutor = new CustomReportExecutor();
		}
		if (description == null) {
			description = "";
		}
		if (stackTrace == null) {
			stackTrace = "";
		}
		final String descFinal = description;
		final String stackFinal = stackTrace;
		customReportExecutor.execute(new Runnable() {
			@Override
			public void run() {
				AnalysisLog.i(TAG, "reportCustomData");
				AnalysisLog.v(TAG, "eventLabel=" + eventLabel + "\neventId=" + eventId + "\ndesc=" + descFinal + "\nstack=" + stackFinal);
				if (TextUtils.isEmpty(eventLabel)) {
					AnalysisLog.w(TAG, "eventLabel is empty, report failed");
					return;
				}
				if (TextUtils.isEmpty(eventId)) {
					AnalysisLog.w(TAG, "eventId is empty, report failed");
					return;
				}
				if (extra == null) {
					AnalysisLog.w(TAG, "extra is null, report failed");
					return;
				}
				String gameId = extra.get("game_id");
				if (TextUtils.isEmpty(gameId)) {
					AnalysisLog.w(TAG, "gameId is null, report failed");
					return;
				}
				String eventName = extra.get("eventname");
				if (TextUtils.isEmpty(eventName)) {
					AnalysisLog.w(TAG, "eventName is null, report failed");
					return;
				}
				Date date = new Date();
				// Local time formatted in the default time zone, next to whole Unix seconds and
				// the zone's short display name.
				String strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
				String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
				String timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);

				String deviceID;
				String os;
				String root;
				String networkType;
				String netOperator;
				String androidVersion;
				String model;
				String manufacturer;
				String lang;
				String phoneNumber;
				String resolution;
				String isNotify;
				String memTotal;
				String memAvail;
				String romTotal;
				String romAvail;
				String battery;
				String isVpn;
				String ip;
				String country;

				// Read when the task runs. Without consent every device field below is "",
				// including the IP taken from extra's client_ip.
				if (isHttpReport) {
					deviceID = ToolsShaoSan.getDeviceId(context);
					os = Tools.getBrand();
					root = Tools.isRootSystem() ? "1" : "0";
					networkType = Tools.getNetworkType(context);
					netOperator = Tools.getNetOperator(context);
					androidVersion = Tools.getAndroidVerion();
					model = Tools.getBrand();
					manufacturer = Tools.getFactory();
					lang = Tools.getLanguage();
					phoneNumber = Tools.getPhoneNumber(context);
					resolution = Tools.getResolution(context);
					isNotify = Tools.isNotificationEnabled(context) ? "1" : "0";
					memTotal = Tools.getMemTotalSize(context);
					memAvail = Tools.getMemAvailableSize(context);
					romTotal = Tools.getRomTotalSize(context);
					romAvail = Tools.getRomAvailableSize(context);
					battery = Tools.getBattery();
					isVpn = Tools.isVpnUsed() ? "1" : "0";
					ip = extra.get("client_ip");
					if (TextUtils.isEmpty(ip)) {
						ip = "";
					}
					country = context.getResources().getConfiguration().locale.getCountry();
				} else {
					AnalysisLog.e(TAG, "用户未授权，不采集设备相关信息!");
					deviceID = "";
					os = "";
					root = "";
					networkType = "";
					netOperator = "";
					androidVersion = "";
					model = "";
					manufacturer = "";
					lang = "";
					phoneNumber = "";
					resolution = "";
					isNotify = "";
					memTotal = "";
					memAvail = "";
					romTotal = "";
					romAvail = "";
					battery = "";
					isVpn = "";
					ip = "";
					country = "";
				}

				// Version name and package name are collected with or without consent; sdkVersion
				// and sdkBundle repeat these same two values.
				String version = Tools.getVersionName(context);
				String bundle = Tools.getPackageName(context);
				String sdkVersion = version;
				String sdkBundle = bundle;
				String channelId = extra.get("channel_id");
				if (TextUtils.isEmpty(channelId)) {
					// A missing or empty channel_id is written as "0".
					channelId = "0";
				}
				// Absent keys here stay null, and String.format writes them as the text null;
				// extra_6 to extra_10 instead fall back to "".
				String opid = extra.get("opid");
				String opgameid = extra.get("opgameid");
				String serverId = extra.get("server_id");
				String serverType = extra.get("server_type");
				String account = extra.get("account");
				String accountRegisterTime = extra.get("account_register_time");
				String accountFirstInGameTime = extra.get("account_first_ingame_time");
				String roleId = extra.get("role_id");
				String roleName = extra.get("role_name");
				String level = extra.get("level");
				String vipLevel = extra.get("vip_level");
				String roleRegisterTime = extra.get("role_register_time");
				String rolePower = extra.get("role_power");
				String roleUnionId = extra.get("role_union_id");
				String rolePaid = extra.get("role_paid");
				String roleType = extra.get("role_type");
				String adUser = extra.get("ad_user");

				String extraEventId = extra.get("extra_event_id");
				String loadingStep = extra.get("loading_step");
				String isKeyLoadingStep = extra.get("is_key_loading_step");
				String extraOne = extra.get("extra_1");
				String extraTwo = extra.get("extra_2");
				String extraThree = extra.get("extra_3");
				String extraFour = extra.get("extra_4");
				String extraFive = extra.get("extra_5");
				String extraSix = extra.get("extra_6") == null?"":extra.get("extra_6");
				String extraSeven = extra.get("extra_7") == null?"":extra.get("extra_7");
				String extraEight = extra.get("extra_8") == null?"":extra.get("extra_8");
				String extraNine = extra.get("extra_9") == null?"":extra.get("extra_9");
				String extraTen = extra.get("extra_10") == null?"":extra.get("extra_10");
				StringBuilder extraBuilder = new StringBuilder();
				// Builds "plat_<gameId>_<eventName>", a tab, then '|'-joined fields in argument
				// order, starting with eventName and gameId. Values are inserted unescaped. Each
				// %s must line up with its argument: String.format ignores extra arguments but
				// throws MissingFormatArgumentException when there are too few.
				String format = "plat_%s_%s\t%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s";
				extraBuilder.append(String.format(format, gameId, eventName, eventName, gameId, strDate, timeStamp, timezone, deviceID, os, root, networkType, netOperator, androidVersion, bundle, version, model, manufacturer, phoneNumber, resolution, isNotify, memTotal, memAvail, romTotal, romAvail, battery, isVpn, ip, country, lang, channelId, sdkVersion, sdkBundle,
						opid, opgameid, serverId, serverType, account, accountRegisterTime, accountFirstInGameTime, roleId, roleName, level, vipLevel, roleRegisterTime, rolePower, roleUnionId, rolePaid, roleType, adUser,
						extraEventId, loadingStep, isKeyLoadingStep, extraOne, extraTwo, extraThree, extraFour, extraFive, extraSix, extraSeven, extraEight, extraNine, extraTen));
				// The formatted line travels in the record's extra field, beside the caller's
				// label, id, description and stack.
				InternalInfo internalInfo = new InternalInfo();
				internalInfo.setEventLabel(eventLabel);
				internalInfo.setEventId(eventId);
				internalInfo.setDescription(descFinal);
				internalInfo.setStack(stackFinal);
				internalInfo.setExtra(extraBuilder.toString());

				DataHandler.getInstance().save(internalInfo);
			}
		});
	}
}
