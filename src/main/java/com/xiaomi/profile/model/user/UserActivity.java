/*
 * Shows the signed-in account's profile page and lets the user change the nickname and avatar,
 * switch the WX binding, change or set the password, and log out, all through XmPluginHostApi.
 * onCreate wires the views, asks the host for account info and stores it in accountInfo. Most
 * click handlers return early until that field is set, so nothing can be edited before the info
 * arrives. The WX switch follows the wxBound field, which refreshWxBindState pushes to the view
 * after every bind, unbind or cancel outcome. Avatar changes go from the choice dialog to
 * PhotoController, whose activity results are forwarded in onActivityResult and end in
 * onPhotoSelected, which uploads the chosen path.
 */
package com.xiaomi.profile.model.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.common.R;
import com.xiaomi.plugin.AccountInfo;
import com.xiaomi.plugin.AsyncCallback;
import com.xiaomi.plugin.Callback;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.model.user.crop.PhotoController;
import com.xiaomi.profile.utils.ToastManager;
import com.xiaomi.smarthome.common.plug.utils.FrescoUtils;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

/**
 * Implements PhotoController.IPhotoController so the controller built in onCreate can hand back
 * the final image path through onPhotoSelected.
 */
public class UserActivity extends XmPluginBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, PhotoController.IPhotoController {
    private SimpleDraweeView avatarView;

    private SettingsItemView userIdItem;
    private SettingsItemView nickNameItem;
    private SettingsItemView wxBindItem;
    private SettingsItemView avatarItem;
    private SettingsItemView phoneItem;
    private SettingsItemView emailItem;
    private SettingsItemView changePasswordItem;
    private SettingsItemView setPasswordItem;
    private MLAlertDialog avatarChoiceDialog;
    /**
     * Built lazily on the first nickname tap and then reused, so later taps show the same dialog
     * with whatever text was last left in its input.
     */
    private MLAlertDialog nickNameDialog;
    private MLAlertDialog logoutConfirmDialog;
    private MLAlertDialog logoutProgressDialog;

    /**
     * Entry 0 opens the camera and entry 1 picks a photo, matching the switch in initDialogs. The
     * array is filled in initListeners, which must run before initDialogs reads it.
     */
    private CharSequence[] avatarOptions;
    /**
     * Shared by the nickname update and the avatar upload; each of them reassigns it before
     * starting its request and dismisses it in both callbacks.
     */
    private XQProgressDialog progressDialog;

    private PhotoController photoController;
    private XQProgressDialog wxBindProgressDialog;
    /**
     * Last known binding state; it stays false until isWXBind answers or a bind or unbind
     * finishes.
     */
    private boolean wxBound = false;

    /**
     * Stays null until getAccountInfo succeeds with a non-null result; the edit handlers and the
     * WX switch check it and do nothing while it is null.
     */
    private AccountInfo accountInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903071);
        changePasswordItem = (SettingsItemView) findViewById(R.id.reset_pwd);
        setPasswordItem = (SettingsItemView) findViewById(R.id.set_pwd);
        phoneItem = (SettingsItemView) findViewById(R.id.binded_phone);
        emailItem = (SettingsItemView) findViewById(R.id.binded_email);
        wxBindItem = (SettingsItemView) findViewById(R.id.wx_binder);
        nickNameItem = (SettingsItemView) findViewById(R.id.nick_name);
        userIdItem = (SettingsItemView) findViewById(R.id.user_id);
        avatarItem = (SettingsItemView) findViewById(R.id.avatar);
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar_view);
        XmPluginHostApi.instance().setTitleBarPadding(findViewById(R.id.title_bar));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 加载圆形头像
         */
        photoController = new PhotoController(this, this);
        // The same drawable serves as placeholder and failure image, so an avatar that is missing
        // or fails to load still shows a round default, faded in over 300 ms.
        RoundingParams roundingParams = RoundingParams.asCircle();
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(ContextCompat.getDrawable(activity(), 2130837651))
                .setFailureImage(ContextCompat.getDrawable(activity(), 2130837651))
                .setRoundingParams(roundingParams)
                .build();
        avatarView.setHierarchy(hierarchy);

        // onCache is left empty, so only the onSuccess result fills the rows. A null result is
        // treated like a failure and only shows a toast.
        XmPluginHostApi.instance().getAccountInfo(new Callback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo, boolean isFromCache) {
                if (accountInfo == null) {
                    ToastManager.getInstance().showInfo("获取用户信息失败");
                    return;
                }

                UserActivity.this.accountInfo = accountInfo;
                // Stores the account before filling the rows, which unlocks the handlers that
                // check accountInfo.
                FrescoUtils.loadResizedImage(avatarView, accountInfo.mAvatarAddress, null);

                userIdItem.setInfo(accountInfo.mUserId);
                nickNameItem.setInfo(accountInfo.mUserName);
                // show only the first three and the last two digits of the phone number
                if (!TextUtils.isEmpty(accountInfo.mPhone) && accountInfo.mPhone.length() >= 11) {
                    // Masks the middle of the number; an 11-digit value such as 13812345678
                    // becomes 138******78. The length check above keeps substring(9, 11) in range,
                    // and shorter or empty numbers hide the row instead.
                    String phone = accountInfo.mPhone.substring(0, 3) + "******" + accountInfo.mPhone.substring(9, 11);
                    phoneItem.setInfo(phone);
                    phoneItem.setVisibility(View.VISIBLE);
                } else {
                    phoneItem.setVisibility(View.GONE);
                }

                // The email row is shown only when the account has an email, so its visibility
                // changes with each account.
                if (TextUtils.isEmpty(accountInfo.mEmail)) {
                    emailItem.setVisibility(View.GONE);
                } else {
                    emailItem.setVisibility(View.VISIBLE);

                    emailItem.setInfo(accountInfo.mEmail);
                }
            }

            @Override
            public void onCache(AccountInfo accountInfo) {

            }

            @Override
            public void onFailure(int code, String message) {
                // Error code -1001 makes the page log out through the host and close once that
                // succeeds. A failed logout is silent and leaves the page open, while any other
                // code only shows a toast.
                if (code == -1001) {
                    XmPluginHostApi.instance().logout(new Callback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid, boolean isFromCache) {
                            ToastManager.getInstance().showSuccess(2131099685);
                            finish();
                        }

                        @Override
                        public void onCache(Void aVoid) {

                        }

                        @Override
                        public void onFailure(int code, String message) {

                        }
                    });
                } else {
                    ToastManager.getInstance().showInfo("获取用户信息失败");
                }
            }
        });

        // initListeners runs first because it builds avatarOptions, which initDialogs passes to
        // setItems.
        initListeners();

        initDialogs();

        // Shows the unbound state right away, before the asynchronous isWXBind query answers.
        refreshWxBindState();
        // If the query fails the switch keeps the unbound state set just above.
        XmPluginHostApi.instance().isWXBind(new AsyncCallback<Boolean, com.xiaomi.plugin.Error>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                UserActivity.this.wxBound = aBoolean;
                refreshWxBindState();
            }

            @Override
            public void onFailure(com.xiaomi.plugin.Error error) {

            }
        });
    }

    private void initListeners() {
        /**
         * 退出登录
         */
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the click against the confirmation dialog not having been built yet by
                // initDialogs.
                if (logoutConfirmDialog != null) {
                    logoutConfirmDialog.show();
                }
            }
        });

        wxBindItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (UserActivity.this.accountInfo == null) {
                    return;
                }
                // Checking the switch starts a bind directly, while unchecking it only asks for
                // confirmation; showUnbindDialog restores the checked state if the user backs out.
                if (isChecked) {
                    bindWx();
                } else {
                    showUnbindDialog();
                }
            }
        });

        avatarOptions = new CharSequence[]{getString(2131099827), getString(2131099828)};
        avatarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserActivity.this.accountInfo == null) {
                    return;
                }
                if (avatarChoiceDialog != null) {
                    avatarChoiceDialog.show();
                }
            }
        });

        nickNameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserActivity.this.accountInfo == null) {
                    return;
                }
                if (nickNameDialog == null) {
                    nickNameDialog = new MLAlertDialog.Builder(UserActivity.this)
                            .setMessage(getString(2131099822))
                            .setInputText(accountInfo.mUserName, true)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    // Input is trimmed first. An empty result or one over 20
                                    // characters shows a toast and returns, and only the success
                                    // path below dismisses the dialog.
                                    final String nickName = nickNameDialog.getInputView().getText().toString().trim();
                                    if (TextUtils.isEmpty(nickName)) {
                                        ToastManager.getInstance().showInfo(2131099842);
                                        return;
                                    }
                                    if (nickName.length() > 20) {
                                        ToastManager.getInstance().showInfo(2131099843);
                                        return;
                                    }
                                    // The progress dialog covers the request; both callbacks
                                    // dismiss it, and on failure the nickname dialog stays open
                                    // for another try.
                                    progressDialog = XQProgressDialog.show(UserActivity.this.activity(), "", getString(2131099755));
                                    XmPluginHostApi.instance().updateUserNickName(nickName, new AsyncCallback<Void, com.xiaomi.plugin.Error>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            progressDialog.dismiss();
                                            ToastManager.getInstance().showSuccess(2131099683);
                                            // The row shows the new name from the local value; the
                                            // stored accountInfo.mUserName keeps the old one.
                                            nickNameItem.setInfo(nickName);
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onFailure(com.xiaomi.plugin.Error error) {
                                            progressDialog.dismiss();
                                            ToastManager.getInstance().showError(2131099682);
                                        }
                                    });

                                }
                            })
                            .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();

                    nickNameDialog.getInputView().setText(accountInfo.mUserName);
                    // Puts the cursor after the prefilled name; the index is the length of that
                    // same string, so it is always in range.
                    nickNameDialog.getInputView().setSelection(accountInfo.mUserName.length());
                    nickNameDialog.getInputView().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Caps the input at 20 characters as the user types. For example, a
                            // 22-character input has the characters at indexes 20 and 21 deleted.
                            // That delete fires this watcher again, but the text is then 20 long,
                            // so it stops there.
                            if (s.toString().trim().length() > 20) {
                                ToastManager.getInstance().showInfo(2131099843);
                                s.delete(20, s.toString().length());
                            }
                        }
                    });
                }
                nickNameDialog.show();
            }
        });

        changePasswordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserActivity.this.accountInfo == null) {
                    return;
                }
                // Request code 1001 is checked in onActivityResult, where an OK result closes this
                // page.
                XmPluginHostApi.instance().openChangePasswordPage(UserActivity.this.activity(), 1001);
            }
        });

        // Sets the info text of the set-password row to red.
        setPasswordItem.getInfoView().setTextColor(ColorStateList.valueOf(Color.RED));
        setPasswordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserActivity.this.accountInfo == null) {
                    return;
                }
                // Request code 1002 is ignored in onActivityResult; onResume rechecks
                // isSetPassword when the page comes back, so the rows follow any change made
                // there.
                XmPluginHostApi.instance().openChangePasswordPage(UserActivity.this.activity(), 1002);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and after each return from the password pages, so exactly one of the
        // two password rows is visible and it matches the host's current state.
        if (XmPluginHostApi.instance().isSetPassword()) {
            changePasswordItem.setVisibility(View.VISIBLE);
            setPasswordItem.setVisibility(View.GONE);
        } else {
            changePasswordItem.setVisibility(View.GONE);
            setPasswordItem.setVisibility(View.VISIBLE);
        }
    }

    private void initDialogs() {
        // The index in which follows the order of avatarOptions; any other index does nothing.
        avatarChoiceDialog = new MLAlertDialog.Builder(this)
                .setMessage(getString(2131099829))
                .setItems(avatarOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                openCamera();
                                break;
                            case 1:
                                photoController.pickPhoto();
                                break;
                        }
                    }
                }).create();
        // The positive button shows logoutProgressDialog, which is built after this dialog. That
        // works because it is only read when the button is clicked, once initDialogs has finished.
        logoutConfirmDialog = new MLAlertDialog.Builder(this)
                .setMessage(getString(2131099820))
                .setTitle(getString(2131099818))
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutProgressDialog.show();
                        // On success the page closes; on failure the progress dialog is dismissed
                        // and an error toast leaves the user on the page.
                        XmPluginHostApi.instance().logout(new Callback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid, boolean isFromCache) {
                                logoutProgressDialog.dismiss();
                                ToastManager.getInstance().showSuccess(2131099819);
                                finish();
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
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();

        logoutProgressDialog = new MLAlertDialog.Builder(this)
                .setMessage(getString(2131099817))
                .create();
    }

    /**
     * Checks that a camera can be opened before starting capture. If Camera.open throws or returns
     * null, an error toast is shown instead.
     */
    private void openCamera() {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (camera != null) {
            // Releases the camera before capturePhoto so that whatever the controller starts can
            // open it again.
            camera.release();
            photoController.capturePhoto();
        } else {
            ToastManager.getInstance().showError(2131099809);
        }
    }

    /**
     * Keeps the subtitle and the switch in step with wxBound; every bind and unbind outcome calls
     * this after it updates the field.
     */
    private void refreshWxBindState() {
        if (wxBound) {
            wxBindItem.setSubTitle(getString(2131099834));
            wxBindItem.setChecked(true);
        } else {
            wxBindItem.setSubTitle(getString(2131099835));
            wxBindItem.setChecked(false);
        }
    }

    private void bindWx() {
        // A new non-cancelable progress dialog is made for each bind. It is only shown while the
        // activity is not finishing, which is why the callbacks check isShowing before dismissing
        // it.
        wxBindProgressDialog = new XQProgressDialog(activity());
        wxBindProgressDialog.setCancelable(false);
        wxBindProgressDialog.setMessage(getString(2131099673));
        if (!isFinishing())
            wxBindProgressDialog.show();
        WXBindUtil.bindWx(new WXBindUtil.WXBindCallback() {
            @Override
            public void onBindSuccess() {
                if (wxBindProgressDialog.isShowing())
                    wxBindProgressDialog.dismiss();
                ToastManager.getInstance().showSuccess(2131099837);
                UserActivity.this.wxBound = true;
                refreshWxBindState();
            }

            @Override
            public void onBindFailure(String errorMsg) {
                if (wxBindProgressDialog.isShowing())
                    wxBindProgressDialog.dismiss();
                // On failure the field goes back to false and the switch is unchecked again to
                // undo the user's toggle.
                UserActivity.this.wxBound = false;
                refreshWxBindState();
                // Falls back to a resource string when errorMsg is empty; WXBindUtil itself always
                // passes a non-empty resource string.
                ToastManager.getInstance().showError(TextUtils.isEmpty(errorMsg) ? getString(2131099836) : errorMsg);
            }
        });
    }

    /**
     * By the time this runs the user has already unchecked the switch. Confirming starts the
     * unbind, and a failure sets wxBound back to true. The negative button and a cancel also set
     * it back to true and re-check the switch.
     */
    private void showUnbindDialog() {

        new MLAlertDialog.Builder(this)
                .setMessage(2131099675)
                .setTitle(2131099674)
                .setPositiveButton(2131099676, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WXBindUtil.unbindWx(new WXBindUtil.WXUnBindCallback() {
                            @Override
                            public void onUnbindSuccess() {
                                UserActivity.this.wxBound = false;
                                refreshWxBindState();
                            }

                            @Override
                            public void onUnbindFailure() {
                                ToastManager.getInstance().showError(2131099677);
                                UserActivity.this.wxBound = true;
                                refreshWxBindState();
                            }
                        });
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserActivity.this.wxBound = true;
                refreshWxBindState();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                UserActivity.this.wxBound = true;
                refreshWxBindState();
            }
        }).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 comes from the change-password page, where an OK result closes this page; 1002, the
        // set-password page, needs nothing here because onResume refreshes the rows.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 1002) {

        } else if (requestCode == 130
                || requestCode == 140
                || requestCode == 150) {
            // results of the photo capture, pick and crop pages
            photoController.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPhotoSelected(String path) {
        progressDialog = XQProgressDialog.show(UserActivity.this.activity(), "", getString(2131099808));
        XmPluginHostApi.instance().updatePortrait(path, new AsyncCallback<String, com.xiaomi.plugin.Error>() {
            @Override
            public void onSuccess(String url) {
                progressDialog.dismiss();
                ToastManager.getInstance().showSuccess(2131099681);
                FrescoUtils.loadResizedImage(avatarView, url, null);
            }

            @Override
            public void onFailure(com.xiaomi.plugin.Error error) {
                progressDialog.dismiss();
                ToastManager.getInstance().showError(2131099680);
            }
        });
    }

}
