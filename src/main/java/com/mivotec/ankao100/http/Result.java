/*
 * Gson fills the private fields from the reply JSON; data stays null when the reply has no data
 * key, as in a 1019 reply.
 */
package com.mivotec.ankao100.http;

/**
 * 服务端的统一应答：code 200 成功，1019 未登录，其余为错误。
 */
public class Result<T> {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_NOT_LOGGED_IN = 1019;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
