/*
 * Checks that MyFundingActivity titles itself "我的众筹" and loads a page under the shop app path into
 * its web view. It also checks that back goes through the web history first: the title-bar back
 * calls goBack once while history exists, and system back finishes the activity once it does not.
 */
package com.xiaomi.profile.model.setting;

import android.webkit.WebView;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginHostApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFundingActivityTest {
    @Test
    public void showsTheCrowdfundingPageAndBackWalksTheHistoryFirst() {
        XmPluginHostApi.reset();
        MyFundingActivity activity = Robolectric.buildActivity(MyFundingActivity.class).setup().get();
        assertEquals("我的众筹", ((TextView) activity.findViewById(R.id.title_bar_title)).getText().toString());
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web_view));
        // Only the prefix is fixed, so the rest of the page path and its query can change without
        // breaking this test.
        assertTrue(web.getLastLoadedUrl().startsWith("http://home.example/app/shop/"));

        web.setCanGoBack(true);
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
