/*
 * Entry point the plugin host calls either to route a URL or to create the profile page. Both
 * paths first store the plugin package and context in PluginUtils. A message's url extra is
 * reduced to a route name and a query string, and the route picks an address activity to launch
 * with the same intent.
 */
package com.xiaomi.profile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.plugin.IXmPluginMessageReceiver;
import com.xiaomi.plugin.XmPluginBaseFragment;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.XmPluginPackage;
import com.xiaomi.profile.model.address.AddressEditActivity;
import com.xiaomi.profile.model.address.AddressListActivity;
import com.xiaomi.profile.model.address.AddressSelectListActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageReceiver implements IXmPluginMessageReceiver {
    @Override
    public boolean handleMessage(Context context, XmPluginPackage pluginPackage, int type, Intent intent) {
        PluginUtils.initPlugin(pluginPackage);
        dispatchUrl(context,pluginPackage,type,intent);
        // Returns true for every message, whether or not a route matched.
        return true;
    }

    private void dispatchUrl(Context context, XmPluginPackage pluginPackage, int type, Intent intent) {
        String url = intent.getStringExtra("url");
        // For example, /shop/address?addressId=42 gives baseUrl address and queryString
        // addressId=42, which starts AddressSelectListActivity with extra addressId set to 42.
        // Without that parameter, AddressListActivity starts instead. Unknown routes reach default
        // and launch nothing.
        String baseUrl = stripUrlPath(url);
        String queryString = getQueryString(url);
        switch (baseUrl) {
            case "address":
                String addressId = getUrlParam(queryString, "addressId", "");
                if (!TextUtils.isEmpty(addressId)) {
                    intent.putExtra("addressId", addressId);
                    XmPluginHostApi.instance().startActivity(context, pluginPackage,
                            AddressSelectListActivity.class, intent);
                } else {
                    XmPluginHostApi.instance().startActivity(context, pluginPackage,
                            AddressListActivity.class, intent);
                }
                break;
            case "addressdetail":
                String detailAddressId = getUrlParam(queryString, "addressId", "");
                // The extra is set even when no addressId was found; in that case it holds the
                // empty string.
                intent.putExtra("addressId", detailAddressId);
                XmPluginHostApi.instance().startActivity(context, pluginPackage,
                        AddressEditActivity.class, intent);
                break;
            default:
        }
    }

    private static String getUrlParam(String query, String key, String defaultValue) {
        String value = defaultValue;
        if (!TextUtils.isEmpty(query)) {
            // The value is the run of word characters (letters, digits, underscore) after key=, so
            // addressId=42&x=1 gives 42. The first match wins, and an empty query returns
            // defaultValue.
            Pattern pattern = Pattern.compile(key + "=\\w+");
            Matcher matcher = pattern.matcher(query);
            if (matcher.find()) {
                value = matcher.group().replace(key + "=", "");
            }
        }
        return value;
    }

    private static String stripUrlPath(String url) {
        int subIndex = url.indexOf("?");
        if (subIndex >= 0) {
            url = url.substring(0, subIndex);
        }
        // The query is removed first, then everything up to and including the first /shop/ is
        // dropped. A URL without /shop/ keeps its path, so addressdetail?addressId=7 becomes
        // addressdetail.
        subIndex = url.indexOf("/shop/");
        if (subIndex >= 0) {
            url = url.substring("/shop/".length() + subIndex);
        }
        return url;
    }

    private static String getQueryString(String url) {
        String query = "";
        int subIndex = url.indexOf("?");
        // A URL with no ? or ending in ? yields an empty query; for example, address? gives the
        // empty string.
        if (subIndex >= 0 && subIndex + 1 < url.length()) {
            query = url.substring(subIndex + 1);
        }
        return query;
    }

    @Override
    public XmPluginBaseFragment newFragment(Context context, XmPluginPackage pluginPackage, Intent intent) {
        PluginUtils.initPlugin(pluginPackage);
        return new ProfilePager(context, pluginPackage, intent);
    }
}
