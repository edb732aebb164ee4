/*
 * Builds a plugin Request for the group-buy notice count and parses its reply into a
 * UserGroupBuyData. createGroupBuyRequest sets the request params, a Parser and the caller's
 * Callback on a Request.Buider and returns the built request without sending it. The parser turns
 * the JSON into soonExpireCount and groupBuyOrdersUrl, or into null when the shape does not match.
 */
package com.xiaomi.profile.api.user;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.Parser;
import com.xiaomi.plugin.Request;
import com.xiaomi.plugin.RequestParams;

/**
 * 用户拼团数据获取接口类
 */
public class UserGroupBuyApi {

    /**
     * 创建获取拼团数据的请求
     */
    public static Request createGroupBuyRequest(final Callback callback) {
        Request.Buider builder = new Request.Buider();
        builder.setRequestParams(new RequestParams("GroupBuy", "GroupBuyNoticeCount"))
                .setParser(new Parser<UserGroupBuyData>() {
                    @Override
                    public UserGroupBuyData parse(JsonElement jsonElement) {
                        // parse forwards through parseElement to the static parseGroupBuyData, so
                        // all parsing rules live in one method.
                        return parseElement(jsonElement);
                    }

                    public UserGroupBuyData parseElement(JsonElement jsonElement) {
                        return parseGroupBuyData(jsonElement);
                    }
                })
                .setCallback(callback);
        return builder.buider();
    }

    /**
     * 解析拼团数据的响应
     */
    private static UserGroupBuyData parseGroupBuyData(JsonElement result) {
        // Expects {"data":{"soon_expire_count":2,"groupbuy_orders_url":"..."}}. A missing level or
        // key returns null, so callers get either a complete object or null, never a partial one.
        try {
            // 检查结果是否为 JsonObject
            if (result == null || !result.isJsonObject()) {
                return null;
            }

            JsonObject jsonObject = result.getAsJsonObject();
            if (jsonObject == null || !jsonObject.has("data")) {
                return null;
            }

            JsonObject dataObject = jsonObject.getAsJsonObject("data");
            // Both keys must be present before any value is read.
            if (dataObject == null || !dataObject.has("soon_expire_count") || !dataObject.has("groupbuy_orders_url")) {
                return null;
            }

            JsonPrimitive soonExpireCountJson = dataObject.getAsJsonPrimitive("soon_expire_count");
            if (soonExpireCountJson == null) {
                return null;
            }

            UserGroupBuyData groupBuyData = new UserGroupBuyData();
            // getAsInt throws for a non-numeric value such as "abc", and the catch below turns
            // that into null as well.
            groupBuyData.soonExpireCount = soonExpireCountJson.getAsInt();

            JsonPrimitive groupBuyOrdersUrlJson = dataObject.getAsJsonPrimitive("groupbuy_orders_url");
            if (groupBuyOrdersUrlJson == null) {
                return null;
            }

            groupBuyData.groupBuyOrdersUrl = groupBuyOrdersUrlJson.getAsString();
            return groupBuyData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 用户拼团数据的静态类，用于存储相关信息
     */
    public static class UserGroupBuyData {
        public int soonExpireCount;
        public String groupBuyOrdersUrl;
    }
}
