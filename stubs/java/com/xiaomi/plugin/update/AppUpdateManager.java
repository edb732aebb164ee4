/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.update.AppUpdateManager, the
 * host's update check. A check answers from the newer version that the host holds
 * (setAvailableUpdate); hasNewVersion and getUpdateInfo follow the last check.
 */
package com.xiaomi.plugin.update;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.update.pojo.UpdateInfo;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    private UpdateInfo availableUpdate;
    private UpdateInfo checkedInfo;
    private final List<String> updateRequests = new ArrayList<>();

    /** For runs and tests: the newer version that the host can install; null when none. */
    public void setAvailableUpdate(UpdateInfo updateInfo) {
        availableUpdate = updateInfo;
    }

    /** For runs and tests: the versions that update() was asked to install. */
    public List<String> getUpdateRequests() {
        return updateRequests;
    }

    /** Answers on the main looper with the newer version, or null when there is none. */
    public void checkAppUpdate(final Callback<UpdateInfo> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!XmPluginHostApi.instance().isOnline()) {
                    callback.onFailure(-1, "网络不可用");
                    return;
                }
                checkedInfo = availableUpdate;
                callback.onSuccess(checkedInfo, false);
            }
        });
    }

    public boolean hasNewVersion() {
        return checkedInfo != null;
    }

    public UpdateInfo getUpdateInfo() {
        return checkedInfo;
    }

    /** The user asked to install the checked version: recorded. */
    public void update() {
        updateRequests.add(checkedInfo != null ? checkedInfo.getVersion() : null);
    }
}
