/*
 * Shows the user license layout, with a title bar whose left button closes the screen.
 */
package com.xiaomi.profile.model.setting;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

public class UserLicenseActivity extends XmPluginBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_user_license);
        XMTitleBar titleBar = (XMTitleBar) findViewById(R.id.title_bar);
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // FLAG_SHOW_WHEN_LOCKED lets this window appear on top of the lock screen, so the license
        // can be read without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
}
