/*
 * Shows an about page by loading a fixed address into a CommonWebView. The title bar's left button
 * goes through the same back handling as the system back key.
 */
package com.xiaomi.profile.model.setting;

import android.os.Bundle;
import android.view.View;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.CommonWebView;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

public class AboutActivity extends XmPluginBaseActivity {
    private CommonWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_about);

        XMTitleBar titleBar = (XMTitleBar) findViewById(R.id.title_bar);
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        webView = (CommonWebView) findViewById(R.id.web_view);
        webView.loadUrl("http://home.example/app/shop/content?id=n547950390cb4cc71");
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's own history, so pages opened from links are unwound one
        // at a time. The activity closes only when the web view has nothing to go back to, or when
        // webView has not been set yet.
        if(webView != null && webView.canGoBack()) {
            webView.goBack();
        }else{
            super.onBackPressed();
        }
    }
}
