/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.Error, the failure that an
 * AsyncCallback gets.
 */
package com.xiaomi.plugin;

public class Error {
    private final int code;
    private final String detail;

    public Error(int code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }
}
