/*
 * Creates ErrorViewModel, which takes no dependencies. One stateless factory is shared, returned
 * by create from InstanceHolder, and each get builds a new view model.
 */
package com.teltario.rog.librogaccore.ui.error.intent;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ErrorViewModel_Factory implements Factory<ErrorViewModel> {
  @Override
  public ErrorViewModel get() {
    return newInstance();
  }

  public static ErrorViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ErrorViewModel newInstance() {
    return new ErrorViewModel();
  }

  // The holder class delays creating the shared factory until create first touches it, relying on
  // lazy class initialisation.
  private static final class InstanceHolder {
    static final ErrorViewModel_Factory INSTANCE = new ErrorViewModel_Factory();
  }
}
