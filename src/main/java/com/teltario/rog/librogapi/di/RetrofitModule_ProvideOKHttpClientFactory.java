/*
 * Supplies an OkHttpClient from RetrofitModule.INSTANCE.provideOKHttpClient. Each get calls the
 * module again. The factory holds no state, so create always returns the same instance.
 */
package com.teltario.rog.librogapi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class RetrofitModule_ProvideOKHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideOKHttpClient();
  }

  public static RetrofitModule_ProvideOKHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * checkNotNullFromProvides throws if the module yields null.
   */
  public static OkHttpClient provideOKHttpClient() {
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.provideOKHttpClient());
  }

  /**
   * The JVM initializes this holder on first use, so the single factory is created lazily and
   * once.
   */
  private static final class InstanceHolder {
    static final RetrofitModule_ProvideOKHttpClientFactory INSTANCE = new RetrofitModule_ProvideOKHttpClientFactory();
  }
}
