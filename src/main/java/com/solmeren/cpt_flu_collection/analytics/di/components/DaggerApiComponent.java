/*
 * Implements ApiComponent by chaining NetModule factories: a Context provider feeds the
 * OkHttpClient provider, which feeds Retrofit, which feeds ApiService. The last three are each
 * wrapped in DoubleCheck, so one component instance builds each of them at most once and then
 * reuses it. The Builder must receive a NetModule before build(), and inject() then places the
 * shared ApiService into an HttpManager.
 */
package com.solmeren.cpt_flu_collection.analytics.di.components;

import com.solmeren.cpt_flu_collection.analytics.di.modules.ApiModule;
import com.solmeren.cpt_flu_collection.analytics.di.modules.NetModule;
import com.solmeren.cpt_flu_collection.analytics.di.modules.NetModule_ProvideApiServiceFactory;
import com.solmeren.cpt_flu_collection.analytics.di.modules.NetModule_ProvideOkHttpClientFactory;
import com.solmeren.cpt_flu_collection.analytics.di.modules.NetModule_ProvideRetrofitFactory;
import com.solmeren.cpt_flu_collection.analytics.di.modules.NetModule_ProviderContextFactory;
import com.solmeren.cpt_flu_collection.analytics.http.HttpManager;
import com.solmeren.cpt_flu_collection.analytics.http.HttpManager_MembersInjector;
import com.solmeren.cpt_flu_collection.analytics.model.api.ApiService;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerApiComponent implements ApiComponent {
  private NetModule_ProviderContextFactory providerContextProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<ApiService> provideApiServiceProvider;

  private DaggerApiComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // The Context provider is not wrapped in DoubleCheck, so every get() on it calls back into the
    // module.
    this.providerContextProvider = NetModule_ProviderContextFactory.create(builder.netModule);

    // Order matters: each provider is passed to the next factory, so it has to be assigned before
    // the one that depends on it.
    this.provideOkHttpClientProvider =
        DoubleCheck.provider(
            NetModule_ProvideOkHttpClientFactory.create(
                builder.netModule, providerContextProvider));

    this.provideRetrofitProvider =
        DoubleCheck.provider(
            NetModule_ProvideRetrofitFactory.create(builder.netModule, provideOkHttpClientProvider));

    this.provideApiServiceProvider =
        DoubleCheck.provider(
            NetModule_ProvideApiServiceFactory.create(builder.netModule, provideRetrofitProvider));
  }

  @Override
  public void inject(HttpManager httpManager) {
    injectHttpManager(httpManager);
  }

  private HttpManager injectHttpManager(HttpManager instance) {
    // Because the provider is DoubleCheck-wrapped, repeated inject calls on the same component
    // share one ApiService.
    HttpManager_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  public static final class Builder {
    private NetModule netModule;

    private Builder() {}

    public ApiComponent build() {
      // Failing here stops a component from being built with a null module, which initialize()
      // would hand to every factory.
      if (netModule == null) {
        throw new IllegalStateException(NetModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApiComponent(this);
    }

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder apiModule(ApiModule apiModule) {
      // The module is only null-checked and then dropped, and the builder keeps nothing from it.
      Preconditions.checkNotNull(apiModule);
      return this;
    }

    public Builder netModule(NetModule netModule) {
      this.netModule = Preconditions.checkNotNull(netModule);
      return this;
    }
  }
}
