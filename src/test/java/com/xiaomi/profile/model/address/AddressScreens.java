/*
 * Shared fixture for the address screen tests: signIn resets ShopServer and the host API and signs
 * user USER in, and store() then writes addresses for that same user through the server's Address
 * module, so signIn must run before any store() call in each test. The remaining helpers act on
 * views: idle runs queued main-looper work, layout forces a measure and layout so RecyclerViews
 * create their rows, and text, findText and latestMessage read strings out of views and dialogs.
 */
package com.xiaomi.profile.model.address;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.plugin.AccountInfo;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.XmPluginPackage;
import com.xiaomi.profile.PluginUtils;
import com.xiaomi.profile.R;

import org.robolectric.shadows.ShadowDialog;

import shop.ShopServer;

/** What the address screens' tests share: a signed-in user on a fresh ShopServer, and lookups. */
final class AddressScreens {
    /**
     * The one user id that signIn signs in and that store and serverList send to ShopServer; the
     * two must agree for the screens to see stored addresses.
     */
    static final String USER = "1001";

    static void signIn() {
        ShopServer.reset();
        XmPluginHostApi.reset();
        AccountInfo account = new AccountInfo();
        account.mUserId = USER;
        XmPluginHostApi.instance().signIn(account);
        PluginUtils.initPlugin(new XmPluginPackage("com.xiaomi.profile", null));
    }

    /** Stores an address for the user on the server; regions are {province, city, district, street} ids or none. */
    static void store(String consignee, String tel, String street, String zipcode, boolean isDefault, String... regions) {
        // Builds a loosely quoted object with unquoted keys and single-quoted strings; is_default
        // goes in as a bare true or false.
        String json = "{consignee:'" + consignee + "',tel:'" + tel + "',address:'" + street + "',zipcode:'" + zipcode
                + "',is_default:" + isDefault;
        // Region fields are added only for exactly four ids; any other count, including the usual
        // none, stores an address without a region.
        if (regions.length == 4) {
            json += ",province_id:'" + regions[0] + "',city_id:'" + regions[1] + "',district_id:'" + regions[2]
                    + "',area:'" + regions[3] + "'";
        }
        ShopServer.callModule(USER, "Address", "Add", json + "}");
    }

    /**
     * Returns the raw GetList reply for USER, unparsed.
     */
    static String serverList() {
        return ShopServer.callModule(USER, "Address", "GetList", null);
    }

    static void idle() {
        // Runs everything queued on the main looper, so a screen's callbacks from its server load
        // finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the view out at phone size, so lists make their rows. */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The first laid-out view under root whose text is text. */
    static View findText(View root, String text) {
        // Depth-first, children in index order, so the first match in that order wins; the match
        // is on the whole text, and null comes back when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The message of the latest toast (the indicator dialog) or alert. */
    static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A toast shows as the indicator dialog; when that view is absent the alert's message view
        // is used, and if neither exists the cast yields null and getText throws
        // NullPointerException.
        View message = dialog.findViewById(com.xiaomi.common.R.id.indicator_message);
        if (message == null) {
            message = dialog.findViewById(com.xiaomi.common.R.id.ml_alert_message);
        }
        return ((TextView) message).getText().toString();
    }

    static void clickPositive(Dialog dialog) {
        dialog.findViewById(com.xiaomi.common.R.id.ml_alert_positive).performClick();
        // Idles after the click so work posted by the positive button has run before the caller
        // checks its effects.
        idle();
    }

    private AddressScreens() {
    }
}
