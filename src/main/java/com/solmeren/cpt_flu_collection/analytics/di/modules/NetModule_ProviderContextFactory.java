/*
 * Adapts NetModule.providerContext() to a Dagger Factory: get() and the static proxy both call the
 * module and reject a null result with a NullPointerException that carries a fixed message.
 * Nothing is cached, so each call reaches the module again.
 */
package com.solmeren.cpt_flu_collection.analytics.di.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetModule_ProviderContextFactory implements Factory<Context> {
  private final NetModule module;

  public NetModule_ProviderContextFactory(NetModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.providerContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * create only wraps the module and does not call it.
   */
  public static NetModule_ProviderContextFactory create(NetModule module) {
    return new NetModule_ProviderContextFactory(module);
  }

  /** Proxies {@link NetModule#providerContext()}. */
  public static Context proxyProviderContext(NetModule instance) {
    return Preconditions.checkNotNull(
        instance.providerContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
