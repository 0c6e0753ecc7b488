/*
 * Sets HttpManager's package-visible apiService field, either from a held provider through
 * injectMembers or directly through the static injectApiService that DaggerApiComponent calls.
 * Each injectMembers call asks the provider again.
 */
package com.solmeren.cpt_flu_collection.analytics.http;

import com.solmeren.cpt_flu_collection.analytics.model.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HttpManager_MembersInjector implements MembersInjector<HttpManager> {
  private final Provider<ApiService> apiServiceProvider;

  public HttpManager_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<HttpManager> create(Provider<ApiService> apiServiceProvider) {
    return new HttpManager_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(HttpManager instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(HttpManager instance, ApiService apiService) {
    // This direct field write works only because the injector shares HttpManager's package.
    instance.apiService = apiService;
  }
}
