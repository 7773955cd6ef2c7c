/*
 * Declares the one call a Hilt activity component uses to fill MainActivity's injected fields.
 */
package com.tellelin.app;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
