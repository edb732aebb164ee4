/*
 * Drives the password-change screen with Robolectric against a freshly reset plugin host. The host
 * holds a signed-in account with a known old password, and each test checks the indicator message
 * that a submit leaves behind. setUp must reset the host, load the plugin, sign in and set the
 * password before it builds the activity, because the tests rely on that password still working
 * later. Every check goes through submit() and toast(): they type into both inputs, click submit,
 * read the latest dialog's message and idle the main looper so that message has expired before the
 * next one is read.
 */
package com.xiaomi.profile.model.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.plugin.AccountInfo;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.PluginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PwdChangeActivityTest {
    private XmPluginHostApi host;
    private PwdChangeActivity activity;

    @Before
    public void setUp() {
        XmPluginHostApi.reset();
        host = XmPluginHostApi.instance();
        PluginUtils.initPlugin(host.loadPlugin(RuntimeEnvironment.getApplication(), null));
        AccountInfo account = new AccountInfo();
        account.mUserId = "1024";
        host.signIn(account);
        host.setPassword("old12345");
        // The activity is built last so that it finds the account and the old password already in
        // the host.
        activity = Robolectric.buildActivity(PwdChangeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Runs out the remaining delayed messages so that no indicator from this test lingers into
        // the next one.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    /** Types both passwords, submits and reads the toast that follows; then lets it go. */
    private String submit(String oldPassword, String newPassword) {
        ((EditText) activity.findViewById(R.id.old_password_input)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.new_password_input)).setText(newPassword);
        activity.findViewById(R.id.submit_btn).performClick();
        return toast();
    }

    /**
     * The first idle lets the posted indicator show. The five-second idle lets it expire before
     * the next submit. The method returns null instead of failing when the latest dialog has no
     * message view.
     */
    private static String toast() {
        ShadowLooper.idleMainLooper();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.indicator_message);
        String text = message == null ? null : message.getText().toString();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return text;
    }

    @Test
    public void eachRuleStopsWithItsMessageBeforeTheHost() {
        // The expected texts are read from the activity's resources, so these checks follow
        // whatever those resources hold rather than fixed strings.
        String length = activity.getString(2131099718);
        String noCjk = activity.getString(2131099719);
        // Only the old password is empty here and the new one is valid, so the old-password rule
        // is the only one that can produce this message.
        assertEquals("请输入旧密码", submit("", "abc12345"));
        assertEquals(activity.getString(2131099706), submit("old12345", ""));
        // A CJK character and full-width Latin letters both trip the same rule, even though each
        // new password is otherwise long enough and mixes letters with digits.
        assertEquals(noCjk, submit("old12345", "密码abc12345"));
        assertEquals(noCjk, submit("old12345", "ａｂｃ12345"));
        // Six characters, seventeen characters, digits only and letters only all get the same
        // message. So that one message covers both size bounds and the required mix of letters and
        // digits.
        assertEquals(length, submit("old12345", "abc123"));
        assertEquals(length, submit("old12345", "abcdefgh123456789"));
        assertEquals(length, submit("old12345", "12345678"));
        assertEquals(length, submit("old12345", "abcdefgh"));
        // After a rejected new password, focus is left on the new-password input.
        assertTrue(activity.findViewById(R.id.new_password_input).hasFocus());
        // nothing reached the host: the old password still works
        assertEquals("密码修改成功", submit("old12345", "abcd1234"));
    }

    @Test
    public void cjkAndFullWidthCharactersAreFound() {
        for (String s : new String[]{"中", "a\u9FCC", "\u3000", "。", "\u303F", "！", "ＡＢ", "\uFF5E"}) {
            assertTrue(s, PwdChangeActivity.containsCjkOrFullWidth(s));
        }
        for (String s : new String[]{"", "abc!~ 123", "\u9FCD", "\u2FFF", "\u3040", "\uFF00", "\uFF5F", "ｶ"}) {
            assertFalse(s, PwdChangeActivity.containsCjkOrFullWidth(s));
        }
    }

    @Test
    public void goodChangeSucceedsAndClosesWrongOldPasswordSaysSo() {
        assertEquals("旧密码错误", submit("wrong123", "new12345"));
        // A wrong old password leaves the screen open. Only a successful change finishes it.
        assertFalse(activity.isFinishing());

        assertEquals("密码修改成功", submit("old12345", "new12345"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captchaDemandShowsTheCaptchaAndTheNextTrySendsIt() {
        // With a captcha demanded by the host, the first submit comes back asking for it instead
        // of succeeding, and that reveals the captcha row and image.
        host.setCaptcha("7k3p");
        View captchaLayout = activity.findViewById(R.id.captcha_layout);
        assertEquals(View.GONE, captchaLayout.getVisibility());

        submit("old12345", "new12345");
        assertEquals(View.VISIBLE, captchaLayout.getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.captcha_image)).getDrawable());

        EditText captcha = activity.findViewById(R.id.captcha_input);
        captcha.setText("xxxx");
        // A wrong captcha gets the generic retry message and keeps the screen open. The same
        // passwords with the right captcha then succeed.
        assertEquals("操作失败，请重试", submit("old12345", "new12345"));
        assertFalse(activity.isFinishing());

        captcha.setText("7k3p");
        assertEquals("密码修改成功", submit("old12345", "new12345"));
        assertTrue(activity.isFinishing());
    }
}
