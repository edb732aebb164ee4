/*
 * Shows the feedback question list as a web page and offers a button that opens FeedbackActivity.
 * Back navigation steps through the web view's history first and closes the screen only when there
 * is no page to go back to.
 */
package com.xiaomi.profile.model.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.CommonWebView;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

public class FeedbackQuestionListActivity extends XmPluginBaseActivity {

    private CommonWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2130903066);

        XMTitleBar titleBar = (XMTitleBar) findViewById(R.id.title_bar);
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left title button goes through onBackPressed so it follows the same
                // web-history rule as the system back key.
                onBackPressed();
            }
        });

        findViewById(2131361917).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(), FeedbackActivity.class);
            }
        });

        webView = (CommonWebView) findViewById(2131361918);
        String url = "http://home.example/app/shop/content?id=u2d2150399bfba267";
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before onCreate has assigned the web view.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
