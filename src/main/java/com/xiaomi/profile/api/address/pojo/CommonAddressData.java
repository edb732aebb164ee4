/*
 * Response wrapper whose data is a CommonAddress list, parsed for Get.
 */
package com.xiaomi.profile.api.address.pojo;

import com.xiaomi.profile.api.base.CommonData;

import java.util.List;

public class CommonAddressData extends CommonData<List<CommonAddress>> {
}
