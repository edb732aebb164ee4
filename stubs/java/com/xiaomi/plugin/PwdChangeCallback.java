/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.PwdChangeCallback, the answer of
 * XmPluginHostApi.changePassword.
 */
package com.xiaomi.plugin;

public interface PwdChangeCallback {
    void onPwdChangeSuccess();

    /** The old password is wrong. */
    void onPwdVerifyFail();

    /** The change could not be made (no account, no connection). */
    void onPwdException();

    /** A captcha is needed (or the one sent was wrong); the token goes to getPwdCaptchaImage. */
    void onCapchaError(String captchaToken);
}
