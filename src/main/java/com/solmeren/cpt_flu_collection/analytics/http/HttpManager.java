/*
 * Wraps ApiService in a shared instance that sends analytics payloads as JSON POST bodies.
 * Construction builds a DaggerApiComponent around a NetModule made from ZnAnalysisManager's
 * context and injects apiService. getInstance() normally reuses one instance, but rebuilds it
 * whenever ZnAnalysisManager's host status is true and then clears that status. Each post overload
 * turns its argument into a JSON body and returns the ApiService Observable without subscribing to
 * it.
 */
package com.solmeren.cpt_flu_collection.analytics.http;

import com.google.gson.Gson;
import com.solmeren.cpt_flu_collection.analytics.ZnAnalysisManager;
import com.solmeren.cpt_flu_collection.analytics.di.components.DaggerApiComponent;
import com.solmeren.cpt_flu_collection.analytics.di.modules.ApiModule;
import com.solmeren.cpt_flu_collection.analytics.di.modules.NetModule;
import com.solmeren.cpt_flu_collection.analytics.exception.ZnExceptionHandler;
import com.solmeren.cpt_flu_collection.analytics.model.api.ApiService;
import com.solmeren.cpt_flu_collection.analytics.model.entity.BaseEntity;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HttpManager {

    @Inject
    ApiService apiService;

    private static volatile HttpManager httpManager = null;

    private HttpManager() throws Exception{
        DaggerApiComponent.builder()
                .apiModule(new ApiModule())
                .netModule(new NetModule(ZnAnalysisManager.getInstance().getmContext()))
                .build()
                .inject(this);
    }

    public static HttpManager getInstance() throws Exception {
        if (ZnAnalysisManager.getInstance().getHostStatus()){
            // A true host status forces a new instance whose component builds its network objects
            // anew, and the status is reset to false so that later calls reuse it.
            httpManager = new HttpManager();
            ZnAnalysisManager.getInstance().setHostStatus(false);
        } else if (httpManager == null) {
            synchronized (ZnExceptionHandler.class) {
                if (httpManager == null) {
                    httpManager = new HttpManager();
                }
            }
        }
        return httpManager;
    }

    // hashmap
    public Observable<BaseEntity> post(HashMap<String, Object> params){
        Gson gson = new Gson();
        // A map becomes a JSON object body, while the list overload below yields a JSON array.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), gson.toJson(params));
        return apiService.post(body);
    }

    // list
    public Observable<BaseEntity> post(List<HashMap<String, Object>> params){
        Gson gson = new Gson();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), gson.toJson(params));
        return apiService.post(body);
    }

    //String
    public Observable<BaseEntity> post(String params){
        // The string is sent exactly as given, so the caller must already supply valid JSON.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params);
        return apiService.post(body);
    }

}
