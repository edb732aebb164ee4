package com.xiaomi.profile.record;

import com.xiaomi.plugin.XmPluginHostApi;

/**
 * Each helper sends one touch record through the plugin host with a fixed page tag, the given
 * owner id, an action name and an always empty extra field. The $AddressDetail$ and $AddressAdd$
 * tags share the save, delete and default actions.
 */
public class AddressRecordUtils {

    public static void recordAddressNew(String ownerId) {
        // Only the $Address$ tag uses the new and edit actions.
        XmPluginHostApi.instance().addTouchRecord("$Address$", ownerId, "new", "");
    }

    public static void recordAddressEdit(String ownerId) {
        XmPluginHostApi.instance().addTouchRecord("$Address$", ownerId, "edit", "");
    }

    public static void recordAddressDetailDelete(String ownerId) {
        XmPluginHostApi.instance().addTouchRecord("$AddressDetail$", ownerId, "delete", "");
    }

    public static void recordAddressDetailSave(String ownerId) {
        XmPluginHostApi.instance().addTouchRecord("$AddressDetail$", ownerId, "save", "");
    }

    public static void recordAddressDetailDefault(String ownerId) {
        XmPluginHostApi.instance().addTouchRecord("$AddressDetail$", ownerId, "default", "");
    }

    public static void recordAddressAddSave(String ownerId) {
        XmPluginHostApi.instance().addTouchRecord("$AddressAdd$", ownerId, "save", "");
    }

    public static void recordAddressAddDelete(String ownerId) {
        XmPluginHostApi.instance().addTouchRecord("$AddressAdd$", ownerId, "delete", "");
    }

    public static void recordAddressAddDefault(String ownerId) {
        XmPluginHostApi.instance().addTouchRecord("$AddressAdd$", ownerId, "default", "");
    }
}
