/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.UrlConstants, the host's helpers
 * for page urls ("page?key=value&...").
 */
package com.xiaomi.plugin;

import android.net.Uri;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class UrlConstants {
    /** "page" and {k: v} give "page?k=v"; keys and values are url-encoded. */
    public static String generateUrlParams(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        if (params != null) {
            boolean first = !url.contains("?");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(first ? "?" : "&");
                first = false;
                builder.append(Uri.encode(entry.getKey())).append("=");
                if (entry.getValue() != null) {
                    builder.append(Uri.encode(entry.getValue()));
                }
            }
        }
        return builder.toString();
    }

    /**
     * Splits "page?k=v&..." into the part before "?" and its decoded parameters ("+" stays "+",
     * as Base64 values need). A null url gives (null, empty map).
     */
    public static Pair<String, HashMap<String, String>> parseUrlAndParams(String url) {
        HashMap<String, String> params = new HashMap<>();
        if (url == null) {
            return new Pair<>(null, params);
        }
        int index = url.indexOf('?');
        if (index < 0) {
            return new Pair<>(url, params);
        }
        for (String pair : url.substring(index + 1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(Uri.decode(pair), "");
            } else {
                params.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
            }
        }
        return new Pair<>(url.substring(0, index), params);
    }
}
