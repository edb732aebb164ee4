/*
 * Process-wide toast helper that shows messages through YPDToast, using the context stored in
 * PluginUtils.pluginContext.
 */
package com.xiaomi.profile.utils;

import android.support.annotation.StringRes;

import com.xiaomi.profile.PluginUtils;
import com.xiaomiyoupin.toast.YPDToast;

public class PluginToastManager {
    /**
     * The holder class is loaded on the first call, so the single instance is created lazily and
     * once, with JVM class initialization guarding concurrent first calls.
     */
    public static PluginToastManager getInstance() {
        return Holder.instance;
    }

    private static class Holder{
        public static final PluginToastManager instance = new PluginToastManager();
    }

    public void showToast(String msg) {
        // Every method here silently drops the toast while PluginUtils.pluginContext is null.
        if (PluginUtils.pluginContext == null) return;
        YPDToast.getInstance().toast(PluginUtils.pluginContext, msg);
    }

    public void showToastRes(@StringRes int msgRes) {
        if (PluginUtils.pluginContext == null) return;
        // Resource ids are resolved through the plugin context's resources before the text is
        // shown.
        YPDToast.getInstance().toast(PluginUtils.pluginContext, PluginUtils.pluginContext.getString(msgRes));
    }

    public void showInfoToastRes(@StringRes int msgRes){
        if (PluginUtils.pluginContext == null) return;
        // Info and warning toasts pass the same 5 and true and differ only in the last argument, 2
        // for info and 3 for warning.
        YPDToast.getInstance().toast(PluginUtils.pluginContext, PluginUtils.pluginContext.getString(msgRes), 5, true, 2);
    }

    public void showInfoToast(String msg){
        if (PluginUtils.pluginContext == null) return;
        YPDToast.getInstance().toast(PluginUtils.pluginContext, msg, 5, true, 2);
    }

    public void showWarningToastRes(@StringRes int msgRes){
        if (PluginUtils.pluginContext == null) return;
        YPDToast.getInstance().toast(PluginUtils.pluginContext, PluginUtils.pluginContext.getString(msgRes), 5, true, 3);
    }
}
