/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.AccountInfo, the signed-in
 * account as the host gives it.
 */
package com.xiaomi.plugin;

public class AccountInfo {
    public String mUserId;
    public String mUserName;
    public String mAvatarAddress;
    public String mPhone;
    public String mEmail;
}
