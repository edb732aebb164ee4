/*
 * Holds the current plugin package, a context built from the host's context and that package, and
 * an inflater for that context, as static state shared by all callers. Each initPlugin call
 * replaces all three under the class lock.
 */
package com.xiaomi.profile;

import android.content.Context;
import android.view.LayoutInflater;

import com.xiaomi.plugin.PluginContext;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.XmPluginPackage;
import com.xiaomi.pluginbase.LayoutInflaterManager;

/**
 * 需要使用插件的layoutInflater使用本类
 */
public class PluginUtils {
    public static XmPluginPackage pluginPackage;
    public static Context pluginContext;
    public static LayoutInflater layoutInflater;
    public static synchronized void  initPlugin(XmPluginPackage pluginPackage){
        PluginUtils.pluginPackage = pluginPackage;
        pluginContext  = new PluginContext(XmPluginHostApi.instance().context(),pluginPackage);
        layoutInflater  = LayoutInflaterManager.getInstance().getLayoutInflater(pluginContext);
    }
}
