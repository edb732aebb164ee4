/*
 * Drives the feedback question list and the feedback form under Robolectric, checking the page
 * load, the navigation, the input checks, the send to ShopServer and the guarded back. Every test
 * starts from setUp, which resets ShopServer and the host API, registers the plugin package and
 * signs in USER, so stored feedback is looked up under that user id. The helpers type into a
 * field, press the title-bar send button, and read the message of the latest indicator dialog.
 * Each of them idles the main looper so that work posted by a click has run before the test
 * asserts.
 */
package com.xiaomi.profile.model.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.plugin.AccountInfo;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.XmPluginPackage;
import com.xiaomi.profile.CommonWebView;
import com.xiaomi.profile.PluginUtils;
import com.xiaomi.profile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import shop.ShopServer;

/** The feedback questions page and the feedback form. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * User id signed in by setUp; ShopServer.getFeedbacks is queried with it to see what a send
     * stored.
     */
    private static final String USER = "1001";

    @Before
    public void setUp() {
        // Both resets run before the sign-in so that feedback and account state from an earlier
        // test do not show up in this one's assertions.
        ShopServer.reset();
        XmPluginHostApi.reset();
        PluginUtils.initPlugin(new XmPluginPackage("com.xiaomi.profile", null));
        AccountInfo account = new AccountInfo();
        account.mUserId = USER;
        XmPluginHostApi.instance().signIn(account);
    }

    /**
     * Idles first so a dialog posted by the last click is already shown, then reads the indicator
     * text of whichever dialog was shown last; if no dialog has been shown, getLatestDialog
     * returns null and this throws.
     */
    static String latestMessage() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(com.xiaomi.common.R.id.indicator_message)).getText().toString();
    }

    private static void type(FeedbackActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The send action sits on the title bar's right button; idling afterwards lets the check or
     * send result post its dialog.
     */
    private static void send(FeedbackActivity activity) {
        activity.findViewById(com.xiaomi.common.R.id.title_bar_right).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void questionsPageLoadsOpensTheFormAndWalksBack() {
        FeedbackQuestionListActivity activity = Robolectric.setupActivity(FeedbackQuestionListActivity.class);
        ShadowWebView webView = shadowOf((CommonWebView) activity.findViewById(R.id.feedback_web_view));
        assertEquals("http://home.example/app/shop/content?id=u2d2150399bfba267", webView.getLastLoadedUrl());

        // The button only starts FeedbackActivity and the list stays open, which is why the back
        // checks below can still run against the same activity.
        activity.findViewById(R.id.feedback_form_button).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // 标题栏返回先退网页历史，退到头才关闭
        webView.setCanGoBack(true);
        // While the web view reports history, the title-bar back calls goBack once and the
        // activity keeps running; once it reports none, system back finishes the activity.
        activity.findViewById(com.xiaomi.common.R.id.btn_back).performClick();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        webView.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badInputStopsWithItsMessage() {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        // The checks stop at the first failure, in this order: empty text, text over 500
        // characters, then no active network; none of them reaches ShopServer.
        send(activity);
        assertEquals("内容不能为空", latestMessage());

        // 布局给的上限是 500 字
        type(activity, R.id.mainBody, new String(new char[501]).replace('\0', '字'));
        // 501 NUL characters, each replaced by one ideograph, give a body one character over the
        // 500 limit.
        send(activity);
        assertEquals("内容不能超过500个字", latestMessage());

        type(activity, R.id.mainBody, "页面打不开");
        // With no active network info the form sees no connection; this check comes before any
        // send, so ShopServer still holds nothing for USER and the form stays open.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        send(activity);
        assertEquals("网络不可用，请检查网络设置后重试", latestMessage());
        assertTrue(ShopServer.getFeedbacks(USER).isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void goodTextReachesTheShopServerAndTheFormCloses() {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        type(activity, R.id.mainBody, "页面打不开");
        type(activity, R.id.secondaryBody, "13800000000");
        send(activity);

        // Body and contact arrive exactly as typed, and this form stores its type as the string
        // "0".
        List<ShopServer.Feedback> stored = ShopServer.getFeedbacks(USER);
        assertEquals(1, stored.size());
        assertEquals("页面打不开", stored.get(0).content);
        assertEquals("13800000000", stored.get(0).contact);
        assertEquals("0", stored.get(0).type);
        assertEquals("反馈已发送", latestMessage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSendKeepsTheText() {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        type(activity, R.id.mainBody, "页面打不开");
        // Taking the host offline lets the input checks pass but makes the send fail; the form
        // must stay open with its text intact so the user can send again.
        XmPluginHostApi.instance().setOnline(false);
        send(activity);

        assertEquals("发送失败", latestMessage());
        assertFalse(activity.isFinishing());
        assertEquals("页面打不开", ((EditText) activity.findViewById(R.id.mainBody)).getText().toString());
    }

    @Test
    public void backWithTextAsksFirst() {
        // Only the contact field is filled, so text in any field, not only the body, makes back
        // ask before leaving.
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        type(activity, R.id.secondaryBody, "13800000000");
        activity.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("反馈还未发送，确定离开吗？",
                ((TextView) confirm.findViewById(com.xiaomi.common.R.id.ml_alert_message)).getText().toString());
        // Negative closes the prompt and keeps the form; the second back is then answered with
        // positive, which finishes it.
        confirm.findViewById(com.xiaomi.common.R.id.ml_alert_negative).performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        confirm.findViewById(com.xiaomi.common.R.id.ml_alert_positive).performClick();
        assertTrue(activity.isFinishing());
    }
}
