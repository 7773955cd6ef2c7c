package com.tellelin.app;

/**
 * SingletonC implements this to inject TelleLinApplication's fields.
 */
public interface TelleLinApplication_GeneratedInjector {
  void injectTelleLinApplication(TelleLinApplication telleLinApplication);
}
