/*
 * Checks CustomerServiceActivity's single RecyclerView, which mixes fixed menu rows with the
 * signed-in user's chats read from the host. setUp initialises Fresco in test mode, resets the
 * host, signs a user in and adds two chats; tests then click rows and read the host's started
 * chats, chat list and touch records. The list and row helpers idle the main looper before each
 * lookup, so updates the activity posted have reached the adapter. The tall h2000dp screen keeps
 * all eight rows laid out, so every adapter position has a view holder.
 */
package com.xiaomi.profile.model.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.xiaomi.plugin.AccountInfo;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.XmPluginPackage;
import com.xiaomi.profile.PluginUtils;
import com.xiaomi.profile.R;
import com.xiaomi.profile.widget.Divider;
import com.xiaomi.smarthome.common.plug.utils.DisplayUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The customer service menu and the signed-in user's chats from the host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CustomerServiceActivityTest {
    private XmPluginHostApi host;

    @Before
    public void setUp() {
        // Test mode skips loading native libraries, which lets Fresco initialise under
        // Robolectric.
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        XmPluginHostApi.reset();
        host = XmPluginHostApi.instance();
        PluginUtils.initPlugin(new XmPluginPackage("com.xiaomi.profile", null));
        AccountInfo account = new AccountInfo();
        account.mUserId = "1001";
        host.signIn(account);
        // The second chat has the later timestamp, so it lists above this one.
        host.addChat("wb_1", "售后客服", "您好", 1700000000000L, 1, "https://shop.example/a.png");
        host.addChat("wb_2", "物流客服", "已发货", 1700000100000L, 0, "https://shop.example/b.png");
    }

    private static RecyclerView list(CustomerServiceActivity activity) {
        ShadowLooper.idleMainLooper();
        return (RecyclerView) activity.findViewById(R.id.cs_recycler);
    }

    private static View row(CustomerServiceActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no laid-out holder,
        // which is why the tall screen qualifier is needed.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Map<String, String> lastChat() {
        // The chats the activity asked the host to start, latest last, each a map of fields such
        // as setting_id and group_name.
        return host.getStartedChats().get(host.getStartedChats().size() - 1);
    }

    @Test
    public void menuRowsAndTheHostsChatsShow() {
        CustomerServiceActivity activity = Robolectric.setupActivity(CustomerServiceActivity.class);
        // 0 标题，1-3 三个入口，4 标题，5-6 会话（新的在前），7 尾部
        assertEquals(8, list(activity).getAdapter().getItemCount());
        assertEquals("咨询类型", text(row(activity, 0), R.id.cs_item_title));
        assertEquals("立即拨打", text(row(activity, 1), R.id.cs_item_action));
        assertEquals("问题反馈", text(row(activity, 3), R.id.cs_item_title));
        assertEquals("会话历史", text(row(activity, 4), R.id.cs_item_title));
        assertEquals("物流客服", text(row(activity, 5), R.id.cs_item_title));
        assertEquals("已发货", text(row(activity, 5), R.id.cs_item_chat_content));
        assertEquals("售后客服", text(row(activity, 6), R.id.cs_item_title));
    }

    @Test
    public void dividersAreFullWidthLinesInTheGapBelowEachRow() {
        CustomerServiceActivity activity = Robolectric.setupActivity(CustomerServiceActivity.class);
        RecyclerView list = list(activity);
        View first = list.getChildAt(0);
        // The 6 dp gap converted to pixels at the test device's density.
        int gap = DisplayUtils.dpToPx(activity, 6);
        // 竖向列表的分割线：本页自己的，和同样竖向新建的一条
        RecyclerView.ItemDecoration[] dividers = {list.getItemDecorationAt(0),
                new Divider(activity, LinearLayoutManager.VERTICAL, gap, Color.RED, false)};
        for (RecyclerView.ItemDecoration divider : dividers) {
            final List<RectF> lines = new ArrayList<>();
            // The Canvas subclass records each drawRect call instead of painting, so the drawn
            // geometry can be compared.
            divider.onDraw(new Canvas() {
                @Override
                public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                    lines.add(new RectF(left, top, right, bottom));
                }
            }, list, null);
            // Expects a rectangle spanning the full list width from the first row's bottom down by
            // the gap; the failure message lists every drawn line.
            assertTrue(lines.toString(), lines.contains(new RectF(0, first.getBottom(), list.getWidth(), first.getBottom() + gap)));
        }
    }

    @Test
    public void actionButtonsStartTheChatsOrTheQuestions() {
        CustomerServiceActivity activity = Robolectric.setupActivity(CustomerServiceActivity.class);
        row(activity, 1).findViewById(R.id.cs_item_action).performClick();
        // Row 1 starts a chat with setting_id "0", row 2 one with a fixed setting id and group
        // name, and row 3 opens FeedbackQuestionListActivity, each recording a touch in that
        // order.
        assertEquals("0", lastChat().get("setting_id"));

        row(activity, 2).findViewById(R.id.cs_item_action).performClick();
        assertEquals("wb_1000_9999", lastChat().get("setting_id"));
        assertEquals("优选", lastChat().get("group_name"));

        row(activity, 3).findViewById(R.id.cs_item_action).performClick();
        assertEquals(FeedbackQuestionListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("[$Center$|null|chat|, $Center$|null|feedback|, $Center$|null|feedbackList|]",
                host.getTouchRecords().toString());
    }

    @Test
    public void chatRowStartsThatChatAndLongPressDeletesIt() {
        CustomerServiceActivity activity = Robolectric.setupActivity(CustomerServiceActivity.class);
        // Row 6 holds the older chat, wb_1, since newer chats come first.
        row(activity, 6).performClick();
        assertEquals("wb_1", lastChat().get("setting_id"));
        assertEquals("售后客服", lastChat().get("group_name"));

        // A long press on row 5, wb_2, asks for confirmation; the positive button deletes it from
        // the host, wb_1 moves up to row 5 and the count drops from 8 to 7.
        row(activity, 5).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.xiaomi.common.R.id.ml_alert_positive).performClick();
        assertEquals(1, host.getChatList(false).size());
        assertEquals("wb_1", host.getChatList(false).get(0).get("settingid"));
        assertEquals("售后客服", text(row(activity, 5), R.id.cs_item_title));
        assertEquals(7, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void newMessageMovesItsChatToTheTop() {
        CustomerServiceActivity activity = Robolectric.setupActivity(CustomerServiceActivity.class);
        // A later message for wb_1 arrives through the host while the screen is open; once the
        // looper idles it moves to row 5 with its new text and wb_2 drops to row 6.
        host.receiveChat(false, "wb_1", "售后客服", "退款已到账", 1700000200000L, false, 2, "https://shop.example/a.png");
        assertEquals("退款已到账", text(row(activity, 5), R.id.cs_item_chat_content));
        assertEquals("物流客服", text(row(activity, 6), R.id.cs_item_title));
    }

    @Test
    public void signedOutShowsNoChats() {
        ActivityController<CustomerServiceActivity> controller = Robolectric.buildActivity(CustomerServiceActivity.class).setup();
        CustomerServiceActivity activity = controller.get();
        // 回到页面时按登录状态重读会话
        host.signOut();
        // Pausing and resuming alone is enough to re-read the chats.
        controller.pause().resume();
        // Signed out, a single placeholder row replaces both chats: rows 0 to 4 stay, 5 is the
        // placeholder, 6 the footer, 7 in all.
        assertEquals(7, list(activity).getAdapter().getItemCount());
        View placeholder = row(activity, 5);
        assertEquals("<暂无>", text(placeholder, R.id.cs_item_title));
        assertFalse(placeholder.hasOnClickListeners());
        // Row 6 is now the footer, which has no chat content view.
        assertNull(row(activity, 6).findViewById(R.id.cs_item_chat_content));
    }
}
