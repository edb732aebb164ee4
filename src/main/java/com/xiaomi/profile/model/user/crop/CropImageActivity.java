/*
 * Crop screen driven by intent extras. onCreate decodes image-path downsampled toward the
 * requested output size and fixes the largest centred rectangle with ratio aspectX:aspectY. It
 * then shows a shaded preview of that rectangle; on OK, save() cuts, scales and writes it as a
 * JPEG. bitmap and cropRect are computed once in onCreate and read by preview() and save(). A
 * failed decode or cancel ends with RESULT_CANCELED; a successful save ends with RESULT_OK and the
 * output path.
 */
package com.xiaomi.profile.model.user.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.profile.utils.ToastManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：显示图片和将保留的居中区域（按 aspectX:aspectY），确定后把该区域缩放到
 * outputX x outputY，以 JPEG 写到 image-out-path。
 */
public class CropImageActivity extends XmPluginBaseActivity {
    private Bitmap bitmap;
    private Rect cropRect;
    private int outputX;
    private int outputY;
    private String outputPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        // Without aspect extras the crop is square. outputX or outputY left at 0 means the crop is
        // saved at its own size, as set further down.
        int aspectX = getIntent().getIntExtra("aspectX", 1);
        int aspectY = getIntent().getIntExtra("aspectY", 1);
        outputX = getIntent().getIntExtra("outputX", 0);
        outputY = getIntent().getIntExtra("outputY", 0);
        outputPath = getIntent().getStringExtra("image-out-path");

        // The larger requested output side is the smallest short side the decode may shrink to;
        // with both outputs at 0 nothing is downsampled.
        bitmap = decode(getIntent().getStringExtra("image-path"), Math.max(outputX, outputY));
        if (bitmap == null) {
            ToastManager.getInstance().showError(R.string.failed_try_again);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // 最大的居中区域，宽高比为 aspectX:aspectY
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = width * aspectY / aspectX;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * aspectX / aspectY;
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        cropRect = new Rect(left, top, left + cropWidth, top + cropHeight);
        // Both outputs must be positive to be used; otherwise output equals the crop size and the
        // later scaling changes nothing.
        if (outputX <= 0 || outputY <= 0) {
            outputX = cropWidth;
            outputY = cropHeight;
        }

        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(preview());
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * 先读尺寸，再按 2 的幂缩小，保证短边不小于输出尺寸
     */
    private static Bitmap decode(String path, int minSide) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass only reads the image size into outWidth and outHeight without allocating
        // pixels; the second pass decodes with the chosen sample size.
        decodeFile(path, options);
        int side = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Doubles the sample size while the short side would still stay at or above minSide.
        // Example: a short side of 3000 with minSide 640 tries 1500 (keep), then 750 (keep), then
        // 375 (stop), giving 4.
        while (minSide > 0 && side / (sampleSize * 2) >= minSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return decodeFile(path, options);
    }

    /**
     * Any IOException, such as a missing file, yields null, which onCreate treats as a failed
     * decode.
     */
    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 图片上把保留区域以外调暗，并画出保留区域的边框
     */
    private Bitmap preview() {
        // Copied as mutable ARGB_8888 because a Canvas can only draw into a mutable bitmap.
        Bitmap preview = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(preview);
        Paint shade = new Paint();
        shade.setColor(0x99000000);
        // Four bands cover everything outside the rectangle: full-width strips above and below,
        // then left and right strips only between top and bottom, so no area is darkened twice.
        canvas.drawRect(0, 0, preview.getWidth(), cropRect.top, shade);
        canvas.drawRect(0, cropRect.bottom, preview.getWidth(), preview.getHeight(), shade);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, shade);
        canvas.drawRect(cropRect.right, cropRect.top, preview.getWidth(), cropRect.bottom, shade);
        Paint frame = new Paint();
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        // The frame is 1/200 of the image width and at least 2 pixels, so an 800-wide image gets a
        // 4-pixel frame.
        frame.setStrokeWidth(Math.max(2, preview.getWidth() / 200));
        canvas.drawRect(cropRect, frame);
        return preview;
    }

    private void save() {
        // The crop is cut in the decoded bitmap's pixels, which may be downsampled, and then
        // scaled with filtering to exactly outputX by outputY.
        Bitmap cropped = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
        Bitmap output = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputPath);
            output.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            ToastManager.getInstance().showError(R.string.failed_try_again);
            // On a write failure the screen stays open with an error toast, so OK can be pressed
            // again.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("image-out-path", outputPath));
        finish();
    }
}
