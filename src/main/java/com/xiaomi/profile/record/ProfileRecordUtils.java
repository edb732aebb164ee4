/*
 * Static helpers that pass a caller's ref to the plugin host's touch-record call, each pairing it
 * with one fixed label. The class keeps no state, so the helpers may be called in any order.
 */
package com.xiaomi.profile.record;

import com.xiaomi.plugin.XmPluginHostApi;

/**
 * Every helper logs a touch record under the same "$Center$" scope, with an empty last argument.
 * Only the fixed label in the third argument differs between them. To add a new entry, copy one
 * helper and change the label; callers pass only the ref, their screen's url.
 */
public class ProfileRecordUtils {

    /**
     * The host instance is fetched again on each call, not cached, so the record goes to whatever
     * instance the host returns at that moment. The ref is forwarded without any check, null
     * included, and nothing is returned.
     */
    public static void addLoginRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "login", "");
    }

    public static void addUserRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "user", "");
    }

    public static void addScoreRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "score", "");
    }

    public static void addCouponRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "coupon", "");
    }

    public static void addPrivilegeRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "privilege", "");
    }

    public static void addMifinanceRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "mifinance", "");
    }

    public static void addFcodeRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "fcode", "");
    }

    public static void addMessageRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "message", "");
    }

    /**
     * Order, unpay, unaccept, NeedCommentList and refund each use a label of their own, so records
     * from these helpers stay apart from those under the plain "order" label.
     */
    public static void addOrderRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "order", "");
    }

    public static void addUnpayRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "unpay", "");
    }

    public static void addUnacceptRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "unaccept", "");
    }

    /**
     * The label string is passed exactly as written, so this one keeps its capital first letter,
     * unlike most labels here; changing its case changes the recorded label.
     */
    public static void addNeedCommentListRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "NeedCommentList", "");
    }

    public static void addRefundRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "refund", "");
    }

    public static void addFavorRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "favor", "");
    }

    public static void addAddressRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "address", "");
    }

    public static void addFallbackRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "fallback", "");
    }

    public static void addSettingRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "setting", "");
    }

    public static void addCallRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "call", "");
    }

    public static void addChatRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "chat", "");
    }

    public static void addFeedbackRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "feedback", "");
    }

    /**
     * This differs from addFeedbackRecord only by its label, "feedbackList" against "feedback".
     * Picking the wrong one of the two still records, only under the other label.
     */
    public static void addFeedbackListRecord(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Center$", ref, "feedbackList", "");
    }
}
