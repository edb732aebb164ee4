/*
 * Helpers for the profile page's center section. One reads a needLogin flag from a page URL's
 * query, and the other fetches the center items and pushes them into a caller's list and adapter.
 */
package com.xiaomi.profile.utils;

import com.xiaomi.profile.api.base.NetworkCallback;
import com.xiaomi.profile.api.setting.SettingApi;
import com.xiaomi.profile.api.setting.pojo.CenterItem;
import com.xiaomi.profile.api.setting.pojo.datas;
import com.xiaomi.profile.view.ProfileAdapter;
import com.xiaomi.youpin.youpin_constants.UrlConstants;

import java.util.HashMap;
import java.util.List;

public class CenterConfigUtil {

    /**
     * Boolean.valueOf is true only for true in any letter case, so needLogin=TRUE gives true,
     * while needLogin=1 or a missing parameter gives false.
     */
    public static boolean isLoginRequired(String pageUrl){
        boolean needLogin = false;
        HashMap params = (HashMap) UrlConstants.parseUrlAndParams(pageUrl).second;
        if (params != null && params.containsKey("needLogin")) {
            needLogin = Boolean.valueOf((String) params.get("needLogin"));
        }
        return needLogin;
    }

    public static void loadCenterItems(final List<CenterItem> centerItems,final ProfileAdapter adapter){
        SettingApi.fetchCenterItems(new NetworkCallback<List<CenterItem>, datas>() {
            @Override
            public void onSuccess(List<CenterItem> item, boolean updated) {
                if (item != null && centerItems != null) {
                    // The caller's list is refilled in place, so other holders of it see the new
                    // items; a null result or null list leaves everything untouched.
                    centerItems.clear();
                    for (CenterItem centerItem: item) {
                        centerItems.add(centerItem);
                    }
                    adapter.setCenterItems(centerItems);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Code -1 keeps the current items, and any other failure code empties both the
                // list and the adapter.
                if (code != -1) {
                    centerItems.clear();
                    adapter.setCenterItems(centerItems);
                }
            }
        });
    }
}
