/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.zenratra.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "zenratra";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
