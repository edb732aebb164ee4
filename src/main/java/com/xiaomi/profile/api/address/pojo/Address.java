/*
 * Gson-mapped model of one saved address. The snake_case JSON keys fill the private fields, there
 * are only getters, and the four area levels arrive as nested CommonAddress objects.
 * AddressParam.copyFrom reads it to build an update body, and the two helpers turn the levels into
 * a check and a display string.
 */
package com.xiaomi.profile.api.address.pojo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A stored shipping address, with its four area levels.
 */
public class Address {
    @SerializedName("address_id")
    private String addressId;
    @SerializedName("consignee")
    private String consignee;
    @SerializedName("tel")
    private String tel;
    @SerializedName("address")
    private String address;
    @SerializedName("zipcode")
    private String zipcode;
    @SerializedName("is_default")
    private boolean isDefault;
    @SerializedName("province")
    private CommonAddress province;
    @SerializedName("city")
    private CommonAddress city;
    @SerializedName("district")
    private CommonAddress district;
    @SerializedName("area")
    private CommonAddress area;

    public String getAddressId() {
        return addressId;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public CommonAddress getProvince() {
        return province;
    }

    public CommonAddress getCity() {
        return city;
    }

    public CommonAddress getDistrict() {
        return district;
    }

    public CommonAddress getArea() {
        return area;
    }

    /**
     * True when no area was chosen for this address.
     */
    public boolean isAreaEmpty() {
        // Only the province is looked at: a null province or one with an empty id counts as no
        // area, whatever the lower levels hold.
        return province == null || TextUtils.isEmpty(province.getId());
    }

    /**
     * The four area names joined by spaces, as the area field shows them.
     */
    public String getFormatArea() {
        // For levels named A, B, C and D the result is "A B C D"; all four levels must be present.
        return province.getName() + " " + city.getName() + " " + district.getName() + " " + area.getName();
    }
}
