/*
 * Fetches the user's red-packet balance with a POST and reports it to a Callback as a Long. On
 * success Gson maps the reply onto UserRedPacketBean and its total amount is passed on. Host
 * errors go to onFailure with the host's code and detail.
 */
package com.xiaomi.profile.api.user;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.plugin.AsyncCallback;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.Error;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.api.user.pojo.UserRedPacketBean;

/**
 * 专门用于处理用户红包余额获取请求的接口类
 */
public class UserRedPacketApi {
    public static void fetchRedPacketBalance(final Callback callback) {
        // The body is an array of two empty objects, serialized as [{},{}].
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(new JsonObject());
        jsonArray.add(new JsonObject());

        XmPluginHostApi.instance().sendYouPinNewRequest(
                "POST",
                "/mtop/coupon/redpacket/get_user_balance",
                jsonArray.toString(),
                false,
                false,
                new AsyncCallback<String, Error>() {
                    @Override
                    public void onSuccess(String result) {
                        parseRedPacketBalance(result);
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (callback != null) {
                            callback.onFailure(error.getCode(), error.getDetail());
                        }
                    }

                    private void parseRedPacketBalance(String result) {
                        // A new Gson parses the reply directly rather than going through
                        // GsonUtils. Gson returns null for an empty body, and in that case the
                        // caller gets no callback.
                        UserRedPacketBean userRedPacketBean = new Gson().fromJson(result, UserRedPacketBean.class);
                        if (userRedPacketBean != null && callback != null) {
                            Long balance = userRedPacketBean.getTotalAmount();
                            // The second argument is false: the balance is never from the cache.
                            callback.onSuccess(balance, false);
                        }
                    }
                }
        );
    }
}
