/*
 * Builds the user profile page as a host-managed fragment. setupView binds the header, order tags
 * and menu items and wires their clicks; most clicks open a page only when an account is logged
 * in, and otherwise start login and show a tip. refreshLoginState fills the avatar and nickname
 * through host account callbacks, or shows the logged-out header. A local broadcast receiver,
 * alive from onCreate to onDestroy, reruns refreshLoginState on login and logout. onResume and
 * onPause add and remove this page as a red point listener, and onResume also binds red point
 * views and schedules a password-state check.
 */
package com.xiaomi.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.plugin.AccountInfo;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.RedpointManager;
import com.xiaomi.plugin.WxTouristAccount;
import com.xiaomi.plugin.XmPluginBaseFragmentCacheView;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.plugin.XmPluginPackage;
import com.xiaomi.profile.model.feedback.FeedbackQuestionListActivity;
import com.xiaomi.profile.model.setting.MyFundingActivity;
import com.xiaomi.profile.model.setting.MyWishNewActivity;
import com.xiaomi.profile.model.setting.SettingActivity;
import com.xiaomi.profile.model.user.UserActivity;
import com.xiaomi.profile.record.ProfileRecordUtils;
import com.xiaomi.profile.utils.ToastManager;
import com.xiaomi.profile.view.ProfileTag;
import com.xiaomi.smarthome.common.plug.utils.FrescoUtils;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

public class ProfilePager extends XmPluginBaseFragmentCacheView implements RedpointManager.RedpointListener {
    //用来监听登录登出广播
    BroadcastReceiver loginReceiver;
    /**
     * Posts to the main thread; onDestroy clears its pending callbacks, so the delayed password
     * check can't run after the page is destroyed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ProfilePager(Context ctx, XmPluginPackage xmPluginPackage, Intent intent) {
        super(ctx, xmPluginPackage, intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated with no parent, so no container layout params are applied to the root.
        return inflater.inflate(R.layout.profile_pager, null);
    }

    @Override
    public String getPageName() {
        return "$Center$";
    }

    /* 用户头像image控件 */
    private SimpleDraweeView avatarView;
    /* 用户昵称显示text */
    private TextView nicknameView;

    /**
     * Tip row shown only to a logged-in account without a password; it is hidden while logged out.
     */
    private View setPasswordView;
    /* 我的订单布局 */
    private ProfileTag payTag,deliverTag,refundTag,commentTag;
    /* 更多功能布局 */
    private SettingsItemView fundingItem, settingsItem, messageListItem, inviteItem;
    /**
     * Taken from the host when the page object is created. The same manager binds red point views
     * in onRefresh and clears ids 3 and 5 when the settings and invite items are tapped.
     */
    private RedpointManager redPointManager = XmPluginHostApi.instance().getRedpointManager();

    @Override
    public void setupView(View view) {
        /* 用户头像布局 */
        View userInfoView = view.findViewById(R.id.user_info_layout);
        View titlebar = view.findViewById(R.id.titlebar);
        XmPluginHostApi.instance().setTitleBarPadding(titlebar);
        /* 用户头像image控件 */
        avatarView = (SimpleDraweeView) view.findViewById(R.id.user_info_avatar);
        /* 用户昵称显示text */
        nicknameView = (TextView) view.findViewById(R.id.user_info_nickname);

        // Tapping the header starts login when no account is logged in and otherwise opens the
        // user page; each branch records its own event with mUrl.
        userInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!XmPluginHostApi.instance().isAccountLogined()) {
                    XmPluginHostApi.instance().login(getActivity());
                    ProfileRecordUtils.addLoginRecord(mUrl);
                } else {
                    ProfileRecordUtils.addUserRecord(mUrl);
                    startActivity(new Intent(), UserActivity.class);
                }
            }
        });

        setPasswordView = view.findViewById(R.id.set_password_tips);
        setPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XmPluginHostApi.instance().openChangePasswordPage(getActivity(), 1002);
            }
        });


        RoundingParams avatarParams = RoundingParams.asCircle();
        GenericDraweeHierarchy hierarchy = avatarView.getHierarchy();
        hierarchy.setRoundingParams(avatarParams);
        // Must run after setPasswordView is found, because the logged-out branch of
        // refreshLoginState sets its visibility without a null check. The circle rounding above is
        // set first, so the avatar loaded here is already round.
        refreshLoginState();


        settingsItem = (SettingsItemView) view.findViewById(R.id.my_help_settings);
        settingsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileRecordUtils.addSettingRecord(mUrl);
                startActivity(new Intent(), SettingActivity.class);
                // Clears red point id 3, which onRefresh binds to this item's left red point view.
                redPointManager.setRedPoint(3, 0);
            }
        });

        View myWish = view.findViewById(R.id.my_help_wish);
        myWish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(), MyWishNewActivity.class);
            }
        });

        View feedbackView = view.findViewById(R.id.my_help_feedback);
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileRecordUtils.addFeedbackRecord(mUrl);
                startActivity(new Intent(), FeedbackQuestionListActivity.class);
            }
        });

        View orders = view.findViewById(R.id.user_orders);
        orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileRecordUtils.addOrderRecord(mUrl);
                // Records the order event before the login check, so the record is added even when
                // login starts instead.
                if (!XmPluginHostApi.instance().isAccountLogined()) {
                    XmPluginHostApi.instance().login(getContext());
                    ToastManager.getInstance().showToast(R.string.login_tip);
                }  else{
                    // This row opens the order list through ProfileRouter, while the all-orders
                    // item below uses openOrderList(0).
                    ProfileRouter.openOrderList();
                }
            }
        });

        /* 我喜欢 */
        SettingsItemView likeItem = (SettingsItemView) view.findViewById(R.id.user_like);
        likeItem.setClickable(true);
        likeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileRecordUtils.addFavorRecord(mUrl);
                openPage("favor");
            }
        });
        /* 所有订单 */
        SettingsItemView allOrderItem  = (SettingsItemView)view.findViewById(R.id.user_all_orders);
        allOrderItem.setClickable(true);
        allOrderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileRecordUtils.addOrderRecord(mUrl);
                // The status goes into the URL as orderlist?status=0; the tags below pass 3, 4 and
                // 17 the same way.
                openOrderList(0);
            }
        });
        fundingItem = (SettingsItemView) view.findViewById(R.id.user_funding);
        fundingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!XmPluginHostApi.instance().isAccountLogined()) {
                    XmPluginHostApi.instance().login(getContext());
                    ToastManager.getInstance().showToast(R.string.login_tip);
                } else {
                    startActivity(new Intent(), MyFundingActivity.class);
                }
            }
        });
        inviteItem = (SettingsItemView) view.findViewById(R.id.user_invite);
        inviteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!XmPluginHostApi.instance().isAccountLogined()) {
                    XmPluginHostApi.instance().login(getContext());
                    ToastManager.getInstance().showToast(R.string.login_tip);
                } else {
                    // Clears red point id 5, which onRefresh binds to this item, only on the
                    // logged-in path.
                    redPointManager.setRedPoint(5, 0);
                    XmPluginHostApi.instance().openUrl("/activity/invite");
                }
            }
        });

        /* 待付款标签 */
        payTag = (ProfileTag)view.findViewById(R.id.user_waiting_pay);
        /* 待发货标签 */
        deliverTag = (ProfileTag)view.findViewById(R.id.user_waiting_deliver);
        /* 待评论标签 */
        commentTag = (ProfileTag)view.findViewById(R.id.user_waiting_comment);
        /* 退款标签 */
        refundTag = (ProfileTag)view.findViewById(R.id.user_refund);

        // Each order tag records its own event and then opens a login-gated list; payTag, for
        // example, opens orderlist?status=3.
        payTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileRecordUtils.addUnpayRecord(mUrl);
                openOrderList(3);
            }
        });
        deliverTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileRecordUtils.addUnacceptRecord(mUrl);
                openOrderList(4);
            }
        });
        commentTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileRecordUtils.addNeedCommentListRecord(mUrl);
                // The comment tag goes to a separate route instead of an order status.
                openUnEvaluatedList();
            }
        });
        refundTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileRecordUtils.addRefundRecord(mUrl);
                openOrderList(17);
            }
        });
        // Assigned last in setupView, so onRefresh treats it as the sign that every red point view
        // has been found.
        messageListItem = (SettingsItemView) view.findViewById(R.id.my_help_msglist);
        messageListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileRecordUtils.addMessageRecord(mUrl);
                openPage("msglist");
            }
        });

        // Binds the red point views now that every tag and item field is set.
        onRefresh();
    }

    //待评论的商品
    private void openUnEvaluatedList() {
        // Uses the same login gate as openOrderList and openPage: without an account it starts
        // login, shows the login tip and opens nothing.
        if (!XmPluginHostApi.instance().isAccountLogined()) {
            XmPluginHostApi.instance().login(getContext());
            ToastManager.getInstance().showToast(R.string.login_tip);
        } else {
            XmPluginHostApi.instance().openUrl("unEvaluatedGoodsList");
        }
    }

    private void openOrderList(int orderStatus) {
        if (!XmPluginHostApi.instance().isAccountLogined()) {
            XmPluginHostApi.instance().login(getContext());
            ToastManager.getInstance().showToast(R.string.login_tip);
        } else {
            // The status is appended as a query value, so orderStatus 17 opens
            // orderlist?status=17.
            XmPluginHostApi.instance().openUrl("orderlist?status=" + orderStatus);
        }
    }
    
    private void  openPage(String page) {
        if (!XmPluginHostApi.instance().isAccountLogined()) {
            XmPluginHostApi.instance().login(getContext());
            ToastManager.getInstance().showToast(R.string.login_tip);
        } else {
            // page is a route name passed to the host as is, such as favor or msglist.
            XmPluginHostApi.instance().openUrl(page);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps a repeated onCreate from registering a second receiver while one is
        // still held; onDestroy unregisters it and sets it back to null.
        if (loginReceiver == null) {
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Both actions accepted by the filter below rerun refreshLoginState.
                    if (intent.getAction().equals("com.xiaomi.youpin.action.on_login") || intent.getAction().equals("com.xiaomi.youpin.action.on_logout")) {
                        refreshLoginState();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.xiaomi.youpin.action.on_login");
            intentFilter.addAction("com.xiaomi.youpin.action.on_logout");
            // A LocalBroadcastManager receiver gets only broadcasts sent through the same manager
            // in this process, and onReceive runs on the main thread, so it can touch views.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, intentFilter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The status bar style is set to white on start and back to black on stop, so the white
        // style applies only while the page is visible.
        XmPluginHostApi.instance().enableWhiteTranslucentStatus(getActivity());
    }

    @Override
    public void onStop() {
        XmPluginHostApi.instance().enableBlackTranslucentStatus(getActivity());
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the header is refreshed, this page is registered with the red point
        // manager, red point views are rebound, and then the password check is scheduled.
        refreshLoginState();
        redPointManager.addRedPoint(this);
        onRefresh();
        // After 1000 ms the host refreshes whether a password is set. Only onSuccess acts, by
        // calling refreshSetPasswordEntry; cached values and failures are ignored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XmPluginHostApi.instance().updateSetPasswordInfo(new Callback<Boolean>() {
                    @Override
                    public void onCache(Boolean aBoolean) {
                        handleCachedPasswordState(aBoolean);
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean, boolean isCache) {
                        handleSuccessPasswordState(aBoolean, isCache);
                    }

                    public void handleCachedPasswordState(Boolean setPassword) {

                    }

                    public void handleSuccessPasswordState(Boolean setPassword, boolean isCache) {
                        refreshSetPasswordEntry();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {

                    }
                });
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        redPointManager.removeRedPoint(this);
    }

    public void refreshSetPasswordEntry() {
        // Both guards skip the update before setupView has run or while the page is not resumed,
        // for example when the delayed callback returns after onPause.
        if (setPasswordView != null && isResumed()) {
            // Reads the host's isSetPassword instead of the callback's Boolean, so the row follows
            // the host's stored state at the time of the call.
            if (XmPluginHostApi.instance().isSetPassword()) {
                setPasswordView.setVisibility(View.GONE);
            } else {
                setPasswordView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshLoginState() {
        if (XmPluginHostApi.instance().isAccountLogined()) {
            refreshUserInfo();
            refreshSetPasswordEntry();
        } else {
            showLoggedOutState();
            // While logged out, the password tip is always hidden.
            setPasswordView.setVisibility(View.GONE);
        }
    }

    private void refreshUserInfo() {

        // Tourist logins and normal accounts come from different host calls but fill the same two
        // views. In both, only onSuccess updates the header, and cached results are ignored.
        if (XmPluginHostApi.instance().isWxTouristLogin()) {
            XmPluginHostApi.instance().getWxTouristAccountInfo(new Callback<WxTouristAccount>() {
                @Override
                public void onCache(WxTouristAccount wxTouristAccount) {
                    handleCachedAccount(wxTouristAccount);
                }

                @Override
                public void onSuccess(WxTouristAccount wxTouristAccount, boolean isCache) {
                    handleAccount(wxTouristAccount, isCache);
                }

                public void handleCachedAccount(WxTouristAccount wxTouristAccount) {

                }

                public void handleAccount(WxTouristAccount wxTouristAccount, boolean isCache) {
                    // An empty avatar URL loads the default drawable directly; otherwise the URL
                    // loads with the default drawable as its placeholder.
                    if (TextUtils.isEmpty(wxTouristAccount.getAvatarUrl())) {
                        FrescoUtils.loadImageResource(avatarView, R.drawable.avatar_default);
                    } else {
                        FrescoUtils.loadImageWithPlaceholder(avatarView, wxTouristAccount.getAvatarUrl(), R.drawable.avatar_default);
                    }
                    nicknameView.setText(wxTouristAccount.getNickname());
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // On error code -1001 the host logs out, and the relogin toast and logged-out
                    // header appear only after logout succeeds. Any other code shows just the
                    // fixed failure toast.
                    if (errorCode == -1001) {
                        XmPluginHostApi.instance().logout(new Callback<Void>() {
                            @Override
                            public void onCache(Void aVoid) {
                                handleLogoutCache(aVoid);
                            }

                            @Override
                            public void onSuccess(Void aVoid, boolean isCache) {
                                handleLogoutSuccess(aVoid, isCache);
                            }

                            public void handleLogoutCache(Void aVoid) {

                            }

                            public void handleLogoutSuccess(Void aVoid, boolean isCache) {
                                ToastManager.getInstance().showLongToast(R.string.relogin_safety);
                                showLoggedOutState();
                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {

                            }
                        });
                    } else {
                        ToastManager.getInstance().showToast("获取用户信息失败");
                    }
                }
            });
        } else {
            XmPluginHostApi.instance().getAccountInfo(new Callback<AccountInfo>() {
                @Override
                public void onCache(AccountInfo accountInfo) {
                    handleCachedAccount(accountInfo);
                }

                @Override
                public void onSuccess(AccountInfo accountInfo, boolean isCache) {
                    handleAccount(accountInfo, isCache);
                }

                public void handleCachedAccount(AccountInfo info) {

                }

                public void handleAccount(AccountInfo info, boolean isCache) {
                    // Returns without touching views when no info arrived or the page is detached.
                    if (info == null || isDetached()) {
                        return;
                    }
                    if (TextUtils.isEmpty(info.mAvatarAddress)) {
                        FrescoUtils.loadImageResource(avatarView, R.drawable.avatar_default);
                    } else {
                        FrescoUtils.loadImageWithPlaceholder(avatarView, info.mAvatarAddress, R.drawable.avatar_default);
                    }
                    nicknameView.setText(info.mUserName);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // Handles failure the same way as the tourist branch: -1001 logs out first,
                    // and other codes only show the failure toast.
                    if (errorCode == -1001) {
                        XmPluginHostApi.instance().logout(new Callback<Void>() {
                            @Override
                            public void onCache(Void aVoid) {
                                handleLogoutCache(aVoid);
                            }

                            @Override
                            public void onSuccess(Void aVoid, boolean isCache) {
                                handleLogoutSuccess(aVoid, isCache);
                            }

                            public void handleLogoutCache(Void aVoid) {

                            }

                            public void handleLogoutSuccess(Void aVoid, boolean isCache) {
                                ToastManager.getInstance().showLongToast(R.string.relogin_safety);
                                showLoggedOutState();
                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {

                            }
                        });
                    } else {
                        ToastManager.getInstance().showToast("获取用户信息失败");
                    }
                }
            });
        }

    }


    private void showLoggedOutState() {
        FrescoUtils.loadImageResource(avatarView, R.drawable.avatar_default);
        // The nickname view shows the go-to-login text instead of a name.
        nicknameView.setText(getContext().getString(R.string.goto_login));
    }

    public void onRefresh() {
        // Skips binding until setupView has set messageListItem. Ids 3 and 5 go to the settings
        // and invite items, and ids 4, 8, 9 and 7 go to the pay, deliver, refund and comment tags.
        if (messageListItem != null) {
            redPointManager.setRedPointView(3, settingsItem.getRedpointerLeftView());
            redPointManager.setRedPointView(4, payTag.getRedPointView());
            redPointManager.setRedPointView(8, deliverTag.getRedPointView());
            redPointManager.setRedPointView(9, refundTag.getRedPointView());
            redPointManager.setRedPointView(5, inviteItem.getRedpointerLeftView());
            redPointManager.setRedPointView(7,commentTag.getRedPointView());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, including the delayed password
        // check.
        handler.removeCallbacksAndMessages(null);
        if (loginReceiver != null) {
            // Unregistering through the same manager and clearing the field lets a later onCreate
            // register a fresh receiver.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
