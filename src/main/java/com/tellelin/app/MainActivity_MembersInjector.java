/*
 * Sets MainActivity's storage field from a Dagger provider. create wraps the provider, and
 * injectMembers asks it for a StorageService on each call and assigns it through injectStorage.
 */
package com.tellelin.app;

import com.tellelin.app.data.storage.StorageService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<StorageService> storageProvider;

  public MainActivity_MembersInjector(Provider<StorageService> storageProvider) {
    this.storageProvider = storageProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<StorageService> storageProvider) {
    return new MainActivity_MembersInjector(storageProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The provider is asked again on every call, so whether the same StorageService comes back
    // depends on how it is bound.
    injectStorage(instance, storageProvider.get());
  }

  /**
   * Static, so the field can be assigned without an injector instance.
   */
  public static void injectStorage(MainActivity instance, StorageService storage) {
    instance.storage = storage;
  }
}
