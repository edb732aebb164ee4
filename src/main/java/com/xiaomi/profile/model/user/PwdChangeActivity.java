/*
 * Runs a password-change screen. onCreate wires the views, and submit checks both fields locally
 * with validatePassword and containsCjkOrFullWidth. It then shows a progress dialog that cannot be
 * cancelled and passes the passwords, any captcha text and captchaToken to the host API, with this
 * activity as the PwdChangeCallback. Each callback dismisses that dialog and reports the outcome.
 * onCapchaError also calls loadCaptcha, which shows the captcha row and replaces captchaToken so
 * the next submit sends it.
 */
package com.xiaomi.profile.model.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.plugin.AsyncCallback;
import com.xiaomi.plugin.PwdChangeCallback;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.utils.ToastManager;
import com.xiaomi.smarthome.common.plug.utils.DisplayUtils;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

public class PwdChangeActivity extends XmPluginBaseActivity implements PwdChangeCallback {

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private TextView submitButton;
    private View captchaLayout;
    private EditText captchaInput;
    private ImageView captchaImage;
    /**
     * Sent with every change request; stays empty until showCaptcha stores the token that came
     * back with a captcha image.
     */
    private String captchaToken="";

    /**
     * Created only in submit and dismissed in each callback, so the callbacks depend on submit
     * having run first.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903061);
        XMTitleBar titleBar = (XMTitleBar) this.findViewById(R.id.title_bar);
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        oldPasswordInput = (EditText) this.findViewById(R.id.old_password_input);
        newPasswordInput = (EditText) this.findViewById(R.id.new_password_input);

        oldPasswordInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the user can type into the focused old-password field
        // at once.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        CheckBox visibleCheckBox = (CheckBox) this.findViewById(R.id.visible_cb);
        // Applies the checkbox's starting state before the listener is attached, so the fields
        // match the box even if it starts checked.
        setPasswordVisible(visibleCheckBox.isChecked());
        visibleCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setPasswordVisible(isChecked);
            }
        });

        submitButton = (TextView) this.findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first, so it is gone whether submit stops on a local
                // error or sends the request.
                hideKeyboard();
                submit();
            }
        });
        captchaLayout = findViewById(R.id.captcha_layout);
        captchaInput = (EditText) this.findViewById(R.id.captcha_input);
        captchaImage = (ImageView) this.findViewById(R.id.captcha_image);
    }

    private void submit() {
        String oldPasswordStr = oldPasswordInput.getText().toString();
        if (TextUtils.isEmpty(oldPasswordStr)) {
            ToastManager.getInstance().showToast(2131099705);
            oldPasswordInput.requestFocus();
            return;
        }

        String newPasswordStr = newPasswordInput.getText().toString();
        if (TextUtils.isEmpty(newPasswordStr)) {
            ToastManager.getInstance().showToast(2131099706);
            newPasswordInput.requestFocus();
            return;
        }

        // Runs only once both fields are non-empty, so its own empty check never fires from here.
        int resourceId = validatePassword(newPasswordStr);
        if (resourceId > 0) {
            ToastManager.getInstance().showToast(resourceId);
            newPasswordInput.requestFocus();
            return;
        }

        // Because it cannot be cancelled, the dialog blocks further taps until a callback
        // dismisses it.
        progressDialog = ProgressDialog.show(this, null, getResources().getText(2131099686));
        progressDialog.setCancelable(false);
        String captcha = "";
        // Captcha text is sent only while the captcha row is visible; before any captcha error it
        // stays an empty string.
        if (isCaptchaVisible()) {
            captcha = captchaInput.getText().toString();
        }
        XmPluginHostApi.instance().changePassword(oldPasswordStr, newPasswordStr,captcha,captchaToken, this);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
    }

    // Returns the string resource id of the validation error, or 0 if the password is acceptable.
    private int validatePassword(String password) {
        int error = 0;
        if (TextUtils.isEmpty(password)) {
            error = 2131099707;
        } else if (containsCjkOrFullWidth(password)) {
            error = 2131099719;
        } else {
            int length = password.length();
            // For example, "abc1234" fails on length 7, "12345678" fails as digits only,
            // "abcdefgh" passes here but fails the letters loop below, and "abcd1234" passes both.
            if (length < 8 || length > 16 || TextUtils.isDigitsOnly(password)) {
                error = 2131099718;
            } else {
                boolean allLetters = true;
                // Stops at the first non-letter; Character.isLetter also counts non-ASCII letters,
                // so a string made only of those is rejected too.
                for (int i=0;i<password.length();i++) {
                    if (!Character.isLetter(password.charAt(i))) {
                        allLetters = false;
                        break;
                    }
                }
                if (allLetters) {
                    error = 2131099718;
                }
            }
        }
        return error;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to this window supplies a valid token; the old-password field is used
        // for that.
        imm.hideSoftInputFromWindow(oldPasswordInput.getWindowToken(), 0);
    }

    /**
     * Both fields always change together, and only the variation flag differs, so the text class
     * stays the same.
     */
    private void setPasswordVisible(boolean visible) {
        if (visible) {
            oldPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            oldPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * The parameter hides the captchaToken field, so showCaptcha writes the field through
     * PwdChangeActivity.this.
     */
    private void loadCaptcha(final String captchaToken) {
        // A tap on the image requests a new captcha with the token passed to this call, not the
        // newer one stored in the field.
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha(captchaToken);
            }
        });
        XmPluginHostApi.instance().getPwdCaptchaImage(captchaToken,
                new AsyncCallback<Pair<Bitmap,String>, com.xiaomi.plugin.Error>() {

                    @Override
                    public void onSuccess(Pair<Bitmap,String> data) {
                        showCaptcha(data);
                    }

                    private void showCaptcha(Pair<Bitmap, String> data) {
                        captchaLayout.setVisibility(View.VISIBLE);
                        // Stores the token that arrived with this image, so the next submit pairs
                        // the typed captcha with it.
                        PwdChangeActivity.this.captchaToken = data.second;
                        Bitmap bitmap = data.first;
                        // The image is scaled to 40dp high and keeps its aspect ratio; at 2x
                        // density a 120x40 bitmap gets height 80 and width 120*80/40 = 240.
                        // Multiplying before dividing keeps precision in the integer math.
                        int height = DisplayUtils.dpToPx(getApplicationContext(), 40f);
                        int width = bitmap.getWidth() * height / bitmap.getHeight();
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) captchaImage.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        captchaImage.setLayoutParams(layoutParams);
                        captchaImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        captchaImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onFailure(com.xiaomi.plugin.Error error) {
                        ToastManager.getInstance().showToast(getString(2131099850));
                    }
                });
    }

    private boolean isCaptchaVisible() {
        // Returns false when the layout was not found, so submit then sends an empty captcha.
        return captchaLayout != null && captchaLayout.getVisibility() == View.VISIBLE;
    }

    // CJK unified ideographs, CJK symbols and punctuation, and full-width forms.
    public static boolean containsCjkOrFullWidth(String str) {
        char[] ch = str.toCharArray();
        boolean result = false;
        for (int i = 0; i < ch.length; i++) {
            // Compares single UTF-16 chars, so characters outside the Basic Multilingual Plane
            // never match; an empty string returns false.
            if ((ch[i] >= 0x4E00 && ch[i] <= 0x9FCC)
                    || (ch[i] >= 0x3000 && ch[i] <= 0x303F)
                    || (ch[i] >= 0xFF01 && ch[i] <= 0xFF5E)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onPwdChangeSuccess() {

        // The dialog is only dismissed while the activity is not finishing; the toast and finish
        // still run either way.
        if (!activity().isFinishing()) {
            progressDialog.dismiss();
        }
        ToastManager.getInstance().showSuccess(2131099688);
        finish();
    }

    @Override
    public void onPwdVerifyFail() {
        if (!activity().isFinishing()) {
            progressDialog.dismiss();
        }
        ToastManager.getInstance().showError(2131099846);
    }

    @Override
    public void onPwdException() {
        if (!activity().isFinishing()) {
            progressDialog.dismiss();
        }
        ToastManager.getInstance().showError(2131099687);
    }

    @Override
    public void onCapchaError(String captchaToken) {
        if (!activity().isFinishing()) {
            progressDialog.dismiss();
        }
        // The error toast appears only if a captcha was already on screen; a first captcha request
        // just reveals the row without it.
        if (isCaptchaVisible()) {
            ToastManager.getInstance().showError(2131099680);
        }
        // Fetches a new image even after a wrong answer, so each retry uses a new captcha and
        // token.
        loadCaptcha(captchaToken);
    }

}
