/*
 * Supplies a FeedbackHubApiRepo from RetrofitModule.INSTANCE.provideFeedbackHubChinaApiRepo, using
 * a FeedbackHubApiInterface taken from the held provider each time get runs. It takes the same
 * interface type as the other repo factory, so which service object arrives depends only on the
 * provider passed to create.
 */
package com.teltario.rog.librogapi.di;

import com.teltario.rog.librogapi.api.feedbackhub.FeedbackHubApiInterface;
import com.teltario.rog.librogapi.api.feedbackhub.FeedbackHubApiRepo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RetrofitModule_ProvideFeedbackHubChinaApiRepoFactory implements Factory<FeedbackHubApiRepo> {
  private final Provider<FeedbackHubApiInterface> serviceProvider;

  private RetrofitModule_ProvideFeedbackHubChinaApiRepoFactory(
      Provider<FeedbackHubApiInterface> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public FeedbackHubApiRepo get() {
    // Nothing is stored between calls, and each get reaches the module again.
    return provideFeedbackHubChinaApiRepo(serviceProvider.get());
  }

  public static RetrofitModule_ProvideFeedbackHubChinaApiRepoFactory create(
      Provider<FeedbackHubApiInterface> serviceProvider) {
    return new RetrofitModule_ProvideFeedbackHubChinaApiRepoFactory(serviceProvider);
  }

  public static FeedbackHubApiRepo provideFeedbackHubChinaApiRepo(
      FeedbackHubApiInterface service) {
    // A null return from the module becomes an exception here rather than a null repo.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.provideFeedbackHubChinaApiRepo(service));
  }
}
