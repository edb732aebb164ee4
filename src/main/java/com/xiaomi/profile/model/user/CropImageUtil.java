/*
 * Starts the crop screen for an image and returns the path where the cropped copy is to be
 * written, a new file name in the app's private files directory.
 */
package com.xiaomi.profile.model.user;

import android.content.Intent;

import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.model.user.crop.CropImageActivity;

import java.io.File;

public class CropImageUtil {
    public static String startCrop(XmPluginBaseActivity activity, String path, int requestCode) {
        File f = new File(path);
        String inputPath = f.getAbsolutePath();
        String fileName = f.getName();
        long time = System.currentTimeMillis();
        // Strips only the last extension, then appends the current milliseconds plus .jpg: a.b.png
        // at 123 ms gives a.b123.jpg, and a name without a dot keeps its full name.
        int dotIndex = fileName.lastIndexOf(".");
        String baseName = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
        fileName = baseName.concat(String.valueOf(time)).concat(".jpg");
        String cropOutputPath = new File(activity.getFilesDir(), fileName).getAbsolutePath();
        Intent intent = new Intent();
        // Requests a square crop scaled to 720 by 720.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 720);
        intent.putExtra("image-path", inputPath);
        intent.putExtra("image-out-path", cropOutputPath);
        XmPluginHostApi.instance().startActivityForResult(activity.activity(), activity.pluginPackage(), CropImageActivity.class, intent, requestCode);
        // The path is returned as soon as the activity is launched, before any crop result
        // arrives.
        return cropOutputPath;
    }
}
