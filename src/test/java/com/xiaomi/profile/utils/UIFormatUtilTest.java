/*
 * Checks hour-range text: an end hour below the start hour gets the next-day prefix, and ranges in
 * order do not, even 0 to 23. Hours are padded to two digits with :00, and the summary wraps the
 * same range in its label.
 */
package com.xiaomi.profile.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UIFormatUtilTest {
    @Test
    public void hourRangeMarksTheNextDayOnlyWhenItPassesMidnight() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("23:00 - 次日08:00", UIFormatUtil.formatHourRange(context, 23, 8));
        assertEquals("08:00 - 18:00", UIFormatUtil.formatHourRange(context, 8, 18));
        assertEquals("00:00 - 23:00", UIFormatUtil.formatHourRange(context, 0, 23));
        assertEquals("推送时段：08:00 - 18:00", UIFormatUtil.formatHourRangeSummary(context, 8, 18));
    }
}
