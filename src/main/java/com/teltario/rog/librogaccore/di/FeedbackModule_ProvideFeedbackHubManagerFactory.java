/*
 * Builds a FeedbackManager for Dagger by fetching UserPreferences from the held provider and
 * passing it to FeedbackModule.INSTANCE.provideFeedbackHubManager. The static method wraps the
 * module's result in Preconditions.checkNotNullFromProvides, so a null return fails at once
 * instead of being injected.
 */
package com.teltario.rog.librogaccore.di;

import com.teltario.rog.librogaccore.datastore.UserPreferences;
import com.teltario.rog.librogaccore.util.feedback.FeedbackManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FeedbackModule_ProvideFeedbackHubManagerFactory implements Factory<FeedbackManager> {
  private final Provider<UserPreferences> userPrefProvider;

  private FeedbackModule_ProvideFeedbackHubManagerFactory(
      Provider<UserPreferences> userPrefProvider) {
    this.userPrefProvider = userPrefProvider;
  }

  @Override
  public FeedbackManager get() {
    // Nothing is cached: each get fetches preferences afresh and calls the module method again.
    return provideFeedbackHubManager(userPrefProvider.get());
  }

  public static FeedbackModule_ProvideFeedbackHubManagerFactory create(
      Provider<UserPreferences> userPrefProvider) {
    return new FeedbackModule_ProvideFeedbackHubManagerFactory(userPrefProvider);
  }

  public static FeedbackManager provideFeedbackHubManager(UserPreferences userPref) {
    return Preconditions.checkNotNullFromProvides(FeedbackModule.INSTANCE.provideFeedbackHubManager(userPref));
  }
}
