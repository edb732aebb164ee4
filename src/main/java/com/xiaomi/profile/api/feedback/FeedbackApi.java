/*
 * Sends a user feedback report to the FeedBack module's Report action, with content, contact and
 * type as JSON properties. The reply is parsed into FeedbackData, so the NetworkCallback receives
 * the String held in its data field.
 */
package com.xiaomi.profile.api.feedback;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.plugin.Parser;
import com.xiaomi.plugin.RequestParams;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.api.base.NetworkCallback;
import com.xiaomi.profile.api.favor.pojo.FeedbackData;

public class FeedbackApi {

    public static void sendFeedback(String content, String contact, String type, NetworkCallback<String, FeedbackData> callback) {
        JsonObject params = new JsonObject();
        // A null argument is stored as JsonNull under its key, so all three keys are always
        // present in params.
        params.addProperty("content", content);
        params.addProperty("contact", contact);
        params.addProperty("type", type);
        RequestParams requestParams = new RequestParams("FeedBack", "Report", params);
        XmPluginHostApi.instance().sendBrideDorRequest2(requestParams, callback, new Parser<FeedbackData>() {
            @Override
            public FeedbackData parse(JsonElement jsonElement) {
                return new Gson().fromJson(jsonElement, FeedbackData.class);
            }
        }, false);
    }

}
