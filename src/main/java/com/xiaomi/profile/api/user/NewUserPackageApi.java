/*
 * Requests the super banner from the Homepage module and turns the reply into at most one GridData
 * tile. The request is assembled with the host's Request builder and sent to the pipe path, with
 * parseBanner as its parser. parseBanner uses entry 0 of the banner list only when it has both a
 * link and a picture url, then takes the image size from parseImageSize. Any missing piece yields
 * null rather than an error.
 */
package com.xiaomi.profile.api.user;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.JsonParserUtils;
import com.xiaomi.plugin.Parser;
import com.xiaomi.plugin.Request;
import com.xiaomi.plugin.RequestParams;
import com.xiaomi.plugin.UrlConstants;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.api.user.pojo.NewUserPackage;
import com.xiaomi.smarthome.common.goods.data.pojo.GridData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NewUserPackageApi {

    public static void requestSuperBanner(Callback callback) {
        // Unlike the profile APIs, this call passes an explicit pipe path, and the callback is a
        // raw Callback, not a NetworkCallback, so no code and data unwrapping happens on its side.
        Request.Buider builder = new Request.Buider();
        builder.setRequestParams(new RequestParams("Homepage", "GetSuperBanner", null)).
                setParser(new Parser<GridData>() {
                    @Override
                    public GridData parse(JsonElement data) {
                        return parseBanner(data);
                    }
                }).setCallback(callback);
        XmPluginHostApi.instance().sendBrideDorRequest("/shopv3/pipe", builder.buider(), false);
    }

    private static GridData parseBanner(JsonElement data) {
        GridData grid = null;
        try {
            if (data != null && data.isJsonObject()) {
                NewUserPackage superBanner = (NewUserPackage) JsonParserUtils.parse(data, NewUserPackage.class);
                // The server code must be 0 and the outer data present; otherwise grid stays null.
                if (superBanner != null && superBanner.getCode() == 0 && superBanner.getData() != null) {
                    NewUserPackage.DataBeanX bannerData = superBanner.getData();
                    List<NewUserPackage.DataBeanX.DataBean> banner = null;
                    if (bannerData.getData() != null && !bannerData.getData().isEmpty()) {
                        banner = bannerData.getData();
                        // Only entry 0 is considered; if it lacks a link or a picture url, later
                        // entries are not tried and the result is null.
                        NewUserPackage.DataBeanX.DataBean firstData = banner.get(0);
                        if (firstData != null && !TextUtils.isEmpty(firstData.getLink_url()) && !TextUtils.isEmpty(firstData.getPic_url())) {
                            grid = new GridData();
                            grid.mIid = firstData.getIid();
                            grid.mUrl = firstData.getLink_url();
                            grid.mImageUrl = firstData.getPic_url();
                            // grid is already assigned here, so a NumberFormatException from a
                            // non-numeric w or h is caught below, and the tile is returned with
                            // its id and urls but without width and height set.
                            Pair<Integer, Integer> imageSize = parseImageSize(grid.mImageUrl);
                            if (imageSize != null) {
                                grid.mImageWidth = imageSize.first;
                                grid.mImageHeight = imageSize.second;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return grid;
    }

    // Reads the image size from the "w" and "h" query parameters of the url.
    private static Pair<Integer, Integer> parseImageSize(String imgUrl) {
        int imgWidth = 0;
        int imgHeight = 0;
        if (!TextUtils.isEmpty(imgUrl)) {
            Pair<String, HashMap<String, String>> uriPara = UrlConstants.parseUrlAndParams(imgUrl);
            // Fewer than two query parameters cannot hold both w and h, so such urls skip the
            // scan.
            if (uriPara != null && uriPara.second != null && uriPara.second.size() >= 2) {
                Iterator<HashMap.Entry<String, String>> it = uriPara.second.entrySet().iterator();
                while (it.hasNext()) {
                    HashMap.Entry<String, String> entry = it.next();
                    // Keys are matched ignoring case, so W and H also count; Integer.valueOf
                    // throws on non-numeric values.
                    if ("w".compareToIgnoreCase(entry.getKey()) == 0) {
                        imgWidth = Integer.valueOf(entry.getValue());
                    } else if ("h".compareToIgnoreCase(entry.getKey()) == 0) {
                        imgHeight = Integer.valueOf(entry.getValue());
                    }
                    if (imgWidth != 0 && imgHeight != 0) {
                        break;
                    }
                }
            }
            // A zero on either side, whether parsed or missing, gives null: "...?w=750&h=300"
            // yields (750, 300), while "...?w=750&q=80" yields null.
            if (imgWidth != 0 && imgHeight != 0) {
                return new Pair<>(imgWidth, imgHeight);
            }
        }
        return null;
    }
}
