/*
 * Dagger factory for OperatingViewModel. It holds a FeedbackManager provider and asks it for a
 * manager on every get call, so each view model receives whatever that provider yields at the
 * moment it is built.
 */
package com.teltario.rog.librogaccore.ui.remote.intent;

import com.teltario.rog.librogaccore.util.feedback.FeedbackManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OperatingViewModel_Factory implements Factory<OperatingViewModel> {
  private final Provider<FeedbackManager> feedbackManagerProvider;

  private OperatingViewModel_Factory(Provider<FeedbackManager> feedbackManagerProvider) {
    this.feedbackManagerProvider = feedbackManagerProvider;
  }

  // Queries the provider anew each time, and this class caches neither the view model nor the
  // manager.
  @Override
  public OperatingViewModel get() {
    return newInstance(feedbackManagerProvider.get());
  }

  public static OperatingViewModel_Factory create(Provider<FeedbackManager> feedbackManagerProvider) {
    return new OperatingViewModel_Factory(feedbackManagerProvider);
  }

  public static OperatingViewModel newInstance(FeedbackManager feedbackManager) {
    return new OperatingViewModel(feedbackManager);
  }
}
