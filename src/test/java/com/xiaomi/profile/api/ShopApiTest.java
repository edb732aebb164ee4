/*
 * Each test signs in user 1001 on a reset host and ShopServer, seeds server data, makes one call
 * and then idles the main looper, where replies arrive, before reading what was captured.
 * NetworkCallback-based APIs are captured with AddressApiTest.Result, and raw host Callbacks with
 * Answer. Signed out, the coupon call fails with 401, while the group-buy reply still arrives as a
 * success with a null result.
 */
package com.xiaomi.profile.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xiaomi.plugin.AccountInfo;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.api.address.AddressApiTest;
import com.xiaomi.profile.api.base.NetworkCallback;
import com.xiaomi.profile.api.favor.pojo.FeedbackData;
import com.xiaomi.profile.api.feedback.FeedbackApi;
import com.xiaomi.profile.api.setting.SettingApi;
import com.xiaomi.profile.api.setting.pojo.CenterItem;
import com.xiaomi.profile.api.setting.pojo.datas;
import com.xiaomi.profile.api.user.UserCouponCountApi;
import com.xiaomi.profile.api.user.UserGroupBuyApi;
import com.xiaomi.profile.api.user.UserRedPacketApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import shop.ShopServer;

/**
 * The feedback, center, coupon, red packet and group-buy calls go through the host stand-in to
 * ShopServer and come back to the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopApiTest {
    private static final String USER = "1001";

    @Before
    public void setUp() {
        ShopServer.reset();
        XmPluginHostApi.reset();
        AccountInfo account = new AccountInfo();
        account.mUserId = USER;
        XmPluginHostApi.instance().signIn(account);
    }

    @Test
    public void feedbackIsStoredAndItsIdComesBack() {
        AddressApiTest.Result<String, FeedbackData> sent = sendFeedback("页面打不开");
        List<ShopServer.Feedback> stored = ShopServer.getFeedbacks(USER);
        assertEquals(1, stored.size());
        // The id returned to the callback is the one ShopServer gave the stored feedback.
        assertEquals(stored.get(0).id, sent.data);
        assertEquals("页面打不开", stored.get(0).content);
        assertEquals("13800000000", stored.get(0).contact);
        assertEquals("0", stored.get(0).type);
    }

    @Test
    public void centerEntriesBecomeCenterItems() {
        ShopServer.addCenterEntry("客服中心", "在线咨询", "icon.png", "/service");
        final List<List<CenterItem>> items = new ArrayList<>();
        SettingApi.fetchCenterItems(new NetworkCallback<List<CenterItem>, datas>() {
            @Override
            public void onRequestError(int code, String message) {
            }

            @Override
            public void onRequestSuccess(List<CenterItem> data, boolean isFromCached) {
                items.add(data);
            }
        });
        // The API only posts the request; without idling, items would stay empty and get(0) would
        // throw.
        idle();
        CenterItem item = items.get(0).get(0);
        assertEquals("客服中心", item.getName());
        assertEquals("在线咨询", item.getTitle());
        assertEquals("icon.png", item.getIcon2());
        assertEquals("/service", item.getLink_url());
    }

    @Test
    public void couponCountIsTheUnusedCoupons() {
        // Two unused coupons and one used one; the count covers only those added with false, so it
        // is 2.
        ShopServer.addCoupon(USER, false);
        ShopServer.addCoupon(USER, true);
        ShopServer.addCoupon(USER, false);
        Answer answer = new Answer();
        UserCouponCountApi.fetchCouponCount(answer);
        idle();
        assertEquals(2, answer.result);
    }

    @Test
    public void signedOutTheCouponCountFails() {
        XmPluginHostApi.instance().signOut();
        Answer answer = new Answer();
        UserCouponCountApi.fetchCouponCount(answer);
        idle();
        assertEquals(401, answer.failureCode.intValue());
    }

    @Test
    public void redPacketBalanceIsTheSumOfTheRedPackets() {
        ShopServer.addRedPacket(USER, 500);
        ShopServer.addRedPacket(USER, 1250);
        Answer answer = new Answer();
        UserRedPacketApi.fetchRedPacketBalance(answer);
        idle();
        // The amounts are summed as given, 500 + 1250 = 1750, and the result is a long.
        assertEquals(1750L, answer.result);
    }

    @Test
    public void groupBuyCountsOnlyOrdersExpiringWithinADay() {
        long now = System.currentTimeMillis();
        // One hour ahead is within a day and counts, three days ahead is outside it, and one hour
        // ago has already expired, so the count is 1.
        ShopServer.addGroupBuyOrder(USER, now + 60 * 60 * 1000);
        ShopServer.addGroupBuyOrder(USER, now + 3 * 24 * 60 * 60 * 1000L);
        ShopServer.addGroupBuyOrder(USER, now - 60 * 60 * 1000);
        // The cast shows that the callback receives the already parsed UserGroupBuyData.
        UserGroupBuyApi.UserGroupBuyData data = (UserGroupBuyApi.UserGroupBuyData) groupBuy().result;
        assertEquals(1, data.soonExpireCount);
        assertEquals(ShopServer.GROUPBUY_ORDERS_URL, data.groupBuyOrdersUrl);
    }

    @Test
    public void signedOutTheGroupBuyReplyParsesToNull() {
        XmPluginHostApi.instance().signOut();
        Answer answer = groupBuy();
        assertTrue(answer.succeeded);
        assertNull(answer.result);
    }

    private static Answer groupBuy() {
        Answer answer = new Answer();
        // The API builds the request object, but the test sends it itself through the host's
        // sendBrideDorRequest to the pipe path.
        XmPluginHostApi.instance().sendBrideDorRequest("/shopv3/pipe", UserGroupBuyApi.createGroupBuyRequest(answer), false);
        idle();
        return answer;
    }

    private static AddressApiTest.Result<String, FeedbackData> sendFeedback(String content) {
        AddressApiTest.Result<String, FeedbackData> feedback = new AddressApiTest.Result<>();
        FeedbackApi.sendFeedback(content, "13800000000", "0", feedback);
        idle();
        return feedback;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records whichever callback fires. onCache is ignored, and failureCode stays null unless
     * onFailure runs.
     */
    private static class Answer implements Callback<Object> {
        boolean succeeded;
        Object result;
        Integer failureCode;

        @Override
        public void onCache(Object result) {
        }

        @Override
        public void onSuccess(Object result, boolean isFromCache) {
            succeeded = true;
            this.result = result;
        }

        @Override
        public void onFailure(int code, String message) {
            failureCode = code;
        }
    }
}
