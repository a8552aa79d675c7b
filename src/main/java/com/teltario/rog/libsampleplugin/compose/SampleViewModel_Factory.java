/*
 * Supplies Dagger with SampleViewModel objects; every get call builds a new one through
 * newInstance.
 */
package com.teltario.rog.libsampleplugin.compose;

import dagger.internal.Factory;

public final class SampleViewModel_Factory implements Factory<SampleViewModel> {
  @Override
  public SampleViewModel get() {
    return newInstance();
  }

  public static SampleViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SampleViewModel newInstance() {
    return new SampleViewModel();
  }

  /**
   * With this holder class, the JVM creates the one shared factory only when create first runs.
   */
  private static final class InstanceHolder {
    private static final SampleViewModel_Factory INSTANCE = new SampleViewModel_Factory();
  }
}
