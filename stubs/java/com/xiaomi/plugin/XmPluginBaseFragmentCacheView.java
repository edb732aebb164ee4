/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.XmPluginBaseFragmentCacheView, a
 * plug-in page whose view is inflated once (onCreateView(inflater, state), then setupView) and
 * kept for later onCreateView calls.
 */
package com.xiaomi.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class XmPluginBaseFragmentCacheView extends XmPluginBaseFragment {
    private View cachedView;

    public XmPluginBaseFragmentCacheView(Context context, XmPluginPackage pluginPackage, Intent intent) {
        super(context, pluginPackage, intent);
    }

    public abstract View onCreateView(LayoutInflater inflater, Bundle savedInstanceState);

    public abstract void setupView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cachedView == null) {
            cachedView = onCreateView(inflater, savedInstanceState);
            setupView(cachedView);
        } else if (cachedView.getParent() instanceof ViewGroup) {
            ((ViewGroup) cachedView.getParent()).removeView(cachedView);
        }
        return cachedView;
    }
}
