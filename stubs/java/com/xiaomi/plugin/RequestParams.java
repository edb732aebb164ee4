/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.RequestParams, a shop module call
 * (module, method and its JSON parameters).
 */
package com.xiaomi.plugin;

import com.google.gson.JsonObject;

public class RequestParams {
    final String module;
    final String method;
    final JsonObject params;

    public RequestParams(String module, String method) {
        this(module, method, null);
    }

    public RequestParams(String module, String method, JsonObject params) {
        this.module = module;
        this.method = method;
        this.params = params;
    }
}
