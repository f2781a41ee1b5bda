/*
 * A singleton that keeps the activity given to init and forwards queryServers and queryRoles to
 * GServerSDK. It pulls each argument out of the caller's map as text. One Result object per call,
 * named after the function, carries the server's answer or failure back to XSDKModule's listener.
 * The queries pass the activity that init last stored, which is null before any init.
 */
package com.elvano.bcore.module.xsdk;

import android.app.Activity;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.gserver.GServerCallBack;
import com.elvano.gserver.GServerSDK;
import com.elvano.gserver.GSRolesCallBack;

import java.util.Map;

import org.json.JSONObject;

/**
 * The xsdk module's functions, over the game server client; each result goes to the module's
 * listener under the function's name.
 */
public class XSDKHandler {

    private static final XSDKHandler instance = new XSDKHandler();

    private Activity activity;

    private XSDKHandler() {
    }

    public static XSDKHandler getInstance() {
        return instance;
    }

    public void init(String appId, String appKey, Activity activity) {
        this.activity = activity;
        // Logs whatever GServerSDK's init returns next to the call.
        BCoreLog.d("XSDKHandler:init " + GServerSDK.getInstance().init(appId, appKey, "", activity));
    }

    public void queryServers(Map<String, Object> params) {
        GServerSDK.getInstance().queryGameServers(activity, value(params, "gameId"), value(params, "opId"),
                value(params, "opGameId"), new Result("queryServers"));
    }

    public void queryRoles(Map<String, Object> params) {
        GServerSDK.getInstance().queryGameRoles(activity, value(params, "gameId"), value(params, "opId"),
                value(params, "opGameId"), value(params, "userId"), new Result("queryRoles"));
    }

    /**
     * A null map, a missing key or a null value all give null; any other value gives its toString,
     * so the number 5 becomes "5".
     */
    private static String value(Map<String, Object> params, String key) {
        Object value = params == null ? null : params.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * Sends the answer's json, or {"code","msg"} of a failure, to the listener.
     */
    private static final class Result implements GServerCallBack, GSRolesCallBack {

        /**
         * The name under which sendResult files this call's result, such as "queryServers".
         */
        private final String functionName;

        Result(String functionName) {
            this.functionName = functionName;
        }

        @Override
        public void onSuccess(String json) {
            XSDKModule.getInstance().sendResult(functionName, json);
        }

        @Override
        public void onFailure(int code, String msg) {
            // For code -1 and msg "timeout", the listener gets a json holding code -1 and msg
            // "timeout" instead of a server answer.
            JSONObject failure = new JSONObject();
            try {
                failure.put("code", code).put("msg", msg);
            } catch (Exception e) {
                // put with a plain int and string does not throw
            }
            XSDKModule.getInstance().sendResult(functionName, failure.toString());
        }
    }
}
