/*
 * Dagger factory that produces an ApiService on each get. It asks its Retrofit provider for an
 * instance and passes that to NetModule.provideApiService, so the Retrofit provider is consulted
 * every time.
 */
package com.solmeren.cpt_flu_collection.analytics.di.modules;

import com.solmeren.cpt_flu_collection.analytics.model.api.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetModule_ProvideApiServiceFactory implements Factory<ApiService> {
  private final NetModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetModule_ProvideApiServiceFactory(NetModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    // A null from the module fails here with a NullPointerException carrying this message, because
    // the provider method is not marked @Nullable.
    return Preconditions.checkNotNull(
        module.provideApiService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Used when the component is wired, binding this factory to the module and to the Retrofit
   * provider it depends on.
   */
  public static NetModule_ProvideApiServiceFactory create(NetModule module, Provider<Retrofit> retrofitProvider) {
    return new NetModule_ProvideApiServiceFactory(module, retrofitProvider);
  }
}
