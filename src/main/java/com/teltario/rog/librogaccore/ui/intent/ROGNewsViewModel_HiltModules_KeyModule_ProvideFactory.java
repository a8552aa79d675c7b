/*
 * Supplies the Boolean marker for ROGNewsViewModel's key-map entry by delegating to
 * KeyModule.provide, so get always yields true.
 */
package com.teltario.rog.librogaccore.ui.intent;

import dagger.internal.Factory;

public final class ROGNewsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns one shared instance that the holder class creates on first use, made thread-safe by
   * class initialization.
   */
  public static ROGNewsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ROGNewsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ROGNewsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ROGNewsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
