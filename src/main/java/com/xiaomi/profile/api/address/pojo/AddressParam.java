/*
 * Request body for adding or updating an address, serialized under the snake_case keys below. It
 * can be filled from a stored Address with copyFrom and then edited through the setters. Unlike
 * Address, it carries only the ids of the four area levels.
 */
package com.xiaomi.profile.api.address.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The body of an add or update request. update_tel is "no" when the stored phone stays.
 */
public class AddressParam {
    @SerializedName("address_id")
    private String addressId;
    @SerializedName("consignee")
    private String consignee;
    @SerializedName("tel")
    private String tel;
    /**
     * copyFrom never sets this, so it stays null unless setUpdate_tel is called.
     */
    @SerializedName("update_tel")
    private String update_tel;
    @SerializedName("province_id")
    private String provinceId;
    @SerializedName("city_id")
    private String cityId;
    @SerializedName("district_id")
    private String districtId;
    /**
     * Holds the id of the fourth area level; its key is "area" rather than an _id key like the
     * three levels above.
     */
    @SerializedName("area")
    private String area;
    @SerializedName("address")
    private String address;
    @SerializedName("zipcode")
    private String zipcode;
    @SerializedName("is_default")
    private boolean isSaveAsDefault;

    /**
     * addressId has no setter, so only copyFrom gives it a value; a body filled through setters
     * alone sends a null id.
     */
    public String getAddressId() {
        return addressId;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUpdate_tel(String update_tel) {
        this.update_tel = update_tel;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setIsSaveAsDefault(boolean isSaveAsDefault) {
        this.isSaveAsDefault = isSaveAsDefault;
    }

    /**
     * Takes the id, the texts, the four area ids and the default flag of a stored address.
     */
    public void copyFrom(Address address) {
        this.addressId = address.getAddressId();
        this.consignee = address.getConsignee();
        this.tel = address.getTel();
        this.address = address.getAddress();
        this.zipcode = address.getZipcode();
        // All four area objects on the source address must be non-null, because their ids are read
        // directly.
        this.provinceId = address.getProvince().getId();
        this.cityId = address.getCity().getId();
        this.districtId = address.getDistrict().getId();
        this.area = address.getArea().getId();
        this.isSaveAsDefault = address.isDefault();
    }
}
