/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.Callback, the answer of a host call.
 */
package com.xiaomi.plugin;

public interface Callback<T> {
    /** An answer the host had kept from an earlier call. */
    void onCache(T result);

    void onSuccess(T result, boolean isFromCache);

    void onFailure(int code, String message);
}
