/*
 * Dagger factory for SystemConfigViewModel. It holds a FeedbackManager provider and queries it on
 * every get call, so each new view model receives whatever that provider yields at the moment it
 * is built.
 */
package com.teltario.rog.librogaccore.ui.remote.intent;

import com.teltario.rog.librogaccore.util.feedback.FeedbackManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SystemConfigViewModel_Factory implements Factory<SystemConfigViewModel> {
  private final Provider<FeedbackManager> feedbackManagerProvider;

  private SystemConfigViewModel_Factory(Provider<FeedbackManager> feedbackManagerProvider) {
    this.feedbackManagerProvider = feedbackManagerProvider;
  }

  @Override
  public SystemConfigViewModel get() {
    return newInstance(feedbackManagerProvider.get());
  }

  // Returns a new factory on each call, since each factory is bound to the provider passed in.
  public static SystemConfigViewModel_Factory create(
      Provider<FeedbackManager> feedbackManagerProvider) {
    return new SystemConfigViewModel_Factory(feedbackManagerProvider);
  }

  public static SystemConfigViewModel newInstance(FeedbackManager feedbackManager) {
    return new SystemConfigViewModel(feedbackManager);
  }
}
