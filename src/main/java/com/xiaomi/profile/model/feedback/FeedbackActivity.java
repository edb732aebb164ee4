/*
 * Lets the user type feedback and send it. The right title-bar button asks the input view to
 * submit, with this activity as listener, so the text and contact come back through onSubmit.
 * onSubmit shows a progress dialog while FeedbackApi sends the feedback, and dismisses it on both
 * error and success; only success closes the screen. Pressing back with any text entered asks for
 * confirmation before the screen closes.
 */
package com.xiaomi.profile.model.feedback;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.api.base.NetworkCallback;
import com.xiaomi.profile.api.favor.pojo.FeedbackData;
import com.xiaomi.profile.api.feedback.FeedbackApi;
import com.xiaomi.profile.utils.ToastManager;
import com.xiaomi.profile.view.ContentInputView;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

public class FeedbackActivity extends XmPluginBaseActivity implements ContentInputView.OnSubmitClickListener {

    private ContentInputView contentInputView;
    private MLAlertDialog confirmDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2130903065);

        contentInputView = (ContentInputView) findViewById(2131361915);
        // The setting is turned off before any submit can run, so it applies to every submission
        // from this screen.
        contentInputView.setIsContractRequire(false);
        XMTitleBar titleBar = (XMTitleBar) findViewById(R.id.title_bar);
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentInputView.submit(activity(), FeedbackActivity.this);
            }
        });

        // The keyboard is requested as soon as the window is shown so the user can type right
        // away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onSubmit(String text, String contact) {
        final XQProgressDialog progressDialog = XQProgressDialog.show(activity(), null, getString(2131099707));
        // The third argument is passed as the fixed string "0" on every submission.
        FeedbackApi.sendFeedback(text, contact, "0", new NetworkCallback<String, FeedbackData>() {
            @Override
            public void onRequestError(int errorCode, String errorMessage) {
                // The dialog is dismissed in both callbacks; on error the screen stays open so the
                // text can be sent again.
                progressDialog.dismiss();
                ToastManager.getInstance().showError(2131099704);
            }

            @Override
            public void onRequestSuccess(String data, boolean fromCache) {
                progressDialog.dismiss();
                ToastManager.getInstance().showSuccess(2131099706);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        String mainContent = contentInputView.getMainContent();
        String subContent = contentInputView.getSubContent();
        // Back only skips the dialog when both fields are empty; text in either one triggers the
        // confirmation.
        if (TextUtils.isEmpty(mainContent) && TextUtils.isEmpty(subContent)) {
            super.onBackPressed();
        } else {
            // The dialog is built once and reused on later back presses; its cancel button only
            // closes the dialog.
            if (confirmDialog == null) {
                confirmDialog = new MLAlertDialog.Builder(activity())
                        .setMessage(2131099690)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FeedbackActivity.this.finish();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
            }
            confirmDialog.show();
        }
    }
}
