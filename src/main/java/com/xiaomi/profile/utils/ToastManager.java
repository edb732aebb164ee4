/*
 * Shows indicator dialogs and toasts in the plugin's context through one shared instance. The
 * info, success and error methods each dismiss the dialog this manager showed last before building
 * a new IndicatorDialog, so at most one such dialog from it is open at a time. The toast methods
 * pass straight to the common ToastManager and leave that dialog alone. While
 * PluginUtils.pluginContext is null nothing new is shown, though the dialog methods still dismiss
 * the previous dialog first.
 */
package com.xiaomi.profile.utils;

import android.support.annotation.StringRes;

import com.xiaomi.common.R;
import com.xiaomi.profile.PluginUtils;
import com.xiaomi.smarthome.common.ui.dialog.IndicatorDialog;

public class ToastManager {

    /**
     * Last dialog shown by this manager; null before the first show and after each dismissDialog.
     */
    private IndicatorDialog dialog = null;

    private static class Holder {

        /**
         * Built once, when Holder is first loaded by getInstance, so the singleton is created
         * lazily.
         */
        public static final ToastManager instance = new ToastManager();
    }

    public static ToastManager getInstance() {
        return Holder.instance;
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Cleared even when no dialog existed, so each show starts from a null field.
        dialog = null;
    }

    public void showInfo(String info) {
        dismissDialog();

        if (PluginUtils.pluginContext != null) {
            dialog = new IndicatorDialog(PluginUtils.pluginContext).setType(3).setMessage(info);
            dialog.show();
        }
    }

    public void showInfo(@StringRes int resId) {
        dismissDialog();

        if (PluginUtils.pluginContext != null) {
            dialog = new IndicatorDialog(PluginUtils.pluginContext).setType(3).setMessageRes(resId);
            dialog.show();
        }
    }

    public void showSuccess(@StringRes int resId) {
        dismissDialog();

        if (PluginUtils.pluginContext != null) {
            dialog = new IndicatorDialog(PluginUtils.pluginContext).setType(5).setIcon(R.drawable.common_done).setMessageRes(resId);
            dialog.show();
        }
    }

    public void showError(String info) {
        dismissDialog();

        if (PluginUtils.pluginContext != null) {
            dialog = new IndicatorDialog(PluginUtils.pluginContext).setType(5).setIcon(R.drawable.common_error).setMessage(info);
            dialog.show();
        }
    }

    public void showError(@StringRes int resId) {
        dismissDialog();

        if (PluginUtils.pluginContext != null) {
            dialog = new IndicatorDialog(PluginUtils.pluginContext).setType(5).setIcon(R.drawable.common_error).setMessageRes(resId);
            dialog.show();
        }
    }

    /**
     * Plain toasts go through the common queue, one at a time.
     */
    public void showToast(String msg) {
        if (PluginUtils.pluginContext != null) {
            com.xiaomi.smarthome.common.ui.dialog.ToastManager.getInstance().showToast(PluginUtils.pluginContext, msg);
        }
    }

    public void showToast(@StringRes int resId) {
        if (PluginUtils.pluginContext != null) {
            com.xiaomi.smarthome.common.ui.dialog.ToastManager.getInstance().showToastById(PluginUtils.pluginContext, resId);
        }
    }

    public void showLongToast(@StringRes int resId) {
        if (PluginUtils.pluginContext != null) {
            // The text is resolved from resId here, and 2 is passed as the duration argument of
            // the common call.
            com.xiaomi.smarthome.common.ui.dialog.ToastManager.getInstance().showToastWithDuration(PluginUtils.pluginContext,
                    PluginUtils.pluginContext.getString(resId), 2);
        }
    }
}
