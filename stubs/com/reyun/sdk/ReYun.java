/*
 * Init keeps the context and key; isAppOnForeground is true only when this process's entry in the
 * running-process list has foreground importance.
 */
package com.reyun.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

/** Replacement for the ReYun analytics SDK: each event is recorded as a log line under the tag ReYun, not sent. */
public class ReYun {
    private static final String TAG = "ReYun";
    private static Context context;
    private static String appKey;

    public static void initWithKeyAndChannelId(Context appContext, String key) {
        context = appContext;
        appKey = key;
        Log.i(TAG, "init " + key);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount,
            float virtualCoinAmount, String iapName, long iapAmount, int level) {
        Log.i(TAG, "payment " + appKey + " " + transactionId + " " + paymentType + " " + currencyType + " "
                + currencyAmount + " " + virtualCoinAmount + " " + iapName + " " + iapAmount + " " + level);
    }

    public static void setEconomy(String itemName, int itemAmount, int itemTotalPrice, int level) {
        Log.i(TAG, "economy " + appKey + " " + itemName + " " + itemAmount + " " + itemTotalPrice + " " + level);
    }

    public static void startHeartBeat(Context ctx) {
        Log.i(TAG, "heartbeat " + appKey);
    }

    public static void exitSdk() {
        Log.i(TAG, "exit " + appKey);
    }

    public static boolean isAppOnForeground() {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
