/*
 * Holds two string keys for center items and an empty marker annotation named Type.
 */
package com.xiaomi.profile.api.setting.pojo;

public class CenterItemType {
    // 定义常量字符串
    public static final String FEEDBACK_LIST = "feedback_list";               // 反馈列表
    public static final String CUSTOMER_FEEDBACK = "serviceCenter";           // 客服反馈

    // 注解定义
    public @interface Type {
    }
}
