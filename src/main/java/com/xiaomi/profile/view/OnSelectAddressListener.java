/*
 * Callback with one hook for each address level, from province to street.
 */
package com.xiaomi.profile.view;

public interface OnSelectAddressListener {
    void onSelectProvince();
    void onSelectCity();
    void onSelectDistrict();
    void onSelectStreet();
}
