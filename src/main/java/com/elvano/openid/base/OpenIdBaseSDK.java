package com.elvano.openid.base;

import android.content.Context;

/**
 * The base of the id SDKs that Tools.classLoading reaches by reflection.
 */
public class OpenIdBaseSDK {

    /**
     * Creates the YZ id unless isStopElvanoID; the base has nothing of its own to create, and
     * ElvanoSDK does the work.
     */
    public void initYZID(Context context, Boolean isStopElvanoID) {
    }
}
