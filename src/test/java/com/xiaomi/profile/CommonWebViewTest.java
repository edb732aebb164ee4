/*
 * Runs Robolectric tests against a CommonWebView created on a fresh Activity before each test,
 * reaching its web chrome client, web view client and download listener through shadows. JS alert
 * and confirm are expected to open MLAlertDialog, whose buttons resolve the JsResult. tel, mailto
 * and download URLs are expected to leave the page as ACTION_VIEW intents. A JS prompt is expected
 * to be cancelled at once and shown as a short-lived toast dialog.
 */
package com.xiaomi.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginPackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewTest {
    private Activity activity;
    private CommonWebView webView;
    /**
     * Records each JsResult that finishes through the receiver, in order, so one assertion can
     * check the whole sequence.
     */
    private final List<String> results = new ArrayList<>();
    private final JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
        @Override
        public void onJsResultComplete(JsResult result) {
            results.add(result.getResult() ? "confirm" : "cancel");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new CommonWebView(activity);
    }

    /**
     * Clicks a button on the newest dialog and runs pending main-looper work so a posted dismissal
     * can happen, then checks that the dialog closed.
     */
    private void clickLatest(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void jsAlertAndConfirmResolveThroughTheDialogButtons() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // True means the client handles the alert itself rather than leaving it to the default
        // handling.
        assertTrue(chrome.onJsAlert(webView, "https://localhost/", "已保存", new JsResult(receiver)));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("已保存", ((TextView) alert.findViewById(R.id.ml_alert_message)).getText().toString());
        // 不可取消：返回键不关闭
        alert.onBackPressed();
        assertTrue(alert.isShowing());
        // Accepting the alert adds the first confirm to results.
        clickLatest(R.id.ml_alert_positive);

        JsResult canceled = new JsResult(receiver);
        chrome.onJsConfirm(webView, "https://localhost/", "确定删除？", canceled);
        clickLatest(R.id.ml_alert_negative);
        // Robolectric 的 JsResult.cancel 只记下取消，不回调 receiver
        assertTrue(shadowOf(canceled).wasCancelled());
        // A second confirm, this time accepted, adds the second confirm; the cancelled one added
        // nothing.
        chrome.onJsConfirm(webView, "https://localhost/", "确定删除？", new JsResult(receiver));
        clickLatest(R.id.ml_alert_positive);
        assertEquals(Arrays.asList("confirm", "confirm"), results);
    }

    @Test
    public void telMailtoAndDownloadsGoOutAsActionView() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // True means the client takes the link away from the page, while the ordinary https page
        // on the following line stays in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:4001001111"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:service@localhost"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://localhost/help"));
        // A download with the package mime type is also expected to start ACTION_VIEW for the
        // file's URL.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://localhost/a.apk", "", "", "application/vnd.android.package-archive", 10);
        // The expected order is the reverse of the calls above, with the download first.
        for (String url : new String[]{"https://localhost/a.apk", "mailto:service@localhost", "tel:4001001111"}) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // No further activity was started, so the plain https link opened nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void promptBecomesAToastAndIsCancelled() {
        PluginUtils.initPlugin(new XmPluginPackage("com.xiaomi.profile", null));
        JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "https://localhost/", "请输入手机号", "",
                prompt));
        // 页面的脚本不再等待
        assertTrue(shadowOf(prompt).wasCancelled());
        // The toast appears only after the main looper runs, so it is posted rather than shown
        // inside onJsPrompt.
        ShadowLooper.idleMainLooper();
        Dialog toast = ShadowDialog.getLatestDialog();
        assertEquals("请输入手机号", ((TextView) toast.findViewById(R.id.indicator_message)).getText().toString());
        // Advancing the looper by three seconds is enough for the toast dialog to close on its
        // own.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(toast.isShowing());
    }
}
