/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean. create hands out one shared instance
 * held in InstanceHolder, and get boxes the constant true that provide returns.
 */
package com.teltario.rog.librogaccore.ui.settings.about;

import dagger.internal.Factory;

public final class AboutViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AboutViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AboutViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder delays building the instance until create first reads it.
   */
  private static final class InstanceHolder {
    static final AboutViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AboutViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
