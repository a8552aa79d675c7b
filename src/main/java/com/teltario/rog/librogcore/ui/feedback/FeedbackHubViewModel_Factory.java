/*
 * Builds FeedbackHubViewModel objects for Dagger. get() takes a RogApi from the stored provider
 * and passes it to newInstance, which calls the constructor; the static newInstance can also be
 * used when a RogApi is already available.
 */
package com.teltario.rog.librogcore.ui.feedback;

import com.teltario.rog.librogapi.RogApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeedbackHubViewModel_Factory implements Factory<FeedbackHubViewModel> {
  private final Provider<RogApi> rogApiProvider;

  public FeedbackHubViewModel_Factory(Provider<RogApi> rogApiProvider) {
    this.rogApiProvider = rogApiProvider;
  }

  @Override
  public FeedbackHubViewModel get() {
    // Each get() yields a new view model, even if the provider returns the same RogApi.
    return newInstance(rogApiProvider.get());
  }

  public static FeedbackHubViewModel_Factory create(Provider<RogApi> rogApiProvider) {
    return new FeedbackHubViewModel_Factory(rogApiProvider);
  }

  public static FeedbackHubViewModel newInstance(RogApi rogApi) {
    return new FeedbackHubViewModel(rogApi);
  }
}
