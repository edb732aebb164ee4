/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.Parser, which turns a shop reply
 * (the whole reply as JSON) into the caller's object.
 */
package com.xiaomi.plugin;

import com.google.gson.JsonElement;

public interface Parser<T> {
    T parse(JsonElement jsonElement);
}
