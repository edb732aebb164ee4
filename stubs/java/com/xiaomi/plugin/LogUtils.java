/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.LogUtils, the host's log, here
 * android.util.Log.
 */
package com.xiaomi.plugin;

import android.util.Log;

public class LogUtils {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
