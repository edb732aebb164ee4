/*
 * Fetches the user's coupon count with a GET that has an empty body and passes an int to a plain
 * Callback. The reply body is expected to be a bare number, and host errors go to onFailure with
 * the host's code and detail.
 */
package com.xiaomi.profile.api.user;

import android.text.TextUtils;

import com.xiaomi.plugin.AsyncCallback;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.Error;
import com.xiaomi.plugin.XmPluginHostApi;

public class UserCouponCountApi {

    public static void fetchCouponCount(final Callback callback) {
        XmPluginHostApi.instance().sendYouPinNewRequest(
                "GET",
                "/api/user/ucenter/pcenter/auth/couponCount",
                "",
                false,
                false,
                new AsyncCallback<String, Error>() {
                    @Override
                    public void onSuccess(String result) {
                        parseCouponCount(result);
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (callback != null) {
                            callback.onFailure(error.getCode(), error.getDetail());
                        }
                    }

                    private void parseCouponCount(String result) {
                        // The count defaults to 0, and success is still reported in that case. An
                        // empty body, or one that Integer.parseInt rejects such as "3.0" or "abc",
                        // reports 0, while "3" reports 3.
                        int couponCount = 0;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                couponCount = Integer.parseInt(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (callback != null) {
                            callback.onSuccess(couponCount, true);
                        }
                    }
                }
        );
    }
}
