/*
 * Robolectric tests for the common dialogs. They cover alert-dialog buttons and item rows, an
 * input dialog that only its listener closes, self-closing versus busy indicators, the progress
 * dialog's cancel button, and the toast queue. Each test builds a dialog on a live activity or the
 * application, clicks views by id, and drains the main looper so that posted work runs before the
 * asserts. The ToastManager and IndicatorDialog tests find the dialogs they did not build
 * themselves through ShadowDialog.getLatestDialog.
 */
package com.xiaomi.smarthome.common.ui.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Rebuilt for every test by setUp, so no dialog outlives its test's activity.
     */
    private Activity activity;
    /**
     * JUnit 4 makes a new instance for each test method, so this list starts empty in every test
     * and holds only that test's clicks, in call order.
     */
    private final List<Integer> clicks = new ArrayList<>();
    /**
     * Records only the which argument, so one listener can be shared by buttons and item rows and
     * the list shows which kind fired.
     */
    private final DialogInterface.OnClickListener record = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            clicks.add(which);
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it is visible and
        // dialogs shown on it get a window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Draining the main looper after the click lets anything the click posted, such as a
     * dismissal, finish before the caller checks isShowing. The id must name a view in the dialog,
     * or findViewById gives null.
     */
    private static void click(android.app.Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The id must be a TextView, or the cast throws.
     */
    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void buttonsAndItemsRunTheirListenerWithWhichThenClose() {
        // Mixes a CharSequence label with a string-resource label. The negative button gets a null
        // listener, so only the positive click is recorded here.
        MLAlertDialog dialog = new MLAlertDialog.Builder(activity).setTitle("删除提示").setMessage("确定要删除吗？")
                .setPositiveButton("确定", record).setNegativeButton(R.string.cancel, null).show();
        assertEquals("确定要删除吗？", text(dialog, R.id.ml_alert_message));
        click(dialog, R.id.ml_alert_positive);
        assertFalse(dialog.isShowing());

        // No title is set, and the test expects the title view to be GONE rather than left empty.
        dialog = new MLAlertDialog.Builder(activity).setPositiveButton("确定", null).setNegativeButton("取消", record).show();
        assertEquals(View.GONE, dialog.findViewById(R.id.ml_alert_title).getVisibility());
        click(dialog, R.id.ml_alert_negative);
        assertFalse(dialog.isShowing());

        dialog = new MLAlertDialog.Builder(activity).setItems(new CharSequence[]{"拍照", "从相册选择"}, record).show();
        android.view.ViewGroup items = (android.view.ViewGroup) dialog.findViewById(R.id.ml_alert_items);
        // The row at index 1 is clicked directly instead of through click(), so the looper is
        // drained by hand on the next line.
        items.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Buttons pass the platform constants and item rows pass their index. That gives the
        // expected list [-1, -2, 1], because BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE is -2.
        assertEquals(java.util.Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 1), clicks);
    }

    @Test
    public void inputDialogStaysOpenUntilItsListenerClosesIt() {
        // A one-element array lets the anonymous listener reach a dialog that is assigned only
        // after the builder chain ends. A plain local could not be used inside the listener before
        // it is assigned.
        final MLAlertDialog[] holder = new MLAlertDialog[1];
        holder[0] = new MLAlertDialog.Builder(activity).setMessage("请输入新的昵称").setInputText("小明", true)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed "小明" is 2 characters, so the first click leaves the dialog open.
                        // "小明同学" is 4 characters, so the second click dismisses it.
                        if (holder[0].getInputView().getText().toString().trim().length() > 2) {
                            dialog.dismiss();
                        }
                    }
                }).create();
        holder[0].show();
        assertEquals("小明", holder[0].getInputView().getText().toString());
        click(holder[0], R.id.ml_alert_positive);
        // Unlike the buttons in the first test, a dialog with input text is expected to stay open
        // after its positive button. Closing is left to the listener.
        assertTrue(holder[0].isShowing());
        holder[0].getInputView().setText("小明同学");
        click(holder[0], R.id.ml_alert_positive);
        assertFalse(holder[0].isShowing());
    }

    @Test
    public void indicatorClosesItselfButBusyModeStays() {
        Application app = RuntimeEnvironment.getApplication();
        IndicatorDialog.showMessage(app, R.string.toast_ok_mark);
        // showMessage gives back no dialog, so the test takes the most recently shown one.
        IndicatorDialog shown = (IndicatorDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        IndicatorDialog busy = new IndicatorDialog(activity).setDisplayMode(2).setMessage("正在检查更新");
        busy.setCancelable(false);
        busy.show();
        assertEquals(View.VISIBLE, busy.findViewById(R.id.indicator_progress).getVisibility());
        // Ten seconds of looper time is expected to close the message indicator but not the busy
        // one in display mode 2, which is also not cancelable.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(shown.isShowing());
        assertTrue(busy.isShowing());
    }

    @Test
    public void progressDialogShowsMessageAndCancelButtonCancels() {
        // An array so the anonymous cancel listener can set a flag that the test then reads.
        final boolean[] canceled = {false};
        XQProgressDialog dialog = XQProgressDialog.show(activity, null, "正在发送…", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                canceled[0] = true;
            }
        });
        assertEquals("正在发送…", text(dialog, R.id.progress_message));
        // The cancel button is expected to run the OnCancelListener and close the dialog.
        click(dialog, R.id.cancel_btn);
        assertTrue(canceled[0]);
        assertFalse(dialog.isShowing());

        dialog = XQProgressDialog.show(activity, "", "正在保存…", true, false);
        // With false in the fifth argument, the test expects the cancel button hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_btn).getVisibility());
    }

    @Test
    public void commonToastManagerShowsOneAtATimeAndDropsEqualNeighbours() {
        Application app = RuntimeEnvironment.getApplication();
        ToastManager manager = ToastManager.getInstance();
        // The second call repeats the first text, and the third differs. The asserts below show
        // that only two dialogs ever appear for these three calls.
        manager.showToast(app, "已复制");
        manager.showToast(app, "已复制");
        manager.showToast(app, "保存失败");
        // showToast is not expected to show anything synchronously, so the looper is drained
        // before the latest dialog is read.
        ShadowLooper.idleMainLooper();
        IndicatorDialog first = (IndicatorDialog) ShadowDialog.getLatestDialog();
        assertEquals("已复制", text(first, R.id.indicator_message));
        assertEquals(View.GONE, first.findViewById(R.id.indicator_icon).getVisibility());

        // 2500 ms is enough for the first toast to close and the queued one to show.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        IndicatorDialog second = (IndicatorDialog) ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertEquals("保存失败", text(second, R.id.indicator_message));
        // 含错误字样的提示带图标
        assertEquals(View.VISIBLE, second.findViewById(R.id.indicator_icon).getVisibility());

        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertFalse(second.isShowing());
        // The latest dialog is still the second, so the repeated "已复制" never got a dialog of its
        // own.
        assertEquals(second, ShadowDialog.getLatestDialog());
    }
}
