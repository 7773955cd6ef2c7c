/*
 * Supplies StorageService objects to Dagger: create() stores a Context provider, and get()
 * resolves it and hands the Context to newInstance.
 */
package com.tellelin.app.data.storage;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StorageService_Factory implements Factory<StorageService> {
  private final Provider<Context> contextProvider;

  public StorageService_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public StorageService get() {
    return newInstance(contextProvider.get());
  }

  public static StorageService_Factory create(Provider<Context> contextProvider) {
    return new StorageService_Factory(contextProvider);
  }

  /**
   * Bypasses the provider when a Context is already at hand; each call returns a new
   * StorageService.
   */
  public static StorageService newInstance(Context context) {
    return new StorageService(context);
  }
}
