/*
 * Owns the application's singleton component. The ComponentSupplier builds SingletonC with this
 * application as its context. ApplicationComponentManager runs that supplier only when
 * generatedComponent() first needs it. onCreate() calls hiltInternalInject() first, so injected
 * fields are ready for anything super.onCreate() or a subclass does next.
 */
package com.tellelin.app;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class that Hilt's Gradle plugin would put under TelleLinApplication. Builds SingletonC with
 * the application as its context and injects the application's fields in onCreate, before
 * super.onCreate() runs.
 */
public abstract class Hilt_TelleLinApplication extends Application implements GeneratedComponentManagerHolder {
  /**
   * Makes hiltInternalInject() a one-time step per application object; later calls do nothing.
   */
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // Hilt_TelleLinApplication.this, not the anonymous supplier, becomes the
      // ApplicationContextModule context.
      return DaggerTelleLinApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_TelleLinApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((TelleLinApplication_GeneratedInjector) generatedComponent()).injectTelleLinApplication(UnsafeCasts.<TelleLinApplication>unsafeCast(this));
    }
  }
}
