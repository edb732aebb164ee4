/*
 * Lets the user type a wish into a two-field input view and submit it from the title bar's right
 * button, which shows a progress dialog and then a success toast. The activity receives the result
 * of the input view's submit as a callback. Leaving with any text entered asks for confirmation
 * first, through a dialog that is built once and reused.
 */
package com.xiaomi.profile.model.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.utils.ToastManager;
import com.xiaomi.profile.view.ContentInputView;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

/**
 * This activity is passed to contentInput.submit as the listener, and its onSubmit takes the main
 * and sub content.
 */
public class MyWishNewActivity extends XmPluginBaseActivity implements ContentInputView.OnSubmitClickListener {
    private ContentInputView contentInput;
    /**
     * Created on the first back press that finds text in either field, then shown again on later
     * presses.
     */
    private MLAlertDialog quitConfirmDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_my_wish_new);

        contentInput = (ContentInputView)findViewById(R.id.content_input_view);

        XMTitleBar titleBar = (XMTitleBar) findViewById(R.id.title_bar);
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submission is delegated to the input view, which gets this activity as the
                // target for onSubmit.
                contentInput.submit(activity(), MyWishNewActivity.this);
            }
        });

        // Asks for the soft keyboard to be visible when the window opens, so typing can start at
        // once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onSubmit(String mainContent, String subContent) {
        // The progress dialog is held in a final local so the delayed runnable dismisses this same
        // instance.
        final XQProgressDialog dialog = XQProgressDialog.show(activity(), null, getString(R.string.wish_submiting));
        // The submission is only simulated: report success after a second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastManager.getInstance().showSuccess(R.string.wish_submit_success);
                dialog.dismiss();
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        String mainContent = contentInput.getMainContent();
        String subContent = contentInput.getSubContent();
        // Back closes the screen directly only when both fields are empty, with TextUtils.isEmpty
        // treating null and "" alike. Text in either field leads to the confirmation dialog
        // instead.
        if(TextUtils.isEmpty(mainContent) && TextUtils.isEmpty(subContent)){
            super.onBackPressed();
        }else{
            if(quitConfirmDialog == null){
                quitConfirmDialog = new MLAlertDialog.Builder(activity()).setMessage(R.string.quit_current_alter)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming calls finish() directly, closing the screen and
                                // discarding the typed text.
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            // Cancel has no action of its own, so the screen and its text stay as
                            // they are.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
            }
            quitConfirmDialog.show();
        }

    }
}
