/*
 * Response wrapper whose data is a String, parsed from the feedback Report reply.
 */
package com.xiaomi.profile.api.favor.pojo;

import com.xiaomi.profile.api.base.CommonData;

public class FeedbackData extends CommonData<String> {
}
