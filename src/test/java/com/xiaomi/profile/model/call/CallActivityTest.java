/*
 * Starts CallActivity with a url whose number parameter is the Base64 form of a phone number, then
 * checks that the number is decoded and shown, that the call button records a touch and starts a
 * call, that calling falls back to the dialer when no activity takes the call, and that the back
 * area closes with the screen's animations. setUp resets the host API before each test, so the
 * touch records hold only that test's clicks.
 */
package com.xiaomi.profile.model.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;
import android.widget.TextView;

import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The call screen: the number from its url, dialing, and closing with its transition. */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
    /**
     * NO_WRAP keeps the encoded number on one line with no trailing newline inside the url.
     */
    private static final String URL = "call?number="
            + Base64.encodeToString("400-555-0100".getBytes(), Base64.NO_WRAP);

    private CallActivity activity;

    @Before
    public void setUp() {
        XmPluginHostApi.reset();
        activity = Robolectric.buildActivity(CallActivity.class, new Intent().putExtra("url", URL)).setup().get();
    }

    @Test
    public void callButtonShowsTheNumberRecordsTheClickAndCalls() {
        assertEquals("400-555-0100", ((TextView) activity.findViewById(R.id.call_number)).getText().toString());
        activity.findViewById(R.id.call_button).performClick();

        // The touch record carries the whole url, encoded number included, as its second field.
        assertEquals("[$Center$|" + URL + "|call|]", XmPluginHostApi.instance().getTouchRecords().toString());
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-555-0100", call.getDataString());
        // The screen finishes as soon as it has started the call.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedCallOpensTheDialer() {
        // 只有拨号盘能接 tel:，直接呼叫找不到可用的页面
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        // The filter needs CATEGORY_DEFAULT and the tel scheme so an implicit ACTION_DIAL intent
        // with tel: data resolves to this component.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(dialer, filter);

        activity.findViewById(R.id.call_button).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-555-0100", dial.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAreaClosesWithTheScreensTransition() {
        activity.findViewById(R.id.call_back_area).performClick();
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        // Closing sets call_enter and call_exit as the pending transition rather than the default
        // animations.
        assertEquals(R.anim.call_enter, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.call_exit, shadow.getPendingTransitionExitAnimationResourceId());
    }
}
