/*
 * Builds GDPRViewModel instances for the injector, taking a RogApi from its provider on each
 * request and passing it to the constructor.
 */
package com.teltario.rog.librogaccore.ui.login.intent;

import com.teltario.rog.librogapi.RogApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GDPRViewModel_Factory implements Factory<GDPRViewModel> {
  private final Provider<RogApi> rogApiProvider;

  private GDPRViewModel_Factory(Provider<RogApi> rogApiProvider) {
    this.rogApiProvider = rogApiProvider;
  }

  @Override
  public GDPRViewModel get() {
    // Each call constructs a new view model; newInstance can also be called directly with a
    // RogApi.
    return newInstance(rogApiProvider.get());
  }

  public static GDPRViewModel_Factory create(Provider<RogApi> rogApiProvider) {
    return new GDPRViewModel_Factory(rogApiProvider);
  }

  public static GDPRViewModel newInstance(RogApi rogApi) {
    return new GDPRViewModel(rogApi);
  }
}
