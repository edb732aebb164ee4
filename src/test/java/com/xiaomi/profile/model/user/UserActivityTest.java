/*
 * Exercises the profile screen and the wx guest profile against a reset plugin host that holds one
 * signed-in account, whose fields a test may change before start() builds the activity. Display,
 * the password rows, nickname editing, avatar capture and crop, wx binding, sign-out and session
 * expiry are each driven by clicks. Results are fed back through Robolectric's activity shadow,
 * then checked against host state, row texts and the latest indicator dialog. Fresco is
 * initialized in test mode because the avatar is a drawee view, whose controller's text carries
 * the image address. Idling the main looper after each step lets posted host callbacks and dialogs
 * land before assertions read them.
 */
package com.xiaomi.profile.model.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.xiaomi.common.R;
import com.xiaomi.plugin.AccountInfo;
import com.xiaomi.plugin.AsyncCallback;
import com.xiaomi.plugin.WxTouristAccount;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.PluginUtils;
import com.xiaomi.profile.model.user.crop.CropImageActivity;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserActivityTest {
    private XmPluginHostApi host;
    private AccountInfo account;

    @Before
    public void setUp() {
        XmPluginHostApi.reset();
        host = XmPluginHostApi.instance();
        PluginUtils.initPlugin(host.loadPlugin(RuntimeEnvironment.getApplication(), null));
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        account = new AccountInfo();
        account.mUserId = "1024";
        account.mUserName = "小明";
        account.mPhone = "13812345678";
        account.mEmail = "ming@example.com";
        account.mAvatarAddress = "file:///sdcard/ming.png";
        // The tests edit this same object after signIn and read mUserName and mAvatarAddress back
        // after the screen saves. They therefore rely on the host keeping this instance, not a
        // copy.
        host.signIn(account);
    }

    @After
    public void tearDown() {
        // Lets every pending message and timed-out dialog run so that nothing carries into the
        // next test.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds and resumes the screen, then idles once so that account data delivered through posted
     * callbacks is on screen before the test looks.
     */
    private static UserActivity start() {
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        idle();
        return activity;
    }

    private static String info(Activity activity, int id) {
        return ((SettingsItemView) activity.findViewById(id)).getInfoView().getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message from the decor view of the latest dialog after idling. It throws if no
     * dialog has been shown at all.
     */
    private static String toast() {
        idle();
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.indicator_message);
    }

    /**
     * Returns whichever dialog was shown last. That is the click's dialog only when the click
     * actually opens one.
     */
    private static Dialog clickFor(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Queries the host through its asynchronous callback and idles so the callback has run. A
     * failure, or a callback that has not fired, leaves the array's default of false.
     */
    private boolean hostWxBound() {
        final boolean[] bound = new boolean[1];
        host.isWXBind(new AsyncCallback<Boolean, com.xiaomi.plugin.Error>() {
            @Override
            public void onSuccess(Boolean result) {
                bound[0] = result;
            }

            @Override
            public void onFailure(com.xiaomi.plugin.Error error) {
            }
        });
        idle();
        return bound[0];
    }

    /**
     * Writes a solid PNG of the given size into the app cache. This gives the album path a real
     * file to hand back.
     */
    private static File picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        writePicture(new FileOutputStream(file), width, height);
        return file;
    }

    private static void writePicture(OutputStream out, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // One opaque colour over the whole bitmap makes the PNG decode to a full image of exactly
        // the requested size.
        bitmap.eraseColor(0xff3366cc);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Runs the crop screen that the profile started, presses OK and hands its result back. */
    private static void cropAndReturn(UserActivity activity) {
        // Takes the next started-for-result intent from the shadow's queue. The profile must
        // launch the crop class with request code 150.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(150, crop.requestCode);
        Activity cropActivity = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropActivity.findViewById(R.id.crop_ok).performClick();
        // The crop activity's own result code and data are handed straight to the profile, as the
        // system would deliver them.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropActivity).getResultCode(),
                shadowOf(cropActivity).getResultIntent());
        idle();
    }

    /**
     * The avatar must end in a stored file whose name starts with portrait-, decoded at 720 by 720
     * whatever the source size (800x600 or 600x900 here). The drawee controller must then point at
     * the account's new address.
     */
    private void assertAvatarUploaded(UserActivity activity) throws Exception {
        assertEquals("头像修改成功", toast());
        File stored = new File(Uri.parse(account.mAvatarAddress).getPath());
        assertTrue(stored.getName().startsWith("portrait-"));
        Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(stored));
        assertEquals(720, bitmap.getWidth());
        assertEquals(720, bitmap.getHeight());
        View avatar = activity.findViewById(R.id.avatar_view);
        assertTrue(((com.facebook.drawee.view.SimpleDraweeView) avatar).getController().toString().contains(account.mAvatarAddress));
    }

    @Test
    public void showsTheAccountWithTheMaskedPhone() {
        UserActivity activity = start();
        assertEquals("1024", info(activity, R.id.user_id));
        assertEquals("小明", info(activity, R.id.nick_name));
        // The eleven-digit phone keeps its first three and last two digits, and the six in between
        // become asterisks: 138 + ****** + 78.
        assertEquals("138******78", info(activity, R.id.binded_phone));
        assertEquals("ming@example.com", info(activity, R.id.binded_email));
        com.facebook.drawee.view.SimpleDraweeView avatar = activity.findViewById(R.id.avatar_view);
        assertTrue(avatar.getController().toString().contains("file:///sdcard/ming.png"));
    }

    @Test
    public void shortPhoneAndNoEmailHideTheirRows() {
        // A seven-digit phone and a null email each hide their row instead of showing a blank or
        // partly masked value.
        account.mPhone = "1381234";
        account.mEmail = null;
        UserActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.binded_phone).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.binded_email).getVisibility());
    }

    @Test
    public void passwordRowFollowsTheHostAndOpensItsPage() {
        host.setPassword("abc12345");
        // Kept as a controller so the test can pause and resume the same activity after it changes
        // the host's password.
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class).setup();
        UserActivity activity = controller.get();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reset_pwd).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.set_pwd).getVisibility());
        // Each password click asks the host for a page, and the host records the request code.
        // Reset was clicked first, so the list reads 1001 for reset, then 1002 for set.
        activity.findViewById(R.id.reset_pwd).performClick();

        host.setPassword(null);
        // Resuming makes the screen re-read whether a password exists, which swaps the visible
        // reset and set rows.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.reset_pwd).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.set_pwd).getVisibility());
        activity.findViewById(R.id.set_pwd).performClick();
        assertEquals(Arrays.asList(1001, 1002), host.getChangePasswordRequests());

        // A result for the set-password code keeps the screen open. A result for the reset code
        // closes it.
        activity.onActivityResult(1002, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());
        activity.onActivityResult(1001, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nicknameEditRefusesEmptyAndLongNamesAndSavesAGoodOne() {
        UserActivity activity = start();
        Dialog dialog = clickFor(activity, R.id.nick_name);
        EditText input = dialog.findViewById(R.id.ml_alert_input);
        assertEquals("小明", input.getText().toString());

        // A name of only spaces counts as empty because it is trimmed, as the later save of " 新昵称
        // " without its spaces also shows.
        input.setText("   ");
        dialog.findViewById(R.id.ml_alert_positive).performClick();
        assertEquals("昵称不能为空", toast());

        // Twenty-two characters: the input is cut to 20 and the limit message appears as soon as
        // the text is set, without pressing the button.
        input.setText("一二三四五六七八九十一二三四五六七八九十多余");
        assertEquals("昵称不能超过20个字符", toast());
        assertEquals(20, input.length());

        input.setText(" 新昵称 ");
        dialog.findViewById(R.id.ml_alert_positive).performClick();
        assertEquals("昵称修改成功", toast());
        assertEquals("新昵称", account.mUserName);
        assertEquals("新昵称", info(activity, R.id.nick_name));
        // A successful save also updates the account, the row text and closes the edit dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void avatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
        // An 800 by 600 source shows that both the crop to a square and the resize to 720 happen.
        File picked = picture("picked.png", 800, 600);
        UserActivity activity = start();
        ViewGroup items = clickFor(activity, R.id.avatar).findViewById(R.id.ml_alert_items);
        // In the avatar choice list, the second item is the album and the first is the camera.
        assertEquals("从相册选择", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(1).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(140, pick.requestCode);
        // The picked file's uri comes back as the result data, which sends the profile on to the
        // crop screen with request code 150.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        cropAndReturn(activity);
        assertAvatarUploaded(activity);
    }

    @Test
    public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
        // Storage must read as mounted, or the camera path stops at the no-storage message and
        // launches nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserActivity activity = start();
        ViewGroup items = clickFor(activity, R.id.avatar).findViewById(R.id.ml_alert_items);
        items.getChildAt(0).performClick();

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(130, capture.requestCode);
        // the camera app writes its photo where it was told
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri uses this file-provider authority. Its last path segment names a file in
        // the app's external Pictures directory, which is where the test writes the camera's
        // photo.
        assertEquals("com.xiaomi.profile.fileprovider", output.getAuthority());
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        writePicture(new FileOutputStream(photo), 600, 900);
        // The camera returns no data, so the profile must read the photo from the file it named in
        // the capture intent.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        cropAndReturn(activity);
        assertAvatarUploaded(activity);
    }

    @Test
    public void photoFlowStopsWithoutStorageAndOnACancelledStep() {
        // With storage removed, the camera item only shows the no-storage message, and no activity
        // is started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        UserActivity activity = start();
        ((ViewGroup) clickFor(activity, R.id.avatar).findViewById(R.id.ml_alert_items)).getChildAt(0).performClick();
        assertEquals("未检测到存储卡，无法保存照片", toast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ((ViewGroup) clickFor(activity, R.id.avatar).findViewById(R.id.ml_alert_items)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick starts no crop and leaves the stored avatar address unchanged.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("file:///sdcard/ming.png", account.mAvatarAddress);
    }

    @Test
    public void wechatBindAndUnbindAskingFirst() {
        UserActivity activity = start();
        View row = activity.findViewById(R.id.wx_binder);
        Switch toggle = row.findViewById(R.id.settings_item_switch);
        assertEquals("未绑定", text(row, R.id.settings_item_subtitle));

        // While unbound, a row click binds at once with no confirmation, then updates both the
        // switch and the subtitle.
        row.performClick();
        assertEquals("微信绑定成功", toast());
        assertTrue(hostWxBound());
        assertTrue(toggle.isChecked());
        assertEquals("已绑定", text(row, R.id.settings_item_subtitle));

        // unbind asks; backing out puts the switch back and keeps the binding
        Dialog ask = clickFor(activity, R.id.wx_binder);
        assertEquals("解除微信绑定", text(ask.getWindow().getDecorView(), R.id.ml_alert_title));
        // Backing out of the confirmation puts the switch back to checked and leaves the host
        // bound.
        ask.findViewById(R.id.ml_alert_negative).performClick();
        idle();
        assertTrue(toggle.isChecked());
        assertTrue(hostWxBound());

        clickFor(activity, R.id.wx_binder).findViewById(R.id.ml_alert_positive).performClick();
        idle();
        assertFalse(hostWxBound());
        assertFalse(toggle.isChecked());
        assertEquals("未绑定", text(row, R.id.settings_item_subtitle));
    }

    @Test
    public void wechatFailuresPutTheSwitchBack() {
        // Starting bound and taking the host offline makes the unbind fail. The failure message
        // shows and the switch is put back to checked.
        host.setWxBound(true);
        UserActivity activity = start();
        Switch toggle = activity.findViewById(R.id.wx_binder).findViewById(R.id.settings_item_switch);
        assertTrue(toggle.isChecked());

        host.setOnline(false);
        clickFor(activity, R.id.wx_binder).findViewById(R.id.ml_alert_positive).performClick();
        assertEquals("解除绑定失败", toast());
        assertTrue(toggle.isChecked());

        host.setOnline(true);
        host.setWxBound(false);
        // A fresh screen is built so the switch starts unchecked from the host's unbound state
        // before the offline bind fails.
        activity = start();
        toggle = activity.findViewById(R.id.wx_binder).findViewById(R.id.settings_item_switch);
        host.setOnline(false);
        activity.findViewById(R.id.wx_binder).performClick();
        assertEquals("微信绑定失败", toast());
        assertFalse(toggle.isChecked());
    }

    @Test
    public void signOutAfterConfirming() {
        UserActivity activity = start();
        clickFor(activity, R.id.logout).findViewById(R.id.ml_alert_positive).performClick();
        assertEquals("已退出登录", toast());
        // Confirming sign-out logs the host out, shows the message and finishes the screen.
        assertFalse(host.isAccountLogined());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountErrorSignsOutAndCloses() {
        // When the host reports an expired session, the screen shows its message, signs out and
        // closes on its own, with no click.
        host.setSessionExpired(true);
        UserActivity activity = start();
        idle();
        assertEquals("账号已退出，请重新登录", toast());
        assertFalse(host.isAccountLogined());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wechatGuestProfileShowsTheGuestAndSignsOut() {
        // The guest page takes its name and avatar from the wx guest account, not from the regular
        // account signed in by setUp.
        host.signInWxTourist(new WxTouristAccount("游客小王", "file:///sdcard/wang.png"));
        WechatTouristUserActivity activity = Robolectric.buildActivity(WechatTouristUserActivity.class).setup().get();
        idle();
        assertEquals("游客小王", info(activity, R.id.nick_name));
        com.facebook.drawee.view.SimpleDraweeView avatar = activity.findViewById(R.id.avatar_view);
        assertTrue(avatar.getController().toString().contains("file:///sdcard/wang.png"));

        clickFor(activity, R.id.logout).findViewById(R.id.ml_alert_positive).performClick();
        assertEquals("已退出登录", toast());
        assertFalse(host.isAccountLogined());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wechatGuestProfileWithoutAGuestSaysSoAndCloses() {
        WechatTouristUserActivity activity = Robolectric.buildActivity(WechatTouristUserActivity.class).setup().get();
        // the page's own toast comes first; the failed guest read that follows replaces it
        Dialog first = ShadowDialog.getShownDialogs().get(0);
        // getShownDialogs keeps dialogs in the order they were shown. Index 0 is therefore the
        // page's own message, even though a later dialog replaced it.
        assertEquals("当前不是微信游客登录~", text(first.getWindow().getDecorView(), R.id.indicator_message));
        assertTrue(activity.isFinishing());
    }
}
