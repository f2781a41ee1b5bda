package com.elvano.openid.base;

/**
 * The instance is built once, when this class initializes on the first ElvanoSDK.getInstance call.
 */
public class ElvanoSDKHolder  {

    static final ElvanoSDK mInstance = new ElvanoSDK();

}
