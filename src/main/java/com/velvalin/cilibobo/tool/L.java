/*
 * Writes error-level log lines under one fixed tag.
 */
package com.velvalin.cilibobo.tool;

import android.util.Log;

//! 公共类 日志
public class L {
    private static final String TAG = "cilibobo";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
