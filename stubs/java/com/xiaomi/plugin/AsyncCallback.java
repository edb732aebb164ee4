/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.AsyncCallback, the answer of an
 * account or network call of the host.
 */
package com.xiaomi.plugin;

public interface AsyncCallback<T, E> {
    void onSuccess(T result);

    void onFailure(E error);
}
