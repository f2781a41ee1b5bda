/*
 * Public entry point for role and server operations. Each method checks its inputs on the calling
 * thread, then runs the matching GSController call on CustomExecutor. A failed check is only
 * logged, or is also reported to the callback as -615 when GSConfig is not configured and as -604
 * for a null context or an empty id. init must succeed first: it stores appId and appKey in
 * GSConfig, which checkConfig tests, and it sets the base URL and the client log. The role and
 * last-login queries also send an MD5 of their parameters, built from a JSON object.
 */
package com.elvano.gserver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elvano.android.framework.crypt.Md5;
import com.elvano.android.framework.util.LogUtils;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.utils.BCoreLog;
import com.elvano.gserver.utils.Constant;
import com.elvano.gserver.utils.CustomExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

public class GServerSDK {

	// 是否混服
	private final boolean isMix = true;

	/**
	 * Created lazily by the synchronized getInstance.
	 */
	private static GServerSDK instance;

	private GServerSDK() {
	}

	/**
	 * Checks run in a fixed order, and only the first failure is logged before returning false.
	 * role must not be null, because its getters are called without a check.
	 */
	private boolean checkParams(Context context, GSGameRole role) {
		if (!GSConfig.getInstance().checkConfig()) {
			LogUtils.e("uninitialized");
		} else if (context == null) {
			LogUtils.e("context is null");
		} else if (TextUtils.isEmpty(role.getGameId())) {
			LogUtils.e("gameId is empty");
		} else if (TextUtils.isEmpty(role.getOpId())) {
			LogUtils.e("opId is empty");
		} else if (TextUtils.isEmpty(role.getUserId())) {
			LogUtils.e("userId is empty");
		} else if (TextUtils.isEmpty(role.getServerId())) {
			LogUtils.e("serverId is empty");
		} else if (TextUtils.isEmpty(role.getRoleId())) {
			LogUtils.e("roleId is empty");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * The public three-argument createRole delegates here.
	 */
	private void createRole(final Context context, long creatRoleTime, boolean isup, final GSGameRole role) {

		if (!checkParams(context, role)) {
			return;
		}

		// A zero or negative time is replaced with the current time in seconds.
		if (creatRoleTime <= 0) {

			creatRoleTime = System.currentTimeMillis() / 1000;
		}
		// Logs only the digit count of the time, and at error level.
		Log.e("result", "createTime=" + ("" + creatRoleTime).length());
		// A 13-digit value is taken as milliseconds and reduced to seconds, for example
		// 1234567890123 becomes 1234567890. A 10-digit value passes through unchanged.
		final long createTime = ("" + creatRoleTime).length() == 13 ? creatRoleTime / 1000 : creatRoleTime;

		// Runs on the executor, so the local values it uses are captured as final.
		CustomExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				GSController.getInstance().createRole(context, role, createTime, isMix);
			}
		});
	}

	/**
	 * Runs the same checks as checkParams, but reports each failure through
	 * callback.onComplete(false, code, message). A null callback is only logged, and nothing else
	 * happens.
	 */
	private void deleteRole(final Context context, final GSGameRole role, boolean isup,
			final GSDeleteCallBack callback) {
		if (callback == null)
			LogUtils.e("callback is null");
		else if (!GSConfig.getInstance().checkConfig()) {
			LogUtils.e("uninitialized");
			callback.onComplete(false, -615, "uninitialized");
		} else if (context == null) {
			LogUtils.e("context is null");
			callback.onComplete(false, -604, "context is null");
		} else if (TextUtils.isEmpty(role.getGameId())) {
			LogUtils.e("gameId is empty");
			callback.onComplete(false, -604, "gameId is empty");
		} else if (TextUtils.isEmpty(role.getOpId())) {
			LogUtils.e("opId is empty");
			callback.onComplete(false, -604, "opId is empty");
		} else if (TextUtils.isEmpty(role.getUserId())) {
			LogUtils.e("userId is empty");
			callback.onComplete(false, -604, "userId is empty");
		} else if (TextUtils.isEmpty(role.getServerId())) {
			LogUtils.e("serverId is empty");
			callback.onComplete(false, -604, "serverId is empty");
		} else if (TextUtils.isEmpty(role.getRoleId())) {
			LogUtils.e("roleId is empty");
			callback.onComplete(false, -604, "roleId is empty");
		} else {

			CustomExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					GSController.getInstance().deleteRole(context, role, isMix, callback);
				}
			});
		}
	}

	/**
	 * Same checks and codes as deleteRole. The only difference is that this one calls
	 * GSController.deleteRoleNew.
	 */
	private void deleteRoleNew(final Context context, final GSGameRole role, boolean isup,
			final GSDeleteCallBack callback) {
		if (callback == null)
			LogUtils.e("callback is null");
		else if (!GSConfig.getInstance().checkConfig()) {
			LogUtils.e("uninitialized");
			callback.onComplete(false, -615, "uninitialized");
		} else if (context == null) {
			LogUtils.e("context is null");
			callback.onComplete(false, -604, "context is null");
		} else if (TextUtils.isEmpty(role.getGameId())) {
			LogUtils.e("gameId is empty");
			callback.onComplete(false, -604, "gameId is empty");
		} else if (TextUtils.isEmpty(role.getOpId())) {
			LogUtils.e("opId is empty");
			callback.onComplete(false, -604, "opId is empty");
		} else if (TextUtils.isEmpty(role.getUserId())) {
			LogUtils.e("userId is empty");
			callback.onComplete(false, -604, "userId is empty");
		} else if (TextUtils.isEmpty(role.getServerId())) {
			LogUtils.e("serverId is empty");
			callback.onComplete(false, -604, "serverId is empty");
		} else if (TextUtils.isEmpty(role.getRoleId())) {
			LogUtils.e("roleId is empty");
			callback.onComplete(false, -604, "roleId is empty");
		} else {

			CustomExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					GSController.getInstance().deleteRoleNew(context, role, isMix, callback);
				}
			});
		}
	}

	/**
	 * Fire-and-forget call with no callback, so a failed check shows up only in the log.
	 */
	private void enterGame(final Context context, final GSGameRole role, boolean isup) {

		if (!checkParams(context, role)) {
			return;
		}

		CustomExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				GSController.getInstance().enterGame(context, role, isMix);
			}
		});
	}

	/**
	 * Synchronized so that two threads calling it for the first time at once still share one
	 * instance.
	 */
	public static synchronized GServerSDK getInstance() {

		if (instance == null) {
			instance = new GServerSDK();
		}

		return instance;
	}

	/**
	 * checkParams already rejects an empty roleId, so every call that passes it goes to the
	 * executor.
	 */
	private void updateRole(final Context context, final GSGameRole role, boolean isup) {

		if (!checkParams(context, role)) {
			return;
		} else if (TextUtils.isEmpty(role.getRoleId())) {
			LogUtils.e("roleId is empty");
		} else {

			CustomExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					GSController.getInstance().updateRole(context, role, isMix);
				}
			});
		}
	}

	/**
	 * 新建角色
	 * 
	 * @param context
	 * @param creatRoleTime
	 * @param role
	 */
	public void createRole(Context context, long creatRoleTime, GSGameRole role) {
		createRole(context, creatRoleTime, isMix, role);
	}

	/**
	 * 获取版本号
	 * 
	 * @return 版本名字
	 */
	public String getVersion() {
		return "2.3.1";
	}

	/**
	 * 删除角色
	 * 
	 * @param context
	 * @param role
	 * @param callback
	 */
	public void deleteRole(Context context, GSGameRole role, GSDeleteCallBack callback) {
		deleteRole(context, role, isMix, callback);
	}

	/**
	 * 删除角色
	 * 
	 * @param context
	 * @param role
	 * @param callback
	 */
	public void deleteRoleNew(Context context, GSGameRole role, GSDeleteCallBack callback) {
		deleteRoleNew(context, role, isMix, callback);
	}

	/**
	 * 进入游戏
	 * 
	 * @param context
	 * @param role
	 */
	public void enterGame(Context context, GSGameRole role) {
		enterGame(context, role, isMix);
	}

	/**
	 * 初始化Sdk方法
	 * 
	 * @param appId
	 * @param appKey
	 * @param gsurl
	 * @param context
	 * @return 是否初始化成功
	 */
	public boolean init(String appId, String appKey, String gsurl, Context context) {

		// When appId or appKey is empty, the method returns false and leaves GSConfig, the base
		// URL and the client log as they were.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {

			return false;
		} else {

			GSConfig.getInstance().setAppId(appId);
			GSConfig.getInstance().setAppKey(appKey);
		}
		// gsurl is passed through without any check here.
		Constant.initBaseUrl(gsurl);
		BCoreLog.initClientLog(context);
		return true;
	}

	/**
	 * 查询角色列表
	 * 
	 * @param context
	 * @param gameId
	 * @param opId
	 * @param opGameId
	 * @param userId
	 * @param callback
	 */
	public void queryGameRoles(final Context context, final String gameId, final String opId, final String opGameId, final String userId,
			final GSRolesCallBack callback) {
		// The empty JSONArray is turned into a null backJson by the overload below, so no
		// backColumns are sent.
		queryGameRoles(context, gameId, opId, opGameId, userId, "", new JSONArray(), callback);
	}
	
	public void queryGameRoles(final Context context, final String gameId, final String opId, final String opGameId, final String userId,
			final String packageid, final JSONArray backColumns,final GSRolesCallBack callback) {
		// The checks stop at the first failure and each returns early. A null opGameId is only
		// logged, and the query still runs with it.
		if (callback == null) {
			LogUtils.e("callback is null");
			return;
		} else if (!GSConfig.getInstance().checkConfig()) {
			LogUtils.e("uninitialized");
			callback.onFailure(-615, "uninitialized");
			return;
		} else if (context == null) {
			LogUtils.e("context is null");
			callback.onFailure(-604, "context is null");
			return;
		} else if (TextUtils.isEmpty(gameId)) {
			LogUtils.e("gameId is empty");
			callback.onFailure(-604, "gameId is empty");
			return;
		} else if (TextUtils.isEmpty(opId)) {
			LogUtils.e("opId is empty");
			callback.onFailure(-604, "opId is empty");
			return;
		} else if (TextUtils.isEmpty(userId)) {
			LogUtils.e("userId is empty");
			callback.onFailure(-604, "userId is empty");
			return;
		} else if (opGameId == null) {
			LogUtils.e("opGameId is empty");
		}
		String backJson = null;
		// A null or empty array gives a null backJson, and JSONObject.put with a null value leaves
		// that key out of the hashed JSON.
		if (backColumns != null && backColumns.length()>0) {
			backJson = backColumns.toString();
			LogUtils.d("backJson:"+backJson);
		}
		String md5 = null;
		try {
			JSONObject md5Json=new JSONObject();
			md5Json.put("gameId", gameId);
			md5Json.put("opId", opId);
			md5Json.put("opGameId", opGameId);
			md5Json.put("userId", userId);
			md5Json.put("isMix", true);
			md5Json.put("packageId", packageid);
			md5Json.put("backColumns", backJson);
			// The digest is taken over the serialized JSON text, so any change to the keys or
			// values put above changes the MD5 that is sent.
			md5 = Md5.getMD5(md5Json.toString());
			LogUtils.d("md5:"+md5);
		} catch (Exception e) {
			// On failure md5 stays null, and the query is still sent with a null digest.
			LogUtils.e("queryGameRoles,md5 is empty");
		}
		final String finalMd = md5;
		final String finalBackJson = backJson;
		CustomExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// GSController takes userId before opGameId, the reverse of this method's
				// parameter order, and isMix is passed here as the literal true.
				GSController.getInstance().queryGameRoles(context, gameId, opId, userId, opGameId, true, finalMd, packageid,finalBackJson, callback);
			}
		});
	}

	/**
	 * 获取服务器列表
	 * 
	 * @param context
	 * @param gameId
	 * @param opId
	 * @param callback
	 */
	public void queryGameServers(final Context context, final String gameId, final String opId, final String opGameId,
			final int pageNo, int pageSize, GServerCallBack callback, JSONArray backColumns) {
		// targetPkgs is replaced by an empty string.
		queryGameServers(context, gameId, opId, opGameId, pageNo, pageSize, "", callback, backColumns);
	}

	/**
	 * Unlike the role queries, this does not call GSConfig.checkConfig. Its failures use only
	 * -604, and a null callback is only logged.
	 */
	public void queryGameServers(final Context context, final String gameId, final String opId, final String opGameId,
			final int pageNo, final int pageSize,final String targetPkgs, final GServerCallBack callback, final JSONArray backColumns) {
		if (callback == null) {
			LogUtils.e("callback is null, unable callback");
			return;
		}
		if (context == null) {
			callback.onFailure(-604, "context is null");
			return;
		}
		if (TextUtils.isEmpty(gameId)) {
			callback.onFailure(-604, "gameId is empty");
			return;
		}
		if (TextUtils.isEmpty(opId)) {
			callback.onFailure(-604, "opId is empty");
			return;
		}

		final String backJson;
		// A null or empty backColumns array is sent as null rather than as "[]".
		if (backColumns != null && backColumns.length()>0) {
			backJson = backColumns.toString();
		}else{
			backJson = null;
		}
		CustomExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// pageNo, pageSize and targetPkgs are forwarded unchanged, so zero values from the
				// short overloads reach GSController as zero.
				GSController.getInstance().queryGameServers(context, gameId, opId, opGameId, pageNo, pageSize,targetPkgs, callback,backJson);

			}
		});

	}
	
	/**
	 * Same checks and hashing as queryGameRoles, with targetPkgs used as packageId in the hash.
	 */
	public void queryLastLogin(final Context context, final String gameId, final String opId,final String opGameId, final String userId,
			                   final String targetPkgs, final JSONArray backColumns,final GSRolesCallBack callback) {
		if (callback == null) {
			LogUtils.e("queryLastLogin：callback is null");
			return;
		} else if (!GSConfig.getInstance().checkConfig()) {
			LogUtils.e("uninitialized");
			callback.onFailure(-615, "uninitialized");
			return;
		} else if (context == null) {
			LogUtils.e("context is null");
			callback.onFailure(-604, "context is null");
			return;
		} else if (TextUtils.isEmpty(gameId)) {
			LogUtils.e("gameId is empty");
			callback.onFailure(-604, "gameId is empty");
			return;
		} else if (TextUtils.isEmpty(opId)) {
			LogUtils.e("opId is empty");
			callback.onFailure(-604, "opId is empty");
			return;
		} else if (TextUtils.isEmpty(userId)) {
			LogUtils.e("userId is empty");
			callback.onFailure(-604, "userId is empty");
			return;
		} else if (opGameId == null) {
			LogUtils.e("opGameId is empty");
		}
		String backJson = null;
		if (backColumns != null && backColumns.length()>0) {
			backJson = backColumns.toString();
		}
		String md5 = null;
		try {
			JSONObject md5Json=new JSONObject();
			md5Json.put("gameId", gameId);
			md5Json.put("opId", opId);
			md5Json.put("opGameId", opGameId);
			md5Json.put("userId", userId);
			md5Json.put("isMix", true);
			// targetPkgs goes into the hash as packageId and is also sent to GSController as the
			// package argument.
			md5Json.put("packageId", targetPkgs);
			md5Json.put("backColumns", backJson);
			md5 = Md5.getMD5(md5Json.toString());
		} catch (Exception e) {
			LogUtils.e("queryLastLogin,md5 is empty");
		}
		final String finalMd = md5;
		final String finalBackJson = backJson;
		CustomExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				GSController.getInstance().queryLastLogin(context, gameId, opId, userId, opGameId, true, finalMd, targetPkgs,finalBackJson, callback);
			}
		});
	}
	
	/**
	 * 设置更新时间间隔
	 * @param interval
	 */
	public void setUpdateInterval(int interval) {
		// Forwards the interval without checking it, and init is not required first.
		GSController.getInstance().setUpdateInterval(interval);
	}

	/**
	 * 更新角色信息
	 * 
	 * @param context
	 * @param role
	 */
	public void updateRole(Context context, GSGameRole role) {
		updateRole(context, role, isMix);
	}
	
	
	public void queryGameServers(final Context context, final String gameId, final String opId, final String opGameId,
			GServerCallBack callback) {
		// Passes zero for pageNo and pageSize and null for backColumns. The eight-argument
		// overload then uses an empty string for targetPkgs.
		queryGameServers(context, gameId, opId, opGameId, 0, 0, callback, null);
	}
	
	public void queryGameServers(final Context context, final String gameId, final String opId, final String opGameId,
			GServerCallBack callback, JSONArray backColumns) {
		// Same defaults as the overload above, but keeps the caller's backColumns.
		queryGameServers(context, gameId, opId, opGameId, 0, 0, callback, backColumns);
	}
	
	/**
	 * Runs the same checks as queryGameServers, also without a config check. isCache and
	 * targetPkgs are forwarded as given.
	 */
	public void queryRecoServers(final Context context, final String gameId, final String opId, final String opGameId,
			final int pageNo, final int pageSize, final String isCache, final String targetPkgs, final GServerCallBack callback,final JSONArray backColumns) {
		if (callback == null) {
			LogUtils.e("callback is null, unable callback");
			return;
		}
		if (context == null) {
			callback.onFailure(-604, "context is null");
			return;
		}
		if (TextUtils.isEmpty(gameId)) {
			callback.onFailure(-604, "gameId is empty");
			return;
		}
		if (TextUtils.isEmpty(opId)) {
			callback.onFailure(-604, "opId is empty");
			return;
		}
		final String backJson;
		if (backColumns != null && backColumns.length()>0) {
			backJson = backColumns.toString();
		}else{
			backJson = null;
		}
		// backJson follows the same null-for-empty rule as queryGameServers before the work is
		// handed to the executor.
		CustomExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				GSController.getInstance().queryRecoServers(context, gameId, opId, opGameId, pageNo, pageSize, isCache, targetPkgs, callback,backJson);

			}
		});

	}
	
	

}
