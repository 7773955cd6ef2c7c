/*
 * Hands Dagger the HttpLoggingInterceptor built by SharedNetworkModule, through a stateless
 * factory with one shared instance.
 */
package com.valnofen.shared.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class SharedNetworkModule_ProvideLoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  @Override
  public HttpLoggingInterceptor get() {
    // Each get() calls the module method again rather than storing a result.
    return provideLoggingInterceptor();
  }

  public static SharedNetworkModule_ProvideLoggingInterceptorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HttpLoggingInterceptor provideLoggingInterceptor() {
    return Preconditions.checkNotNullFromProvides(SharedNetworkModule.INSTANCE.provideLoggingInterceptor());
  }

  /**
   * The holder class puts off creating the instance until create() first touches it.
   */
  private static final class InstanceHolder {
    private static final SharedNetworkModule_ProvideLoggingInterceptorFactory INSTANCE = new SharedNetworkModule_ProvideLoggingInterceptorFactory();
  }
}
