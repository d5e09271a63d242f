/*
 * Builds a new OkHttp client and Retrofit QuestionService on every call, so nothing is cached
 * between searches. An interceptor stamps each outgoing request with the token header, Gson
 * converts the bodies, and the RxJava2 adapter turns calls into streams that callers subscribe to.
 */
package com.mivotec.ankao100.http;

import android.content.Context;

import com.mivotec.ankao100.R;
import com.mivotec.ankao100.service.QuestionService;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 搜题接口的 Retrofit 客户端，服务地址取自 R.string.search_base_url。
 */
public class RetrofitClient {
    public static QuestionService questionService(Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // The header is read from AuthToken.token when each request is sent, not when
                    // the client is built. A null token is sent as an empty value rather than
                    // leaving the header out.
                    Request request = chain.request().newBuilder()
                            .header("token", AuthToken.token == null ? "" : AuthToken.token)
                            .build();
                    return chain.proceed(request);
                })
                .build();
        // Retrofit rejects a base URL that does not end in "/", so the string resource must end
        // with one.
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.search_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(QuestionService.class);
    }
}
