/*
 * Stand-in for the outside library com.xiaomi.youpin.log.LogUtils (the shop app's log), here
 * android.util.Log.
 */
package com.xiaomi.youpin.log;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
