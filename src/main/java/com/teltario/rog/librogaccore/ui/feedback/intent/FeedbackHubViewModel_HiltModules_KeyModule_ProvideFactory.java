/*
 * Dagger factory for FeedbackHubViewModel's key-set entry. get boxes the result of provide, which
 * delegates to FeedbackHubViewModel_HiltModules.KeyModule.provide and therefore is always true.
 * The factory holds no state, so create returns one shared instance from InstanceHolder.
 */
package com.teltario.rog.librogaccore.ui.feedback.intent;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FeedbackHubViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FeedbackHubViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FeedbackHubViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final FeedbackHubViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FeedbackHubViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
