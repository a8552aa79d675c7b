/*
 * Supplies the Boolean marker for ControllerViewModel's key-map entry by delegating to
 * KeyModule.provide, so get always yields true.
 */
package com.teltario.rog.librogaccore.ui.intent;

import dagger.internal.Factory;

public final class ControllerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns one shared instance that the holder class creates on first use, which class
   * initialization makes thread-safe.
   */
  public static ControllerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ControllerViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ControllerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ControllerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
