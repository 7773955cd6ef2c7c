/*
 * Supplies the AigoAuthInterceptor from SharedNetworkModule to Dagger through a single shared
 * factory that takes no inputs.
 */
package com.valnofen.shared.di;

import com.valnofen.shared.network.AigoAuthInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SharedNetworkModule_ProvideAuthInterceptorFactory implements Factory<AigoAuthInterceptor> {
  @Override
  public AigoAuthInterceptor get() {
    return provideAuthInterceptor();
  }

  public static SharedNetworkModule_ProvideAuthInterceptorFactory create() {
    // Returns the holder's instance, so every call yields the same factory object.
    return InstanceHolder.INSTANCE;
  }

  public static AigoAuthInterceptor provideAuthInterceptor() {
    // checkNotNullFromProvides throws if the module returns null.
    return Preconditions.checkNotNullFromProvides(SharedNetworkModule.INSTANCE.provideAuthInterceptor());
  }

  private static final class InstanceHolder {
    private static final SharedNetworkModule_ProvideAuthInterceptorFactory INSTANCE = new SharedNetworkModule_ProvideAuthInterceptorFactory();
  }
}
