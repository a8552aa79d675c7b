/*
 * Builds FeedbackViewModel objects for Dagger. get() takes a RogApi from the stored provider and
 * passes it to newInstance, which calls the constructor directly.
 */
package com.teltario.rog.librogcore.ui.feedback;

import com.teltario.rog.librogapi.RogApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeedbackViewModel_Factory implements Factory<FeedbackViewModel> {
  private final Provider<RogApi> rogApiProvider;

  public FeedbackViewModel_Factory(Provider<RogApi> rogApiProvider) {
    this.rogApiProvider = rogApiProvider;
  }

  @Override
  public FeedbackViewModel get() {
    // A new view model comes back from every call; only the RogApi can be shared, and only if the
    // provider shares it.
    return newInstance(rogApiProvider.get());
  }

  public static FeedbackViewModel_Factory create(Provider<RogApi> rogApiProvider) {
    return new FeedbackViewModel_Factory(rogApiProvider);
  }

  public static FeedbackViewModel newInstance(RogApi rogApi) {
    return new FeedbackViewModel(rogApi);
  }
}
