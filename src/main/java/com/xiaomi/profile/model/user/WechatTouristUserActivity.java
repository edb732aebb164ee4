/*
 * Profile page for a WX tourist login: it shows the avatar and nickname from the host's tourist
 * account and offers logout, with no editing. onCreate first checks the login type, then fills the
 * circular avatar and the nickname row asynchronously, then builds the logout progress and
 * confirmation dialogs. The confirmation starts the host logout, and a success closes the page.
 */
package com.xiaomi.profile.model.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.common.R;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.WxTouristAccount;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.utils.ToastManager;
import com.xiaomi.smarthome.common.plug.utils.FrescoUtils;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

public class WechatTouristUserActivity extends XmPluginBaseActivity {
    private SimpleDraweeView avatarView;
    private SettingsItemView nickNameItem;
    private SettingsItemView avatarItem;
    private MLAlertDialog logoutConfirmDialog;
    private MLAlertDialog logoutProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(2130903072);
        XmPluginHostApi.instance().setTitleBarPadding(findViewById(R.id.title_bar));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WechatTouristUserActivity.this.finish();
            }
        });
        avatarItem = (SettingsItemView) findViewById(R.id.avatar);
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar_view);
        nickNameItem = (SettingsItemView) findViewById(R.id.nick_name);

        // When the host reports no tourist login, the page toasts and calls finish. finish() only
        // schedules the close, so the rest of onCreate still runs.
        if (!XmPluginHostApi.instance().isWxTouristLogin()) {
            ToastManager.getInstance().showInfo("当前不是微信游客登录~");
            WechatTouristUserActivity.this.finish();
        }

        /**
         * 加载圆形头像
         */
        RoundingParams roundingParams = RoundingParams.asCircle();
        // Circular avatar with the same drawable as placeholder and failure image, so a missing or
        // failed URL still shows a round default.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(ContextCompat.getDrawable(activity(), 2130837651))
                .setFailureImage(ContextCompat.getDrawable(activity(), 2130837651))
                .setRoundingParams(roundingParams)
                .build();
        avatarView.setHierarchy(hierarchy);

        // onCache is empty, so only onSuccess fills the views. A null account and a failure both
        // end in the same toast and leave the defaults in place.
        XmPluginHostApi.instance().getWxTouristAccountInfo(new Callback<WxTouristAccount>() {
            @Override
            public void onSuccess(WxTouristAccount wxTouristAccount, boolean isFromCache) {
                if (wxTouristAccount == null) {
                    ToastManager.getInstance().showInfo("用户信息获取失败~");
                    return;
                }

                FrescoUtils.loadResizedImage(avatarView, wxTouristAccount.getAvatarUrl(), null);
                nickNameItem.setInfo(wxTouristAccount.getNickname());
            }

            @Override
            public void onCache(WxTouristAccount wxTouristAccount) {

            }

            @Override
            public void onFailure(int code, String message) {
                ToastManager.getInstance().showInfo("用户信息获取失败~");
            }
        });

        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is built further down in onCreate; the null check covers
                // any click before it exists.
                if (logoutConfirmDialog != null) {
                    logoutConfirmDialog.show();
                }
            }
        });

        // Built before the confirmation dialog, whose positive button shows it and dismisses it
        // when the logout request finishes.
        logoutProgressDialog = new MLAlertDialog.Builder(this)
                .setMessage(getString(2131099817))
                .create();

        logoutConfirmDialog = new MLAlertDialog.Builder(this)
                .setMessage(getString(2131099820))
                .setTitle(getString(2131099818))
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutProgressDialog.show();
                        // A successful logout toasts and closes the page; a failure dismisses the
                        // progress dialog and keeps the user here with an error toast.
                        XmPluginHostApi.instance().logout(new Callback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid, boolean isFromCache) {
                                logoutProgressDialog.dismiss();
                                ToastManager.getInstance().showSuccess(2131099819);
                                WechatTouristUserActivity.this.finish();
                            }

                            @Override
                            public void onCache(Void aVoid) {

                            }

                            @Override
                            public void onFailure(int code, String message) {
                                logoutProgressDialog.dismiss();
                                ToastManager.getInstance().showError(2131099816);
                            }
                        });
                    }
                }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    // Cancel has an empty body, so it only closes the confirmation and changes no
                    // state.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
    }
}
