/*
 * Configures a WebView with JavaScript, DOM storage, database and app cache turned on, and
 * installs the two nested clients and a download listener. Every constructor path ends in
 * initWebSettings. Downloads and tel or mailto links leave the WebView as ACTION_VIEW intents for
 * other apps to handle. JavaScript alert and confirm dialogs use the app's own dialog class, and
 * prompts appear only as a toast. The nested clients are static, so they take their Context from
 * the WebView passed into each callback rather than from an outer instance.
 */
package com.xiaomi.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.profile.utils.ToastManager;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;

public class CommonWebView extends WebView {
    public CommonWebView(Context context) {
        // Chains to the three-argument constructor with no attributes and style 0, so the settings
        // are applied in one place only.
        this(context, null);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super so that getSettings and the client setters act on a fully built
        // WebView.
        initWebSettings(context);
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebSettings(Context c) {
        WebSettings ws = getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setDatabaseEnabled(true);
        ws.setAppCacheEnabled(true);
        // File URLs may be loaded, but on API 16 and later, where these setters exist, the two
        // calls below stop pages opened from file URLs from reading other files or other origins.
        ws.setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ws.setAllowFileAccessFromFileURLs(false);
            ws.setAllowUniversalAccessFromFileURLs(false);
        }

        ws.setSupportZoom(true);
        // A fixed 100 percent text zoom renders page text at its authored size.
        ws.setTextZoom(100);
        ws.setDomStorageEnabled(true);

        // LOAD_DEFAULT uses cached resources while they are valid and otherwise fetches from the
        // network.
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);

        //针对webview security的漏洞
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //removeJavascriptInterface接口针对4.2以下版本
            removeJavascriptInterface("searchBoxJavaBridge_");
        }

        setWebChromeClient(new SmartHomeWebChromeClient());
        setWebViewClient(new SmartHomeWebViewClient());

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // A null or empty URL is ignored; any other download goes to whichever app handles
                // ACTION_VIEW for that URI, and the WebView itself downloads nothing.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                }
            }
        });

    }

    public static class SmartHomeWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url,
                                 String message, final JsResult result) {
            MLAlertDialog.Builder builder = new MLAlertDialog.Builder(view.getContext());
            builder.setMessage(message);
            builder.setPositiveButton(com.xiaomi.common.R.string.ok_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            // The dialog can't be cancelled, so OK is the only way out and the JsResult is always
            // confirmed before the page's script continues.
            builder.setCancelable(false);
            MLAlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url,
                                   String message, final JsResult result) {
            MLAlertDialog.Builder builder = new MLAlertDialog.Builder(view.getContext());
            builder.setMessage(message);
            builder.setPositiveButton(com.xiaomi.common.R.string.ok_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });

            builder.setNegativeButton(com.xiaomi.common.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            // With cancel disabled, the page's confirm() resolves only through OK (true) or Cancel
            // (false), so back or an outside touch can't leave it pending.
            builder.setCancelable(false);
            MLAlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url,
                                  String message, String defaultValue,
                                  JsPromptResult result) {
            // Returning true stops WebView from showing its own prompt dialog; the message only
            // appears as a toast, and the prompt is cancelled so the page's script goes on.
            ToastManager.getInstance().showToast(message);
            result.cancel();
            return true;
        }
    }

    public static class SmartHomeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Context c = view.getContext();
            boolean isOver = false;
            // This is a plain prefix test; for example, tel:123 is sent out as an ACTION_VIEW
            // intent, and returning true keeps the WebView from loading it.
            if (url.startsWith("tel") || url.startsWith("mailto")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                c.startActivity(intent);
                isOver = true;
            } else {
                // Other URLs get the base WebViewClient answer, so the WebView loads them in
                // place.
                isOver = super.shouldOverrideUrlLoading(view, url);
            }
            return isOver;
        }
    }
}
