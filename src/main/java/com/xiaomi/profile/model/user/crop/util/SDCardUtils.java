/*
 * Reports external storage as unmounted for any state other than MEDIA_MOUNTED, including a
 * read-only mount.
 */
package com.xiaomi.profile.model.user.crop.util;

import android.os.Environment;

public class SDCardUtils {

    /**
     * SD卡未挂载时返回true,否则返回false
     */
    public static boolean isSdCardUnmounted() {
        return !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
