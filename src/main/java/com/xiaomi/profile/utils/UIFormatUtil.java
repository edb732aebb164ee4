/*
 * Formats hour ranges for the settings push row and hides the soft keyboard;
 * formatHourRangeSummary wraps formatHourRange in a further string resource.
 */
package com.xiaomi.profile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.xiaomi.profile.R;

import java.util.Locale;

/**
 * 界面文字格式化与输入法工具
 */
public class UIFormatUtil {

    /**
     * 小时区间，如 "23:00 - 次日08:00"；结束时间不晚于开始时间时视为跨过零点
     */
    public static String formatHourRange(Context context, int fromHour, int toHour) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        String from = String.format(Locale.US, "%02d:00", fromHour);
        String to = String.format(Locale.US, "%02d:00", toHour);
        // Example: 23 to 8 gives "23:00" and "08:00", and since 8 <= 23 the end is wrapped as next
        // day. Equal hours also count as next day, which means a full day.
        if (toHour <= fromHour) {
            to = context.getString(R.string.profile_next_day, to);
        }
        return context.getString(R.string.profile_hour_range, from, to);
    }

    /**
     * 设置页推送行的副标题
     */
    public static String formatHourRangeSummary(Context context, int fromHour, int toHour) {
        return context.getString(R.string.profile_push_time_summary, formatHourRange(context, fromHour, toHour));
    }

    /**
     * 从当前焦点收起软键盘
     */
    public static void hideSoftInput(Activity activity) {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
