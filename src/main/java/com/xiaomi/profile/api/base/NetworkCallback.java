/*
 * Adapts the host's Callback into two abstract hooks. Cached results, fresh results and data
 * passed to handleData all go through handleDataResult, which reports a null result as error -1,
 * code 0 as success with the unwrapped data, and any other code as an error carrying the server
 * message. Transport failures go straight to onRequestError.
 */
package com.xiaomi.profile.api.base;

import com.xiaomi.plugin.Callback;

public abstract class NetworkCallback<P, T extends CommonData<P>> implements Callback<T> {

    @Override
    public void onCache(T result) {
        handleDataResult(result, true);
    }

    @Override
    public void onSuccess(T result, boolean isFromCache) {
        handleDataResult(result, isFromCache);
    }

    public void handleData(T data) {
        handleDataResult(data, false);
    }

    public void handleDataResult(T data, boolean isFromCached) {
        if (data == null) {
            onRequestError(-1, "data is null");
            return;
        }

        if (data.getCode() == 0) {
            onRequestSuccess(data.getData(), isFromCached);
        } else {
            onRequestError(data.getCode(), data.getMessage());
        }
    }

    @Override
    public void onFailure(int code, String message) {
        onRequestError(code, message);
    }

    public abstract void onRequestError(int code, String message);

    public abstract void onRequestSuccess(P data, boolean isFromCached);
}
