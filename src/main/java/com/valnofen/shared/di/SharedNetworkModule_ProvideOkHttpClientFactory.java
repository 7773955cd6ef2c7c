/*
 * Builds the OkHttpClient binding from two dependencies. The factory keeps providers for the
 * logging and auth interceptors, and get() resolves both and passes them to
 * SharedNetworkModule.provideOkHttpClient. Unlike the interceptor factories it holds state, so
 * create returns a new factory on each call.
 */
package com.valnofen.shared.di;

import com.valnofen.shared.network.AigoAuthInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class SharedNetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<AigoAuthInterceptor> authInterceptorProvider;

  public SharedNetworkModule_ProvideOkHttpClientFactory(
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<AigoAuthInterceptor> authInterceptorProvider) {
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.authInterceptorProvider = authInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Both providers are resolved on every get(), the logging interceptor first, so the module is
    // asked for a client each time.
    return provideOkHttpClient(loggingInterceptorProvider.get(), authInterceptorProvider.get());
  }

  public static SharedNetworkModule_ProvideOkHttpClientFactory create(
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<AigoAuthInterceptor> authInterceptorProvider) {
    return new SharedNetworkModule_ProvideOkHttpClientFactory(loggingInterceptorProvider, authInterceptorProvider);
  }

  public static OkHttpClient provideOkHttpClient(HttpLoggingInterceptor loggingInterceptor,
      AigoAuthInterceptor authInterceptor) {
    // If the module returns a null client, checkNotNullFromProvides throws, so null never reaches
    // callers.
    return Preconditions.checkNotNullFromProvides(SharedNetworkModule.INSTANCE.provideOkHttpClient(loggingInterceptor, authInterceptor));
  }
}
