/*
 * Loads recommended goods for the user center and turns them into GridData cards.
 * fetchRecommendations posts a request for 80 items from offset 0, and RequestParser converts the
 * JSON reply into cards. The parser picks each card's image by show type and builds a per-card spm
 * code, which it appends to the jump link. It sorts labels into at most one major-sale tag and two
 * ordinary tags. The list is capped at 80 before it reaches the callback, and host failures go to
 * onFailure.
 */
package com.xiaomi.profile.api.user;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.common.R;
import com.xiaomi.plugin.AsyncCallback;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.Error;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.api.user.pojo.UserRecommendBean;
import com.xiaomi.profile.utils.GsonUtils;
import com.xiaomi.smarthome.common.goods.data.pojo.GridData;
import com.xiaomi.youpin.youpin_constants.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 个人中心-猜你喜欢
 */
public class UserRecommendApi {
    public static void fetchRecommendations(final Callback callback) {
        // Step1：准备请求数据
        JsonArray jsonArray = new JsonArray();
        // The body is a two-element array: an empty object first, then the payload with count,
        // offset and an empty gid_list.
        jsonArray.add(new JsonObject());
        JsonObject payloadJson = new JsonObject();
        payloadJson.addProperty("count", 80);
        payloadJson.addProperty("offset", 0);
        JsonObject paramsJson = new JsonObject();
        paramsJson.addProperty("gid_list", "");
        payloadJson.add("params", paramsJson);
        jsonArray.add(payloadJson);

        // Step2：发起网络请求并处理回调
        XmPluginHostApi.instance().sendYouPinNewRequest(
                "POST",
                "/mtop/arch/metis/personalRec",
                jsonArray.toString(),
                false,
                false,
                new AsyncCallback<String, Error>() {
                    @Override
                    public void onSuccess(String result) {
                        parseRecommendResponse(result);
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (callback != null) {
                            callback.onFailure(error.getCode(), error.getDetail());
                        }
                    }

                    /**
                     * 解析数据，格式化猜你喜欢的数据
                     */
                    private void parseRecommendResponse(String result) {
                        // A null list, from an empty body or a reply with no recommendations,
                        // produces no callback at all, neither success nor failure.
                        List<GridData> dataList = new RequestParser().parseRecommendList(result);
                        if (dataList != null && callback != null) {
                            List<GridData> finalDataList = dataList;
                            // Trims to the 80 items requested; subList returns a view backed by
                            // the parsed list.
                            if (finalDataList.size() > 80) {
                                finalDataList = finalDataList.subList(0, 80);
                            }
                            callback.onSuccess(finalDataList, true);
                        }
                    }
                }
        );
    }

    public static class RequestParser {
        /**
         * 解析返回的 JSON 字符串，构建猜你喜欢的列表
         */
        public List<GridData> parseRecommendList(String result) {
            if (!TextUtils.isEmpty(result)) {
                return buildGridList(result);
            }
            return null;
        }

        /**
         * 构建猜你喜欢的列表数据
         */
        public List<GridData> buildGridList(String result) {
            // Returns null rather than an empty list when the bean or its recommendation list is
            // missing or empty.
            UserRecommendBean userRecommendBean = GsonUtils.fromJson(result, UserRecommendBean.class);
            if (userRecommendBean == null || userRecommendBean.getRecommendResponseList() == null || userRecommendBean.getRecommendResponseList().isEmpty()) {
                return null;
            }

            List<GridData> gridDataList = new ArrayList<>();
            // order is the 1-based position used in the spm code. It advances only for cards that
            // are added, so skipped null entries leave no gaps in the numbering.
            int order = 1;
            for (UserRecommendBean.RecommendResponseListBean recommend : userRecommendBean.getRecommendResponseList()) {
                if (recommend == null) continue;
                UserRecommendBean.RecommendResponseListBean.DataBean data = recommend.getData();
                if (data == null) continue;
                UserRecommendBean.RecommendResponseListBean.DataBean.GoodsBean goodsBean = data.getGoods();
                if (goodsBean == null) continue;
                GridData gridData = new GridData();
                // The image starts as picUrl and switches to img800s whenever that is non-empty.
                // Show type 11 with a square image then overrides both.
                gridData.mImageUrl = goodsBean.getPicUrl();
                if (!TextUtils.isEmpty(goodsBean.getImg800s())) {
                    gridData.mImageUrl = goodsBean.getImg800s();
                }
                gridData.mTitle = goodsBean.getName();
                // Uses the formatted summary, or a single space when the summary is empty.
                gridData.mSubtitle = TextUtils.isEmpty(formatSubtitle(goodsBean.getSummary())) ? " " : formatSubtitle(goodsBean.getSummary());
                gridData.mGid = goodsBean.getGid();
                gridData.mPrice = goodsBean.getPriceMin();
                gridData.mMarketPrice = goodsBean.getMarketPrice();
                gridData.guessYouLikeUrl = goodsBean.getGuessYouLikeUrl();
                gridData.mShowMinTag = goodsBean.isPriceTag();
                gridData.mSpm = buildSpm(order);
                // The jump link carries the same spm stored on the card, so both refer to the same
                // position code.
                gridData.mUrl = appendSpmParam(goodsBean.getJumpUrl(), gridData.mSpm);
                gridData.mIid = recommend.getIid();
                gridData.mCmId = recommend.getCmId();
                gridData.mScm = recommend.getScm();
                gridData.mDefaultPlaceHolder = R.drawable.yp_plugin_top_rounded_placeholder;

                // Show types are compared as strings. "10" applies img800s again, "11" uses
                // imgSquare, and "12" switches the price to the hand price and turns on the offset
                // tag and the available-price prefix.
                String showType = goodsBean.getShowType();
                if ("10".equals(showType) && !TextUtils.isEmpty(goodsBean.getImg800s())) {
                    gridData.mImageUrl = goodsBean.getImg800s();
                } else if ("11".equals(showType) && !TextUtils.isEmpty(goodsBean.getImgSquare())) {
                    gridData.mImageUrl = goodsBean.getImgSquare();
                }
                if ("12".equals(showType)) {
                    gridData.mShowPriceOffsetTag = true;
                    gridData.mShowPriceAvailPrefix = true;
                    if (gridData.mPrePrice != null && gridData.mPreDeductPrice != null) {
                        gridData.mShowColorCountTag = false;
                    }
                    gridData.mPrice = goodsBean.getHandPrice();
                }

                if (goodsBean.getLabels() != null && !goodsBean.getLabels().isEmpty()) {
                    gridData.mTagDataArray = new ArrayList<>();
                    gridData.mMajorSaleTagDataArray = new ArrayList<>();
                    // At most two ordinary tags are kept per card, besides at most one major-sale
                    // tag.
                    int remainingTagSlots = 2;

                    for (UserRecommendBean.RecommendResponseListBean.DataBean.GoodsBean.LabelsBean labelsBean : goodsBean.getLabels()) {
                        if (labelsBean == null) continue;
                        UserRecommendBean.RecommendResponseListBean.DataBean.GoodsBean.LabelsBean.AttrsBean attrsBean = labelsBean.getAttrs();
                        if (attrsBean == null) continue;
                        GridData.TagData tagData = new GridData.TagData();
                        // The label's name wins, and its text is used only when the name is empty.
                        tagData.name = TextUtils.isEmpty(labelsBean.getName()) ? labelsBean.getText() : labelsBean.getName();
                        tagData.color = parseColor(attrsBean.getBgColor());
                        tagData.image = attrsBean.getImageUrl();
                        tagData.mDefaultPlaceHolder = 2131034544;

                        // Shop label images with no t parameter get &t=png appended before their
                        // size is read.
                        if (!TextUtils.isEmpty(tagData.image) && tagData.image.contains("/app/shop/img?id=shop_") && !tagData.image.contains("t=")) {
                            tagData.image += "&t=png";
                        }

                        // Width and height come from the image URL's own w and h parameters, and
                        // are left unset when either is missing.
                        Pair<Integer, Integer> sizes = parseImageSize(tagData.image);
                        if (sizes != null) {
                            tagData.imageWidth = sizes.first;
                            tagData.imageHeight = sizes.second;
                        }

                        // Only the first major_sale label goes to the major-sale list, and later
                        // ones are handled like ordinary labels.
                        if (gridData.mMajorSaleTagDataArray.isEmpty() && TextUtils.equals(labelsBean.getType(), "major_sale")) {
                            gridData.mMajorSaleTagDataArray.add(tagData);
                        } else {
                            if (remainingTagSlots > 0) {
                                gridData.mTagDataArray.add(tagData);
                                remainingTagSlots--;
                            }

                            // Stops once both slots are used and a major-sale tag exists. Labels
                            // A, B(major_sale), C, D give tags [A, C] and major [B], and D is
                            // never read. Without a major-sale tag the loop keeps scanning for
                            // one.
                            if (remainingTagSlots <= 0 && !gridData.mMajorSaleTagDataArray.isEmpty()) {
                                break;
                            }
                        }
                    }
                }
                gridDataList.add(gridData);
                order++;
            }
            return gridDataList;
        }

        /**
         * 解析颜色并返回Integer
         */
        public static Integer parseColor(String colorStr) {
            if (!TextUtils.isEmpty(colorStr)) {
                try {
                    // Color.parseColor accepts forms such as "#FF6A00". An unknown format throws
                    // and comes back as null, and an empty string also gives null.
                    return Color.parseColor(colorStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * 解析图片尺寸并返回Pair<Integer, Integer>
         */
        public static Pair<Integer, Integer> parseImageSize(String url) {
            try {
                if (!TextUtils.isEmpty(url)) {
                    Pair<String, HashMap<String, String>> urlParams = UrlConstants.parseUrlAndParams(url);
                    int width = 0;
                    int height = 0;
                    // A URL with fewer than two query parameters cannot hold both w and h, so it
                    // skips the loop and yields null.
                    if (urlParams != null && urlParams.second != null && urlParams.second.size() >= 2) {
                        for (Map.Entry<String, String> entry : urlParams.second.entrySet()) {
                            // Keys match case-insensitively, so ?w=120&h=48 gives (120, 48). A
                            // non-numeric value throws, and the catch returns null.
                            if ("w".compareToIgnoreCase(entry.getKey()) == 0) {
                                width = Integer.valueOf(entry.getValue());
                            } else if ("h".compareToIgnoreCase(entry.getKey()) == 0) {
                                height = Integer.valueOf(entry.getValue());
                            }
                            if (width != 0 && height != 0) break;
                        }
                    }
                    // A zero or missing side yields null rather than a half-filled pair.
                    return width != 0 && height != 0 ? new Pair<>(width, height) : null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 格式化子标题
         */
        protected String formatSubtitle(String subtitle) {
            if (TextUtils.isEmpty(subtitle)) {
                return subtitle;
            }
            // Only the first double space becomes a line break: "Quiet  Fast  Small" turns into
            // "Quiet\nFast  Small".
            return subtitle.replaceFirst("  ", "\n");
        }

        /**
         * 为URL添加spm参数
         */
        protected String appendSpmParam(String targetUrl, String spm) {
            StringBuilder param = new StringBuilder();
            if (TextUtils.isEmpty(targetUrl) || TextUtils.isEmpty(spm)) {
                // An empty URL or spm returns the URL unchanged.
                return targetUrl;
            }
            param.append(targetUrl);
            // "/detail" with spm S gives "/detail?spmref=S", while "/detail?id=1" gives
            // "/detail?id=1&spmref=S".
            if (!targetUrl.contains("?")) {
                param.append("?");
            } else {
                param.append("&");
            }
            param.append("spmref").append("=").append(spm);
            return param.toString();
        }

        /**
         * 构建spm编码
         */
        protected String buildSpm(int index) {
            // Joins the host app key, the fixed segment _A.$Center$.recommend., the card's 1-based
            // position, a dot and up to eight random digits, for example
            // key_A.$Center$.recommend.3.41920573.
            return XmPluginHostApi.instance().registerAppKey() + "_A.$Center$.recommend." + index + "." + randomDigits(8);
        }

        /**
         * 生成随机的数字字符串
         */
        public String randomDigits(int length) {
            // Keeps the leading digits of a random long's absolute value. The result has at most
            // length digits and is shorter when the number itself is shorter.
            String string = String.valueOf(Math.abs(new Random().nextLong()));
            if (string.length() > length) {
                string = string.substring(0, length);
            }
            return string;
        }
    }
}
