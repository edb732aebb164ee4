/*
 * Wraps the address endpoints of the host bridge. Each static method builds RequestParams with
 * module "Address" and one action name (GetList, GetView, Del, Update, Add or Get), sends it
 * through sendBrideDorRequest2, and supplies an anonymous Gson parser for the matching CommonData
 * subclass. The parsed wrapper then reaches the NetworkCallback, which checks its code and passes
 * only the data payload, or an error, to the caller.
 */
package com.xiaomi.profile.api.address;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.plugin.Parser;
import com.xiaomi.plugin.RequestParams;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.api.address.pojo.Address;
import com.xiaomi.profile.api.address.pojo.AddressDetailData;
import com.xiaomi.profile.api.address.pojo.AddressParam;
import com.xiaomi.profile.api.address.pojo.CommonAddress;
import com.xiaomi.profile.api.address.pojo.CommonAddressData;
import com.xiaomi.profile.api.address.pojo.GetListData;
import com.xiaomi.profile.api.base.CommonVoidData;
import com.xiaomi.profile.api.base.NetworkCallback;

import java.util.List;

public class AddressApi {

    public static void getAddressList(NetworkCallback<List<Address>, GetListData> callback) {
        // GetList takes no arguments, so the params object is null rather than an empty
        // JsonObject.
        RequestParams requestParams = new RequestParams("Address", "GetList", null);
        XmPluginHostApi.instance().sendBrideDorRequest2(requestParams, callback, new Parser<GetListData>() {
            @Override
            public GetListData parse(JsonElement jsonElement) {
                // A new Gson is made per parse; because GetListData fixes CommonData's type
                // argument to List<Address>, Gson can build typed Address elements rather than
                // generic maps.
                return new Gson().fromJson(jsonElement, GetListData.class);
            }
        }, false);
    }

    public static void getAddress(String addressId, NetworkCallback<Address, AddressDetailData> callback) {
        JsonObject params = new JsonObject();
        // The id goes out as the string property address_id; Del below uses the same key.
        params.addProperty("address_id", addressId);
        RequestParams requestParams = new RequestParams("Address", "GetView", params);
        XmPluginHostApi.instance().sendBrideDorRequest2(requestParams, callback, new Parser<AddressDetailData>() {
            @Override
            public AddressDetailData parse(JsonElement jsonElement) {
                return new Gson().fromJson(jsonElement, AddressDetailData.class);
            }
        }, false);
    }

    public static void deleteAddress(String addressId, NetworkCallback<Void, CommonVoidData> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("address_id", addressId);
        RequestParams requestParams = new RequestParams("Address", "Del", params);
        XmPluginHostApi.instance().sendBrideDorRequest2(requestParams, callback, new Parser<CommonVoidData>() {
            @Override
            public CommonVoidData parse(JsonElement jsonElement) {
                return new Gson().fromJson(jsonElement, CommonVoidData.class);
            }
        }, false);
    }

    public static void updateAddress(AddressParam param, NetworkCallback<Void, CommonVoidData> callback) {
        // Serialising the AddressParam to a JSON string and parsing it back turns its fields into
        // the JsonObject request body, and fields Gson skips, such as nulls by default, are
        // absent. A null param serialises to JsonNull, so getAsJsonObject throws
        // IllegalStateException before any request is sent. addAddress repeats this step.
        JsonObject json = new JsonParser().parse(new Gson().toJson(param)).getAsJsonObject();
        RequestParams requestParams = new RequestParams("Address", "Update", json);
        XmPluginHostApi.instance().sendBrideDorRequest2(requestParams, callback, new Parser<CommonVoidData>() {
            @Override
            public CommonVoidData parse(JsonElement jsonElement) {
                return new Gson().fromJson(jsonElement, CommonVoidData.class);
            }
        }, false);
    }

    public static void addAddress(AddressParam param, NetworkCallback<Address, AddressDetailData> callback) {
        JsonObject json = new JsonParser().parse(new Gson().toJson(param)).getAsJsonObject();
        RequestParams requestParams = new RequestParams("Address", "Add", json);
        XmPluginHostApi.instance().sendBrideDorRequest2(requestParams, callback, new Parser<AddressDetailData>() {
            @Override
            public AddressDetailData parse(JsonElement jsonElement) {
                return new Gson().fromJson(jsonElement, AddressDetailData.class);
            }
        }, false);
    }

    public static void getCommonAddress(String key, NetworkCallback<List<CommonAddress>, CommonAddressData> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("key", key);
        RequestParams requestParams = new RequestParams("Address", "Get", params);
        // This is the only call here that passes true as the final flag to sendBrideDorRequest2;
        // the other five pass false.
        XmPluginHostApi.instance().sendBrideDorRequest2(requestParams, callback, new Parser<CommonAddressData>() {
            @Override
            public CommonAddressData parse(JsonElement jsonElement) {
                return new Gson().fromJson(jsonElement, CommonAddressData.class);
            }
        }, true);
    }

}
