/*
 * Dagger factory for ParingViewModel. It keeps providers for UserPreferences and FeedbackManager,
 * and each get pulls one value from each provider and passes both to the constructor. Unlike the
 * no-argument factories, create builds a new factory on each call instead of sharing one, because
 * each factory is tied to the providers passed in.
 */
package com.teltario.rog.librogaccore.ui.remote.intent;

import com.teltario.rog.librogaccore.datastore.UserPreferences;
import com.teltario.rog.librogaccore.util.feedback.FeedbackManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ParingViewModel_Factory implements Factory<ParingViewModel> {
  private final Provider<UserPreferences> userPrefProvider;

  private final Provider<FeedbackManager> feedbackManagerProvider;

  private ParingViewModel_Factory(Provider<UserPreferences> userPrefProvider,
      Provider<FeedbackManager> feedbackManagerProvider) {
    this.userPrefProvider = userPrefProvider;
    this.feedbackManagerProvider = feedbackManagerProvider;
  }

  // Preferences are fetched before the feedback manager, which matches the constructor's parameter
  // order.
  @Override
  public ParingViewModel get() {
    return newInstance(userPrefProvider.get(), feedbackManagerProvider.get());
  }

  public static ParingViewModel_Factory create(Provider<UserPreferences> userPrefProvider,
      Provider<FeedbackManager> feedbackManagerProvider) {
    return new ParingViewModel_Factory(userPrefProvider, feedbackManagerProvider);
  }

  public static ParingViewModel newInstance(UserPreferences userPref,
      FeedbackManager feedbackManager) {
    return new ParingViewModel(userPref, feedbackManager);
  }
}
