/*
 * Callback that receives the four chosen address levels together, province through street.
 */
package com.xiaomi.profile.view;

import com.xiaomi.profile.api.address.pojo.CommonAddress;

public interface OnAreaChosenListener {
    void onAreaChosen(CommonAddress province,CommonAddress city,CommonAddress district,CommonAddress street);
}
