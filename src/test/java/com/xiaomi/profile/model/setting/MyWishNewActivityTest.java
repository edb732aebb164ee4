/*
 * Drives the wish form through its input checks, its simulated submit and its guarded back. setUp
 * resets the host, registers the plugin package and opens a fresh activity, so each test starts
 * with empty fields. submit presses the title-bar button, idles the looper and returns what the
 * latest dialog shows. For a message dialog that is its text; for any other dialog it is the class
 * name, which is how the progress dialog is recognised.
 */
package com.xiaomi.profile.model.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.XmPluginPackage;
import com.xiaomi.profile.PluginUtils;
import com.xiaomi.profile.R;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The wish form: its input checks, its simulated submit and the guarded back. */
@RunWith(RobolectricTestRunner.class)
public class MyWishNewActivityTest {
    private MyWishNewActivity activity;

    @Before
    public void setUp() {
        XmPluginHostApi.reset();
        PluginUtils.initPlugin(new XmPluginPackage("com.xiaomi.profile", null));
        activity = Robolectric.setupActivity(MyWishNewActivity.class);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Indicator dialogs carry an indicator_message view; a dialog without one, such as the
     * progress dialog, is reported by its simple class name instead.
     */
    private String submit() {
        activity.findViewById(com.xiaomi.common.R.id.title_bar_right).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(com.xiaomi.common.R.id.indicator_message);
        return message != null ? message.getText().toString() : dialog.getClass().getSimpleName();
    }

    @Test
    public void inputChecksStopTheSubmit() {
        // The checks run in order: empty body, missing contact, then body over 200 characters, so
        // each step fills in whatever stopped the one before it.
        assertEquals("内容不能为空", submit());
        // 心愿页要求联系方式
        type(R.id.mainBody, "想要一台咖啡机");
        assertEquals("请填写联系方式", submit());
        type(R.id.secondaryBody, "13800000000");
        // The contact is filled first so the length check is reached; 201 characters is one over
        // the 200 limit.
        type(R.id.mainBody, new String(new char[201]).replace('\0', '字'));
        assertEquals("内容不能超过200个字", submit());
    }

    @Test
    public void submitShowsItsProgressThenItsSuccess() {
        type(R.id.mainBody, "想要一台咖啡机");
        type(R.id.secondaryBody, "13800000000");
        assertEquals("XQProgressDialog", submit());
        XQProgressDialog progress = (XQProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // The submit is simulated: advancing the main looper by one second runs the delayed
        // completion, which closes the progress dialog and shows the thanks message, while the
        // form itself stays open.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(progress.isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("心愿已提交，感谢您的建议",
                ((TextView) done.findViewById(com.xiaomi.common.R.id.indicator_message)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithTextAsksFirst() {
        type(R.id.mainBody, "想要一台咖啡机");
        // 标题栏的返回也先问
        activity.findViewById(com.xiaomi.common.R.id.btn_back).performClick();
        assertFalse(activity.isFinishing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("内容还未提交，确定离开吗？",
                ((TextView) confirm.findViewById(com.xiaomi.common.R.id.ml_alert_message)).getText().toString());
        confirm.findViewById(com.xiaomi.common.R.id.ml_alert_positive).performClick();
        assertTrue(activity.isFinishing());
    }
}
