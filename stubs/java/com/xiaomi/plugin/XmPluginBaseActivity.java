/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.XmPluginBaseActivity, the base of
 * a plug-in screen. The host runs plug-in screens as its own activities, so here it is an
 * android.app.Activity and activity() is itself.
 */
package com.xiaomi.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class XmPluginBaseActivity extends Activity {
    /** The loaded plug-in, from the host. */
    protected XmPluginPackage mPluginPackage;
    /** The page url that opened this screen: the intent's "url" extra. */
    protected String mUrl;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPluginPackage = XmPluginHostApi.instance().getPluginPackage();
        mUrl = getIntent().getStringExtra("url");
    }

    public Activity activity() {
        return this;
    }

    public XmPluginPackage pluginPackage() {
        return mPluginPackage;
    }

    public String getUrl() {
        return mUrl;
    }

    /** Starts another screen of the plug-in through the host. */
    public void startActivity(Intent intent, Class<?> clazz) {
        XmPluginHostApi.instance().startActivity(this, mPluginPackage, clazz, intent);
    }
}
