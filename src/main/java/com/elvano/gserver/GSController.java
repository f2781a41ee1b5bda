/*
 * Turns each role or server call into a parameter map, sends it through request and reads the JSON
 * answer. The result then becomes a log line, a delete outcome or a success or failure callback.
 * Code 0 in the answer is success, and an answer without a code counts as NETWORK_ERROR. Role
 * queries that carry an md5 keep their successful answers in a map shared by every caller. Access
 * to it is guarded by its own lock, and an answer is reused for updateInterval seconds. Each
 * callback runs on the thread that made the call.
 */
package com.elvano.gserver;

import android.content.Context;

import com.elvano.android.framework.crypt.Md5;
import com.elvano.android.framework.util.LogUtils;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.utils.Constant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Makes one request to the game server API per call: a form POST carrying appId and a sign, the
 * MD5 of the sorted parameters followed by the appKey. Runs on CustomExecutor's thread.
 */
public class GSController {

	/**
	 * Code given when no answer came from the server.
	 */
	static final int NETWORK_ERROR = -1;

	/**
	 * The single instance, so every caller shares one cache and one updateInterval.
	 */
	private static final GSController instance = new GSController();

	/**
	 * Role query answers by the md5 of their arguments: {time in ms, json}.
	 */
	private final Map<String, Object[]> cache = new HashMap<>();

	/**
	 * How long, in seconds, a role query's answer is reused for the same arguments; 0 reuses none.
	 */
	private volatile int updateInterval = 0;

	private GSController() {
	}

	public static GSController getInstance() {
		return instance;
	}

	/**
	 * In seconds. A value of 0 or less stops any reuse, because an answer's age in ms is never
	 * below 0.
	 */
	public void setUpdateInterval(int interval) {
		updateInterval = interval;
	}

	private static Map<String, String> roleParams(GSGameRole role, boolean isMix) {
		// A TreeMap keeps the keys sorted, and request builds the sign text in that order. A null
		// role field is put here but left out by request.
		Map<String, String> params = new TreeMap<>();
		params.put("gameId", role.getGameId());
		params.put("opId", role.getOpId());
		params.put("userId", role.getUserId());
		params.put("serverId", role.getServerId());
		params.put("roleId", role.getRoleId());
		params.put("roleName", role.getRoleName());
		params.put("roleLevel", role.getRoleLevel());
		params.put("isMix", String.valueOf(isMix));
		return params;
	}

	public void createRole(Context context, GSGameRole role, long createTime, boolean isMix) {
		Map<String, String> params = roleParams(role, isMix);
		params.put("createTime", String.valueOf(createTime));
		// The caller only gets a log line for this call; nothing reports the outcome back to it.
		log("createRole", request("role/create", params));
	}

	public void enterGame(Context context, GSGameRole role, boolean isMix) {
		log("enterGame", request("role/enter", roleParams(role, isMix)));
	}

	public void updateRole(Context context, GSGameRole role, boolean isMix) {
		log("updateRole", request("role/update", roleParams(role, isMix)));
	}

	public void deleteRole(Context context, GSGameRole role, boolean isMix, GSDeleteCallBack callback) {
		// The callback gets success true only when the answer's code is 0.
		complete(request("role/delete", roleParams(role, isMix)), callback);
	}

	public void deleteRoleNew(Context context, GSGameRole role, boolean isMix, GSDeleteCallBack callback) {
		complete(request("role/deleteNew", roleParams(role, isMix)), callback);
	}

	public void queryGameRoles(Context context, String gameId, String opId, String userId, String opGameId, boolean isMix,
			String md5, String packageId, String backColumns, GSRolesCallBack callback) {
		queryRoles("role/list", context, gameId, opId, userId, opGameId, isMix, md5, packageId, backColumns, callback);
	}

	public void queryLastLogin(Context context, String gameId, String opId, String userId, String opGameId, boolean isMix,
			String md5, String targetPkgs, String backColumns, GSRolesCallBack callback) {
		// targetPkgs travels under the key packageId, just as queryGameRoles's packageId does.
		queryRoles("role/lastLogin", context, gameId, opId, userId, opGameId, isMix, md5, targetPkgs, backColumns, callback);
	}

	private void queryRoles(String path, Context context, String gameId, String opId, String userId, String opGameId,
			boolean isMix, String md5, String packageId, String backColumns, GSRolesCallBack callback) {
		// Adding the path keeps separate entries for role/list and role/lastLogin. With a null md5
		// the key is built but never read or stored, because of the md5 != null checks.
		String key = path + md5;
		synchronized (cache) {
			Object[] kept = cache.get(key);
			// Example: with updateInterval 30 and an answer kept 12000 ms ago, 12000 < 30000, so
			// the kept json is returned with no request. At 31000 ms the query goes to the server
			// again. The callback runs while the lock is held.
			if (md5 != null && kept != null && System.currentTimeMillis() - (Long) kept[0] < updateInterval * 1000L) {
				callback.onSuccess((String) kept[1]);
				return;
			}
		}
		Map<String, String> params = new TreeMap<>();
		params.put("gameId", gameId);
		params.put("opId", opId);
		params.put("userId", userId);
		params.put("opGameId", opGameId);
		params.put("isMix", String.valueOf(isMix));
		params.put("packageId", packageId);
		params.put("backColumns", backColumns);
		// The request runs outside the lock, so two threads can fetch the same key at once, and
		// the later put overwrites the earlier one.
		JSONObject answer = request(path, params);
		if (answer.optInt("code", NETWORK_ERROR) == 0) {
			// Only answers with code 0 are kept; a failure is never cached.
			if (md5 != null) {
				synchronized (cache) {
					cache.put(key, new Object[]{System.currentTimeMillis(), answer.toString()});
				}
			}
			callback.onSuccess(answer.toString());
		} else {
			// optString gives "" when the answer has no msg.
			callback.onFailure(answer.optInt("code", NETWORK_ERROR), answer.optString("msg"));
		}
	}

	public void queryGameServers(Context context, String gameId, String opId, String opGameId, int pageNo, int pageSize,
			String targetPkgs, GServerCallBack callback, String backColumns) {
		// The server list sends no isCache: its null value is left out by request.
		queryServers("server/list", gameId, opId, opGameId, pageNo, pageSize, null, targetPkgs, callback, backColumns);
	}

	public void queryRecoServers(Context context, String gameId, String opId, String opGameId, int pageNo, int pageSize,
			String isCache, String targetPkgs, GServerCallBack callback, String backColumns) {
		queryServers("server/reco", gameId, opId, opGameId, pageNo, pageSize, isCache, targetPkgs, callback, backColumns);
	}

	private void queryServers(String path, String gameId, String opId, String opGameId, int pageNo, int pageSize,
			String isCache, String targetPkgs, GServerCallBack callback, String backColumns) {
		Map<String, String> params = new TreeMap<>();
		params.put("gameId", gameId);
		params.put("opId", opId);
		params.put("opGameId", opGameId);
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("isCache", isCache);
		params.put("targetPkgs", targetPkgs);
		params.put("backColumns", backColumns);
		JSONObject answer = request(path, params);
		if (answer.optInt("code", NETWORK_ERROR) == 0) {
			callback.onSuccess(answer.toString());
		} else {
			callback.onFailure(answer.optInt("code", NETWORK_ERROR), answer.optString("msg"));
		}
	}

	/**
	 * A network failure gives success false, code -1 and the exception's text as msg.
	 */
	private static void complete(JSONObject answer, GSDeleteCallBack callback) {
		int code = answer.optInt("code", NETWORK_ERROR);
		callback.onComplete(code == 0, code, answer.optString("msg"));
	}

	private static void log(String call, JSONObject answer) {
		if (answer.optInt("code", NETWORK_ERROR) == 0) {
			LogUtils.d(call + " done");
		} else {
			LogUtils.e(call + " failed: " + answer.optInt("code", NETWORK_ERROR) + " " + answer.optString("msg"));
		}
	}

	/**
	 * The server's JSON answer; {"code":-1,"msg":..} when none came. Null parameters are not sent.
	 */
	static JSONObject request(String path, Map<String, String> params) {
		HttpURLConnection connection = null;
		try {
			// appId goes into the caller's map, so the TreeMap sorts it among the other keys. A
			// null appId is skipped like any other null value.
			params.put("appId", GSConfig.getInstance().getAppId());
			StringBuilder signText = new StringBuilder();
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (param.getValue() == null) {
					continue;
				}
				// Example: for appId=a and gameId=7 the sign text is "appId=a&gameId=7". The
				// appKey is then appended with no separator and the whole is hashed. The values in
				// the sign are raw, while the body gets them URL-encoded.
				signText.append(signText.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
				// Each pair ends with '&', so sign always comes last in the body.
				body.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
			}
			String appKey = GSConfig.getInstance().getAppKey();
			// When there is no appKey, only the parameter text is hashed.
			body.append("sign=").append(Md5.getMD5(signText + (appKey == null ? "" : appKey)));

			// The base URL always ends in "/", so the path is appended directly.
			connection = (HttpURLConnection) new URL(Constant.getBaseUrl() + path).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Any status but 200, even another 2xx, becomes a failure with code -1 and the text
			// "HTTP" followed by the status.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return failure("HTTP " + connection.getResponseCode());
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					text.write(buffer, 0, n);
				}
				// A body that is not a JSON object throws here and becomes a failure below.
				return new JSONObject(text.toString("UTF-8"));
			}
		} catch (Exception e) {
			// Every exception, whether a timeout, a bad URL or a parse error, becomes code -1 with
			// its text as msg.
			return failure(String.valueOf(e));
		} finally {
			if (connection != null) {
				// finally runs on every path, including the early returns, so the connection is
				// always released.
				connection.disconnect();
			}
		}
	}

	private static JSONObject failure(String msg) {
		JSONObject failure = new JSONObject();
		try {
			failure.put("code", NETWORK_ERROR).put("msg", msg);
		} catch (Exception e) {
			// put with a plain int and string does not throw
		}
		return failure;
	}
}
