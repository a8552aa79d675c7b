/*
 * Exposes KeyModule.provide to Dagger as one shared Factory of String whose get returns the key
 * string after a null check.
 */
package com.teltario.rog.libsampleplugin.compose;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SampleViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SampleViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Fails fast with a NullPointerException if provide returns null, instead of passing null on.
    return Preconditions.checkNotNullFromProvides(SampleViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final SampleViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SampleViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
