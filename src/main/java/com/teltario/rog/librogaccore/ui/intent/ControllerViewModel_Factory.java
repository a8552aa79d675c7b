/*
 * Builds ControllerViewModel instances for the injector, pulling a UserPreferences from its
 * provider on each request and passing it to the constructor.
 */
package com.teltario.rog.librogaccore.ui.intent;

import com.teltario.rog.librogaccore.datastore.UserPreferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ControllerViewModel_Factory implements Factory<ControllerViewModel> {
  private final Provider<UserPreferences> userPrefProvider;

  private ControllerViewModel_Factory(Provider<UserPreferences> userPrefProvider) {
    this.userPrefProvider = userPrefProvider;
  }

  @Override
  public ControllerViewModel get() {
    // Each call asks the provider again and constructs a new view model, so no instance is cached
    // here.
    return newInstance(userPrefProvider.get());
  }

  public static ControllerViewModel_Factory create(Provider<UserPreferences> userPrefProvider) {
    return new ControllerViewModel_Factory(userPrefProvider);
  }

  public static ControllerViewModel newInstance(UserPreferences userPref) {
    return new ControllerViewModel(userPref);
  }
}
