/*
 * Drives the profile page the way the host shows it: a fragment from MessageReceiver.newFragment
 * is added to a plain activity, then checked through its views and through the host's recorded
 * calls (login requests, opened urls, touch records, password requests). Signed out, every account
 * row asks for login. Signed in, each row either starts a plug-in activity or asks the host to
 * open a url. Other tests cover a WeChat guest header, an expired session, red point badges and
 * sign-in broadcasts. Tests arrange the account before calling show, except where the broadcast
 * path is under test; page and controller are only valid after show.
 */
package com.xiaomi.profile;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.soloader.SoLoader;
import com.xiaomi.plugin.AccountInfo;
import com.xiaomi.plugin.WxTouristAccount;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.XmPluginPackage;
import com.xiaomi.profile.model.feedback.FeedbackQuestionListActivity;
import com.xiaomi.profile.model.setting.MyFundingActivity;
import com.xiaomi.profile.model.setting.MyWishNewActivity;
import com.xiaomi.profile.model.setting.SettingActivity;
import com.xiaomi.profile.model.user.UserActivity;
import com.xiaomi.profile.view.ProfileTag;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfilePagerTest {
    /**
     * These rows need an account. Signed out, each click adds exactly one login request and shows
     * the login tip.
     */
    private static final int[] ACCOUNT_ROWS = {R.id.user_orders, R.id.user_all_orders, R.id.user_waiting_pay,
            R.id.user_waiting_deliver, R.id.user_waiting_comment, R.id.user_refund, R.id.user_like,
            R.id.user_funding, R.id.user_invite, R.id.my_help_msglist};

    private Application app;
    private XmPluginHostApi host;
    private XmPluginPackage plugin;
    private ActivityController<Activity> controller;
    private View page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SoLoader.setInTestMode();
        Fresco.initialize(app);
        XmPluginHostApi.reset();
        host = XmPluginHostApi.instance();
        plugin = host.loadPlugin(app, new MessageReceiver());
    }

    /** The host shows the page from newFragment in its own activity. */
    private void show() {
        // setup drives create, start and resume, so the activity's window exists before the
        // fragment is added.
        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, new MessageReceiver().newFragment(activity, plugin, new Intent()))
                .commitNow();
        // Keeps the root view so later lookups search the whole page, not just the header.
        page = activity.findViewById(R.id.user_info_layout).getRootView();
        // Runs main-looper tasks posted with up to one second's delay, so work the page schedules
        // shortly after showing is done before the asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        // A click may post work such as a toast or an activity start; idling lets it finish before
        // the caller checks.
        ShadowLooper.idleMainLooper();
    }

    private String nickname() {
        return ((TextView) page.findViewById(R.id.user_info_nickname)).getText().toString();
    }

    /** What FrescoUtils last put on the avatar: a resource id or an image url. */
    private String avatar() {
        SimpleDraweeView view = (SimpleDraweeView) page.findViewById(R.id.user_info_avatar);
        // The tag stored under the view's own id holds the last source as a String; a drawable
        // resource id shows up as its decimal text, which is why the tests compare with "" +
        // R.drawable.avatar_default.
        return (String) view.getTag(view.getId());
    }

    private String latestToast() {
        // Toasts are shown as dialogs, and only the newest is read, so each check must follow the
        // click that caused it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(com.xiaomi.common.R.id.indicator_message)).getText().toString();
    }

    private String nextStarted() {
        // Each call takes the next started intent off the shadow's queue, so successive calls see
        // successive starts.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private View badge(int tagId) {
        return ((ProfileTag) page.findViewById(tagId)).getRedPointView();
    }

    private static AccountInfo account(String name) {
        AccountInfo account = new AccountInfo();
        // All test accounts share one user id; only the display name differs.
        account.mUserId = "10001";
        account.mUserName = name;
        return account;
    }

    @Test
    public void signedOutPageAsksForSignIn() {
        show();
        assertEquals("" + R.drawable.avatar_default, avatar());
        assertEquals(app.getString(R.string.goto_login), nickname());
        assertEquals(View.GONE, page.findViewById(R.id.set_password_tips).getVisibility());

        click(R.id.user_info_layout);
        // The header click alone gives one login request, so the row loop expects i + 2 after the
        // row at index i: with i = 0, that is 2.
        assertEquals(1, host.getLoginRequests().size());
        // Touch records are pipe-separated, and the third field is the action name; the signed-in
        // test collects that field.
        assertEquals("$Center$|null|login|", host.getTouchRecords().get(0));
        for (int i = 0; i < ACCOUNT_ROWS.length; i++) {
            click(ACCOUNT_ROWS[i]);
            assertEquals(i + 2, host.getLoginRequests().size());
            assertEquals(app.getString(R.string.login_tip), latestToast());
        }
        // While signed out, no row opens a url or starts an activity.
        assertTrue(host.getOpenedUrls().isEmpty());
        assertNull(nextStarted());
    }

    @Test
    public void signedInPageShowsTheAccountAndOpensEachPage() {
        host.signIn(account("小明"));
        show();
        assertEquals("小明", nickname());
        assertEquals("" + R.drawable.avatar_default, avatar());
        // 还没设密码：显示设置密码的提示，点它请宿主打开改密码页
        assertEquals(View.VISIBLE, page.findViewById(R.id.set_password_tips).getVisibility());
        click(R.id.set_password_tips);
        // The tip click records exactly one change-password request.
        assertEquals(Arrays.asList(1002), host.getChangePasswordRequests());

        click(R.id.user_info_layout);
        assertEquals(UserActivity.class.getName(), nextStarted());
        // The expected url list below follows this click order, not the order of the layout.
        int[] urlRows = {R.id.user_waiting_pay, R.id.user_waiting_deliver, R.id.user_waiting_comment,
                R.id.user_refund, R.id.user_orders, R.id.user_all_orders, R.id.user_like, R.id.my_help_msglist,
                R.id.user_invite};
        for (int id : urlRows) {
            click(id);
        }
        // The orders row and the all-orders row both open the same status-0 list.
        assertEquals(Arrays.asList("orderlist?status=3", "orderlist?status=4", "unEvaluatedGoodsList",
                "orderlist?status=17", "orderlist?status=0", "orderlist?status=0", "favor", "msglist",
                "/activity/invite"), host.getOpenedUrls());
        click(R.id.user_funding);
        assertEquals(MyFundingActivity.class.getName(), nextStarted());
        click(R.id.my_help_settings);
        assertEquals(SettingActivity.class.getName(), nextStarted());
        click(R.id.my_help_wish);
        assertEquals(MyWishNewActivity.class.getName(), nextStarted());
        click(R.id.my_help_feedback);
        assertEquals(FeedbackQuestionListActivity.class.getName(), nextStarted());
        assertTrue(host.getLoginRequests().isEmpty());
        // Collects the action field of every touch record. The expected string shows that the
        // invite, funding and wish clicks and the password tip record no touch, while the others
        // record one each, in click order.
        StringBuilder actions = new StringBuilder();
        for (String record : host.getTouchRecords()) {
            actions.append(record.split("\\|")[2]).append(' ');
        }
        assertEquals("user unpay unaccept NeedCommentList refund order order favor message setting feedback ",
                actions.toString());

        // 设了密码后回到页面，提示收起
        host.setPassword("abc12345");
        // Pausing and resuming makes the page read the password state again; the one-second idle
        // lets the updated tip visibility apply.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, page.findViewById(R.id.set_password_tips).getVisibility());
    }

    @Test
    public void headerShowsAWechatGuestAndSignsOutOnAnAccountError() {
        host.signInWxTourist(new WxTouristAccount("微信游客", "http://img.example/guest.png"));
        show();
        assertEquals("微信游客", nickname());
        SimpleDraweeView avatarView = (SimpleDraweeView) page.findViewById(R.id.user_info_avatar);
        // An avatar given as a url goes through the drawee controller, so it is checked there
        // rather than through the tag.
        assertTrue(avatarView.getController().toString().contains("http://img.example/guest.png"));
        // The first activity is torn down before the second show, so only one page is alive.
        controller.pause().stop().destroy();

        host.signIn(account("小明"));
        // With an expired session, the page signs the account out when it is shown and shows the
        // relogin toast, and the header falls back to the sign-in prompt.
        host.setSessionExpired(true);
        show();
        assertFalse(host.isAccountLogined());
        assertEquals(app.getString(R.string.goto_login), nickname());
        assertEquals(app.getString(R.string.relogin_safety), latestToast());
    }

    @Test
    public void redPointsShowTheHostCountsAndClear() {
        host.signIn(account("小明"));
        // Counts set before show are read when the page appears: the waiting-pay badge shows "2"
        // as text, and a badge with no count stays gone.
        host.getRedpointManager().setRedPoint(4, 2);
        host.getRedpointManager().setRedPoint(3, 1);
        host.getRedpointManager().setRedPoint(5, 1);
        show();
        assertEquals(View.VISIBLE, badge(R.id.user_waiting_pay).getVisibility());
        assertEquals("2", ((TextView) badge(R.id.user_waiting_pay)).getText().toString());
        assertEquals(View.GONE, badge(R.id.user_waiting_deliver).getVisibility());
        // The deliver badge updates without any idle, so the manager notifies the page
        // synchronously.
        host.getRedpointManager().setRedPoint(8, 3);
        assertEquals("3", ((TextView) badge(R.id.user_waiting_deliver)).getText().toString());

        SettingsItemView settings = (SettingsItemView) page.findViewById(R.id.my_help_settings);
        SettingsItemView invite = (SettingsItemView) page.findViewById(R.id.user_invite);
        assertEquals(View.VISIBLE, settings.getRedpointerLeftView().getVisibility());
        assertEquals(View.VISIBLE, invite.getRedpointerLeftView().getVisibility());
        // Clicking the settings and invite rows hides their left red points.
        click(R.id.my_help_settings);
        click(R.id.user_invite);
        assertEquals(View.GONE, settings.getRedpointerLeftView().getVisibility());
        assertEquals(View.GONE, invite.getRedpointerLeftView().getVisibility());
    }

    @Test
    public void signInAndOutBroadcastsRefreshTheHeader() {
        // The page is shown signed out. signIn and signOut send local broadcasts, and idling
        // delivers them to the page's receiver.
        show();
        host.signIn(account("小明"));
        ShadowLooper.idleMainLooper();
        assertEquals("小明", nickname());
        host.signOut();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.goto_login), nickname());
    }
}
