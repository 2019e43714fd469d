/*
 * Sends messages to Android's log under the fixed tag TaldelorLiveSDK, gated by one static flag
 * set through init, and times code through startMethod and endMethod, which share one static start
 * time.
 */
package com.taldelor.live.core.utils;

import android.text.TextUtils;
import android.util.Log;

public final class TaldelorLog {
    private static boolean enabled = true;

    private static String formatMessage(String tag, String message) {
        if (!TextUtils.isEmpty(tag)) {
            // Tag "Net" with message "ok" yields "[Net]\tok"; an empty or null tag leaves the
            // message unchanged.
            return "[" + tag + "]\t" + message;
        }

        return message;
    }

    public static void d(String tag, String message) {
        if (TaldelorLog.enabled) {
            Log.d("TaldelorLiveSDK", formatMessage(tag, message));
        }
    }

    public static void e(String tag, String message) {
        if (TaldelorLog.enabled) {
            Log.e("TaldelorLiveSDK", formatMessage(tag, message));
        }
    }
    private static long startTime;


    public static void endMethod(){
        // Ignores the enabled flag and prints the milliseconds since the last startMethod.
        Log.e("taldelor", "" + (System.currentTimeMillis()-startTime));
    }

    public static void f(String tag, String message) {
        if (TaldelorLog.enabled) {
            TaldelorLog.d("TaldelorLiveSDK", formatMessage(tag, message));
        }
    }

    public static void init(boolean enabled) {
        TaldelorLog.enabled = enabled;
    }


    public static void startMethod() {
        startTime = System.currentTimeMillis();
    }
}
