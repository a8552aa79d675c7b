/*
 * Builds FeedbackHubViewModel for Dagger from three dependencies held as providers: a RogApi,
 * UserPreferences and a FeedbackManager. get asks all three providers in constructor order and
 * passes the results to newInstance, which calls the view model constructor. create is how a
 * component obtains the factory. newInstance lets code that already holds the three objects skip
 * the providers.
 */
package com.teltario.rog.librogaccore.ui.feedback.intent;

import com.teltario.rog.librogaccore.datastore.UserPreferences;
import com.teltario.rog.librogaccore.util.feedback.FeedbackManager;
import com.teltario.rog.librogapi.RogApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FeedbackHubViewModel_Factory implements Factory<FeedbackHubViewModel> {
  private final Provider<RogApi> rogApiProvider;

  private final Provider<UserPreferences> userPrefProvider;

  private final Provider<FeedbackManager> feedbackManagerProvider;

  private FeedbackHubViewModel_Factory(Provider<RogApi> rogApiProvider,
      Provider<UserPreferences> userPrefProvider,
      Provider<FeedbackManager> feedbackManagerProvider) {
    this.rogApiProvider = rogApiProvider;
    this.userPrefProvider = userPrefProvider;
    this.feedbackManagerProvider = feedbackManagerProvider;
  }

  @Override
  public FeedbackHubViewModel get() {
    // Each get fetches all three arguments anew, so whether two view models share one dependency
    // is up to that dependency's provider.
    return newInstance(rogApiProvider.get(), userPrefProvider.get(), feedbackManagerProvider.get());
  }

  public static FeedbackHubViewModel_Factory create(Provider<RogApi> rogApiProvider,
      Provider<UserPreferences> userPrefProvider,
      Provider<FeedbackManager> feedbackManagerProvider) {
    return new FeedbackHubViewModel_Factory(rogApiProvider, userPrefProvider, feedbackManagerProvider);
  }

  public static FeedbackHubViewModel newInstance(RogApi rogApi, UserPreferences userPref,
      FeedbackManager feedbackManager) {
    return new FeedbackHubViewModel(rogApi, userPref, feedbackManager);
  }
}
