/*
 * Generic reply envelope whose payload type a subclass fixes, as datas does with a list of center
 * entries. All three fields have setters, so a reply can be built by hand as well as deserialized.
 */
package com.xiaomi.profile.api.base;

/**
 * A shop reply: code 0 for success, a message, and the payload T.
 */
public class CommonData<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
