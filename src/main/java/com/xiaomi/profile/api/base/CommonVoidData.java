/*
 * Response wrapper with no data payload, parsed for the Del and Update replies.
 */
package com.xiaomi.profile.api.base;

public class CommonVoidData extends CommonData<Void> {
}
