/*
 * Holds the single OpenIdSDK, created when this class first initializes.
 */
package com.elvano.openid.base;

class OpenIdSDKHolder {

    static final OpenIdSDK mInstance = new OpenIdSDK();

    /**构造函数 */
    private OpenIdSDKHolder(){}

}
