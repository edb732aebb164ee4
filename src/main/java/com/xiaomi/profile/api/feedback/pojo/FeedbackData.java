package com.xiaomi.profile.api.feedback.pojo;

import com.xiaomi.profile.api.base.CommonData;

/**
 * 意见反馈的数据
 */
public class FeedbackData extends CommonData<String> {
}
