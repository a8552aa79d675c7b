/*
 * Exposes KeyModule's constant true as a Dagger Factory<Boolean>, so the key entry for
 * FeedbackHubBottomViewModel is supplied like any other binding. create returns one shared
 * instance, and get and provide both delegate to KeyModule.provide.
 */
package com.teltario.rog.libroguicore.ui.internal.feedback;

import dagger.internal.Factory;

public final class FeedbackHubBottomViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive result is autoboxed to satisfy Factory<Boolean>.
    return provide();
  }

  public static FeedbackHubBottomViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FeedbackHubBottomViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final FeedbackHubBottomViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FeedbackHubBottomViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
