/*
 * Builds LoginViewModel instances for the injector from a RogApi and a UserPreferences, each drawn
 * from its own provider on every request.
 */
package com.teltario.rog.librogaccore.ui.login.intent;

import com.teltario.rog.librogaccore.datastore.UserPreferences;
import com.teltario.rog.librogapi.RogApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<RogApi> rogApiProvider;

  private final Provider<UserPreferences> userPrefProvider;

  private LoginViewModel_Factory(Provider<RogApi> rogApiProvider,
      Provider<UserPreferences> userPrefProvider) {
    this.rogApiProvider = rogApiProvider;
    this.userPrefProvider = userPrefProvider;
  }

  @Override
  public LoginViewModel get() {
    // The RogApi is fetched before the UserPreferences, matching the constructor's argument order,
    // and each call makes a new view model.
    return newInstance(rogApiProvider.get(), userPrefProvider.get());
  }

  /**
   * create only stores the two providers; no dependency is requested until get runs.
   */
  public static LoginViewModel_Factory create(Provider<RogApi> rogApiProvider,
      Provider<UserPreferences> userPrefProvider) {
    return new LoginViewModel_Factory(rogApiProvider, userPrefProvider);
  }

  public static LoginViewModel newInstance(RogApi rogApi, UserPreferences userPref) {
    return new LoginViewModel(rogApi, userPref);
  }
}
