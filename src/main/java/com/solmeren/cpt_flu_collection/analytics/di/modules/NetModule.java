/*
 * Dagger module that builds the analytics network stack as a chain. The held Context feeds an
 * OkHttpClient with a header interceptor, the client feeds a Retrofit, and Retrofit creates the
 * ApiService. None of the providers carries a scope annotation, so Dagger calls them again for
 * each injection.
 */
package com.solmeren.cpt_flu_collection.analytics.di.modules;

import android.content.Context;

import com.solmeren.cpt_flu_collection.StatisticsConfig;
import com.solmeren.cpt_flu_collection.analytics.constants.Constatns;
import com.solmeren.cpt_flu_collection.analytics.di.interceptor.HeaderInterceptor;
import com.solmeren.cpt_flu_collection.analytics.model.api.ApiService;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class NetModule {

    /**
     * Supplied by whoever builds the module and handed out as the Context that provideOkHttpClient
     * receives.
     */
    private final Context mContext;

    public NetModule(Context context) {
        mContext = context;
    }

    @Provides
    Context providerContext() {
        return mContext;
    }

    @Provides
    OkHttpClient provideOkHttpClient(Context context) {
        return new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor(context))
                .build();
    }

    @Provides
    Retrofit provideRetrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(StatisticsConfig.debuggable() ? Constatns.URL.DEBUG_HTTP_URL : Constatns.URL.RELEASE_HTTP_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    @Provides
    ApiService provideApiService(Retrofit retrofit) {
        return retrofit.create(ApiService.class);
    }
}
