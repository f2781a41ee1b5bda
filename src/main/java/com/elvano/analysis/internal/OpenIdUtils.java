/*
 * Wraps OpenIdSDK as a shared singleton that initialises its three identifier providers at most
 * once and hands out their ids. Every getter first tries init, then returns "" unless
 * AnalysisSDK's isHttpReport flag is set. init returns early, without setting isInit, while that
 * flag is false, so later calls try again once consent is given.
 */
package com.elvano.analysis.internal;

import android.content.Context;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.AnalysisSDK;
import com.elvano.openid.base.OpenIdSDK;

public class OpenIdUtils {

    private static class InstanceImpl {
        private static final OpenIdUtils mInstance = new OpenIdUtils();
    }

    public static OpenIdUtils getInstance() {
        return InstanceImpl.mInstance;
    }

    private boolean isInit = false;

    OpenIdUtils() {

    }

    /**
     * init uses AnalysisSDK's isForeign, while the OAID lookup uses the isForeign argument passed
     * in here.
     */
    public String getOaid(Context mContext, boolean isForeign) {
        String result = "";
        if(!isInit){
            init(mContext, AnalysisSDK.getInstance().isForeign);
        }
        if (!AnalysisSDK.getInstance().isHttpReport) {
            AnalysisLog.d("OpenId", "getElvanoId 用户未授权，停止openid的初始化(隐私合规)!");
            return result;
        }
        result = OpenIdSDK.getInstance().getOaid(mContext,isForeign);
        return result;
    }

    public String getShumeiId(Context mContext) {
        String result = "";
        if(!isInit){
            init(mContext, AnalysisSDK.getInstance().isForeign);
        }

        if (!AnalysisSDK.getInstance().isHttpReport) {
            AnalysisLog.d("OpenId", "getElvanoId 用户未授权，停止openid的初始化(隐私合规)!");
            return result;
        }
        result = OpenIdSDK.getInstance().getShumeiId(mContext);
        return result;
    }

    public String getElvanoId(Context mContext) {
        String result = "";
        if(!isInit){
            init(mContext, AnalysisSDK.getInstance().isForeign);
        }

        if (!AnalysisSDK.getInstance().isHttpReport) {
            AnalysisLog.d("OpenId", "getElvanoId 用户未授权，停止openid的初始化(隐私合规)!");
            return result;
        }
        result = OpenIdSDK.getInstance().getElvanoId(mContext);
        return result;
    }

    /**
     * Each provider is started in its own try block, so a Throwable from one is swallowed and does
     * not stop the others. isInit is set afterwards even if every step failed, so no further
     * attempts are made.
     */
    public void init(Context mContext, boolean isForeign) {
        if (!AnalysisSDK.getInstance().isHttpReport) {
            AnalysisLog.d("OpenId", "用户未授权，停止openid的初始化(隐私合规)!");
            return;
        }
        if(isInit){
            AnalysisLog.d("OpenId", "已经初始化,无需重复初始化");
            return;
        }
        try {
            initYzId(mContext, isForeign);
        } catch (Throwable e) {
        }
        try {
            initOaid(mContext, isForeign);
        } catch (Throwable e) {
        }
        try {
            initShumeiId(mContext, "");
        } catch (Throwable e) {
        }
        isInit = true;
    }

    public void initOaid(Context mContext, boolean isForeign) {
        OpenIdSDK.getInstance().initOAID(mContext,isForeign);
    }

    public void initShumeiId(Context mContext, String egisMethod) {
        OpenIdSDK.getInstance().initShumeiId(mContext,egisMethod);
    }

    public void initYzId(Context mContext, boolean isForeign) {
        OpenIdSDK.getInstance().initElvanoId(mContext,isForeign);
    }
}
