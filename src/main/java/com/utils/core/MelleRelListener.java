/*
 * Receives MelleRel open API callbacks as a module name, a function name and a JSON result, and
 * routes each known pair to a static SDKUtils handler. Routing matches the module exactly, then
 * the function. Unmatched functions inside a known module are ignored, and unknown modules are
 * only logged. A "checkPAStatus" result is stored in SDKUtils.paStatusCode, and a later "init"
 * callback reads it to decide whether to report a platform error, so those two callbacks depend on
 * their order.
 */
package com.utils.core;

import android.util.Log;

import com.mellerel.openapi.OnMelleRelListener;
import com.elvano.bcore.module.mobpush.BcorePushConst;

import org.json.JSONException;
import org.json.JSONObject;

class MelleRelListener implements OnMelleRelListener {

    final SDKUtils sdkUtils;

    MelleRelListener(SDKUtils sdkUtils){
        this.sdkUtils = sdkUtils;
    }

    @Override
    public void onMelleRel(String module, String function, String json) {
        Log.d(SDKUtils.TAG, "moduleName：" + module + "\nfuncName：" + function + "\nresult：" + json);
        if ("platform".equals(module)) {
            if ("init".equals(function)) {
                SDKUtils.superInit(json);
                // A non-empty code left by an earlier checkPAStatus callback is reported as a
                // platform error after init is handled. An empty code skips the report.
                if(!"".equals(SDKUtils.paStatusCode))
                    SDKCallbackHelper.reportPlatformError(SDKUtils.paStatusCode);
            } else if ("login".equals(function)) {
                SDKUtils.superLogin(json);
            } else if ("otherFunction".equals(function)) {
                // The function name "otherFunction" is routed to the guest-login handler.
                SDKUtils.superGuestLogin(json);
            } else if ("logout".equals(function)) {
                SDKUtils.superLogout(json);
            } else if ("pay".equals(function)) {
                SDKUtils.superPay(json);
            } else if ("payOrderId".equals(function)) {
                SDKUtils.superPayOrderId(json);
            } else if ("exit".equals(function)) {
                SDKUtils.superExit(json);
            } else if ("fcmStatistics".equals(function)) {
                SDKUtils.superFcmStatistics(json);
            } else if ("checkPAStatus".equals(function)) {
                // If the JSON is invalid or has no "code" key, getString throws and paStatusCode
                // keeps its previous value, so a later init sees the old code.
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.getString("code");
                    SDKUtils.paStatusCode = code;
                    Log.d(SDKUtils.TAG, "initPAStatus code：" + code);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ("tools".equals(module)) {
            if ("alert".equals(function)) {
                SDKUtils.superAlert(json);
            } else if ("getClientIPInfo".equals(function)) {
                SDKUtils.superClientIPInfo(json);
            }
        } else if ("xsdk".equals(module)) {
            if("queryServers".equals(function)){
                SDKUtils.superQueryServers(json);
            }else if("queryRoles".equals(function)){
                SDKUtils.superQueryRoles(json);
            }
        } else if (BcorePushConst.MODULE_NAME.equals(module)) {
            if(BcorePushConst.BINDUSER.equals(function)){
            	SDKUtils.superBindUser(json);
            }else if(BcorePushConst.GETREGISTRATIONID.equals(function)){
            	// Both the registration-id result and the get-bind-user result go to the same
            	// superPushInfo handler.
            	SDKUtils.superPushInfo(json);
            }else if(BcorePushConst.GETBINDUSER.equals(function)){
            	SDKUtils.superPushInfo(json);
            }
        } else if ("h5sdk".equals(module)){
            if ("H5ViewDidClose".equals(function)) {
                // The JSON payload is not passed on for this function.
                SDKUtils.superH5ViewClose();
            }

        } else if ("mobsharesdk".equals(module)){
            if ("mobShare".equals(function)) {
                SDKUtils.superShare(json);
            }

        } else{
            Log.d("athena", "其他模块方法的监听结果");
        }

    }
}
