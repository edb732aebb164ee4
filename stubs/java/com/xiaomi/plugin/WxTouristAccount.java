/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.WxTouristAccount, a guest signed
 * in through WeChat (a nickname and an avatar, no shop account).
 */
package com.xiaomi.plugin;

public class WxTouristAccount {
    private final String nickname;
    private final String avatarUrl;

    public WxTouristAccount(String nickname, String avatarUrl) {
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
