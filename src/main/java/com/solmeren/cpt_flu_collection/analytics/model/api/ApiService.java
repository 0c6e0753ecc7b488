/*
 * Retrofit interface with one POST call to the log-collection endpoint; it sends a raw request
 * body and emits the parsed BaseEntity response as an RxJava Observable.
 */
package com.solmeren.cpt_flu_collection.analytics.model.api;

import com.solmeren.cpt_flu_collection.analytics.model.entity.BaseEntity;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    //普通调用上报接口
    @POST("/bigdata-log-collect/api/v1/log/collectLog")
    Observable<BaseEntity> post(@Body RequestBody req);
}
