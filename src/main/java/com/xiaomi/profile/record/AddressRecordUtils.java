package com.xiaomi.profile.record;

import com.xiaomi.plugin.XmPluginHostApi;

/**
 * Each helper sends one touch record through the plugin host with a fixed page tag, the given
 * ref (the calling screen's url), an action name and an always empty extra field. The
 * $AddressDetail$ and $AddressAdd$ tags share the save, delete and default actions.
 */
public class AddressRecordUtils {

    public static void recordAddressNew(String ref) {
        // Only the $Address$ tag uses the new and edit actions.
        XmPluginHostApi.instance().addTouchRecord("$Address$", ref, "new", "");
    }

    public static void recordAddressEdit(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$Address$", ref, "edit", "");
    }

    public static void recordAddressDetailDelete(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$AddressDetail$", ref, "delete", "");
    }

    public static void recordAddressDetailSave(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$AddressDetail$", ref, "save", "");
    }

    public static void recordAddressDetailDefault(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$AddressDetail$", ref, "default", "");
    }

    public static void recordAddressAddSave(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$AddressAdd$", ref, "save", "");
    }

    public static void recordAddressAddDelete(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$AddressAdd$", ref, "delete", "");
    }

    public static void recordAddressAddDefault(String ref) {
        XmPluginHostApi.instance().addTouchRecord("$AddressAdd$", ref, "default", "");
    }
}
