/*
 * Dagger factory for AppConfigViewModel: get and newInstance build a new view model on every call
 * with no arguments, while create returns one shared factory.
 */
package com.teltario.rog.librogaccore.ui.remote.intent;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppConfigViewModel_Factory implements Factory<AppConfigViewModel> {
  @Override
  public AppConfigViewModel get() {
    return newInstance();
  }

  public static AppConfigViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppConfigViewModel newInstance() {
    return new AppConfigViewModel();
  }

  // The holder class delays building the shared factory until create first reads it.
  private static final class InstanceHolder {
    static final AppConfigViewModel_Factory INSTANCE = new AppConfigViewModel_Factory();
  }
}
