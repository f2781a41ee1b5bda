/*
 * Wraps YZIDManager so OpenIdSDK can read and initialize its ID reflectively; any Throwable from
 * the manager is swallowed.
 */
package com.elvano.openid.base;

import android.content.Context;

import com.elvano.analysis.yzid.YZIDManager;

/**
 * Tools looks up getElvanoId(Context) and initYZID(Context, Boolean) by name, so renaming either
 * one fails silently.
 */
public class ElvanoSDK extends OpenIdBaseSDK {

    /**获取实例*/
    public static ElvanoSDK getInstance() {
        return ElvanoSDKHolder.mInstance;
    }

    public String getElvanoId(Context context) {
        // Stays empty when YZIDManager is unavailable or throws.
        String elvanoId = "";
        try{
            YZIDManager manager = YZIDManager.getInstance();
            elvanoId = manager.getYZID(context);

        }catch(Throwable e){
        }
        return elvanoId;

    }

    /**
     * Calls the base initYZID first, so it still runs when the manager call below throws.
     */
    @Override
    public void initYZID(Context context, Boolean isStopElvanoID) {
        super.initYZID(context, isStopElvanoID);
        try {
            YZIDManager manager = YZIDManager.getInstance();
            //初始化youzuid
            manager.init(context, isStopElvanoID);
        }catch(Throwable e){
        }

    }



}
