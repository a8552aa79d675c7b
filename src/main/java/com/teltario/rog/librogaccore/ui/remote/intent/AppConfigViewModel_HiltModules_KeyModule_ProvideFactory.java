/*
 * Dagger factory for the KeyModule map entry keyed by AppConfigViewModel: get returns the constant
 * true from KeyModule.provide, and create returns one lazily built shared factory.
 */
package com.teltario.rog.librogaccore.ui.remote.intent;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppConfigViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  // Autoboxes the primitive result of provide into a Boolean.
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppConfigViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppConfigViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AppConfigViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppConfigViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
