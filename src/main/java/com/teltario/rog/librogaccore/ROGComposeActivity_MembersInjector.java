/*
 * Fills a ROGComposeActivity's userPref, rogApi and feedbackManager fields from three Dagger
 * providers. create keeps the providers, and injectMembers takes one value from each, in that
 * order. Each value goes to a matching static setter that writes the field directly. The setters
 * can also be called alone to set one field.
 */
package com.teltario.rog.librogaccore;

import com.teltario.rog.librogaccore.datastore.UserPreferences;
import com.teltario.rog.librogaccore.util.feedback.FeedbackManager;
import com.teltario.rog.librogapi.RogApi;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ROGComposeActivity_MembersInjector implements MembersInjector<ROGComposeActivity> {
  private final Provider<UserPreferences> userPrefProvider;

  private final Provider<RogApi> rogApiProvider;

  private final Provider<FeedbackManager> feedbackManagerProvider;

  private ROGComposeActivity_MembersInjector(Provider<UserPreferences> userPrefProvider,
      Provider<RogApi> rogApiProvider, Provider<FeedbackManager> feedbackManagerProvider) {
    this.userPrefProvider = userPrefProvider;
    this.rogApiProvider = rogApiProvider;
    this.feedbackManagerProvider = feedbackManagerProvider;
  }

  /**
   * Every call asks each provider again, so whether the activity gets a shared or a new object
   * depends on that provider's binding.
   */
  @Override
  public void injectMembers(ROGComposeActivity instance) {
    injectUserPref(instance, userPrefProvider.get());
    injectRogApi(instance, rogApiProvider.get());
    injectFeedbackManager(instance, feedbackManagerProvider.get());
  }

  public static MembersInjector<ROGComposeActivity> create(
      Provider<UserPreferences> userPrefProvider, Provider<RogApi> rogApiProvider,
      Provider<FeedbackManager> feedbackManagerProvider) {
    return new ROGComposeActivity_MembersInjector(userPrefProvider, rogApiProvider, feedbackManagerProvider);
  }

  /**
   * Direct field writes mean these fields cannot be private.
   */
  public static void injectUserPref(ROGComposeActivity instance, UserPreferences userPref) {
    instance.userPref = userPref;
  }

  public static void injectRogApi(ROGComposeActivity instance, RogApi rogApi) {
    instance.rogApi = rogApi;
  }

  public static void injectFeedbackManager(ROGComposeActivity instance,
      FeedbackManager feedbackManager) {
    instance.feedbackManager = feedbackManager;
  }
}
