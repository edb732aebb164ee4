/*
 * Runs a two-step photo flow for an activity: capturePhoto or pickPhoto starts the first activity,
 * and the owner must forward every onActivityResult to handleActivityResult. That method starts
 * the crop through CropImageUtil and finally hands the crop output path to the callback. The same
 * controller instance must survive the round trips, because capturePath and cropOutputPath are
 * kept in fields between a start and its result. Album picks are copied to the cache dir first,
 * since the crop step is given a file path.
 */
package com.xiaomi.profile.model.user.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.profile.model.user.CropImageUtil;
import com.xiaomi.profile.model.user.crop.util.SDCardUtils;
import com.xiaomi.profile.utils.ToastManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera (130) or picks one from the album (140), sends it to the crop
 * screen (150) and hands the cropped file to the callback. A cancelled step ends the flow quietly.
 */
public class PhotoController {
    private static final int REQUEST_CAPTURE = 130;
    private static final int REQUEST_PICK = 140;
    private static final int REQUEST_CROP = 150;

    public interface IPhotoController {
        void onPhotoSelected(String path);
    }

    private XmPluginBaseActivity activity;
    private IPhotoController callback;
    private String capturePath;
    private String cropOutputPath;

    public PhotoController(XmPluginBaseActivity activity, IPhotoController callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 拍照：照片存到外部存储，没有存储卡时提示
     */
    public void capturePhoto() {
        // Without mounted storage a toast is shown and no camera is started.
        if (SDCardUtils.isSdCardUnmounted()) {
            ToastManager.getInstance().showError("未检测到存储卡，无法保存照片");
            return;
        }
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The timestamp gives each capture its own file, so an earlier photo is never overwritten.
        File file = new File(dir, "avatar_" + System.currentTimeMillis() + ".jpg");
        capturePath = file.getAbsolutePath();
        // The camera app writes through a FileProvider content uri; the authority string must
        // match the provider declared for this file location.
        Uri uri = FileProvider.getUriForFile(activity, "com.xiaomi.profile.fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app needs write permission on the uri to save the photo into it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /**
     * 从相册选择
     */
    public void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before the request code, so the callback fires only after a crop that itself
        // returned RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAPTURE) {
            // The path startCrop returns is remembered so the crop result can be reported later.
            cropOutputPath = CropImageUtil.startCrop(activity, capturePath, REQUEST_CROP);
        } else if (requestCode == REQUEST_PICK) {
            if (data == null || data.getData() == null) {
                return;
            }
            // The album answers with a content uri; the crop screen reads a file, so copy it.
            String path = copyToCache(data.getData());
            if (path == null) {
                ToastManager.getInstance().showError(R.string.failed_try_again);
                return;
            }
            cropOutputPath = CropImageUtil.startCrop(activity, path, REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP) {
            // The path comes from the field set when the crop was started, not from the result
            // intent.
            callback.onPhotoSelected(cropOutputPath);
        }
    }

    private String copyToCache(Uri uri) {
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 (or 0).
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Close errors are logged and swallowed so one failed close never hides the method's result.
     */
    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
