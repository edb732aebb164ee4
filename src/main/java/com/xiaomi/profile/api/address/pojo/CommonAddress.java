/*
 * Read-only holder of a region's id, name and zip code, filled only by deserialization since it
 * has no setters; Address keeps four of them.
 */
package com.xiaomi.profile.api.address.pojo;

/**
 * One region of the area tree: a province, city, district or street. Only districts carry a zip
 * code.
 */
public class CommonAddress {
    private String id;
    private String name;
    private String zipcode;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getZipcode() {
        return zipcode;
    }
}
