/*
 * Supplies a FeedbackHubApiRepo by taking a FeedbackHubApiInterface from the held provider and
 * passing it to RetrofitModule.INSTANCE.provideFeedbackHubApiRepo. Callers get a factory from
 * create and then call get, or they call the static method directly with a service they already
 * have.
 */
package com.teltario.rog.librogapi.di;

import com.teltario.rog.librogapi.api.feedbackhub.FeedbackHubApiInterface;
import com.teltario.rog.librogapi.api.feedbackhub.FeedbackHubApiRepo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RetrofitModule_ProvideFeedbackHubApiRepoFactory implements Factory<FeedbackHubApiRepo> {
  private final Provider<FeedbackHubApiInterface> serviceProvider;

  private RetrofitModule_ProvideFeedbackHubApiRepoFactory(
      Provider<FeedbackHubApiInterface> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public FeedbackHubApiRepo get() {
    // The provider is asked again on every call and nothing is cached here, so whether instances
    // are reused depends on the provider given to create.
    return provideFeedbackHubApiRepo(serviceProvider.get());
  }

  public static RetrofitModule_ProvideFeedbackHubApiRepoFactory create(
      Provider<FeedbackHubApiInterface> serviceProvider) {
    return new RetrofitModule_ProvideFeedbackHubApiRepoFactory(serviceProvider);
  }

  public static FeedbackHubApiRepo provideFeedbackHubApiRepo(FeedbackHubApiInterface service) {
    // If the module returns null, checkNotNullFromProvides throws instead of passing null on.
    return Preconditions.checkNotNullFromProvides(RetrofitModule.INSTANCE.provideFeedbackHubApiRepo(service));
  }
}
