package com.elvano.openid.base;

/**
 * Handed by Tools.invokeOaid to an id module's (Context, OnOpenIdCallback) method; the module
 * declares what it calls on it.
 */
public interface OnOpenIdCallback {
}
