package androidx.hilt.work;

import dagger.Module;

/**
 * Stand-in for the module of the same name in androidx.hilt:hilt-work, which is not served here.
 * TelleLinApplication_HiltComponents lists it among SingletonC's modules; no worker of this app is
 * built by Hilt (VisaExpiryWorker uses WorkManager's default factory), so it binds nothing.
 */
@Module
public final class HiltWrapper_WorkerFactoryModule {
  private HiltWrapper_WorkerFactoryModule() {
  }
}
