/*
 * Supplies the Boolean marker for GDPRViewModel's key-map entry by delegating to
 * KeyModule.provide, so get always yields true.
 */
package com.teltario.rog.librogaccore.ui.login.intent;

import dagger.internal.Factory;

public final class GDPRViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns one shared instance that the holder class creates on first use, made thread-safe by
   * class initialization.
   */
  public static GDPRViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GDPRViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final GDPRViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GDPRViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
