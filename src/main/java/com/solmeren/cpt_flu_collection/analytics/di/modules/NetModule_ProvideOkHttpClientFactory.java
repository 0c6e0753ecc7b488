/*
 * Dagger factory that produces an OkHttpClient on each get. It fetches a Context from its provider
 * and passes it to NetModule.provideOkHttpClient, so each call builds a new client.
 */
package com.solmeren.cpt_flu_collection.analytics.di.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetModule module;

  private final Provider<Context> contextProvider;

  public NetModule_ProvideOkHttpClientFactory(NetModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    // A null from the module fails here with a NullPointerException carrying this message, because
    // the provider method is not marked @Nullable.
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Used when the component is wired, binding this factory to the module and to its Context
   * provider.
   */
  public static NetModule_ProvideOkHttpClientFactory create(NetModule module, Provider<Context> contextProvider) {
    return new NetModule_ProvideOkHttpClientFactory(module, contextProvider);
  }
}
