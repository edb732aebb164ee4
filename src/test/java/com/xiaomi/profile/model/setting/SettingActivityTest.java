package com.xiaomi.profile.model.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.update.AppUpdateManager;
import com.xiaomi.plugin.update.pojo.UpdateInfo;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private XmPluginHostApi host;

    @Before
    public void setUp() throws Exception {
        XmPluginHostApi.reset();
        host = XmPluginHostApi.instance();
        // PushSettingCache keeps its first preferences for the process: forget them between tests.
        Field instance = PushSettingCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private ActivityController<SettingActivity> launch() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the indicator message from the latest dialog's decor view; this throws if no dialog
     * has been shown yet.
     */
    private static String indicatorMessage() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.indicator_message);
    }

    @Test
    public void versionLineReadsTheHostsVersionName() {
        SettingActivity activity = launch().get();
        // The host's version name follows "版本"; without dev mode the test-environment switch is
        // hidden.
        assertEquals("版本 1.0.0", text(activity.getWindow().getDecorView(), R.id.version));
        assertEquals(View.GONE, activity.findViewById(R.id.test_env_switch).getVisibility());

        // A new activity is launched after dev mode is turned on, and the "测试版" suffix is checked
        // on that one.
        host.setDevMode(true);
        activity = launch().get();
        assertEquals("版本 1.0.0（测试版）", text(activity.getWindow().getDecorView(), R.id.version));
    }

    @Test
    public void pushRowFollowsTheCacheOnEachResume() {
        ActivityController<SettingActivity> controller = launch();
        SettingsItemView push = controller.get().findViewById(R.id.push_setting);
        assertEquals("已开启", text(push, R.id.settings_item_info));
        assertEquals("推送时段：23:00 - 次日08:00", text(push, R.id.settings_item_subtitle));

        // Changing the cache alone leaves the row as it was; the pause and resume make it re-read,
        // after which the row says closed and the push-window subtitle is hidden.
        PushSettingCache.getInstance(controller.get()).setOpen(false);
        controller.pause().resume();
        assertEquals("已关闭", text(push, R.id.settings_item_info));
        assertEquals(View.GONE, push.findViewById(R.id.settings_item_subtitle).getVisibility());

        push.performClick();
        assertEquals(PushSettingActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateCheckWithNoNewVersionSaysSo() {
        SettingActivity activity = launch().get();
        activity.findViewById(R.id.update).performClick();
        // The busy dialog shows at once on click; the result arrives only after idling, which also
        // dismisses the busy dialog.
        Dialog busy = ShadowDialog.getLatestDialog();
        assertTrue(busy.isShowing());
        assertEquals("正在检查更新…", indicatorMessage());

        idle();
        assertFalse(busy.isShowing());
        assertEquals("已是最新版本", indicatorMessage());
    }

    @Test
    public void newVersionShowsInTheRowAndItsDialogAsksTheHostToUpdate() {
        SettingActivity activity = launch().get();
        AppUpdateManager updates = host.getAppUpdateManager();
        // The Java literal holds a backslash followed by n, and the dialog must show it as a real
        // line break between the two notes.
        updates.setAvailableUpdate(new UpdateInfo("2.0.0", "修复问题\\n提升速度"));
        SettingsItemView update = activity.findViewById(R.id.update);
        update.performClick();
        idle();
        assertEquals("发现新版本，可以立即更新", indicatorMessage());
        assertEquals("新版本：2.0.0", text(update, R.id.settings_item_info));
        assertEquals(View.VISIBLE, update.findViewById(R.id.settings_item_redpoint).getVisibility());

        // Once known, the row opens the update dialog without checking again.
        update.performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("修复问题\n提升速度", text(dialog, R.id.update_content));
        // Positive hands the new version name to the update manager, so the first recorded request
        // is "2.0.0".
        dialog.findViewById(R.id.ml_alert_positive).performClick();
        assertEquals("2.0.0", updates.getUpdateRequests().get(0));
    }

    @Test
    public void failedUpdateCheckSaysSo() {
        SettingActivity activity = launch().get();
        // An offline host makes the check fail; no version was found, so the red point stays
        // hidden.
        host.setOnline(false);
        activity.findViewById(R.id.update).performClick();
        idle();
        assertEquals("检查更新失败，请稍后重试", indicatorMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.update).findViewById(R.id.settings_item_redpoint).getVisibility());
    }

    @Test
    public void termsAndAboutOpenTheirScreens() {
        SettingActivity activity = launch().get();
        // Each row only starts its page; getNextStartedActivity removes the intent it returns, so
        // the second assertion sees the about page and not the terms page again.
        activity.findViewById(R.id.terms).performClick();
        assertEquals(UserLicenseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.about_us).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void devModeRowsDriveTheHost() {
        host.setDevMode(true);
        SettingActivity activity = launch().get();

        ((Switch) activity.findViewById(R.id.test_env_switch).findViewById(R.id.settings_item_switch)).setChecked(true);
        // Checking the switch directly fires its listener, which stores isTestEnv as true in the
        // host preferences; the RN debug row is toggled by a click instead.
        assertEquals(true, host.getPreferenceValue("isTestEnv", false));
        activity.findViewById(R.id.rn_debug_switch).performClick();
        assertTrue(host.isReactNatvieDebug());

        SettingsItemView pageModel = activity.findViewById(R.id.page_model);
        assertEquals("旧版页面", text(pageModel, R.id.settings_item_subtitle));
        pageModel.performClick();
        // Page models follow list position: the third item, at index 2, sets model 2, and its
        // subtitle "原生页面" replaces "旧版页面".
        View list = ShadowDialog.getLatestDialog().findViewById(R.id.ml_alert_items);
        ((ViewGroup) list).getChildAt(2).performClick();
        assertEquals(2, host.getPageModel());
        assertEquals("原生页面", text(pageModel, R.id.settings_item_subtitle));

        // The test row goes through the host, which records the plain string testActivity as the
        // opened URL.
        activity.findViewById(R.id.test_activity).performClick();
        assertEquals("testActivity", host.getOpenedUrls().get(0));
    }
}
