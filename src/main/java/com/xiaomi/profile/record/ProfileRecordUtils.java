package com.xiaomi.profile.record;

import com.xiaomi.plugin.XmPluginHostApi;

/**
 * Every helper logs a touch record under the same "$Center$" scope, with an empty last argument.
 * Only the fixed label in the third argument differs between them. To add a new entry, copy one
 * helper and change the label; callers pass only the category code.
 */
public class ProfileRecordUtils {

    public static void addLoginRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "login", "");
    }

    public static void addUserRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "user", "");
    }

    public static void addScoreRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "score", "");
    }

    public static void addCouponRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "coupon", "");
    }

    public static void addPrivilegeRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "privilege", "");
    }

    public static void addMifinanceRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "mifinance", "");
    }

    public static void addFcodeRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "fcode", "");
    }

    public static void addMessageRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "message", "");
    }

    public static void addOrderRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "order", "");
    }

    public static void addUnpayRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "unpay", "");
    }

    public static void addUnacceptRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "unaccept", "");
    }

    public static void addNeedCommentListRecord(String categoryCode) {
        // Unlike the other labels, this one is mixed case and is sent exactly as written. Anything
        // matching on it must use the same case.
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "NeedCommentList", "");
    }

    public static void addRefundRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "refund", "");
    }

    public static void addFavorRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "favor", "");
    }

    public static void addAddressRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "address", "");
    }

    public static void addFallbackRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "fallback", "");
    }

    public static void addSettingRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "setting", "");
    }

    public static void addCallRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "call", "");
    }

    public static void addChatRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "chat", "");
    }

    public static void addFeedbackRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "feedback", "");
    }

    public static void addFeedbackListRecord(String categoryCode) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", categoryCode, "feedbackList", "");
    }
}
