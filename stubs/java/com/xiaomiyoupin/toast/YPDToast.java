/*
 * Stand-in for the outside library com.xiaomiyoupin.toast.YPDToast (the shop app's styled
 * toast): it shows an Android Toast.
 */
package com.xiaomiyoupin.toast;

import android.content.Context;
import android.widget.Toast;

public class YPDToast {
    private static final YPDToast INSTANCE = new YPDToast();

    public static YPDToast getInstance() {
        return INSTANCE;
    }

    public void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * duration in seconds (over 2 shows a long toast); withIcon and type (2 info, 3 warning) pick
     * the styled toast's icon, which a plain Toast does not have.
     */
    public void toast(Context context, String message, int duration, boolean withIcon, int type) {
        Toast.makeText(context, message, duration > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
