/*
 * Declares a Dagger component over NetModule that exposes the module's Retrofit, ApiService,
 * OkHttpClient and Context directly as getters rather than by field injection.
 */
package com.solmeren.cpt_flu_collection.analytics.di.components;

import android.content.Context;

import com.solmeren.cpt_flu_collection.analytics.di.modules.NetModule;
import com.solmeren.cpt_flu_collection.analytics.model.api.ApiService;

import dagger.Component;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@Component(modules = NetModule.class)
public interface NetComponent {

    //提供将要获取的数据（Retrofit）
    Retrofit getRetrofit();

    //提供将要获取的 ApiService
    ApiService getApiService();

    //提供获取 OkHttpClient
    OkHttpClient getOkHttpClient();

    Context context();

}
