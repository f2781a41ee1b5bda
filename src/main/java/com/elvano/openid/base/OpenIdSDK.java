/*
 * Gives singleton access to OAID, Shumei ID and Elvano ID lookups. Each one loads an SDK class by
 * name through Tools.classLoading and calls one of its methods through the matching Tools invoke
 * helper. The getters return an empty string when the ID is stopped, the class or method is
 * missing, or the call fails or returns null. The init methods pass on whatever Tools does not
 * catch.
 */
package com.elvano.openid.base;

import android.content.Context;

public class OpenIdSDK {


    /**构造函数 */
    OpenIdSDK(){}

    /**获取实例*/
    public static OpenIdSDK getInstance() {

        return OpenIdSDKHolder.mInstance;

    }

    /**获取OAID*/
    public String getOaid(Context context, boolean isStopOaid){
        String oaid = "";
        // With isStopOaid true no class is loaded and the result stays empty.
        if (isStopOaid == false) {
            try {
                //1.反射服务器
                OpenIdBaseSDK openIdBaseSDK = Tools.classLoading("com.elvano.analysis.ext.MSANewSdk");
                // A null callback makes invokeOaid look up getOaid(Context) rather than the
                // callback overload.
                Object object = Tools.invokeOaid(openIdBaseSDK, context, "getOaid", null);
                if (object == null)
                    object = "";
                oaid = object.toString();
            } catch (Throwable e) {
            }
        }
        return oaid;
    };

    /**初始化OAID*/
    public void initOAID(Context context, boolean isStopOaid){
        // Skipped entirely when isStopOaid is true.
        if (isStopOaid == false) {
            //1.反射服务器
            OpenIdBaseSDK openIdBaseSDK = Tools.classLoading("com.elvano.analysis.ext.MSANewSdk");
            Tools.invokeOaid(openIdBaseSDK, context, "initMSA", null);
        }
    };

    /**获取数美id*/
    public String getShumeiId(Context context){
        String shumeiId = "";
        //获取数美id
        try {
            OpenIdBaseSDK shumeiSDK = Tools.classLoading("com.elvano.analysis.ext.ShumeiSdk");
            // A null context makes invokeShumeiId call the no-argument getShumeiId, so the empty
            // appId here is ignored.
            Object object = Tools.invokeShumeiId(shumeiSDK, null,"", "getShumeiId");
            if (object != null) {
                shumeiId = object.toString();
            }
        } catch (Throwable e) {
        }
        return shumeiId;
    };

    /**初始化数美id*/
    public void initShumeiId(Context context, String appId){
        //初始化数美id
        OpenIdBaseSDK shumeiSDK = Tools.classLoading("com.elvano.analysis.ext.ShumeiSdk");
        // A non-null context selects initShumei(Context, String); a null one would instead look up
        // a no-argument initShumei.
        Tools.invokeShumeiId(shumeiSDK, context,appId, "initShumei");
    };

    /**获取有组id*/
    public String getElvanoId(Context context){
        String elvanoId = "";
        try {
            OpenIdBaseSDK elvanoIdSDK = Tools.classLoading("com.elvano.openid.base.ElvanoSDK");
            // withArg false selects getElvanoId(Context), and the boolean before it is then unused.
            Object object = Tools.invokeElvanoId(elvanoIdSDK, context,false,false,"getElvanoId");
            if (object != null) {
                elvanoId = object.toString();
            }
        } catch (Throwable e) {
        }

        return elvanoId;
    };

    /**初始化有组id*/
    public void initElvanoId(Context context, boolean isStopElvanoID){
        OpenIdBaseSDK elvanoIdSDK = Tools.classLoading("com.elvano.openid.base.ElvanoSDK");
        // withArg true selects initYZID(Context, Boolean) and passes isStopElvanoID boxed.
        Tools.invokeElvanoId(elvanoIdSDK,context,isStopElvanoID,true, "initYZID");
    };

}
