/*
 * Static helpers that open in-app pages by handing a route string to the host plugin API; only the
 * address detail variant that takes an id builds its url from parameters, while the others pass a
 * fixed route.
 */
package com.xiaomi.profile;

import com.xiaomi.plugin.UrlConstants;
import com.xiaomi.plugin.XmPluginHostApi;

import java.util.HashMap;
import java.util.Map;

public class ProfileRouter {

    public static void openAddress() {
        XmPluginHostApi.instance().openUrl("address");
    }

    public static void openAddressDetail(String addressId) {
        Map<String, String> map = new HashMap<>();
        map.put("addressId", addressId);
        // The route and the one-entry map go to UrlConstants.generateUrlParams, and whatever url
        // it returns is opened unchanged.
        String url = UrlConstants.generateUrlParams("addressdetail", map);
        XmPluginHostApi.instance().openUrl(url);
    }

    public static void openAddressDetailPage() {
        XmPluginHostApi.instance().openUrl("addressdetail");
    }

    /**
     * Opens the whole order list, "orderlist?status=0", as the profile page's order section asks.
     */
    public static void openOrderList() {
        XmPluginHostApi.instance().openUrl("orderlist?status=0");
    }

}
