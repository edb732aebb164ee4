/*
 * Fetches the settings-center entries through the host request API and hands them to a
 * NetworkCallback. fetchCenterItems posts to the center-config endpoint. On success the body is
 * parsed into CenterConfig.Data entries, each is copied into a CenterItem, and the list is wrapped
 * in a datas object with code 0. Host errors and a body that parses to null both end in
 * callback.onFailure. Every use of the callback is null-checked, so a null callback is allowed.
 */
package com.xiaomi.profile.api.setting;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.plugin.AsyncCallback;
import com.xiaomi.plugin.Error;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.api.base.CenterConfig;
import com.xiaomi.profile.api.base.NetworkCallback;
import com.xiaomi.profile.api.setting.pojo.CenterItem;
import com.xiaomi.profile.api.setting.pojo.datas;
import com.xiaomi.profile.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingApi {

    /**
     * 获取设置界面中心的所有选项列表
     */
    public static void fetchCenterItems(final NetworkCallback<List<CenterItem>, datas> callback) {
        // The request body is a JSON array holding one empty object, so it serializes as [{}].
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(new JsonObject());

        XmPluginHostApi.instance().sendYouPinNewRequest(
                "POST",
                "/mtop/mf/mcenterConfig",
                jsonArray.toString(),
                false,
                false,
                new AsyncCallback<String, Error>() {
                    @Override
                    public void onSuccess(String result) {
                        // Parsing runs in the host's success callback, and parseCenterResponse is
                        // the only place that reports a result to the caller.
                        parseCenterResponse(result);
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (callback != null) {
                            // Host errors are passed on with the host's own code and detail.
                            callback.onFailure(error.getCode(), error.getDetail());
                        }
                    }

                    private void parseCenterResponse(String result) {
                        // The body is read as a bare JSON array of entries, not as the
                        // CenterConfig wrapper with code and message.
                        List<CenterConfig.Data> dataList = GsonUtils.fromJson(result,
                                new TypeToken<List<CenterConfig.Data>>() {
                                }.getType());
                        // A null parse result becomes a failure with code -1 rather than an empty
                        // success.
                        if (dataList == null) {
                            if (callback != null) {
                                callback.onFailure(-1, "数据格式异常");
                            }
                            return;
                        }

                        datas dataObject = new datas();
                        // Code 0 is set here for every list that parses, including an empty one,
                        // and no code from the server is read.
                        dataObject.setCode(0);

                        List<CenterItem> centerItems = new ArrayList<>();
                        for (CenterConfig.Data data : dataList) {
                            // Fields shift on the way across: title becomes name, subTitle becomes
                            // title, linkUrl becomes link_url and icon goes to icon2. The fields
                            // icon, pagename and big_icon stay unset, so their getters return an
                            // empty string.
                            CenterItem centerItem = new CenterItem();
                            centerItem.setName(data.getTitle());
                            centerItem.setTitle(data.getSubTitle());
                            centerItem.setLink_url(data.getLinkUrl());
                            centerItem.setIcon2(data.getIcon());
                            centerItems.add(centerItem);
                        }

                        dataObject.setData(centerItems);

                        if (callback != null) {
                            callback.onSuccess(dataObject, true);
                        }
                    }
                }
        );
    }
}
