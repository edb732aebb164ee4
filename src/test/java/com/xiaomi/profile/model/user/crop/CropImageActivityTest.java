/*
 * Checks the crop screen on a 400 by 200 picture made of red, green and blue bands, passing both
 * paths, a 1:1 aspect and a 120 by 120 output size through intent extras. OK must finish with
 * RESULT_OK and write only the centred green square, scaled to the asked size. Cancel must finish
 * with RESULT_CANCELED and leave no output file. setUp resets the plugin host and redraws the
 * picture before each test.
 */
package com.xiaomi.profile.model.user.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginHostApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {
    private File picture;
    private File out;

    @Before
    public void setUp() throws Exception {
        XmPluginHostApi.reset();
        // 400x200: red, green in the middle 200x200, blue
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 100, 200, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(100, 0, 300, 200, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(300, 0, 400, 200, paint);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        picture = new File(dir, "wide.png");
        FileOutputStream stream = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        // Only the path is chosen here. Writing the file is left to the activity.
        out = new File(dir, "out.jpg");
    }

    /**
     * image-path is the input and image-out-path the output. aspectX and aspectY of 1 ask for a
     * square frame, and outputX and outputY of 120 set the saved size.
     */
    private Activity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("image-path", picture.getAbsolutePath())
                .putExtra("image-out-path", out.getAbsolutePath())
                .putExtra("aspectX", 1).putExtra("aspectY", 1)
                .putExtra("outputX", 120).putExtra("outputY", 120);
        return Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
    }

    @Test
    public void okWritesTheMiddleSquareAtTheAskedSize() throws Exception {
        Activity activity = start();
        // Pressing OK without moving the frame keeps the largest centred 1:1 square, which is the
        // green 200 by 200 middle. It is then scaled by 120/200 = 0.6 to 120 by 120.
        activity.findViewById(R.id.crop_ok).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        FileInputStream in = new FileInputStream(out);
        Bitmap result = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(120, result.getWidth());
        assertEquals(120, result.getHeight());
        // only the green middle is kept: no red or blue at the edges
        for (int[] p : new int[][]{{2, 60}, {117, 60}, {60, 60}}) {
            int color = result.getPixel(p[0], p[1]);
            // Loose thresholds allow for compression error in the saved JPEG while still telling
            // green apart from red or blue.
            assertTrue(Color.green(color) > 200 && Color.red(color) < 60 && Color.blue(color) < 60);
        }
    }

    @Test
    public void cancelWritesNothing() {
        Activity activity = start();
        activity.findViewById(R.id.crop_cancel).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancel must not create the output file at all.
        assertFalse(out.exists());
    }
}
