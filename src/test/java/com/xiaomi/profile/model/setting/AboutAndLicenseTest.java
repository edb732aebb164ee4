/*
 * Checks the two settings pages with fixed content. AboutActivity loads its page into a web view,
 * and back walks that page's history before it finishes the activity. UserLicenseActivity shows
 * licence text containing "协议" and finishes on the title-bar back. setUp resets the host API, so
 * both activities start from the same host state.
 */
package com.xiaomi.profile.model.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginHostApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AboutAndLicenseTest {
    @Before
    public void setUp() {
        XmPluginHostApi.reset();
    }

    @Test
    public void aboutLoadsItsPageAndBackWalksTheHistoryFirst() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://home.example/app/shop/content?id=n547950390cb4cc71", shadow.getLastLoadedUrl());

        // While the web view can go back, the title-bar back only calls goBack, once per press;
        // when it cannot, system back finishes the activity.
        shadow.setCanGoBack(true);
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadow.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void termsShowTheLicenceAndBackLeaves() {
        UserLicenseActivity activity = Robolectric.buildActivity(UserLicenseActivity.class).setup().get();
        // Only checks that the text contains the word for agreement, so the rest of the wording
        // may change freely.
        assertTrue(((TextView) activity.findViewById(R.id.license_text)).getText().toString().contains("协议"));
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
