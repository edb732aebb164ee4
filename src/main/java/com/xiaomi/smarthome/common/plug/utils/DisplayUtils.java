/*
 * Multiplies dp by the screen density and adds 0.5 before truncating, so 3dp at density 1.5 gives
 * 4.5 + 0.5 = 5 pixels.
 */
package com.xiaomi.smarthome.common.plug.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtils {

    /**
     * dp 转像素，四舍五入。
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
