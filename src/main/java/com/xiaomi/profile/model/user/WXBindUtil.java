/*
 * Turns the host's WX bind and unbind requests into two simple callback interfaces. Success is
 * passed on directly, while host errors are reduced to a fixed message for binding and to no
 * detail for unbinding.
 */
package com.xiaomi.profile.model.user;

import android.util.Log;

import com.xiaomi.plugin.AsyncCallback;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.PluginUtils;

public class WXBindUtil {

    public interface WXBindCallback {
        void onBindSuccess();

        void onBindFailure(String errorMsg);
    }

    public interface WXUnBindCallback {
        void onUnbindSuccess();

        void onUnbindFailure();
    }

    /**
     * 绑定微信
     */
    public static void bindWx(final WXBindCallback callback) {
        // On failure the host error code and detail are only logged. The caller always gets the
        // same resource string, taken from the plugin context, as its message.
        XmPluginHostApi.instance().bindWx(new AsyncCallback<Void, com.xiaomi.plugin.Error>() {

            @Override
            public void onSuccess(Void aVoid) {
                callback.onBindSuccess();
            }

            @Override
            public void onFailure(com.xiaomi.plugin.Error error) {
                Log.d("WXBind", "微信绑定失败 " + error.getCode() + " " + error.getDetail());
                callback.onBindFailure(PluginUtils.pluginContext.getString(2131099836));
            }
        });
    }

    /**
     * 解绑微信
     */
    public static void unbindWx(final WXUnBindCallback callback) {
        // Unbind failures are passed on without the host error, so callers can only undo their own
        // state.
        XmPluginHostApi.instance().unbindWX(new AsyncCallback<Void, com.xiaomi.plugin.Error>() {
            @Override
            public void onSuccess(Void aVoid) {
                callback.onUnbindSuccess();
            }

            @Override
            public void onFailure(com.xiaomi.plugin.Error error) {
                callback.onUnbindFailure();
            }
        });
    }


}
