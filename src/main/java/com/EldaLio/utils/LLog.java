/*
 * Writes every message at error level under one fixed tag, so all SDK output can be filtered
 * together.
 */
package com.EldaLio.utils;

import android.util.Log;

public class LLog {
    private static final String TAG = "FuseSDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
