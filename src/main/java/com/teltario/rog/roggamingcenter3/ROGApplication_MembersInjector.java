/*
 * Fills an ROGApplication's rogApi and feedbackManager fields. create stores two providers, and
 * injectMembers asks each one for a value, RogApi first. It hands each value to a static inject
 * method, which assigns the field and can also be called directly with a ready value.
 */
package com.teltario.rog.roggamingcenter3;

import com.teltario.rog.librogaccore.util.feedback.FeedbackManager;
import com.teltario.rog.librogapi.RogApi;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ROGApplication_MembersInjector implements MembersInjector<ROGApplication> {
  private final Provider<RogApi> rogApiProvider;

  private final Provider<FeedbackManager> feedbackManagerProvider;

  private ROGApplication_MembersInjector(Provider<RogApi> rogApiProvider,
      Provider<FeedbackManager> feedbackManagerProvider) {
    this.rogApiProvider = rogApiProvider;
    this.feedbackManagerProvider = feedbackManagerProvider;
  }

  /**
   * Each get() runs at injection time, so whether the instance is shared or new depends on the
   * provider's binding.
   */
  @Override
  public void injectMembers(ROGApplication instance) {
    injectRogApi(instance, rogApiProvider.get());
    injectFeedbackManager(instance, feedbackManagerProvider.get());
  }

  public static MembersInjector<ROGApplication> create(Provider<RogApi> rogApiProvider,
      Provider<FeedbackManager> feedbackManagerProvider) {
    return new ROGApplication_MembersInjector(rogApiProvider, feedbackManagerProvider);
  }

  /**
   * Plain field write, so the field must be accessible from this package; the value is stored
   * exactly as given, null included.
   */
  public static void injectRogApi(ROGApplication instance, RogApi rogApi) {
    instance.rogApi = rogApi;
  }

  public static void injectFeedbackManager(ROGApplication instance,
      FeedbackManager feedbackManager) {
    instance.feedbackManager = feedbackManager;
  }
}
