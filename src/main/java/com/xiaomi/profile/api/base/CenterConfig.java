/*
 * Gson model for a config reply that carries a numeric code, a message and a list of entries. Each
 * entry holds a title, a subtitle, an icon address and a link. @SerializedName ties each field to
 * its JSON key, and both classes are Serializable.
 */
package com.xiaomi.profile.api.base;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CenterConfig implements Serializable {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private List<Data> data;

    /**
     * One entry as SettingApi reads it: only getters exist, so the values come from
     * deserialization, and SettingApi copies them onto a CenterItem.
     */
    public static class Data implements Serializable {
        @SerializedName("subTitle")
        private String subTitle;    // 副标题文本
        @SerializedName("icon")
        private String icon;    // 图标URL
        @SerializedName("title")
        private String title;   // 标题文本
        @SerializedName("linkUrl")
        private String linkUrl; // 跳转链接

        public String getSubTitle() {
            return subTitle;
        }

        public String getIcon() {
            return icon;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getTitle() {
            return title;
        }
    }
}
