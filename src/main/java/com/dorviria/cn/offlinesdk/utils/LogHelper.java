/*
 * Writes info and error messages to the Android log, all under one fixed tag.
 */
package com.dorviria.cn.offlinesdk.utils;

import android.util.Log;

/**
 * 说明：SDK 日志输出
 */
public class LogHelper {
    private static final String TAG = "RTGOfflineSDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
