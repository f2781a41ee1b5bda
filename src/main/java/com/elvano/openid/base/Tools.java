/*
 * Reflection helpers that load an SDK class by name, take its getInstance singleton as an
 * OpenIdBaseSDK, and call named methods on it without a compile-time dependency. Each invoke
 * helper picks one of two signatures from its arguments, looks the method up with getMethod, and
 * returns the call's result. A null sdk gives a null result. classLoading returns such a null when
 * the name is empty, the class or getInstance is missing, or the call throws a caught reflection
 * exception.
 */
package com.elvano.openid.base;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Tools {

    /**
     * 通过反射，得到原始sdk
     */
    public static OpenIdBaseSDK classLoading(String className) {

        OpenIdBaseSDK sdk = null;
        if (!TextUtils.isEmpty(className)) {
            Class sdkClass = null;
            try {
                // Class.forName initializes the class, so its static initializers run here.
                sdkClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                return sdk;
            }
            //获取单例方法
            Method method;
            try {
                // getMethod finds only a public no-argument getInstance, declared or inherited.
                method = sdkClass.getMethod("getInstance");
            } catch (NoSuchMethodException e) {
                return sdk;
            }
            // For a static getInstance the receiver passed to invoke is ignored, and the result is
            // cast to OpenIdBaseSDK.
            try {
                //拿到原始sdk
                sdk = (OpenIdBaseSDK) method.invoke(sdkClass);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            }
        }
        return sdk;
    }

    /**
     * MSA-OAID 方法调用
     */
    public static Object invokeOaid(Object sdk, Context context, String methodName, OnOpenIdCallback callback) {
        Object object = null;
        if (sdk != null) {
            try {
                Method method;
                // The callback decides the signature: with one, methodName must take (Context,
                // OnOpenIdCallback); without, just (Context).
                if (callback != null) {
                    method = sdk.getClass().getMethod(methodName, Context.class, OnOpenIdCallback.class);
                } else {
                    method = sdk.getClass().getMethod(methodName, Context.class);
                }
                if (method != null) {
                    if (callback != null) {
                        object = method.invoke(sdk, context, callback);
                    } else {
                        object = method.invoke(sdk, context);
                    }
                }
            } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            }
        }
        return object;

    }

    /**
     * 数美id方法调用
     */
    public static Object invokeShumeiId(Object sdk, Context context,String appId, String methodName) {
        Object object = null;
        if (sdk != null) {
            try {
                Method method;
                // Context decides the signature: non-null means (Context, String) called with
                // appId, null means no parameters.
                if (context != null) {
                    method = sdk.getClass().getMethod(methodName, Context.class, String.class);
                } else {
                    method = sdk.getClass().getMethod(methodName);
                }
                if (method != null) {

                    if (context != null) {
                        object = method.invoke(sdk, context, appId);
                    } else {
                        object = method.invoke(sdk);
                    }
                }
            } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            }
        }
        return object;

    }

    /**
     * 有组id方法调用
     */
    public static Object invokeElvanoId(Object sdk, Context context,boolean arg, boolean withArg,String methodName) {
        Object object = null;
        if (sdk != null) {
            // Unlike the other two helpers, this try catches any Throwable, not just reflection
            // exceptions, and the method then returns null.
            try {
                Method method;
                if (withArg) {
                    // Boolean.class matches only a parameter declared as the wrapper Boolean, not
                    // primitive boolean; arg is boxed at the invoke below.
                    method = sdk.getClass().getMethod(methodName, Context.class,Boolean.class);
                } else {
                    method = sdk.getClass().getMethod(methodName, Context.class);
                }
                if (method != null) {

                    if (withArg) {
                        object = method.invoke(sdk, context, arg);
                    } else {
                        object = method.invoke(sdk, context);
                    }
                }
            } catch (Throwable e) {
            }
        }
        return object;

    }
}
