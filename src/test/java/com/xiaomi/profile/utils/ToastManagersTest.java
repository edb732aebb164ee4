/*
 * Checks two toast routes. ToastManager shows messages as indicator dialogs, each new one closing
 * the one before. PluginToastManager goes through the platform Toast that ShadowToast records.
 * setUp registers a plugin package before any call, and results are read only after idling the
 * main looper, which posts the dialogs and times them out.
 */
package com.xiaomi.profile.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginPackage;
import com.xiaomi.profile.PluginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToastManagersTest {
    @Before
    public void setUp() {
        PluginUtils.initPlugin(new XmPluginPackage("com.xiaomi.profile", null));
    }

    @After
    public void tearDown() {
        // 让通用队列里的提示都走完，不留给下一个测试
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    /**
     * Idles first so that a dialog posted by the last call is already shown before it is fetched.
     */
    private static Dialog latest() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.indicator_message)).getText().toString();
    }

    @Test
    public void profileToastCallsReachTheScreen() {
        ToastManager.getInstance().showError("微信绑定失败");
        Dialog first = latest();
        assertEquals("微信绑定失败", message(first));
        // An error message shows the indicator icon.
        assertEquals(View.VISIBLE, first.findViewById(R.id.indicator_icon).getVisibility());

        // 新的提示先关掉旧的
        ToastManager.getInstance().showError(R.string.toast_error_mark);
        assertFalse(first.isShowing());
        assertEquals("失败", message(latest()));

        ToastManager.getInstance().showToast("获取用户信息失败");
        assertEquals("获取用户信息失败", message(latest()));
        // Three seconds let the plain toast time out before the long toast starts, so its own
        // timer is measured from here.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ToastManager.getInstance().showLongToast(R.string.common_load_failed);
        Dialog longToast = latest();
        assertEquals(longToast.getContext().getString(R.string.common_load_failed), message(longToast));
        // Still showing after three seconds and gone after four, so the long toast lasts between
        // three and four seconds on the looper clock.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(longToast.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(longToast.isShowing());
    }

    @Test
    public void pluginToastsGoThroughYpdToast() {
        // These calls reach ShadowToast, not an indicator dialog, so the text is read from the
        // latest platform toast.
        PluginToastManager.getInstance().showToast("已复制");
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        PluginToastManager.getInstance().showWarningToastRes(R.string.toast_error_mark_2);
        assertEquals("错误", ShadowToast.getTextOfLatestToast());
    }
}
