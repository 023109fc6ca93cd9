/*
 * Thin wrappers that pass tag and message unchanged to android.util.Log at debug, info and error
 * level.
 */
package com.unionpay.mobile.android.utils;

import android.util.Log;

/**
 * The plug-in's log.
 */
public final class AppLog {

    private AppLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
