/*
 * Supplies Moshi by calling RetrofitModule.INSTANCE.provideMoshi on every get, with no caching.
 * The factory has no fields, so create returns one shared instance.
 */
package com.teltario.rog.librogapi.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RetrofitModule_ProvideMoshiFactory implements Factory<Moshi> {
  @Override
  public Moshi get() {
    return provideMoshi();
  }

  public static RetrofitModule_ProvideMoshiFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Moshi provideMoshi() {
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.provideMoshi());
  }

  /**
   * The holder class is initialized on first access to INSTANCE, which builds the shared factory
   * lazily and only once.
   */
  private static final class InstanceHolder {
    static final RetrofitModule_ProvideMoshiFactory INSTANCE = new RetrofitModule_ProvideMoshiFactory();
  }
}
