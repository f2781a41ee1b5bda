package com.utils.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mellerel.openapi.OnMelleRelListener;
import com.mystique.basic.core.BasicSDK;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The game's side of the platform: init hands the game the listener to give to the platform, and
 * each platform event reaches the game's SDKCallbacker as a code. An event's json carries "code":
 * 0 success, 1 cancelled, anything else failure.
 */
public class SDKUtils {

    public static final String TAG = "SDKUtils";

    static Context context;

    /**
     * The code of the last "checkPAStatus" event, "" until one arrives.
     */
    static String paStatusCode = "";

    static final int SUCCESS = 0;
    static final int CANCEL = 1;

    private SDKUtils() {
    }

    /**
     * Keeps the game's context and callback; the listener returned is the one to hand to the
     * platform.
     */
    public static OnMelleRelListener init(Context gameContext, SDKCallbacker callbacker) {
        context = gameContext;
        SDKCallbackHelper.callback = callbacker;
        BasicSDK.getInstance().init(gameContext);
        return new MelleRelListener(new SDKUtils());
    }

    /**
     * Copies textValues' "text" to the clipboard, on the main thread.
     */
    public static void copyToClipboard(HashMap textValues) {
        new Handler(Looper.getMainLooper()).post(new ClipboardRunnable(textValues));
    }

    /**
     * Reports the package version to the game as code 0.
     */
    public static void getVersion() {
        SDKCallbackHelper.reportVersion();
    }

    /**
     * The event's "code"; a json without one counts as a failure.
     */
    static int code(String json) {
        try {
            return new JSONObject(json).getInt("code");
        } catch (Exception e) {
            return -1;
        }
    }

    static void superInit(String json) {
        if (code(json) == SUCCESS) {
            SDKCallbackHelper.reportSuccess();
        } else {
            SDKCallbackHelper.reportCode3001(json);
        }
    }

    static void superLogin(String json) {
        int code = code(json);
        if (code == SUCCESS) {
            SDKCallbackHelper.reportSuccessData(json);
        } else if (code == CANCEL) {
            SDKCallbackHelper.reportCancel();
        } else {
            SDKCallbackHelper.reportCode3002(json);
        }
    }

    static void superGuestLogin(String json) {
        superLogin(json);
    }

    static void superLogout(String json) {
        if (code(json) == SUCCESS) {
            SDKCallbackHelper.reportCode5();
        } else {
            SDKCallbackHelper.reportCode3003(json);
        }
    }

    static void superPay(String json) {
        int code = code(json);
        if (code == SUCCESS) {
            SDKCallbackHelper.reportCode6();
        } else if (code == CANCEL) {
            SDKCallbackHelper.reportCancel();
        } else {
            SDKCallbackHelper.reportCode3005(json);
        }
    }

    static void superPayOrderId(String json) {
        SDKCallbackHelper.reportCode3004(json);
    }

    static void superExit(String json) {
        if (code(json) == SUCCESS) {
            SDKCallbackHelper.reportCode4001();
        } else {
            SDKCallbackHelper.reportCode3006(json);
        }
    }

    static void superAlert(String json) {
        SDKCallbackHelper.reportCode8001();
    }

    static void superH5ViewClose() {
        SDKCallbackHelper.reportCode8002();
    }

    static void superFcmStatistics(String json) {
        SDKCallbackHelper.reportCode9002(json);
    }

    static void superClientIPInfo(String json) {
        SDKCallbackHelper.reportCode9002(json);
    }

    static void superQueryServers(String json) {
        SDKCallbackHelper.reportCode9002(json);
    }

    static void superQueryRoles(String json) {
        SDKCallbackHelper.reportCode9002(json);
    }

    static void superBindUser(String json) {
        SDKCallbackHelper.reportCode9002(json);
    }

    static void superPushInfo(String json) {
        SDKCallbackHelper.reportCode9002(json);
    }

    static void superShare(String json) {
        SDKCallbackHelper.reportCode9002(json);
    }
}
