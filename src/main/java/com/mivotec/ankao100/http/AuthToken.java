/*
 * A static slot shared across requests: the module writes it, and every request built by
 * RetrofitClient reads it when sent.
 */
package com.mivotec.ankao100.http;

/**
 * uni-app 传来的登录令牌，每次搜题请求放在请求头 token 里。
 */
public class AuthToken {
    public static String token;
}
