/*
 * Response wrapper whose data is one Address, parsed for GetView and Add.
 */
package com.xiaomi.profile.api.address.pojo;

import com.xiaomi.profile.api.base.CommonData;

public class AddressDetailData extends CommonData<Address> {
}
