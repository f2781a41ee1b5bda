/*
 * Reads the app id and key for this SDK from the JSON config given to attachBaseContext, and init
 * then hands them to XSDKHandler. callFunction forwards calls by name to XSDKHandler through
 * ClassUtils.invoke. attachBaseContext has to run before init so that the two fields are filled. A
 * JSON parse failure sets isInitSuccess to false, and after that both init and callFunction do
 * nothing.
 */
package com.elvano.bcore.module.xsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XSDKModule extends BCoreModule {
    private String appId;
    private String appKey;
    /**
     * Starts true and turns false only when attachBaseContext fails to parse the config.
     */
    private boolean isInitSuccess = true;

    /**
     * Package-private, so other code normally gets the single instance through getInstance.
     */
    XSDKModule(){}

    public static XSDKModule getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and the JVM's class initialization makes that creation thread-safe.
     */
    private static class InstanceImpl {
        private static final XSDKModule mInstance = new XSDKModule();
    }

    @Override
    public void init(Activity activity, Map<String, String> params, OnModuleListener onModuleListener) {
        BCoreLog.d("XSDKModule:init");
        super.init(activity, params, onModuleListener);
        if (isInitSuccess) {
            XSDKHandler.getInstance().init(appId, appKey, activity);
        }
    }

    @Override
    public Object callFunction(String functionName, Map<String, Object> params) {
        BCoreLog.d("XSDKModule:callFunction|方法名为：" + functionName);
        if (!isInitSuccess) {
            // Returns null when the config could not be parsed, without calling the handler.
            return null;
        }
        return ClassUtils.invoke(XSDKHandler.getInstance(), "xsdk", functionName, params);
    }

    @Override
    public String getModuleName() {
        return "xsdk";
    }

    @Override
    public String getModuleVersion() {
        return "1.1.4";
    }

    @Override
    public void attachBaseContext(Application application, Context context, String config) {
        BCoreLog.d("XSDKModule:attachBaseContext|config为：" + config);
        try {
            JSONObject jsonData = new JSONObject(config);
            JSONArray sdkList = jsonData.getJSONArray("sdk_list");
            // Only the first entry of sdk_list is read. A missing key, an empty array or a missing
            // appid or appkey throws JSONException and ends up in the catch below.
            JSONObject xsdkInfo = sdkList.getJSONObject(0);
            JSONObject extr = xsdkInfo.getJSONObject("extr");
            this.appId = extr.getString("appid");
            this.appKey = extr.getString("appkey");
        } catch (JSONException e) {
            // If the exception came from a later key, appId may already be set, but the false flag
            // still blocks init and callFunction.
            isInitSuccess = false;
            BCoreLog.d("XSDKModule:attachBaseContext|获取参数失败");
            e.printStackTrace();
        }
    }
}
