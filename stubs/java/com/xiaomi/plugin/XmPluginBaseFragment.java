/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.XmPluginBaseFragment, a plug-in
 * page that the host shows in its own activity (an android.app.Fragment).
 */
package com.xiaomi.plugin;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

public class XmPluginBaseFragment extends Fragment {
    protected XmPluginPackage mPluginPackage;
    protected Intent mIntent;
    /** The page url that the host asked for: the intent's "url" extra. */
    protected String mUrl;

    public XmPluginBaseFragment(Context context, XmPluginPackage pluginPackage, Intent intent) {
        mPluginPackage = pluginPackage;
        mIntent = intent;
        mUrl = intent != null ? intent.getStringExtra("url") : null;
    }

    /** The page's name in the host's touch records. */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    /** Starts a screen of the plug-in through the host. */
    public void startActivity(Intent intent, Class<?> clazz) {
        XmPluginHostApi.instance().startActivity(getActivity(), mPluginPackage, clazz, intent);
    }
}
