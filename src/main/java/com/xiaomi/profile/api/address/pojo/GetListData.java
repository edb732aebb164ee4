/*
 * Response wrapper whose data is the Address list returned by GetList.
 */
package com.xiaomi.profile.api.address.pojo;

import com.xiaomi.profile.api.base.CommonData;

import java.util.List;

public class GetListData extends CommonData<List<Address>> {

}
