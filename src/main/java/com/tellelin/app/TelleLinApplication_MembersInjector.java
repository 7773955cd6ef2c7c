/*
 * Fills TelleLinApplication's storage and expiryNotifications fields from two Dagger providers.
 * create stores the providers, and injectMembers pulls one value from each and assigns it through
 * the static inject methods, which can also be called on their own.
 */
package com.tellelin.app;

import com.tellelin.app.data.service.VisaExpiryNotificationService;
import com.tellelin.app.data.storage.StorageService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TelleLinApplication_MembersInjector implements MembersInjector<TelleLinApplication> {
  private final Provider<StorageService> storageProvider;

  private final Provider<VisaExpiryNotificationService> expiryNotificationsProvider;

  public TelleLinApplication_MembersInjector(Provider<StorageService> storageProvider,
      Provider<VisaExpiryNotificationService> expiryNotificationsProvider) {
    this.storageProvider = storageProvider;
    this.expiryNotificationsProvider = expiryNotificationsProvider;
  }

  public static MembersInjector<TelleLinApplication> create(
      Provider<StorageService> storageProvider,
      Provider<VisaExpiryNotificationService> expiryNotificationsProvider) {
    return new TelleLinApplication_MembersInjector(storageProvider, expiryNotificationsProvider);
  }

  @Override
  public void injectMembers(TelleLinApplication instance) {
    // Storage is assigned before expiryNotifications, and each provider is asked for a fresh value
    // on every injectMembers call.
    injectStorage(instance, storageProvider.get());
    injectExpiryNotifications(instance, expiryNotificationsProvider.get());
  }

  public static void injectStorage(TelleLinApplication instance, StorageService storage) {
    instance.storage = storage;
  }

  /**
   * A plain field assignment with no null check, so a null argument leaves the field null.
   */
  public static void injectExpiryNotifications(TelleLinApplication instance,
      VisaExpiryNotificationService expiryNotifications) {
    instance.expiryNotifications = expiryNotifications;
  }
}
