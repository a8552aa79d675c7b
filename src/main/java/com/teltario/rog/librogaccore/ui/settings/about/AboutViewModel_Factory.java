/*
 * Builds AboutViewModel instances for Dagger from two providers. create stores the RogApi and
 * UserPreferences providers, and each get call asks both for a value and passes them to
 * newInstance, which runs the constructor. Whether the dependencies are shared or new each time
 * depends on the providers given to create.
 */
package com.teltario.rog.librogaccore.ui.settings.about;

import com.teltario.rog.librogaccore.datastore.UserPreferences;
import com.teltario.rog.librogapi.RogApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AboutViewModel_Factory implements Factory<AboutViewModel> {
  private final Provider<RogApi> rogApiProvider;

  private final Provider<UserPreferences> userPrefProvider;

  private AboutViewModel_Factory(Provider<RogApi> rogApiProvider,
      Provider<UserPreferences> userPrefProvider) {
    this.rogApiProvider = rogApiProvider;
    this.userPrefProvider = userPrefProvider;
  }

  @Override
  public AboutViewModel get() {
    // The arguments are fetched in constructor order, RogApi first, and every call builds a new
    // view model.
    return newInstance(rogApiProvider.get(), userPrefProvider.get());
  }

  public static AboutViewModel_Factory create(Provider<RogApi> rogApiProvider,
      Provider<UserPreferences> userPrefProvider) {
    return new AboutViewModel_Factory(rogApiProvider, userPrefProvider);
  }

  public static AboutViewModel newInstance(RogApi rogApi, UserPreferences userPreferences) {
    return new AboutViewModel(rogApi, userPreferences);
  }
}
