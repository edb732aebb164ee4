/*
 * Plug-in screen that shows a fixed web page in a CommonWebView below the layout's title bar. The
 * title bar's left button and the back key both go through onBackPressed. It first walks back
 * through the web view's history and leaves the screen only when there is nothing left to go back
 * to.
 */
package com.xiaomi.profile.model.setting;

import android.os.Bundle;
import android.view.View;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.CommonWebView;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

/**
 * The user's crowdfunding page. Back steps through the page's own history before leaving the screen.
 */
public class MyFundingActivity extends XmPluginBaseActivity {
    private CommonWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_my_funding);

        XMTitleBar titleBar = (XMTitleBar) findViewById(R.id.title_bar);
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        webView = (CommonWebView) findViewById(R.id.web_view);
        webView.loadUrl("http://home.example/app/shop/crowdfunding/mine");
    }

    @Override
    public void onBackPressed() {
        // webView is null until onCreate has found it, and in that case back falls straight
        // through to the default.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
