/*
 * Declares a Retrofit call that POSTs a SearchVo as the request body to api/tiku/picSearch and
 * emits the Result-wrapped Question list through an RxJava Observable.
 */
package com.mivotec.ankao100.service;

import com.mivotec.ankao100.http.Result;
import com.mivotec.ankao100.http.entity.Question;
import com.mivotec.ankao100.http.entity.SearchVo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit builds the implementation at runtime, resolving the relative path against the
 * configured base URL.
 */
public interface QuestionService {
    // return rxjava observable object
    @POST("api/tiku/picSearch")
    Observable<Result<List<Question>>> picSearch(@Body SearchVo searchVo);
}
