/*
 * Builds VisaExpiryNotificationService objects for Dagger: create() wraps a Context provider, and
 * get() resolves that provider and passes the Context to the service constructor.
 */
package com.tellelin.app.data.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VisaExpiryNotificationService_Factory implements Factory<VisaExpiryNotificationService> {
  private final Provider<Context> contextProvider;

  public VisaExpiryNotificationService_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VisaExpiryNotificationService get() {
    // The provider is asked for a Context on every call and a fresh service is built each time, so
    // nothing is cached here.
    return newInstance(contextProvider.get());
  }

  public static VisaExpiryNotificationService_Factory create(Provider<Context> contextProvider) {
    return new VisaExpiryNotificationService_Factory(contextProvider);
  }

  public static VisaExpiryNotificationService newInstance(Context context) {
    return new VisaExpiryNotificationService(context);
  }
}
