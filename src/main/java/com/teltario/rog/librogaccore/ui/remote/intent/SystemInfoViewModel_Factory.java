/*
 * Dagger factory for SystemInfoViewModel: get and newInstance build a new view model on every call
 * with no arguments, while create returns one shared factory.
 */
package com.teltario.rog.librogaccore.ui.remote.intent;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SystemInfoViewModel_Factory implements Factory<SystemInfoViewModel> {
  @Override
  public SystemInfoViewModel get() {
    return newInstance();
  }

  public static SystemInfoViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SystemInfoViewModel newInstance() {
    return new SystemInfoViewModel();
  }

  // The holder class delays building the shared factory until create first reads it.
  private static final class InstanceHolder {
    static final SystemInfoViewModel_Factory INSTANCE = new SystemInfoViewModel_Factory();
  }
}
