/*
 * Builds ROGNewsViewModel instances for the injector, taking a RogApi from its provider on each
 * request and passing it to the constructor.
 */
package com.teltario.rog.librogaccore.ui.intent;

import com.teltario.rog.librogapi.RogApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ROGNewsViewModel_Factory implements Factory<ROGNewsViewModel> {
  private final Provider<RogApi> rogApiProvider;

  private ROGNewsViewModel_Factory(Provider<RogApi> rogApiProvider) {
    this.rogApiProvider = rogApiProvider;
  }

  @Override
  public ROGNewsViewModel get() {
    // Each call constructs a new view model; newInstance can also be called directly with a
    // RogApi.
    return newInstance(rogApiProvider.get());
  }

  public static ROGNewsViewModel_Factory create(Provider<RogApi> rogApiProvider) {
    return new ROGNewsViewModel_Factory(rogApiProvider);
  }

  public static ROGNewsViewModel newInstance(RogApi rogApi) {
    return new ROGNewsViewModel(rogApi);
  }
}
