/*
 * Checks PushSettingActivity against PushSettingCache. The switch stores on or off and shows or
 * hides the time row. The time dialog starts its two hour wheels from the cached hours and writes
 * both back on OK. setUp clears the cache singleton by reflection before starting the activity, so
 * the screen starts from defaults and not from an earlier test's hours; it then takes the same
 * instance the activity uses.
 */
package com.xiaomi.profile.model.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.smarthome.common.ui.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PushSettingActivityTest {
    private PushSettingActivity activity;
    private PushSettingCache cache;

    @Before
    public void setUp() throws Exception {
        XmPluginHostApi.reset();
        // Nulling the static field makes the next getInstance call build a new cache from the
        // activity's context.
        Field instance = PushSettingCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        cache = PushSettingCache.getInstance(activity);
    }

    private String timeInfo() {
        return ((TextView) activity.findViewById(R.id.push_time).findViewById(R.id.settings_item_info)).getText().toString();
    }

    /**
     * Relies on the hour NumberPicker being the TimePicker's first child.
     */
    private static NumberPicker hourWheel(TimePicker picker) {
        return (NumberPicker) picker.getChildAt(0);
    }

    @Test
    public void switchStoresOnOffAndHidesTheTimeRow() {
        View time = activity.findViewById(R.id.push_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        // The default window runs from 23:00 to 08:00, and "次日" marks the end as falling on the
        // next day.
        assertEquals("23:00 - 次日08:00", timeInfo());

        // Each click flips the setting: the first turns it off and hides the time row, and the
        // second turns it back on and shows the row again.
        activity.findViewById(R.id.push_switch).performClick();
        assertFalse(cache.isOpen());
        assertEquals(View.GONE, time.getVisibility());

        activity.findViewById(R.id.push_switch).performClick();
        assertTrue(cache.isOpen());
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void timeDialogStartsFromTheCacheAndOkStoresBothHours() {
        cache.setStartTime(22);
        cache.setFinishTime(7);
        activity.findViewById(R.id.push_time).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TimePicker start = dialog.findViewById(R.id.start_picker);
        TimePicker end = dialog.findViewById(R.id.end_picker);

        // The wheels open at the cached 22 and 7, not at the 23 and 8 defaults.
        assertEquals(22, hourWheel(start).getValue());
        assertEquals(7, hourWheel(end).getValue());

        // The user turns the wheels to 9 and 18; the summary follows them.
        start.setCurrentHour(9);
        end.setCurrentHour(18);
        // The dialog summary uses unpadded hours and a tilde, while the row after OK pads to two
        // digits and uses a dash; with the end after the start there is no next-day mark.
        assertEquals("9:00~18:00", ((TextView) dialog.findViewById(R.id.hour_summary)).getText().toString());

        dialog.findViewById(R.id.ml_alert_positive).performClick();
        assertEquals(9, cache.getStartTime());
        assertEquals(18, cache.getFinishTime());
        assertEquals("09:00 - 18:00", timeInfo());
    }
}
