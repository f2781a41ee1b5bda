/*
 * Forwards SDK outcomes to one static SDKCallbacker as a numeric code plus a message string. Every
 * method checks callback for null first, so reports made while it is unset are dropped rather than
 * failing. Reports without a parameter send the empty JSON object "{}", and the others pass the
 * caller's message through unchanged. reportVersion alone builds its payload, taking it from the
 * BasicSDK package info.
 */
package com.utils.core;

import com.mystique.basic.core.BasicSDK;
import com.mystique.basic.model.MystiquePackage;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKCallbackHelper {

    /**
     * This field is package-private so classes in this package can assign it. While it is null,
     * every report below does nothing.
     */
    static SDKCallbacker callback;

    /**
     * Builds {"version_text": ..., "version_code": ...} and reports it with code 0. The version
     * code is appended to "" so that it is sent as a string. If a JSONException is thrown, it is
     * printed and nothing is reported.
     */
    static void reportVersion(){
        MystiquePackage mystiquePackage = BasicSDK.getInstance().getMystiquePackage();
        JSONObject jsonMsg = new JSONObject();
        try {
            jsonMsg.put("version_text", mystiquePackage.getVersionText());
            jsonMsg.put("version_code", mystiquePackage.getVersionCode() + "");

            if(null != callback){
                callback.finish(0,jsonMsg.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * MelleRelListener calls this with the stored PA status code as the message.
     */
    static void reportPlatformError(String msg) {
        if(null != callback){
            callback.finish(9101,msg);
        }
    }

    /**
     * Code 1 carries no data, while reportSuccessData uses code 2 and passes a caller-supplied
     * payload.
     */
    static void reportSuccess() {
        if(null != callback){
            callback.finish(1,"{}");
        }
    }

    static void reportSuccessData(String msg) {
        if(null != callback){
            callback.finish(2,msg);
        }
    }

    static void reportCancel() {
        if(null != callback){
            callback.finish(3,"{}");
        }
    }


    static void reportCode3001(String msg) {
        if(null != callback){
            callback.finish(3001,msg);
        }
    }


    static void reportCode5() {
        if(null != callback){
            callback.finish(5,"{}");
        }
    }

    static void reportCode3002(String msg) {
        if(null != callback){
            callback.finish(3002,msg);
        }
    }

    static void reportCode6() {
        if(null != callback){
            callback.finish(6,"{}");
        }
    }

    static void reportCode3005(String msg) {
        if(null != callback){
            callback.finish(3005,msg);
        }
    }

    static void reportCode4001() {
        if(null != callback){
            callback.finish(4001,"{}");
        }
    }

    static void reportCode3006(String msg) {
        if(null != callback){
            callback.finish(3006,msg);
        }
    }

    static void reportCode8001() {
        if(null != callback){
            callback.finish(8001,"{}");
        }
    }

    static void reportCode3003(String msg) {
        if(null != callback){
            callback.finish(3003,msg);
        }
    }

    static void reportCode8002() {
        if(null != callback){
            callback.finish(8002,"{}");
        }
    }

    static void reportCode3004(String msg) {
        if(null != callback){
            callback.finish(3004,msg);
        }
    }

    static void reportCode9002(String msg) {
        if(null != callback){
            callback.finish(9002,msg);
        }
    }
}
