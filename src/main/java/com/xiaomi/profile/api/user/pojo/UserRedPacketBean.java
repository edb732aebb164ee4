/*
 * The boxed Long stays null when no amount was set, so absence can be told apart from zero.
 */
package com.xiaomi.profile.api.user.pojo;

/**
 * The user's red packet balance.
 */
public class UserRedPacketBean {
    private Long totalAmount;

    public Long getTotalAmount() {
        return totalAmount;
    }
}
